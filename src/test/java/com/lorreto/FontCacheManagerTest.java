/*
 * Robolectric tests for FontCacheManager's praise, download-record and sync calls against the stub
 * server and the font rows reached through the content resolver. Each test inserts a font whose
 * name is made unique by System.nanoTime, so rows left by other tests cannot collide with it.
 * Callbacks report an errno; the tests store it in a one-element array that starts at NO_ANSWER,
 * then poll while idling the main looper until the asynchronous answer lands. A fake account
 * provider, registered only in the first test, stands for a signed-in user.
 */
package com.lorreto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.obleria.zalvovex.cloudfont.CloudFontFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FontCacheManagerTest {
    /**
     * Integer.MIN_VALUE marks "no callback yet" and cannot be mistaken for the 0 or -8 codes the
     * tests expect.
     */
    private static final int NO_ANSWER = Integer.MIN_VALUE;

    /** The outside account app's provider, signed in as one user. */
    public static class SignedInAccountProvider extends ContentProvider {
        static final String USER_ID = "user-42";

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so Robolectric can serve queries from
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "email", "token", "user_id", "user_name",
                    "user_type", "user_status", "last_visit", "member_id", "register_time"});
            // This row's user_id is what the test later expects as the userid parameter of the
            // praise request.
            cursor.addRow(new Object[] {1, "user@account.example", "token-42", USER_ID, "User", 0, 1, "", "m42", ""});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Context context;
    private ContentResolver resolver;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Started for each test; the returned handle records the received requests by path for
        // later checks.
        server = StubServer.start(new File("target/stub-files"));
    }

    @Test
    public void praiseIsRecordedOnTheServerAndTheServersCountsReplaceTheLocalOnesOnSync() throws Exception {
        // Registered only in this test, so the signed-out test runs without an account provider.
        Robolectric.setupContentProvider(SignedInAccountProvider.class, "com.velsatec.misdk.account.AccountProvider");
        String fileName = "praise-" + System.nanoTime() + ".ttf";
        FontCacheManager.insertFontFile(resolver, font(fileName));

        final int[] praised = {NO_ANSWER};
        FontCacheManager.praiseFont(context, fileName, 5, (errno, object) -> praised[0] = errno);
        waitFor(() -> praised[0] != NO_ANSWER);
        assertEquals(0, praised[0]);
        // The local counts change at once: the second value is 6, one more than the 5 passed to
        // praiseFont, and the third becomes 1.
        assertArrayEquals(new int[] {0, 6, 1}, FontCacheManager.queryFontCounts(fileName, resolver));
        List<StubServer.Request> sent = server.received("/apk/public/fontPraiseRecord");
        // The newest recorded request to that path is taken as this praise.
        StubServer.Request praise = sent.get(sent.size() - 1);
        assertEquals(fileName, praise.params.get("name"));
        assertEquals("1", praise.params.get("flag"));
        assertEquals(SignedInAccountProvider.USER_ID, praise.params.get("userid"));

        final int[] recorded = {NO_ANSWER};
        FontCacheManager.recordFontDownload(context, fileName, 0, (errno, object) -> recorded[0] = errno);
        waitFor(() -> recorded[0] != NO_ANSWER);
        assertEquals(0, recorded[0]);

        // The server counts 1 download and 1 praising user; the user's praise flag comes back too.
        FontCacheManager.syncFontData(context);
        // Sync has no callback, so the test polls until the local counts equal the server's {1, 1,
        // 1}; the second count drops from the local 6 to the server's 1.
        waitFor(() -> Arrays.equals(new int[] {1, 1, 1}, FontCacheManager.queryFontCounts(fileName, resolver)));
    }

    @Test
    public void praiseWhileSignedOutAnswersNotLoggedInAndChangesNothing() {
        String fileName = "signed-out-" + System.nanoTime() + ".ttf";
        FontCacheManager.insertFontFile(resolver, font(fileName));
        // The count is taken first, so the last check shows that this praise sent nothing,
        // whatever earlier tests sent.
        int sentBefore = server.received("/apk/public/fontPraiseRecord").size();

        final int[] praised = {NO_ANSWER};
        FontCacheManager.praiseFont(context, fileName, 5, (errno, object) -> praised[0] = errno);

        // No waiting happens before this check, so the -8 answer must be delivered synchronously,
        // before any server round trip.
        assertEquals(-8, praised[0]);
        assertArrayEquals(new int[] {0, 0, 0}, FontCacheManager.queryFontCounts(fileName, resolver));
        assertEquals(sentBefore, server.received("/apk/public/fontPraiseRecord").size());
    }

    /**
     * Builds a minimal font whose display name is the file name up to its first dot, so
     * "praise-123.ttf" gives "praise-123".
     */
    private static CloudFontFile font(String fileName) {
        CloudFontFile font = new CloudFontFile();
        font.setFileName(fileName);
        font.setName(fileName.substring(0, fileName.indexOf('.')));
        font.setVersion("1.0");
        return font;
    }

    /**
     * Polls every 10 ms for at most 30 s and idles the main looper each time so callbacks posted
     * there run; fail throws, which ends the loop on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
