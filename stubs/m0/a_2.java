// Stand-in for the Play billing library: which purchase to acknowledge.
package m0;

/**
 * A null token builds here without error in this stub, unlike Play Billing, which throws.
 */
public class a_2 {
    private final String token;

    private a_2(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder b(String token) {
            this.token = token;
            return this;
        }

        public a_2 a() {
            return new a_2(token);
        }
    }
}
