package okhttp3;

import java.io.IOException;

/**
 * Name bridge to okhttp 3.14.9, written from its callers in plugin.server.net: the short name e
 * stands for Call.
 */
public final class e {

    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** execute */
    public z a() throws IOException {
        return new z(call.execute());
    }

    /** cancel */
    public void b() {
        call.cancel();
    }
}
