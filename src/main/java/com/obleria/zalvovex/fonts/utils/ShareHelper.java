/*
 * Attaches click handlers to the buttons of a share popup. Index 0 shares a link through the
 * Facebook share dialog, 1 opens the Gmail composer, 2 opens the Twitter composer and 3 closes the
 * popup. Each click first records an event with both the Analytics Tracker and FcmAnalytics. For
 * the three share targets, it then checks with PackageUtil that the app is installed, showing a
 * toast and leaving the popup open if not. The single instance holds the application context, the
 * fixed store URL and one ACTION_SEND intent that the Gmail and Twitter handlers both reuse.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleria.googleservice.FcmAnalytics;

public class ShareHelper {
    private Context context;
    /**
     * Store listing link, appended to the share text and set as the Facebook content URL.
     */
    private String shareUrl = "https://play.google.com/store/apps/details?id=com.example.fonts";
    /**
     * One intent reused across clicks: each Gmail or Twitter click puts EXTRA_TEXT again,
     * replacing the old text, and sets its own target component before starting it.
     */
    private Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    private static ShareHelper instance;

    private ShareHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used.
     */
    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Captures tracker, fcmAnalytics, popupWindow and shareDialog in the listener, so the same
     * objects serve every click. An index outside 0 to 3 leaves the view unchanged.
     */
    public void setShareListeners(View view, int index, final Tracker tracker, final FcmAnalytics fcmAnalytics,
            final PopupWindow popupWindow, final ShareDialog shareDialog) {
        switch (index) {
            case 0:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("share-F")
                                .setAction(context.getString(R.string.facebook_button_click)).build());
                        fcmAnalytics.logContentSelect(context.getString(R.string.facebook_button_click), null);

                        // When the app is missing, only a toast appears and the popup stays open.
                        if (!PackageUtil.isPackageInstalled(context, "com.facebook.katana")) {
                            Toast.makeText(context, R.string.install_facebook_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            // If the dialog cannot show link content, nothing is shared, but the
                            // popup is still dismissed.
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentDescription(
                                                "Babel Font: a free Font Manager for android. " +
                                                        "What are you waiting for? Download fonts and brighten up your phone here!")
                                        .setContentUrl(Uri.parse(shareUrl))
                                        .build();
                                shareDialog.show(linkContent);
                            }
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case 1:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("share-G")
                                .setAction(context.getString(R.string.gmail_button_click)).build());
                        fcmAnalytics.logContentSelect(context.getString(R.string.gmail_button_click), null);

                        if (!PackageUtil.isPackageInstalled(context, "com.google.android.gm")) {
                            Toast.makeText(context, R.string.install_gmail_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            // Any failure to start the composer, such as its activity being
                            // absent, is caught; the popup is dismissed on both paths.
                            try {
                                // Sets the explicit component, replacing one left by an earlier
                                // Twitter click.
                                shareIntent.setClassName("com.google.android.gm",
                                        "com.google.android.gm.ComposeActivityGmail");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        context.getString(R.string.main_share_text) + " " + Uri.parse(shareUrl));
                                // Required because the context is the application context, not an
                                // Activity.
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(shareIntent);
                                popupWindow.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                popupWindow.dismiss();
                            }
                        }
                    }
                });
                break;
            case 2:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("share-T")
                                .setAction(context.getString(R.string.twitter_button_click)).build());
                        fcmAnalytics.logContentSelect(context.getString(R.string.twitter_button_click), null);

                        if (!PackageUtil.isPackageInstalled(context, "com.twitter.android")) {
                            Toast.makeText(context, R.string.install_twitter_tip, Toast.LENGTH_SHORT).show();
                        } else {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.main_share_text) + " " +
                                    Uri.parse(shareUrl));
                            // setFlags replaces all flags rather than adding, so NEW_TASK is the
                            // only one set.
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setComponent(
                                    new ComponentName("com.twitter.android",
                                            "com.twitter.android.composer.ComposerActivity"));
                            // A failed start is only logged; the popup is dismissed below either
                            // way.
                            try {
                                context.startActivity(shareIntent);
                            } catch (Exception e) {
                                Log.e("share", "share to twitter has some error! " + e.getMessage());
                            }
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case 3:
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only records the event and closes the popup.
                        tracker.send(new HitBuilders.EventBuilder().setCategory("share-quit")
                                .setAction(context.getString(R.string.share_quit)).build());
                        fcmAnalytics.logContentSelect(context.getString(R.string.share_quit), null);
                        popupWindow.dismiss();
                    }
                });
                break;
        }
    }
}
