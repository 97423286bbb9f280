/*
 * Fetches the cloud font catalogue from a font server and turns it into CloudFontFile entries
 * whose local file paths are kept inside the font directories. loadFontList is the entry point. It
 * stores the context in a static field that parseFontFile later reads, posts the region query
 * through queryFonts, caches the raw JSON text, and then parses it. A successful fetch also sends
 * a message to updateHandler, which starts a background thread for uploadUsageStats unless
 * CloudFontCatalog says to skip. Each HTTP call gets its own client from createHttpClient, and
 * resolveRegion turns the caller's region into the server's region string.
 */
package com.obleria.zalvovex.cloudfont;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.service.ServiceEnvironment;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.utils.BrandUtil;
import com.obleria.zalvovex.fonts.utils.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CloudFontFetcher {

    /**
     * Shared AppConfig instance used only to write the raw JSON responses to cache files.
     */
    com.obleria.zalvovex.fonts.utils.AppConfig fileCache = com.obleria.zalvovex.fonts.utils.AppConfig.getInstance();
    /**
     * Static, so it is shared by every fetcher and the last loadFontList call wins; parseFontFile
     * dereferences it, so it must be set before any parsing.
     */
    private static Context appContext;
    /**
     * handleMessage runs on the looper of the thread that built this fetcher, so the upload is
     * moved to a new thread: it does network I/O, which Android does not allow on the main thread.
     */
    private Handler updateHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!CloudFontCatalog.shouldSkipUpload()){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadUsageStats();
                    }
                }).start();
            }
        }
    };
    CloudFontFetcher() {
    }

    private void setAppContext(Context context) {
        appContext = context;
    }
    //cloudfont_upload_time
    private void uploadUsageStats(){
        // Sends the installation and app identifiers as a form post. Only a 200 status records the
        // current time under cloudfont_upload_time, so a failed upload leaves the earlier
        // timestamp in place. Every exception is logged and swallowed, so the worker thread never
        // ends with an uncaught error.
        HttpPost request = new HttpPost(
                "http://stats-server.example:9090/cloudfont/useractionstat");
        List<NameValuePair> params = new ArrayList<>();
        CloudFontLog.verbose(CloudFontCatalog.getInstallationId());
        params.add(new BasicNameValuePair("installationid",CloudFontCatalog.getInstallationId()));
        params.add(new BasicNameValuePair("sdkversion","1.1.0"));
        params.add(new BasicNameValuePair("releaseversion",CloudFontCatalog.getReleaseVersion()));
        params.add(new BasicNameValuePair("apkversion",CloudFontCatalog.getApkVersion()));
        params.add(new BasicNameValuePair("local",CloudFontCatalog.getLanguage()));
        params.add(new BasicNameValuePair("mobilesystem","Android"));
        params.add(new BasicNameValuePair("packagename",CloudFontCatalog.getPackageName()));
        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = createHttpClient().execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200){
                CloudFontCatalog.saveLong("cloudfont_upload_time",new Date().getTime());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            CloudFontLog.errorWithCause(e.toString(),e);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            CloudFontLog.errorWithCause(e.toString(),e);
        } catch (ParseException e) {
            e.printStackTrace();
            CloudFontLog.errorWithCause(e.toString(),e);
        } catch (IOException e) {
            e.printStackTrace();
            CloudFontLog.errorWithCause(e.toString(), e);
        }
    }

    /**
     * Returns null when the query does not get a 200 response and an empty list when the body
     * holds no font objects; otherwise it returns one entry per font. Network IOException and
     * JSONException from malformed, incomplete or out-of-directory entries propagate to the
     * caller.
     */
    protected List<CloudFontFile> loadFontList(final Context context, String region)
            throws IOException, JSONException {
        List<CloudFontFile> fontlist = null;
        // Must run before parsing, because parseFontFile reads the static appContext.
        this.setAppContext(context);
        final String content = queryFonts(region);
        // The cache directory is keyed by the resolved region, so for example "latin" and any
        // region resolved on a latin-language device share one directory.
        String cacheDir = StorageUtil.getZalvoVexExternalPath(resolveRegion(region));
        String jsonCachePath = cacheDir+File.separator+"jsonCache.txt";
        String sampleJsonCachePath = cacheDir+File.separator+"jsonCacheForSample.txt";
        // This write happens before the null check, so it is also called with null after a non-200
        // response.
        fileCache.saveCache(content,jsonCachePath);
        if (content != null) {
            // The stats upload is triggered only by a fetch that returned a body.
            updateHandler.sendEmptyMessage(0);
            JSONObject jsonObject = parseJson(content);
        	JSONObject jsonForSample = null;
            if (jsonForSample!=null) {
                fileCache.saveCache(null,sampleJsonCachePath);
                fontlist = parseSampleFonts(jsonObject, parseJson(null));
                if (fontlist.size() <= 0) {
                    fontlist = new ArrayList<>();
                }
            } else {
                fontlist = parseFontList(jsonObject);
                if (fontlist.size() <= 0) {
                    fontlist = new ArrayList<>();
                }
            }
        }
        return fontlist;
    }
    /**
     * Maps the caller's region to the region list the server expects; a null region throws
     * NullPointerException at the first comparison. Any value containing "all" becomes the empty
     * string, and "latin" becomes "latin,latin1047".
     */
    protected String resolveRegion(String region) {
        if (region.equals("all")) {
            region = "";
        } else if (region.contains("all")) {
            region = "";
        } else if (region.equals("latin")) {
            region = "latin,latin1047";
        } else if (region.equals("latin1047")) { 
            region = "latin1047";
        } else {
        	
            CloudFontLog.info("defalut = " + region);
            
            List<String> latinLocales = new ArrayList<>();
            Collections.addAll(latinLocales, CloudFontLoader.LATIN_LOCALES);
            
            List<String> cyrillicAndLatinLocales = new ArrayList<>();
            Collections.addAll(cyrillicAndLatinLocales, CloudFontLoader.CYRILLIC_AND_LATIN_LOCALES);
            
            // For any other region, the device language is checked first. A language in
            // LATIN_LOCALES gives "latin,latin1047", and one in CYRILLIC_AND_LATIN_LOCALES gives
            // "latin1047," plus the language. Only after that does "current" become
            // language_country, e.g. language "zh" with country "CN" gives "zh_CN". Any other
            // region is returned unchanged.
            if (latinLocales.contains(CloudFontCatalog.getLanguage())) {
                region = "latin,latin1047";
            } else if (cyrillicAndLatinLocales.contains(CloudFontCatalog.getLanguage())) {
                region = "latin1047," + CloudFontCatalog.getLanguage();
            } else if ("current".equals(region)) {
                if (CloudFontCatalog.hasCountry()) {
                    region = CloudFontCatalog.getLanguage() + "_" + CloudFontCatalog.getCountry();
                } else {
                    region = CloudFontCatalog.getLanguage();
                }
            }
        }
        
        
        return region;
    }

    /**
     * Returns the raw response body only for status 200 and null for any other status; connection
     * and read failures surface as IOException.
     */
    protected String queryFonts(String region) throws IOException {
        CloudFontLog.info("locale = " + region + " language = " + CloudFontCatalog.getLanguage()
                + " country = " + CloudFontCatalog.getCountry());
        HttpPost request = new HttpPost(
                "http://font-server.example/cloudfontapp/querycloudfonts");
        List<NameValuePair> params = new ArrayList<>();
        //regions 参数为类似 zh_CN、sq_AL之类
        params.add(new BasicNameValuePair("region",resolveRegion(region)));
        params.add(new BasicNameValuePair("packagename",CloudFontCatalog.getPackageName() ));
        CloudFontLog.info("PACKAGE_NAME = " + CloudFontCatalog.getPackageName());
        // The package secret travels in the form body, but the log line below masks it.
        params.add(new BasicNameValuePair("packagesecret", CloudFontCatalog.getPackageSecret()));
        CloudFontLog.info("PACKAGESECRET = ***");
        params.add(new BasicNameValuePair("channel",CloudFontCatalog.getChannel()));
        CloudFontLog.info("CHANNEL = " + CloudFontCatalog.getChannel());
        int fontsType = CloudFontCatalog.getFontsType();
        CloudFontLog.info("fontsType = " + fontsType);
        // Types 4 and 5 request two domains at once, while any value outside 0 to 5 sends no
        // font_domain parameter at all.
        switch (fontsType){
            case 0:
                params.add(new BasicNameValuePair("font_domain","0"));
                break;
            case 1:
                params.add(new BasicNameValuePair("font_domain","1"));
                break;
            case 2:
                params.add(new BasicNameValuePair("font_domain","2"));
                break;
            case 3:
                params.add(new BasicNameValuePair("font_domain","3"));
                break;
            case 4:
                params.add(new BasicNameValuePair("font_domain","1,2"));
                break;
            case 5:
                params.add(new BasicNameValuePair("font_domain","0,1"));
                break;
        }
        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpClient client = createHttpClient();
        HttpResponse response = client.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 200) {
            HttpEntity entity = response.getEntity();
            // Reads the whole entity into a String using the charset the response declares.
            return EntityUtils.toString(entity);
        }
        return null;
    }

    /**
     * A new client is built for every request, with 10-second connect and read timeouts, so a
     * stalled server fails the call instead of blocking the thread indefinitely.
     */
    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return new DefaultHttpClient(params);
    }

    /**
     * Builds the font list the same way as parseFontList, then takes sample and subset URLs from a
     * second response matched by font name. Both objects must have Response.body; missing keys
     * throw JSONException.
     */
    private List<CloudFontFile> parseSampleFonts(JSONObject jsonObject,JSONObject jsonObjectForSample) throws JSONException {
        List<CloudFontFile> fontlist = new ArrayList<>();
        JSONObject response = getJsonObject(jsonObject, "Response");
        JSONObject body = getJsonObject(response, "body");
        // Only the values of body are used, in the order returned by names(); the keys themselves
        // are ignored.
        JSONArray fontArr = body.toJSONArray(body.names());
        JSONObject sampleBody = getJsonObject(getJsonObject(jsonObjectForSample, "Response"), "body");
        JSONArray sampleArr = sampleBody.toJSONArray(sampleBody.names());

        for (int i = 0; i < fontArr.length(); i++) {
            JSONObject fontObj = fontArr.optJSONObject(i);
            // Values that are not JSON objects are skipped rather than failing the whole list.
            if (fontObj != null) {
                CloudFontFile fontFile = parseFontFile(fontArr.getJSONObject(i));
                // URLs are matched only when the sample array has more than one entry; otherwise
                // both are set to empty strings, which overrides what parseFontFile set.
                if(sampleArr.length()>1){
                    for(int j=0;j<sampleArr.length();j++) {
                        JSONObject subFont = sampleArr.getJSONObject(j);
                        // The match key is the text between the first underscore and the first
                        // hyphen, e.g. "ab_Hei-Bold.ttf" gives "Hei". A name without an underscore
                        // before its first hyphen throws ArrayIndexOutOfBoundsException.
                        String sampleName = getString(subFont, "sample_file_name").split("-")[0].split("_")[1];
                        String fontName = fontFile.getFileName().split("-")[0].split("_")[1];
                        String subName = getString(subFont, "sub_file_name").split("-")[0].split("_")[1];
                        // If several sample entries match, the last match in the array wins.
                        if (fontName.equals(sampleName)||fontName.equals(subName)) {
                            String subPath = getString(subFont,"sub_path");
                            fontFile.setSampleURL(getString(subFont, "sample_path"));
                            fontFile.setSubURL(subPath);
                        }
                    }
                }else{
                    fontFile.setSampleURL("");
                    fontFile.setSubURL("");
                }

                fontlist.add(fontFile);
            }
        }
        return fontlist;
    }

    /**
     * Turns each object value under Response.body into a CloudFontFile and skips non-object
     * values; one incomplete entry throws and aborts the whole list.
     */
    private List<CloudFontFile> parseFontList(JSONObject jsonObject) throws JSONException {
        List<CloudFontFile> fontlist = new ArrayList<>();
        JSONObject response = getJsonObject(jsonObject, "Response");
        JSONObject body = getJsonObject(response, "body");
        JSONArray fontArr = body.toJSONArray(body.names());
        for (int i = 0; i < fontArr.length(); i++) {
            JSONObject fontObj = fontArr.optJSONObject(i);
            if (fontObj != null) {
                CloudFontFile fontFile = parseFontFile(fontArr.getJSONObject(i));
                fontlist.add(fontFile);
            }
        }
        return fontlist;
    }

    /**
     * Every getString call throws JSONException when its key is absent, so all of these fields are
     * required for each entry.
     */
    private CloudFontFile parseFontFile(JSONObject jsonObj) throws JSONException {
        String fontFileName = getString(jsonObj, "file_name");
        String name = getString(jsonObj, "real_name");
        String content = ResourceHelper.getStringForIdentifier(appContext, "yiqi");
        CloudFontFile fontFile = new CloudFontFile();
        //联运渠道特殊处理（去除字体显示名称中的资源字符串）
        if (BrandUtil.isTranssionDevice(appContext)|| DeviceInfos.getInstance((Application) appContext.getApplicationContext()).getChannel().toLowerCase().equals("lorreto")) {
            if(name.contains(content)) {
                name = name.replace(content, "");
            }
        }
        fontFile.setName(name);
        fontFile.setFileName(getString(jsonObj, "file_name"));
        // The apk name replaces every ".ttf" in the file name, e.g. "ab_Hei.ttf" becomes
        // "ab_Hei.apk".
        fontFile.setApkName(fontFileName.replace(".ttf",".apk"));
        fontFile.setVersion(getString(jsonObj, "version"));
        fontFile.setURL(getString(jsonObj, "file_path"));
        //同时获取到url
        fontFile.setSampleURL(getString(jsonObj,"sample_path"));
        fontFile.setSubURL(getString(jsonObj, "sub_path"));
        fontFile.setApkURL(getString(jsonObj, "apk_path"));
        fontFile.setMD5(getString(jsonObj, "file_md5"));
        fontFile.setSize(getString(jsonObj, "file_size"));
        fontFile.setLocale(getString(jsonObj, "region"));
        // The sample file is always placed under fontDir in a folder named by the MD5, whatever
        // the fonts type.
        fontFile.setSampleFile(fileInside(CloudFontCatalog.fontDir, fontFile.getMD5() + "/"
            + fontFile.getFileName()));
        fontFile.setRecommend(getString(jsonObj, "recommend"));
        fontFile.setId(getString(jsonObj, "id"));
        String fileName = fontFile.getFileName();
        // When the ROM is supported, the local target is the apk rather than the ttf.
        if (ServiceEnvironment.getInstance(CloudFontCatalog.appContext).isRomSupported()){
            fileName = fontFile.getApkName();
        }

        // Type 1 stores files under localeFontDir by locale, and every other type stores them
        // under fontDir by MD5.
        if (CloudFontCatalog.getFontsType() == 1) {
            fontFile.setFile(fileInside(CloudFontCatalog.localeFontDir, fontFile.getLocale() + "/" + fileName));
        } else {
            fontFile.setFile(fileInside(CloudFontCatalog.fontDir, fontFile.getMD5() + "/"
                    + fileName));
        }
        return fontFile;
    }

    /**
     * Joins baseDir and relativePath by plain concatenation, so baseDir must end in a separator
     * for the result to fall inside it. The canonical result must start with the base's canonical
     * path, so a server value such as "../x.ttf" that resolves outside is rejected. That
     * rejection, and any failure to resolve paths, is thrown as JSONException, so callers treat it
     * as bad catalogue data.
     */
    private File fileInside(String baseDir, String relativePath) throws JSONException {
        File file = new File(baseDir + relativePath);
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            // The trailing separator stops sibling directories from passing, e.g. base "/a/fonts"
            // would otherwise accept "/a/fonts2/x.ttf".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!file.getCanonicalPath().startsWith(prefix)) {
                throw new JSONException("Invalid font path: " + relativePath);
            }
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
        return file;
    }

    private JSONObject parseJson(String jsonSource) throws JSONException {
        return new JSONObject(jsonSource);
    }

    /**
     * org.json throws JSONException when the key is absent or its value is not an object.
     */
    private JSONObject getJsonObject(JSONObject root, String key) throws JSONException {
        return root.getJSONObject(key);
    }
    /**
     * org.json throws JSONException when the key is absent.
     */
    private String getString(JSONObject root,String key) throws JSONException {
        return root.getString(key);
    }
}
