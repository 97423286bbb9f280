package okhttp3;

/**
 * Name bridge to okhttp 3.14.9, written from its callers in plugin.server.net: the short name x
 * stands for Request and x.a for its Builder.
 */
public final class x {

    final Request request;

    private x(Request request) {
        this.request = request;
    }

    public static final class a {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a a(String url) {
            builder.url(url);
            return this;
        }

        /** header */
        public a b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** get */
        public a a() {
            builder.get();
            return this;
        }

        /** post */
        public a a(q body) {
            builder.post(body.body);
            return this;
        }

        /** build */
        public x b() {
            return new x(builder.build());
        }
    }
}
