/*
 * Robolectric test that walks the app's startup chain from its launcher activity to the screen
 * that starts nothing further, then checks which activity that is. The stub server answers
 * requests made during startup from target/stub-files. Each started intent that belongs to the
 * app's own package is built, made visible, and followed by a drain of the main looper, which may
 * queue the next start. The final screen's visible texts go to standard output, and its drawn
 * decor view goes to a PNG.
 */
package com.ekesoo.font;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The start command (README): the host's part of starting the app the way a phone does. Robolectric has made the
 * Application from the manifest; this finds the MAIN/LAUNCHER activity, starts it, and follows the activities the
 * app starts until none is started any more: the home screen. It prints what that screen shows and saves a picture
 * of it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsFromTheLauncherToTheHomeScreen() throws Exception {
        // The stub server must be running before any activity is built, because startup may send
        // requests at once.
        StubServer.start(new File("target/stub-files"));
        Application app = RuntimeEnvironment.getApplication();
        // The phone's storage is mounted, and the user has allowed the storage the app asks for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first matching launcher activity; with none declared, this throws and
        // the test fails here.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Making the intent explicit gives it a component, which the loop needs for its package
        // check and to load the class.
        launch.setClassName(app, launcher.activityInfo.name);
        Activity screen = null;
        // Each pass consumes one recorded start; getNextStartedActivity returns null once no start
        // is left, so screen ends up holding the last activity built.
        for (Intent next = launch; next != null; next = shadowOf(app).getNextStartedActivity()) {
            // Implicit intents, which have no component, are skipped as well, since there is no
            // class to build.
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                continue; // another app's screen
            }
            // A phone lists the app's own task with the screen on top.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = next.getComponent();
            // Set before the activity is built, so code in it that asks for running tasks sees it
            // as the top activity.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            // The intent is passed to the controller so the activity receives its extras; setup
            // drives the lifecycle through create and resume.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            // Runs work the activity posted to the main thread, which may include starting the
            // next activity that the following pass picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("com.obleria.zalvovex.fonts.activity.MainActivity", screen.getClass().getName());
    }

    /**
     * Depth-first walk of the view tree; a view that is not shown ends its branch, because its
     * children cannot be shown either.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are printed, each indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
