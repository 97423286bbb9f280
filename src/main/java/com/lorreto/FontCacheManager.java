package com.lorreto;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.util.Log;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.velsatec.keyisdk.FontInfo;
import com.velsatec.keyisdk.ThemeStore;
import com.velsatec.keyisdk.http.HttpCallback;
import com.velsatec.keyisdk.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the font content provider, whose rows are keyed by file_name, plus
 * ThemeStore server calls whose replies update those rows.
 */
public class FontCacheManager {

    public static int cacheVersion = 58;

    /**
     * Eight opaque colors, parsed once when the class loads.
     */
    public static final int[] accentColors = new int[] {
        Color.parseColor("#ff90438a"),
        Color.parseColor("#ffffffff"),
        Color.parseColor("#ff238feb"),
        Color.parseColor("#ffffffff"),
        Color.parseColor("#ffa46210"),
        Color.parseColor("#ffee7144"),
        Color.parseColor("#ffffffff"),
        Color.parseColor("#ffffffff")
    };

    /**
     * Eight opaque colors, parsed once when the class loads.
     */
    public static final int[] tintColors = new int[] {
        Color.parseColor("#ffe1cfde"),
        Color.parseColor("#ff948dba"),
        Color.parseColor("#ffabcfee"),
        Color.parseColor("#ffee7144"),
        Color.parseColor("#ffe3d2bd"),
        Color.parseColor("#fffffba4"),
        Color.parseColor("#fff67ea6"),
        Color.parseColor("#ff54bdd3")
    };

    /**
     *  初始化.
     */
    public static void init(Context context) {

        log("initData");
        // Initialisation only opens the database; it loads no data.
        openDatabase(context);
    }

    /**
     * Opens and at once closes a writable handle, so any open-time work in the helper runs now. A
     * SQLiteException is printed and swallowed, so callers cannot tell that it failed.
     */
    public static void openDatabase(Context context) {
        try {
            FontDatabaseHelper helper = new FontDatabaseHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllData(Context context) {
        log("init delet all data");
        try {
            // A null selection deletes every row. Any exception is printed and swallowed.
            context.getContentResolver().
                    delete(FontProviderContract.CONTENT_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询名称包含给定字符的字体.
     *
     * @param resolver contentresolver
     * @param name     查询的字符
     * @return  返回字体结果, 每条为 "名称,文件名"
     */
    public static List<String> searchFontNames(ContentResolver resolver, String name) {

        // Returns an empty list when nothing matches or the cursor is null.
        List<String> result = new ArrayList<String>();
        // The term is a bound argument, but "%" and "_" inside it still act as LIKE wildcards. An
        // empty term becomes "%%" and matches every row with a non-null name.
        String filter = "name LIKE ?";

        Cursor cursor = resolver.query
                (FontProviderContract.CONTENT_URI, null, filter,
                        new String[] {"%" + name + "%"},
                        null, null);

        while (cursor != null && cursor.moveToNext()) {
            StringBuffer stringBuffer = new StringBuffer();

            String fontName = cursor.getString(cursor
                    .getColumnIndex("name"));

            String fontFileName = cursor.getString(cursor.getColumnIndex("file_name"));

            // Builds "name,file_name", e.g. "Hei" and "hei.ttf" give "Hei,hei.ttf". A null column
            // is written as the text "null".
            stringBuffer.append(fontName).append("," + fontFileName);
            log("queryName: " + name + " result = " + stringBuffer.toString());
            result.add(stringBuffer.toString());

        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 根据文件名查找字体信息.
     * 没有找到字体时返回未填充的对象
     * @param resolver contentresolver
     * @param name     字体的fileName
     * @return 字体信息
     */
    public static CloudFontFile queryFontFile(ContentResolver resolver, String name) {

        // When no row matches, this empty object is returned instead of null. When several rows
        // match, the last one wins.
        CloudFontFile fontFile = new CloudFontFile();

        String filter = "file_name = ?";

        Cursor cursor = resolver.query
                (FontProviderContract.CONTENT_URI, null, filter, new String[] {String.valueOf(name)}, null);

        while (cursor != null && cursor.moveToNext()) {

            fontFile.setFileName(cursor.getString(cursor
                    .getColumnIndex("file_name")));

            fontFile.setName(cursor.getString(cursor
                    .getColumnIndex("name")));

            fontFile.setVersion(cursor.getString(cursor
                    .getColumnIndex("version")));

            fontFile.setId(cursor.getString(cursor
                    .getColumnIndex("id")));

            fontFile.setLocale(cursor.getString(cursor
                    .getColumnIndex("locale")));

            fontFile.setMD5(cursor.getString(cursor
                    .getColumnIndex("md5")));

            fontFile.setSampleURL(cursor.getString(cursor
                    .getColumnIndex("sample_url")));

            fontFile.setSubURL(cursor.getString(cursor
                    .getColumnIndex("sub_url")));

            fontFile.setSize(cursor.getString(cursor
                    .getColumnIndex("size")));

            fontFile.setURL(cursor.getString(cursor
                    .getColumnIndex("file_url")));

        }
        if (cursor != null) {
            cursor.close();
        }
        return fontFile;
    }

    /**
     * 根据fileName查到该字体的下载数目、点赞数目、是否点赞过.
     *
     * @param fileName 字体的fileName
     * @param resolver contentresolver
     * @return 下载数、点赞数和是否点赞
     */
    public static int[] queryFontCounts(String fileName, ContentResolver resolver) {
        // Layout is [downloadcount, praisecount, flag], and stays all zero when no row matches.
        // With several rows, the last one wins.
        int[] result = new int[3];
        result[0] = 0;
        result[1] = 0;
        result[2] = 0;

        String filter = "file_name = ?";
        Cursor cursor = resolver.query
                (FontProviderContract.CONTENT_URI, null, filter, new String[] {String.valueOf(fileName)}, null);
        while (cursor != null && cursor.moveToNext()) {
            result[0] = cursor.getInt(cursor
                    .getColumnIndex("downloadcount"));

            result[1] = cursor.getInt(cursor
                    .getColumnIndex("praisecount"));

            result[2] = cursor.getInt(cursor
                    .getColumnIndex("flag"));

            log(fileName + " , downloadcount : " + result[0] + ", praiseCount = " + result[1] + ", isPraise = " + result[2]);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * update点赞数字，做点赞和取消点赞通用.
     *
     * @param fileName 字体名
     * @param count    云服务器点赞数
     * @param praise   1 : 设置为已赞，0：设置为未赞
     */
    public static void updatePraiseCount(Context context, String fileName, int count, int praise) {
        log("updatePrasieNum " + fileName + count);
        // Stores count as given rather than adding to it. A file name with no row updates nothing,
        // without error.
        ContentValues values = new ContentValues();
        values.put
                ("praisecount", count);
        values.put("flag",
                praise);
        context.getContentResolver().update
                (FontProviderContract.CONTENT_URI, values, "file_name = ?", new String[] {String.valueOf(fileName)});

    }

    /**
     * 更新下载数.
     *
     * @param fileName font文件名
     * @param count    云服务器下载数目
     */
    public static void updateDownloadCount(Context context, String fileName, int count) {
        log("updateDownloadNum " + fileName + count);
        // Overwrites the stored download count. A file name with no row updates nothing.
        ContentValues values = new ContentValues();
        values.put
                ("downloadcount", count);
        context.getContentResolver().update
                (FontProviderContract.CONTENT_URI, values, "file_name = ?", new String[] {String.valueOf(fileName)});

    }

    /**
     * 插入新数据.
     *
     * @param resolver contentresolver
     * @param fontFile 一个字体
     */
    public static void insertFontFile(ContentResolver resolver, CloudFontFile fontFile) {
        log("cloudserver insert " + fontFile.getName());
        // New rows start with zero counts and flag 0; syncFontData fills the real counts later.
        ContentValues values = new ContentValues();
        values.put("file_name", fontFile.getFileName());
        values.put("name", fontFile.getName());
        values.put("version", fontFile.getVersion());
        values.put("file_url", fontFile.getURL());
        values.put("sample_url", fontFile.getSampleURL());
        values.put("md5", fontFile.getMD5());
        values.put("size", fontFile.getSize());
        values.put("locale", fontFile.getLocale());
        values.put("sub_url", fontFile.getSubURL());
        values.put("recommend", fontFile.getRecommend());
        values.put("id", fontFile.getId());
        values.put("downloadcount", 0);
        values.put("praisecount", 0);
        values.put("flag", 0);
        resolver.insert
                (FontProviderContract.CONTENT_URI, values);

    }

    /**
     * 云服务器是否登录成功.
     *
     * @return true登录成功
     */
    public static boolean isLoggedIn(Context context) {
        ThemeStore ts = new ThemeStore(context);
        return ts.isLogin();
    }

    /**
     * 跳转登录界面.
     */
    public static void startLogin(Context context) {
        ThemeStore ts = new ThemeStore(context);
        ts.enterLogin();
    }

    /**
     * 云服务器点赞，成功后更新本地点赞数.
     */
    public static void praiseFont(final Context context, final String fileName, final int praiseCount, final FontResultCallback callback) {

        // The server is told 1 for praise. Only on error 0 is the local count set to the caller's
        // count plus one, e.g. 5 becomes 6, with flag 1.
        final ThemeStore ts = new ThemeStore(context);
        //云服务器记录点赞 1: 点赞 0： 取消点赞
        ts.fontPraiseRecord(fileName, 1, new HttpCallback() {
            @Override
            public void httpResult(HttpResult httpResult) {

                log("点赞返回码：" + httpResult.mErrorNo);
                if (httpResult.mErrorNo == 0) {
                    log("dianzan sucess");
                    FontCacheManager.updatePraiseCount(context, fileName, praiseCount + 1, 1);
                } else {
                    log("dianzan fail " + httpResult.mErrorNo);

                }
                // The callback always runs, after any local update, and receives the raw error
                // number. It must not be null.
                callback.onResult(httpResult.mErrorNo, null);
            }
        });

    }

    /**
     * 云服务器取消点赞，成功后更新本地点赞数.
     *
     * @param fileName    字体名称
     * @param praiseCount 点赞数
     */

    public static void cancelPraiseFont(final Context context, final String fileName, final int praiseCount, final FontResultCallback callback) {
        // The server is told 0 for cancel. Only on success is the local count set to the caller's
        // count minus one, e.g. 5 becomes 4, with flag 0.
        final ThemeStore ts = new ThemeStore(context);
        //云服务器记录点赞 1: 点赞 0： 取消点赞
        ts.fontPraiseRecord(fileName, 0, new HttpCallback() {
            @Override
            public void httpResult(HttpResult httpResult) {
                log("取消点赞返回码：" + httpResult.mErrorNo);
                if (httpResult.mErrorNo == 0) {
                    log("CancelFav success");
                    FontCacheManager.updatePraiseCount(context, fileName, praiseCount - 1, 0);
                } else {
                    log("CancelFav fail");
                }

                callback.onResult(httpResult.mErrorNo, null);
            }
        });
    }

    //云服务器字体下载计数
    public static void recordFontDownload(Context context, String fileName, int count, final FontResultCallback callback) {

        ThemeStore ts = new ThemeStore(context);
        // Only reports the download to the server. No local row is changed; the callback receives
        // the error number.
        ts.fontDownloadRecord(fileName, new HttpCallback() {
            @Override
            public void httpResult(HttpResult httpResult) {
                log("uploadRecord" + httpResult.mErrorNo);
                if (httpResult.mErrorNo == 0) {
                    log("上传下载记录成功");
                } else {
                    log("上传下载记录失败");
                }
                callback.onResult(httpResult.mErrorNo, null);

            }
        });
    }

    /**
     * 拿到用户点赞的字体记录，在本地存在的字体做对应更新点赞标记.
     */
    public static void syncUserFavorites(ThemeStore ts, final ContentResolver resolver) {
        // Only ever sets flag to 1 and never clears it. This relies on syncFontData having reset
        // every synced flag to 0 first. Names with no local row match nothing.
        ts.findUserFontPraiseHistory(new HttpCallback() {
            @Override
            public void httpResult(HttpResult httpResult) {
                if (httpResult.mErrorNo == 0) {
                    StringBuffer buffer = new StringBuffer();
                    List<String> queryFav = (List<String>) httpResult.getResultObject();
                    for (String fileName : queryFav) {
                        ContentValues values = new ContentValues();
                        values.put("flag", 1);
                        resolver.update(FontProviderContract.CONTENT_URI, values, "file_name = ?", new String[] {String.valueOf(fileName)});
                        buffer.append(fileName).append(",");

                    }
                    log("queyUserFavFont：" + buffer.toString());
                } else {
                    //打印错误值
                    log("find fav font fail:" + httpResult.mErrorNo);
                }
            }
        });

    }

    /**
     * 同步云服务器的字体下载数、点赞数，之后同步用户点赞记录.
     */
    public static void syncFontData(Context context) {
        final ThemeStore ts = new ThemeStore(context);
        final ContentResolver resolver = context.getContentResolver();
        // Order matters: counts are written and flags reset to 0 here, and only then are the
        // user's favorites fetched to set flags to 1. Reversing the order would wipe the
        // favorites. Fonts missing from the server list keep their old values.
        ts.queryFontData(new HttpCallback() {

            @Override
            public void httpResult(HttpResult httpResult) {
                if (httpResult.mErrorNo == 0) {
                    StringBuffer stringBuffer = new StringBuffer();
                    List<FontInfo> fontInfoList = (List<FontInfo>) (httpResult.getResultObject());
                    for (FontInfo fontInfo : fontInfoList) {
                        ContentValues values = new ContentValues();
                        values.put
                                ("downloadcount", fontInfo.getDownloadCount());
                        values.put
                                ("praisecount", fontInfo.getPraiseCount());
                        values.put
                                ("flag", 0);
                        // The server font name is matched against the local file_name column.
                        resolver.update
                                (FontProviderContract.CONTENT_URI, values,
                                        "file_name = ?", new String[] {String.valueOf(fontInfo.getName())});

                        stringBuffer.append("name=").append(fontInfo.getName())
                                .append("--downloadCount=").append(fontInfo.getDownloadCount()).append
                                ("--praiseCount=").append(fontInfo.getPraiseCount()).append("\n");
                    }

                    FontCacheManager.log(stringBuffer.toString());
                    FontCacheManager.log("fontinfolist size = " + fontInfoList.size());

                    FontCacheManager.syncUserFavorites(ts, resolver);
                } else {
                    FontCacheManager.log("fail findDeailCount: " + httpResult.mErrorNo);
                }

            }
        });
    }

    /**
     * Logger.
     */
    public static void log(String content) {
        // Every message goes out under the debug tag "lorreto", with a leading space.
        Log.d("lorreto", " " + content);
    }

}
