package encoders;

/**
 * Thrown when an object can't be encoded.
 */
public class EncodingException extends RuntimeException {
    /**
     * Unchecked, so callers of encodeToBytes need not declare it.
     */
    public EncodingException(String message) {
        super(message);
    }
}
