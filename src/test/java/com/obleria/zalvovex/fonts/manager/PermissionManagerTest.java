/*
 * Drives PermissionManager by hand. Each test binds it to a fresh activity and calls
 * requestPermissions. It then reads the request the shadow activity recorded and feeds a result
 * back through onRequestPermissionsResult with that request's code. Only the callback's first
 * argument is collected, so each test checks the sequence of answers. PermissionManager is a
 * shared singleton, and setContext replaces its activity at the start of each test.
 */
package com.obleria.zalvovex.fonts.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The permission broker asks the system for storage access and answers its caller 1 (all granted) or 0. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * Write access comes first, then read; requested arrays are compared in this order.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void answersOneWhenAllAreGrantedAndZeroWithADenial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager permissions = PermissionManager.getInstance();
        permissions.setContext(activity);
        final List<Integer> answers = new ArrayList<>();
        // Only the result is recorded; the permission array and codes passed to the callback are
        // ignored.
        PermissionCallback callback = (result, asked, codes) -> answers.add(result);

        // The call returns false here, with neither permission granted, and the request goes to
        // the system as checked next.
        assertFalse(permissions.requestPermissions(STORAGE, callback));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Replying with the recorded request code ties the result to this request, and two grants
        // give the answer 1.
        permissions.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The first reply only told the manager of the grants; the shadow never granted them, so
        // the system is asked again here.
        permissions.requestPermissions(STORAGE, callback);
        request = shadowOf(activity).getLastRequestedPermission();
        // Denied, and the system no longer offers to ask again.
        permissions.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        // One answer per request, in order: 1 when all are granted, then 0 because one entry is
        // denied.
        assertEquals("[1, 0]", answers.toString());
        // isPermissionDeny is read with a default of false, so this passes only if the denial was
        // stored as true.
        assertTrue(PrefsUtil.getBooleanWithDefault(activity, "isPermissionDeny", false));
    }

    @Test
    public void asksForThisRequestsPermissionsWhenAllAreGrantedAlready() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager permissions = PermissionManager.getInstance();
        permissions.setContext(activity);
        final List<Integer> answers = new ArrayList<>();
        PermissionCallback callback = (result, asked, codes) -> answers.add(result);

        // Reading granted already: only writing is asked for, and granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.requestPermissions(STORAGE, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the permission not yet held was sent to the system.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The shadow is also updated, so the activity now reports write access as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // With both permissions held, the full array is still sent to the system, and granting
        // both gives 1 again.
        permissions.requestPermissions(STORAGE, callback);
        request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals("[1, 1]", answers.toString());
    }

    @Test
    public void answersZeroWhenTheRequestIsCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager permissions = PermissionManager.getInstance();
        permissions.setContext(activity);
        final List<Integer> answers = new ArrayList<>();

        permissions.requestPermissions(STORAGE, (result, asked, codes) -> answers.add(result));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The system answers a request whose dialog was interrupted with empty arrays.
        permissions.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);

        // A reply with empty arrays counts as not granted, which gives 0.
        assertEquals("[0]", answers.toString());
    }
}
