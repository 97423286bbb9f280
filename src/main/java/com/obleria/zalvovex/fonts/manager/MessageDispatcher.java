package com.obleria.zalvovex.fonts.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.fonts.service.AutoUseFontService;
import com.obleria.zalvovex.fonts.upgrade.FontUManagerService;

import org.json.JSONObject;

/**
 * Runs the action of a push message (its data map as JSON, key "action") through the code the app
 * has for it: upgrade checks, the update SDK, font-service commands and the font rotation. The
 * actions the app has no code for are accepted and left alone.
 */
public class MessageDispatcher {
    private static MessageDispatcher instance;

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * @param source where the message came from (3: FCM)
     */
    public void handleAction(Context context, String dataJson, String msgId, int source) {
        if (TextUtils.isEmpty(dataJson)) {
            return;
        }
        try {
            JSONObject data = new JSONObject(dataJson);
            String action = data.optString("action");
            Log.i("MessageDispatcher", "action " + action + " msgid " + msgId + " source " + source);
            switch (action) {
                case "notify_upgrade":
                case "silent_upgrade":
                    Intent intent = new Intent(context, FontUManagerService.class);
                    intent.setAction("com.zalvovex.POLLINGUPDATE");
                    context.startService(intent);
                    break;
                case "handle_LBUpdate":
                    LBUpdateManager.getInstance(context).notifyUpdate(data.optString("md5"));
                    break;
                case "handle_fontcommand":
                case "handle_command":
                    FontsManager.getInstance(context).sendCommand(data.optString("command"));
                    break;
                case "switch_font":
                    AutoUseFontService.startAutoUse(context);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
