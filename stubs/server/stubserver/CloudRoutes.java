/*
 * StubServer routes standing in for the cloud font server (the font list query, answered from the
 * catalogue kept here, filtered by the regions asked for), its usage-stats server, the app's report
 * server (reports, feedback, user registration, gap switch, ad status, upgrade polling) and the plugin
 * upgrade server (offers the plugin file put under files/plugin/ for the version asked about).
 */
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudRoutes {

    /** The font catalogue: id → font fields as the font server lists them. */
    public static final Map<String, Map<String, String>> FONTS = new LinkedHashMap<>();
    /** The gap switch the report server hands out. */
    public static volatile boolean gapSwitch = true;
    /** Hours between user registrations the report server asks for. */
    public static volatile int uploadInterval = 6;
    /** The upgrade the polling is offered; "" for none. */
    public static volatile String upgradeUrl = "";
    /** While true, the report server's primary host answers 503, so clients switch to the fallback. */
    public static volatile boolean primaryDown = false;
    /** Feedback received, in order. */
    public static final List<String> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

    static {
        addFont("101", "Lobster", "latin", "1");
        addFont("102", "Caveat", "latin1047", "3");
        addFont("103", "Pacifico", "latin", "2");
        addFont("201", "Kaiti", "zh", "1");
    }

    private CloudRoutes() {
    }

    private static void addFont(String id, String name, String region, String recommend) {
        Map<String, String> font = new LinkedHashMap<>();
        String file = "cf_" + name.toLowerCase() + "-" + id + ".ttf";
        font.put("id", id);
        font.put("real_name", name);
        font.put("file_name", file);
        font.put("version", "1");
        font.put("region", region);
        font.put("recommend", recommend);
        font.put("file_path", "http://font-server.example/files/fonts/" + file);
        font.put("sample_path", "http://font-server.example/files/samples/" + file);
        font.put("sub_path", "http://font-server.example/files/sub/" + file);
        font.put("apk_path", "http://font-server.example/files/apk/" + file.replace(".ttf", ".apk"));
        font.put("file_md5", Integer.toHexString((name + id).hashCode()));
        font.put("file_size", String.valueOf(1000 * Integer.parseInt(id)));
        FONTS.put(id, font);
    }

    private static String answer(JSONObject body) {
        try {
            return new JSONObject().put("Response", new JSONObject()
                    .put("header", new JSONObject().put("code", "0")).put("body", body)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String refuse(String code, String message) {
        try {
            return new JSONObject().put("Response", new JSONObject()
                    .put("header", new JSONObject().put("code", code).put("message", message))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void cloudRoutes(StubServer server) {
        server.route("/cloudfontapp/querycloudfonts", (r, ex) -> {
            try {
                if (isEmpty(r.params.get("packagename")) || isEmpty(r.params.get("packagesecret"))) {
                    return refuse("1", "packagename and packagesecret are required");
                }
                String region = r.params.get("region");
                List<String> regions = isEmpty(region) ? null : Arrays.asList(region.split(","));
                JSONObject body = new JSONObject();
                int n = 0;
                for (Map<String, String> font : FONTS.values()) {
                    if (regions == null || regions.contains(font.get("region"))) {
                        body.put(String.valueOf(n++), new JSONObject(font));
                    }
                }
                return answer(body);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        server.route("/cloudfont/useractionstat", (r, ex) ->
                isEmpty(r.params.get("installationid")) ? refuse("1", "installationid is required") : answer(new JSONObject()));

        // Report server: every report needs the install id; the answers come from the fields above.
        server.route("/fontserver/", (r, ex) -> {
            try {
                if (primaryDown && "primary.example".equals(r.host)) {
                    StubServer.reply(ex, 503, "primary host down");
                    return null;
                }
                String what = r.path.substring("/fontserver/".length());
                if ("feedback".equals(what)) {
                    // The app sends content only with "other"; it needs an e-mail and an issue,
                    // and takes desc "success" as accepted.
                    JSONObject advice = new JSONObject(r.body);
                    if (isEmpty(advice.optString("email")) || isEmpty(advice.optString("issue_type"))) {
                        return answer(new JSONObject().put("desc", "email and issue_type are required"));
                    }
                    FEEDBACK.add(r.body);
                    return answer(new JSONObject().put("desc", "success"));

                }
                if (isEmpty(r.params.get("installationid"))) {
                    return refuse("1", "installationid is required");
                }
                switch (what) {
                    case "user/register":
                        return answer(new JSONObject().put("upload_interval", uploadInterval));
                    case "gapswitch":
                        return answer(new JSONObject().put("gap_switch", gapSwitch));
                    case "upgrade/query":
                        return answer(new JSONObject().put("url", upgradeUrl));
                    default:
                        return answer(new JSONObject());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });

        // Plugin upgrade: offers files/plugin/plugin-<version>.apk when the server holds it.
        server.route("/plugin/upgrade", (r, ex) -> {
            try {
                String version = r.params.get("version");
                String name = "plugin-" + version + ".apk";
                if (isEmpty(version) || !new File(server.files, "plugin/" + name).isFile()) {
                    StubServer.reply(ex, 404, refuse("404", "no such plugin version"));
                    return null;
                }
                return answer(new JSONObject().put("url", "http://primary.example/files/plugin/" + name)
                        .put("file_name", name));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
