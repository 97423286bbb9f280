/*
 * StubServer route standing in for the recommend list server (203.0.113.10:9092) that the automatic
 * font switch asks for fonts to download: getFontList?method=recommend&lang=xx_YY, answered from the
 * list kept here for that language, each font with the fields the app parses into a download.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fonts are kept as maps of string fields built by addFont, three of them when the class loads.
 * The getFontList handler returns, with header code 0, every font whose lang equals the lang
 * parameter exactly, so a missing lang gives an empty body. Any other method gets header code 1.
 */
public final class RecommendRoutes {

    /** The recommended fonts, each with the language ("lang") it is recommended for. */
    public static final List<Map<String, String>> RECOMMENDED = Collections.synchronizedList(new ArrayList<>());

    static {
        addFont("r1", "Lobster", "en_US");
        addFont("r2", "Pacifico", "en_US");
        addFont("r3", "Kaiti", "zh_CN");
    }

    private RecommendRoutes() {
    }

    /** Adds a font recommended for lang; its file is served from files/recommend/. */
    public static void addFont(String id, String name, String lang) {
        Map<String, String> font = new LinkedHashMap<>();
        String file = "rc_" + name.toLowerCase() + "-" + id + ".ttf";
        font.put("lang", lang);
        font.put("id", id);
        font.put("font_id", "f" + id);
        font.put("content", name + " recommended");
        font.put("font_name", name);
        font.put("file_url", "http://font-server.example/files/recommend/" + file);
        font.put("apk_url", "http://font-server.example/files/recommend/" + file.replace(".ttf", ".apk"));
        font.put("file_name", file);
        font.put("download", "0");
        font.put("code", id);
        font.put("version", "1");
        font.put("cover_index", "http://font-server.example/files/recommend/" + id + "_index.png");
        font.put("cover_detail", "http://font-server.example/files/recommend/" + id + "_detail.png");
        font.put("file_size", "0");
        font.put("star", "5");
        font.put("good", "0");
        font.put("comment_count", "0");
        font.put("updatelog", "");
        RECOMMENDED.add(font);
    }

    public static void install(StubServer server) {
        server.route("/cloudfontapp/yqfont/getFontList", (r, ex) -> {
            try {
                if (!"recommend".equals(r.params.get("method"))) {
                    return new JSONObject().put("Response", new JSONObject()
                            .put("header", new JSONObject().put("code", "1").put("message", "unknown method"))).toString();
                }
                JSONArray body = new JSONArray();
                synchronized (RECOMMENDED) {
                    for (Map<String, String> font : RECOMMENDED) {
                        if (font.get("lang").equals(r.params.get("lang"))) {
                            body.put(new JSONObject(font));
                        }
                    }
                }
                return new JSONObject().put("Response", new JSONObject()
                        .put("header", new JSONObject().put("code", "0")).put("body", body)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
