/*
 * Lets a value encoder write exactly one string or boolean for the current field, passing the
 * stored descriptor and inline flag on to the writer. reset must arm the context before each
 * value; a second add without it throws EncodingException.
 */
package app.encoding;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ValueEncoderContext;

import java.io.IOException;

class ValueContext implements ValueEncoderContext {
    private final EncodingWriter writer;
    private boolean encoded = false;
    private FieldDescriptor fieldDescriptor;
    private boolean inline = false;

    /**
     * Re-arms the context for a new field and clears the used flag.
     */
    void reset(FieldDescriptor descriptor, boolean inline) {
        this.encoded = false;
        this.fieldDescriptor = descriptor;
        this.inline = inline;
    }

    ValueContext(EncodingWriter encodingWriter) {
        this.writer = encodingWriter;
    }

    /**
     * Marks the context used before the write, so the flag stays set even if the write then fails.
     */
    private void checkNotUsed() {
        if (this.encoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.encoded = true;
    }

    @Override
    public ValueEncoderContext add(String value) throws IOException {
        checkNotUsed();
        this.writer.encodeString(this.fieldDescriptor, value, this.inline);
        return this;
    }

    @Override
    public ValueEncoderContext add(boolean value) throws IOException {
        checkNotUsed();
        this.writer.encodeBoolean(this.fieldDescriptor, value, this.inline);
        return this;
    }
}
