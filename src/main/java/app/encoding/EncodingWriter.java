/*
 * Walks an object graph through per-class encoders and writes the bytes straight to the output
 * stream. writeObject starts at the top, where a message gets no key or length. add then writes
 * each field, handling strings and booleans itself. For a nested message it writes a key and a
 * byte length; it gets the length by encoding the message once into a CountingOutputStream, then
 * encodes it again for real. Value encoders write through one shared ValueContext, which is reset
 * before each use with the field and whether to write a key. Anything without a registered encoder
 * goes to the fallback encoder.
 */
package app.encoding;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes objects to a stream as protobuf-style fields: a key (field number << 3 | wire type) as a
 * varint, then a varint value (type 0) or a length-delimited value (type 2).
 */
final class EncodingWriter implements ObjectEncoderContext {
    private final OutputStream output;
    /**
     * Keyed by the exact runtime class, since both lookups use getClass(), so a subclass does not
     * match its parent's encoder.
     */
    private final Map encoders;
    private final Map valueEncoders;
    private final ObjectEncoder fallbackEncoder;
    private final ValueContext valueContext = new ValueContext(this);

    EncodingWriter(OutputStream output, Map encoders, Map valueEncoders, ObjectEncoder fallbackEncoder) {
        this.output = output;
        this.encoders = encoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Writes the fields of an object with an object encoder, or the bare value of one with a value
     * encoder, with no field key.
     */
    void writeObject(Object obj) throws IOException {
        // Object encoders are checked before value encoders, so when a class has both, the object
        // encoder wins.
        ObjectEncoder objectEncoder = (ObjectEncoder) this.encoders.get(obj.getClass());
        if (objectEncoder != null) {
            objectEncoder.encode(obj, this);
            return;
        }
        ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            // A null field with inline set to true writes only the value: a top-level token "ok"
            // becomes 2, 'o', 'k'.
            this.valueContext.reset(null, true);
            valueEncoder.encode(obj, this.valueContext);
            return;
        }
        this.fallbackEncoder.encode(obj, this);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException {
        // Null fields are left out entirely, while false booleans and empty strings are still
        // written.
        if (value == null) {
            return this;
        }
        if (value instanceof String) {
            return encodeString(field, (String) value, false);
        }
        if (value instanceof Boolean) {
            return encodeBoolean(field, (Boolean) value, false);
        }
        ObjectEncoder objectEncoder = (ObjectEncoder) this.encoders.get(value.getClass());
        if (objectEncoder != null) {
            // The length comes first, so the message is encoded once to count its bytes.
            CountingOutputStream counter = new CountingOutputStream();
            // Both passes must write the same bytes, or the length written below will not match
            // the content that follows it.
            new EncodingWriter(counter, this.encoders, this.valueEncoders, this.fallbackEncoder).writeObject(value);
            writeVarint((field.getNumber() << 3) | 2);
            writeVarint(counter.getCount());
            objectEncoder.encode(value, this);
            return this;
        }
        ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(value.getClass());
        if (valueEncoder != null) {
            this.valueContext.reset(field, false);
            valueEncoder.encode(value, this.valueContext);
            return this;
        }
        this.fallbackEncoder.encode(value, this);
        return this;
    }

    EncodingWriter encodeString(FieldDescriptor field, String value, boolean inline) throws IOException {
        // The length counts UTF-8 bytes, not characters, so "é" gets length 2.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (!inline) {
            writeVarint((field.getNumber() << 3) | 2);
        }
        writeVarint(bytes.length);
        this.output.write(bytes);
        return this;
    }

    EncodingWriter encodeBoolean(FieldDescriptor field, boolean value, boolean inline) throws IOException {
        if (!inline) {
            writeVarint(field.getNumber() << 3);
        }
        writeVarint(value ? 1 : 0);
        return this;
    }

    private void writeVarint(long value) throws IOException {
        // Writes seven bits per byte, lowest bits first, with the high bit set while more bytes
        // follow: 300 is written as 0xAC, 0x02. The shift is unsigned, so a negative value ends
        // after ten bytes.
        while ((value & ~0x7FL) != 0) {
            this.output.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        this.output.write((int) value);
    }
}
