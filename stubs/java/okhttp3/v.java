package okhttp3;

import java.util.concurrent.TimeUnit;

/**
 * Name bridge to okhttp 3.14.9, written from its callers in plugin.server.net: the short name v
 * stands for OkHttpClient and v.a for its Builder.
 */
public final class v {

    private final OkHttpClient client;

    private v(OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public e a(x request) {
        return new e(client.newCall(request.request));
    }

    public static final class a {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** connectTimeout */
        public a a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** build */
        public v a() {
            return new v(builder.build());
        }
    }
}
