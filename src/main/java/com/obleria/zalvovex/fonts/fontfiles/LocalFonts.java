/*
 * Keeps the results of the latest finished scan of local font files for the current language and
 * tells registered listeners when a scan finishes or is cancelled. refresh starts a ScanTask on a
 * shared single-thread executor unless one is running; the worker collects fonts into
 * scannedFonts, and onPostExecute on the main thread copies them into fonts. A change of language
 * empties fonts, and cancel stops the running task while keeping the last results. The loading
 * flag and loadTask track the running task between these calls.
 */
package com.obleria.zalvovex.fonts.fontfiles;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.BrandUtil;
import com.obleria.zalvovex.fonts.utils.FontNameParser;
import com.obleria.zalvovex.fonts.utils.XScanFontsChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalFonts {
	private ScanTask loadTask;
	/**
	 * True from refresh scheduling a task until it finishes or is cancelled; while set, refresh
	 * starts nothing new.
	 */
	private boolean loading = false;
	/**
	 * Language of the last scan started; null until the first one, so the first refresh always
	 * counts as a change.
	 */
	private String lastLanguage = null;
    private ArrayList<FontScanListener> listeners = new ArrayList<FontScanListener>();
	private static LocalFonts instance = null;
	/**
	 * Replaced on every getInstance call, so the brand and channel checks use the most recent
	 * context passed.
	 */
	private static Context appContext = null;
	private static final ExecutorService scanExecutor = Executors.newSingleThreadExecutor();
    
    /**
     * fonts holds the last completed results given to callers; scannedFonts is filled by the
     * running scan and copied into fonts when it finishes.
     */
    private ArrayList<CloudFontFile> fonts = new ArrayList<CloudFontFile>();    
    private ArrayList<CloudFontFile> scannedFonts = new ArrayList<CloudFontFile>();    

	public interface FontScanListener {
		public void onFinished();
		public void onCancelled();
	}

	private LocalFonts() {
	}

	public static LocalFonts getInstance(Context context) {
		setAppContext(context);
		if (instance == null) {
			instance = new LocalFonts();
		}
		return instance;
	}

	/**
	 * Every non-null listener is kept, including repeats, so one added twice is called twice.
	 */
	public void addListener(FontScanListener l) {
		if (l != null) {
	        listeners.add(l);
		}
	}
	
	/**
	 * Returns the held list itself, or null when it is empty; its contents change after each
	 * finished scan.
	 */
	public ArrayList<CloudFontFile> getFonts() {
		return fonts.size() > 0 ? fonts : null;
	}

	/**
	 * Clears the held fonts at once when the language differs from the last scan, so the old
	 * language's fonts are not returned while the new scan runs.
	 */
	public void refresh() {
		String newLang = Locale.getDefault().getLanguage();
        if (lastLanguage == null || !lastLanguage.equals(newLang)) {
            fonts.clear();
        }
        if (!loading) {
        	loading = true;
        	loadTask = new ScanTask();
            // Runs beside other AsyncTasks, but scans run one at a time, as they share scannedFonts.
            loadTask.executeOnExecutor(scanExecutor);
        }
	}

	public void cancel() {
		if (loadTask != null) {
			// Resetting here lets the next refresh queue a new task at once; it starts when the
			// cancelled worker has stopped. fonts keeps its previous contents.
			loadTask.cancel(true);
			loading = false;
			loadTask = null;
		}
	}

	class ScanTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {
            // 根据当前语言确定要扫描的目录
        	scannedFonts.clear();
        	
            String newLang = Locale.getDefault().getLanguage();
            // Repeated here because lastLanguage is only updated at this point, after which
            // refresh compares against the new value.
            if (lastLanguage == null || !lastLanguage.equals(newLang)) {
                fonts.clear();
            }
            lastLanguage = newLang;
            // A null result scans only the folder named by the language code; otherwise zh with
            // country CN uses zh, zh with another country uses zh_COUNTRY, and latin and latin1047
            // get their own folders, one free and one download folder per category.
            String[] categories = CloudFontCatalog.getCategories(newLang);
            
        	String[] freeFontPath = null;
        	String[] downloadPath = null;
            if (categories == null) {
                freeFontPath = new String[]{"/system/fonts/free/" + newLang};
                downloadPath = new String[]{StoragePaths.externalRoot + "zalvovex/download/fonts/" + newLang};
            } else {
                String[] freePaths = new String[categories.length];
                String[] downPaths = new String[categories.length];
                for (int i = 0; i < categories.length; i++) {
                    String category = categories[i];
                    switch(category) {
                        case "zh":{
                            String country = Locale.getDefault().getCountry();
                            if (Locale.CHINA.getCountry().equals(country)) {
                                freePaths[i] = "/system/fonts/free/" + newLang;
                                downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + newLang;
                            } else {
                                freePaths[i] = "/system/fonts/free/" + newLang + "_" + country;
                                downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + newLang + "_"+ country;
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
                            freePaths[i] = "/system/fonts/free/" + newLang;
                            downPaths[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + newLang;
                            break;
                        }
                    }
                }
                freeFontPath = freePaths;
                downloadPath = downPaths; 
            }
            
        	for (String myFreeFontPath : freeFontPath) {
                File freeDir = new File(myFreeFontPath);
                scanDir(freeDir);
        	}
            
            // && binds tighter than ||. A supported brand alone qualifies; otherwise the channel
            // must equal "lorreto" in any case and XScanFontsChecker must report installed.
            if (BrandUtil.isTranssionDevice(appContext) || DeviceInfos.getInstance((Application) appContext.getApplicationContext()).getChannel().toLowerCase().equals("lorreto") && XScanFontsChecker.isXScanFontsInstalled(appContext)) {
                // Adds a built-in Aa entry with a relative file name and locale all; it is added
                // after the free folders and before the download folders, so it sits between them
                // in the list.
                File file = new File("aa.ttf");
                CloudFontFile item = new CloudFontFile();
                item.setFile(file);
                item.setName("Aa");
                item.setFileName("aa.ttf");
                item.setLocale("all");
                scannedFonts.add(item);
            }
        	
        	for (String myDownloadPath : downloadPath) {
	            File folder = new File(myDownloadPath);
	            scanDir(folder);
        	}
        	
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            loading = false;
            // Replaces the held list wholesale with this scan's results, so fonts removed from
            // disk disappear.
            fonts.clear();
            if (scannedFonts.size() > 0) {
            	fonts.addAll(scannedFonts);
            }
    		// Listeners are called in the order they were added.
    		for (int i = 0; i < listeners.size(); i++) {
    			FontScanListener l = listeners.get(i);
    			if (l != null) {
    				l.onFinished();
    			}
    		}
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // fonts is left as it was, and listeners get onCancelled instead of onFinished.
            loading = false;
    		for (int i = 0; i < listeners.size(); i++) {
    			FontScanListener l = listeners.get(i);
    			if (l != null) {
    				l.onCancelled();
    			}
    		}
        }
    }
	
	/**
	 * Recurses into subfolders and adds every .ttf it can parse to scannedFonts, with the byte
	 * length as the size and the language code as the locale; an IOException skips just that file.
	 */
	private void scanDir(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                    	scanDir(file);
                    } else {
                        String fileName;
                        FontNameParser nameParser = new FontNameParser();
	                        try {
							fileName = file.getName();
							if (fileName.endsWith(".ttf")) {
								nameParser.load(file.getAbsolutePath());
								CloudFontFile fontFile = new CloudFontFile();
								fontFile.setName(nameParser.getFullName());
								fontFile.setFileName(file.getName());
								fontFile.setVersion(nameParser.getVersion());
								fontFile.setSize(String.valueOf(file.length()));
								fontFile.setLocale(Locale.getDefault().getLanguage());
								fontFile.setFile(file);
								scannedFonts.add(fontFile);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }
                }
            }
        }
    }
	
	private static void setAppContext(Context context) {
		appContext = context;
    }
}
