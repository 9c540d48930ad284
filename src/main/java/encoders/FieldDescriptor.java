/*
 * Pairs a field name with the number that EncodingWriter shifts left by three and combines with a
 * wire type to form each field key.
 */
package encoders;

/**
 * A field's name and its protobuf field number.
 */
public final class FieldDescriptor {
    private final String name;
    private final int number;

    private FieldDescriptor(String name, int number) {
        this.name = name;
        this.number = number;
    }

    public static FieldDescriptor of(String name, int number) {
        return new FieldDescriptor(name, number);
    }

    public int getNumber() {
        return number;
    }
}
