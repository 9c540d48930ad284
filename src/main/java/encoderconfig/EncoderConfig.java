/*
 * Lets a configurator register an object or value encoder per class, and each call returns the
 * config so registrations can chain.
 */
package encoderconfig;

import encoders.ObjectEncoder;
import encoders.ValueEncoder;

public interface EncoderConfig {
    EncoderConfig registerEncoder(Class cls, ObjectEncoder objEncoder);

    EncoderConfig registerEncoder(Class cls, ValueEncoder valueEncoder);
}
