package encoders;

import java.io.IOException;

/**
 * Encodes an object as one value, added once to the context.
 */
public interface ValueEncoder {
    /**
     * Adding a second value throws EncodingException.
     */
    void encode(Object obj, ValueEncoderContext ctx) throws IOException;
}
