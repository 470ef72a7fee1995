/*
 * Stand-in for the Play billing client, which is a billing service and is not rebuilt here.
 * It keeps the names that the callers use. It answers unpaid: only a test's own call to
 * a_2.ownForTest makes a product owned.
 */
package h0;

/** The parameters of an acknowledgement. */
public class a_2 {
    public final String token;

    private a_2(String token) {
        this.token = token;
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
