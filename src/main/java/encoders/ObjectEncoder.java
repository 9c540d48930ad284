package encoders;

import java.io.IOException;

/**
 * Encodes an object as a message, adding each of its fields to the context.
 */
public interface ObjectEncoder {
    /**
     * Runs twice for a nested value, once to count and once to write, so both runs must give the
     * same output.
     */
    void encode(Object obj, ObjectEncoderContext ctx) throws IOException;
}
