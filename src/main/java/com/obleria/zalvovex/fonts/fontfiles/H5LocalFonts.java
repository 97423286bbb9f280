/*
 * Scans local font folders on a background thread and records each font it finds in the download
 * database as a finished download, skipping entries already stored. loadFonts captures the locale
 * and starts ScanTask, which builds the folder lists from the language's categories and hands each
 * folder to scanFontDir or scanJsonDir depending on apkMode. Font files are described by
 * readFontInfo from their name table, and JSON descriptors go through importJsonFile and
 * parseDownloadInfo. When the scan ends, the listener's onFinished runs on the main thread.
 */
package com.obleria.zalvovex.fonts.fontfiles;

import android.content.Context;
import android.os.AsyncTask;

import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.service.ServiceEnvironment;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.FontNameParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class H5LocalFonts {
	/**
	 * Read only when a scan completes, so a listener set after loadFonts but before the scan ends
	 * is still called.
	 */
	private ScanCallback listener;
	private static H5LocalFonts instance = null;

	private Context appContext = null;
	private DownloadManager downloadDb = null;
	/**
	 * Set by loadFonts in language_COUNTRY form, e.g. zh_CN, and stamped on every record the scan
	 * saves.
	 */
	private String locale;
	/**
	 * True when ServiceEnvironment reports the ROM supported; then bundled system fonts are
	 * skipped, download folders are read as JSON descriptors, and stored file names end in .apk
	 * instead of .ttf.
	 */
	private boolean apkMode = false; 
	
	private H5LocalFonts(Context context) {
		appContext = context.getApplicationContext();
		downloadDb = DownloadManager.getInstance();
		apkMode = ServiceEnvironment.getInstance(appContext).isRomSupported();
	}
	
	/**
	 * The first call creates the instance; later calls ignore their context, so the application
	 * context and apkMode come from the first call.
	 */
	public static H5LocalFonts getInstance(Context context) {
		if (instance == null) {
			instance = new H5LocalFonts(context);
		}
		return instance;
	}

	public void setListener(ScanCallback listener) {
		this.listener = listener;
	}

	/**
	 * Captures the locale before scheduling so the worker sees it, then runs one ScanTask on a
	 * fresh single-thread pool; shutdown lets that task finish and then lets the pool's thread
	 * end.
	 */
	public void loadFonts() {
		locale = Locale.getDefault().getLanguage() +  "_" + Locale.getDefault().getCountry();
		LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,  queue);
		new ScanTask().executeOnExecutor(pool);
		pool.shutdown();
	}
	
	/**
	 * Does the whole scan in doInBackground and reports only completion; nothing is returned or
	 * published along the way.
	 */
	class ScanTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
        	String[] freeFontPath = null;
        	String[] downloadPath = null;
            // 根据当前语言确定要扫描的目录
            String lang = Locale.getDefault().getLanguage();
            // A null result means the language has no categories, and just the folder named by the
            // language code is scanned; otherwise each category maps to one free folder and one
            // download folder at the same index.
            String[] categories = CloudFontCatalog.getCategories(lang);
            if (categories == null) {
                freeFontPath = new String[]{"/system/fonts/free/" + lang};
                downloadPath = new String[]{StoragePaths.externalRoot + "zalvovex/download/fonts/" + lang};
            } else {
                String[] freePaths = new String[categories.length];
                String[] downPaths = new String[categories.length];
                for (int i = 0; i < categories.length; i++) {
                    String category = categories[i];
                    switch(category) {
                        case "zh":{
                            String country = Locale.getDefault().getCountry();
                            // Locale.CHINA's country is CN, so zh with CN uses the bare zh
                            // folders, while zh with, say, TW uses the zh_TW folders.
                            if (Locale.CHINA.getCountry().equals(country)) {
                                freePaths[i] = "/system/fonts/free/" + lang;
                                downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + lang;
                            } else {
                                freePaths[i] = "/system/fonts/free/" + lang + "_" + country;
                                downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + lang + "_"+ country;
                            }
                            break;
                        }
                        case "latin":{
                            freePaths[i] = "/system/fonts/free/latin";
                            downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/latin";
                            break;
                        }
                        case "latin1047":{
                            freePaths[i] = "/system/fonts/free/latin1047";
                            downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/latin1047";
                            break;
                        }
                        default:{
                            freePaths[i] = "/system/fonts/free/" + lang;
                            downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + lang;
                            break;
                        }
                    }
                }
                freeFontPath = freePaths;
                downloadPath = downPaths;
            }
            
            // The language_COUNTRY download folder is scanned as well unless it is already in the
            // list: if en had no categories, en_US scans .../fonts/en and then .../fonts/en_US,
            // while zh_TW under the zh category already lists .../fonts/zh_TW and is not scanned
            // twice.
            String localePath = StoragePaths.externalRoot + "zalvovex/download/fonts/" +
            		Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            
        	for (String myFreeFontPath : freeFontPath) {
                File freeDir = new File(myFreeFontPath);
                // In apkMode the bundled system font folders are not scanned at all.
                if (apkMode) {
                	continue;
                }
                scanFontDir(freeDir);
        	}
            
        	for (String myDownloadPath : downloadPath) {
	            File folder = new File(myDownloadPath);
	            if (apkMode) {
	            	// apkMode folders hold JSON descriptors, so records come from them rather than
	            	// from font files.
	            	scanJsonDir(folder);
	            } else {
	            	scanFontDir(folder);
	            }
        	}
        	
        	if (!Arrays.asList(downloadPath).contains(localePath)) {
	            File folder = new File(localePath);
	            if (apkMode) {
	            	scanJsonDir(folder);
	            } else {
	            	scanFontDir(folder);
	            }
        	}
        	
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    };

    /**
     * Only the top level of the folder is examined: each subfolder is passed to scanVersionDir as
     * one version folder, and each loose .ttf other than xiaomengmei001.ttf becomes a record
     * unless one with the same save path is already stored. A file that cannot be parsed yields
     * null and is skipped; a database error is printed and the scan moves on.
     */
    private void scanFontDir(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                    	scanVersionDir(file);
                    } else {
                        String name = file.getName();
                        if (name.endsWith(".ttf") && !name.equals("xiaomengmei001.ttf")) {
                            DownloadInfo downloadInfo = readFontInfo(file);
                            if (downloadInfo != null) {
		                        try {
		                        	DownloadInfo old = downloadDb.queryByFontPath(downloadInfo.getFontSavePath());
		                        	if (old == null) {
		                                downloadDb.save(downloadInfo);
		                        	}
		                        } catch (DbException e) {
		                            e.printStackTrace();
		                        }
	                        }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Treats the folder as one version whose id is the folder name. If several files match, the
     * last .json, .ttf or image seen in listing order wins. A JSON descriptor takes priority over
     * the font file; only without one is the .ttf read and paired with any item.png and detail.png
     * found, and the record is saved unless its version id is already stored.
     */
    private void scanVersionDir(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
            	File jsonFile = null;
            	File fontsFile = null;
            	File coverImg = null;
            	File detailImg = null;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String fileName = file.getName();
                    if (fileName.endsWith(".json")) {
                    	 jsonFile = file;
                    }
                    if (fileName.endsWith(".ttf") && !fileName.equals("xiaomengmei001.ttf")) {
                    	 fontsFile = file;
                    }
                    if (fileName.endsWith("item.png")) {
                    	coverImg = file;
                    }
                    if (fileName.endsWith("detail.png")) {
                    	detailImg = file;
                    }
                }
                if (jsonFile != null && jsonFile.exists()) {
                	importJsonFile(jsonFile);
                } else if (fontsFile != null && fontsFile.exists()) {
                	DownloadInfo downloadInfo = readFontInfo(fontsFile);
                	if (downloadInfo != null) {
                		downloadInfo.setVersionId(folder.getName());
                		String fontFilePath = fontsFile.getAbsolutePath();
                		// Keeps the trailing slash: /a/b/12/f.ttf gives /a/b/12/, the version
                		// folder itself.
                		String dirPath = fontFilePath.substring(0, fontFilePath.lastIndexOf("/") + 1);
                		if (coverImg != null && coverImg.exists()) {
                			downloadInfo.setCoverImgPath(dirPath + coverImg.getName());
                		}
                		if (detailImg != null && detailImg.exists()) {
                			downloadInfo.setDetailImgPath(dirPath + detailImg.getName());
                		}
                        try {
                        	DownloadInfo old = downloadDb.findByVersionId(downloadInfo.getVersionId());
                        	if (old == null) {
                                downloadDb.save(downloadInfo);
                        	}
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                	}
                }
            }
        }
    }
    
	/**
	 * Walks the folder tree to any depth and imports every .json file; an exception from one file
	 * is printed and the walk continues with the next.
	 */
	private void scanJsonDir(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                    	scanJsonDir(file);
                    } else {
	                    try {
	                        String fileName = file.getName();
	                        if (fileName.endsWith(".json")) {
	                        	importJsonFile(file);
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
                    }
                }
            }
        }
    }
	
	/**
	 * Builds a finished record from a JSON descriptor and places the font and images beside it:
	 * for /d/12/info.json with file_name f.ttf and cover_index a/b/c.png, the save path is
	 * /d/12/f.ttf and the cover path /d/12/c.png. The record is saved only when its version id is
	 * not stored yet; bad JSON, a missing key or an unparsable number ends in the catch and
	 * nothing is saved.
	 */
	private void importJsonFile(File file) {
		String jsonPath = file.getAbsolutePath();
        try {
        	String path = jsonPath.substring(0, jsonPath.lastIndexOf("/") + 1);
        	String jsonText = readFileText(file);
			JSONObject jsonObject = new JSONObject(jsonText);
			DownloadInfo downloadInfo = parseDownloadInfo(jsonObject);
			downloadInfo.setFontSavePath(path + downloadInfo.getFileName());
			downloadInfo.setCoverImgPath(path + lastPathSegment(downloadInfo.getCoverImgUrl()));
			downloadInfo.setDetailImgPath(path + lastPathSegment(downloadInfo.getDetailImgUrl()));
			downloadInfo.setState(DownloadState.FINISHED);
			downloadInfo.setProgress(100);
			downloadInfo.setLocale(locale);
			DownloadInfo info = downloadDb.findByVersionId(downloadInfo.getVersionId());
			if (info == null) {
				downloadDb.save(downloadInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Reads the font's full name and version through FontNameParser and fills a finished record
     * whose font path and save path are both the file's own path. Any exception, such as an
     * unreadable font, gives null.
     */
    private DownloadInfo readFontInfo(File fontFile) {
    	DownloadInfo info = null;
    	try {
    		String fontPath = fontFile.getAbsolutePath();
	        String path = fontPath.substring(0, fontPath.lastIndexOf("/") + 1);
	        String fileName = fontFile.getName();
	        FontNameParser nameParser = new FontNameParser();
	        nameParser.load(fontPath);
	        info = new DownloadInfo();
	        info.setFontName(nameParser.getFullName());
	        info.setFileName(fileName);
	        info.setVersionDes(nameParser.getVersion());
	        info.setFileLength(fontFile.length());
	        info.setLocale(locale);
	        info.setFontSavePath(path + fileName);
	        info.setFontPath(path + fileName);
	        info.setState(DownloadState.FINISHED);
	        info.setProgress(100);
	        // For version 1.00 the description reads "version: 1.00".
	        info.setFontDes("version: " + info.getVersionDes());
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}
    
    /**
     * Maps descriptor keys to record fields. getString throws JSONException for a missing key and
     * the numeric fields throw NumberFormatException for non-numbers; both reach the caller, so
     * one bad field drops the whole record.
     */
    private DownloadInfo parseDownloadInfo(JSONObject jsonObject) throws JSONException {
		DownloadInfo info = new DownloadInfo();
		info.setVersionId(getJsonString(jsonObject, "id"));
		info.setFontId(getJsonString(jsonObject, "font_id"));
		info.setFontDes(getJsonString(jsonObject, "content"));
		info.setFontName(getJsonString(jsonObject, "font_name"));
		info.setFontUrl(getJsonString(jsonObject, "file_url"));
		if (apkMode) {
	        // Every .ttf in the name is replaced, so f.ttf is stored as f.apk.
	        info.setFileName(getJsonString(jsonObject, "file_name").replace(".ttf", ".apk"));
		} else {
	        info.setFileName(getJsonString(jsonObject, "file_name"));
		}
		info.setDownloadCount(Long.parseLong(getJsonString(jsonObject, "download")));
		info.setFontCode(getJsonString(jsonObject, "code"));
		info.setVersionDes(getJsonString(jsonObject, "version"));
		info.setCoverImgUrl(getJsonString(jsonObject, "cover_index"));
		info.setDetailImgUrl(getJsonString(jsonObject, "cover_detail"));
		info.setFileLength(Long.parseLong(getJsonString(jsonObject, "file_size")));
		info.setStarCount(Integer.parseInt(getJsonString(jsonObject, "star")));
		info.setGoodCount(Long.parseLong(getJsonString(jsonObject, "good")));
		info.setCommentCount(Long.parseLong(getJsonString(jsonObject, "comment_count")));
		info.setUpdatelog(getJsonString(jsonObject, "updatelog"));
		info.setAutoRename(false);
		info.setAutoResume(true);
		return info;
	}
	
	private String getJsonString(JSONObject jsonObject, String key) throws JSONException {
		return jsonObject.getString(key);
	}

    /**
     * Reads the whole file in 1 KB chunks and decodes the bytes with the platform default charset.
     * Returns null when the file does not exist or reading fails.
     */
    public String readFileText(File file) {
    	String jsonText = null;
        try {
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                String text = baos.toString();
                baos.close();
                inputStream.close();
                return text;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonText;
    }
    
	/**
	 * Returns the part after the last slash, e.g. a/b/c.png gives c.png; a string without a slash
	 * comes back whole, since lastIndexOf gives -1, and null or empty input gives null.
	 */
	private String lastPathSegment(String url) {
		if (url == null || url.length() <= 0) {
			return null;
		}
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}
}
