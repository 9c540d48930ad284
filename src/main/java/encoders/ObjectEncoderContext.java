/*
 * Takes one field of a message at a time, and add returns the context so an encoder can chain its
 * fields.
 */
package encoders;

import java.io.IOException;

public interface ObjectEncoderContext {
    ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;
}
