/*
 * Maps classes to encoders and writes objects through them to a stream. A Builder gathers object
 * encoders and value encoders per class, optionally via an EncoderConfigurator, and build hands
 * copies of both maps plus a fallback encoder to the registry. Each encode call creates a fresh
 * EncodingWriter over the target stream with these maps, so one registry serves many calls.
 */
package app.encoding;

import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoderconfig.EncoderConfig;
import encoderconfig.EncoderConfigurator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class EncoderRegistry {
    private final Map encoders;
    private final Map valueEncoders;
    private final ObjectEncoder fallbackEncoder;

    public static final class Builder implements EncoderConfig {
        /**
         * Default fallback: an object with no registered encoder fails with its canonical class
         * name.
         */
        private static void throwNoEncoder(Object obj, ObjectEncoderContext ctx) {
            throw new EncodingException("Couldn't find encoder for type "
                    + obj.getClass().getCanonicalName());
        }
        private static final ObjectEncoder DEFAULT_ENCODER = (o, ctx) -> throwNoEncoder(o, ctx);
        private final Map encoders = new HashMap<>();
        private final Map valueEncoders = new HashMap<>();
        private ObjectEncoder fallbackEncoder = DEFAULT_ENCODER;

        /**
         * Copies the maps, so registrations made on the builder afterwards do not change the built
         * registry.
         */
        public EncoderRegistry build() {
            return new EncoderRegistry(new HashMap(this.encoders), new HashMap(this.valueEncoders), this.fallbackEncoder);
        }

        /**
         * Lets a configurator register its encoders on this builder, then returns the builder for
         * chaining.
         */
        public Builder configure(EncoderConfigurator encoderConfigurator) {
            encoderConfigurator.configure(this);
            return this;
        }

        @Override
        public Builder registerEncoder(Class cls, ObjectEncoder objEncoder) {
            this.encoders.put(cls, objEncoder);
            // A class keeps at most one encoder: registering an object encoder drops any value
            // encoder for the same class.
            this.valueEncoders.remove(cls);
            return this;
        }

        @Override
        public Builder registerEncoder(Class cls, ValueEncoder valueEncoder) {
            this.valueEncoders.put(cls, valueEncoder);
            // Likewise, registering a value encoder drops any object encoder held for the class.
            this.encoders.remove(cls);
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    EncoderRegistry(Map encoders, Map valueEncoders, ObjectEncoder objEncoder) {
        this.encoders = encoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = objEncoder;
    }

    public void encode(Object obj, OutputStream outputStream) throws IOException {
        new EncodingWriter(outputStream, this.encoders, this.valueEncoders, this.fallbackEncoder).writeObject(obj);
    }

    /**
     * An EncodingException, such as one for a missing encoder, is unchecked and still propagates.
     */
    public byte[] encodeToBytes(Object obj) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            encode(obj, byteArrayOutputStream);
        } catch (IOException e) {
            // writing to an in-memory stream does not fail
        }
        return byteArrayOutputStream.toByteArray();
    }
}
