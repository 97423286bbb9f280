package okhttp3;

/**
 * Name bridge to okhttp 3.14.9, written from its callers in plugin.server.net: the short name q
 * stands for FormBody and q.a for its Builder.
 */
public final class q {

    final FormBody body;

    private q(FormBody body) {
        this.body = body;
    }

    public static final class a {
        private final FormBody.Builder builder = new FormBody.Builder();

        /** add */
        public a a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build */
        public q a() {
            return new q(builder.build());
        }
    }
}
