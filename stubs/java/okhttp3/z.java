package okhttp3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Name bridge to okhttp 3.14.9, written from its callers in plugin.server.net: the short name z
 * stands for Response and z.Body for its ResponseBody.
 */
public final class z implements Closeable {

    private final Response response;

    z(Response response) {
        this.response = response;
    }

    /** code */
    public int b() {
        return response.code();
    }

    /** isSuccessful */
    public boolean c() {
        return response.isSuccessful();
    }

    /** message */
    public String d() {
        return response.message();
    }

    /** body */
    public Body g() {
        return new Body(response.body());
    }

    @Override
    public void close() {
        response.close();
    }

    public static final class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        /** contentLength */
        public long b() {
            return body.contentLength();
        }

        /** byteStream */
        public InputStream c() {
            return body.byteStream();
        }

        /** string */
        public String e() throws IOException {
            return body.string();
        }
    }
}
