/*
 * Builds an EncoderRegistry with object encoders for two message classes and a value encoder for
 * Token, encodes sample objects, and compares the bytes with hand-traced protobuf output. It also
 * checks that unregistered types and a second value from one value encoder fail with
 * EncodingException. A last test checks that CountingOutputStream counts bytes and rejects bad
 * ranges without counting them.
 */
package app.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;

import org.junit.Test;

public class EncoderRegistryTest {
    static class Inner {
        String name;
        boolean flag;

        Inner(String name, boolean flag) {
            this.name = name;
            this.flag = flag;
        }
    }

    static class Outer {
        String title;
        /**
         * Declared as Object so that a test can put an Inner, a Token or an unregistered Integer
         * in field 2.
         */
        Object inner;
        boolean done;

        Outer(String title, Object inner, boolean done) {
            this.title = title;
            this.inner = inner;
            this.done = done;
        }
    }

    static class Token {
        String value;

        Token(String value) {
            this.value = value;
        }
    }

    private static final ObjectEncoder OUTER = (o, ctx) -> ctx
            .add(FieldDescriptor.of("title", 1), ((Outer) o).title)
            .add(FieldDescriptor.of("inner", 2), ((Outer) o).inner)
            .add(FieldDescriptor.of("done", 3), ((Outer) o).done);
    private static final ObjectEncoder INNER = (o, ctx) -> ctx
            .add(FieldDescriptor.of("name", 1), ((Inner) o).name)
            .add(FieldDescriptor.of("flag", 2), ((Inner) o).flag);
    private static final ValueEncoder TOKEN = (o, ctx) -> ctx.add(((Token) o).value);

    /**
     * Outer and Inner are registered through a configurator and Token through the builder
     * directly; both routes are expected to work.
     */
    private static EncoderRegistry registry() {
        return EncoderRegistry.builder()
                .configure(config -> config.registerEncoder(Outer.class, OUTER).registerEncoder(Inner.class, INNER))
                .registerEncoder(Token.class, TOKEN)
                .build();
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void nestedMessagesAreLengthDelimitedFields() {
        // Traced: 0x0A is field 1 with type 2, then "hi". 0x12 is field 2 with nested length 6,
        // which counts 0x0A 2 'a' 'b' and 0x10 1. Finally 0x18 0 is field 3 set to false.
        assertArrayEquals(bytes(0x0A, 2, 'h', 'i', 0x12, 6, 0x0A, 2, 'a', 'b', 0x10, 1, 0x18, 0),
                registry().encodeToBytes(new Outer("hi", new Inner("ab", true), false)));
        // The null strings are skipped, so Inner shrinks to 0x10 0 with length 2, while the false
        // and true booleans are still written.
        assertArrayEquals(bytes(0x12, 2, 0x10, 0, 0x18, 1),
                registry().encodeToBytes(new Outer(null, new Inner(null, false), true)));
    }

    @Test
    public void valueEncodersWriteAFieldOrInlineAtTheTop() {
        // A Token inside a field becomes a length-delimited string under field 2's key; at the top
        // it has no key, only its length and bytes.
        assertArrayEquals(bytes(0x12, 2, 'o', 'k', 0x18, 0),
                registry().encodeToBytes(new Outer(null, new Token("ok"), false)));
        assertArrayEquals(bytes(2, 'o', 'k'), registry().encodeToBytes(new Token("ok")));

        ValueEncoder flag = (o, ctx) -> ctx.add(true);
        // A boolean value at the top writes just the single byte 1.
        assertArrayEquals(bytes(1), EncoderRegistry.builder().registerEncoder(Token.class, flag).build()
                .encodeToBytes(new Token("x")));
        ObjectEncoder asMessage = (o, ctx) -> ctx.add(FieldDescriptor.of("value", 5), ((Token) o).value);
        // With both kinds registered for Token, the object encoder is expected to be used: key
        // 0x2A is field 5 shifted left by 3, with type 2.
        assertArrayEquals(bytes(0x2A, 1, 'x'), EncoderRegistry.builder().registerEncoder(Token.class, flag)
                .registerEncoder(Token.class, asMessage).build().encodeToBytes(new Token("x")));
    }

    @Test
    public void unregisteredTypesAndSecondValuesFail() {
        EncodingException top = assertThrows(EncodingException.class, () -> registry().encodeToBytes(new Object()));
        assertEquals("Couldn't find encoder for type java.lang.Object", top.getMessage());
        // The Integer 7 in field 2 has no encoder, so this failure is raised from inside a nested
        // field.
        assertThrows(EncodingException.class, () -> registry().encodeToBytes(new Outer("a", 7, false)));

        ValueEncoder twice = (o, ctx) -> ctx.add("a").add("b");
        assertThrows(EncodingException.class,
                () -> EncoderRegistry.builder().registerEncoder(Token.class, twice).build().encodeToBytes(new Token("x")));
    }

    @Test
    public void countingStreamChecksItsBounds() {
        CountingOutputStream out = new CountingOutputStream();
        out.write(1);
        out.write(new byte[4]);
        // Counts 1 + 4 + 3 = 8, and the three rejected ranges below leave the count at 8. Offset 1
        // plus Integer.MAX_VALUE overflows int, and that range is also expected to be rejected.
        out.write(new byte[4], 1, 3);
        assertEquals(8, out.getCount());
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[4], -1, 1));
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[4], 2, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[4], 1, Integer.MAX_VALUE));
        assertEquals(8, out.getCount());
    }
}
