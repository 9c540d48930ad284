/*
 * Registers a group of encoders on the EncoderConfig it is handed.
 */
package encoderconfig;

public interface EncoderConfigurator {
    void configure(EncoderConfig config);
}
