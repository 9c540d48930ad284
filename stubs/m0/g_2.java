// Stand-in for the Play billing library: which kind of owned purchases to list.
package m0;

public class g_2 {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /**
         * This stub drops the type, where the billing library keeps it to pick which purchases to
         * list.
         */
        public Builder b(String type) {
            return this;
        }

        public g_2 a() {
            return new g_2();
        }
    }
}
