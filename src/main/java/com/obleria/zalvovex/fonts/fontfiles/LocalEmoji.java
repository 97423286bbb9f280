/*
 * Finds emoji font files in the bundled emoji folder and the downloaded emoji folder, searching
 * subfolders too, and hands each .ttf to the listener as a CloudFontFile as soon as it is read.
 * ScanTask walks both folders in doInBackground, then reports completion or cancellation through
 * the same listener.
 */
package com.obleria.zalvovex.fonts.fontfiles;

import android.os.AsyncTask;

import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.FontNameParser;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class LocalEmoji {
	private EmojiScanListener listener;
	private static LocalEmoji instance = null;
	
	/**
	 * Callbacks of one scan: one onFileFound per font read, then either onFinished or onCancelled.
	 */
	public interface EmojiScanListener {
		public void onFileFound(CloudFontFile file);
		public void onFinished();
		public void onCancelled();
	}
	
	 /**
	  * Files are reported from doInBackground, so onFileFound runs on the worker thread.
	  * onFinished and onCancelled run on the main thread.
	  */
	 class ScanTask extends AsyncTask<String, String, String> {
	        @Override
	        protected String doInBackground(String... arg0) {
	        	String[] freeFontPath = null;
	        	String[] downloadPath = null;
	            String lang = Locale.getDefault().getLanguage();
	            // Both branches choose the same two folders, so the categories do not change what
	            // is scanned.
	            String[] categories = CloudFontCatalog.getCategories(lang);
	            if (categories == null) {
	                freeFontPath = new String[]{"/system/fonts/free/emoji/"};
	                downloadPath = new String[]{StoragePaths.externalRoot + "zalvovex/download/emoji/"};
	            } else {
	                freeFontPath = new String[]{"/system/fonts/free/emoji/"};
	                downloadPath = new String[]{StoragePaths.externalRoot + "zalvovex/download/emoji/"};
	            }
	            
	        	for (String myFreeFontPath : freeFontPath) {
	                File freeDir = new File(myFreeFontPath);
	                scanEmojiDir(freeDir);
	        	}
	            
	        	for (String myDownloadPath : downloadPath) {
		            File folder = new File(myDownloadPath);
		            scanEmojiDir(folder);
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

	            if (listener != null) {
	                listener.onCancelled();
	            }
	        }
	    };

	
	/**
	 * Recurses into every subfolder. Each .ttf gets a new FontNameParser for its full name and
	 * version; size is the byte length as a string and locale the language code alone, e.g. en. An
	 * IOException from parsing skips that file and the walk continues; other files are ignored.
	 */
	private void scanEmojiDir(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                    	scanEmojiDir(file);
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
                                // With no listener the file is read and then dropped.
                                if (listener != null) {
                                	listener.onFileFound(fontFile);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
