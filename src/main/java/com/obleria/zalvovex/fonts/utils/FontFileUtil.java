/*
 * File helpers for installing fonts: byte copies from files, raw resources and assets, a theme XML
 * descriptor, and a text writer. copyFontTtf stages a downloaded font under the fixed name
 * xiaomengmei001.ttf, either next to the download or in StorageUtil's external folder, using
 * copyFile. Errors are printed and swallowed, so callers learn of a failure only from a false
 * return where a method has one.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.storage.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

public class FontFileUtil {

    /**
     * Returns true only after the whole source has been copied. A missing source or any exception
     * returns false. An existing destination is overwritten.
     */
    public static boolean copyFile(String oldPath, String newPath){
    	try {   
            File sourceFile = new File(oldPath);
            if (sourceFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];       
                int byteread = 0;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);  
                }  
                fs.flush();
                fs.close();
                inStream.close();   
                return true;
            }
        
        
        } catch (Exception e) {
            e.printStackTrace();   
       
        }
        return false;
    }  
    /**
     * Writes into the app's private files folder, replacing existing content. force(true) syncs
     * data and metadata to storage before closing. Every exception is caught here, so the declared
     * throws never reaches callers.
     */
    public  static void copyRawResourceToFile( int resourcesId, String fileName, Context context) throws Exception{  
    	try {
        	InputStream in = context.getResources().openRawResource(resourcesId);
        	FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        	byte[] buff = new byte[1024];
        	int read = 0;
        	while((read = in.read(buff)) >= 0){
        		out.write(buff, 0, read);
        	}
        	in.close(); 
        	out.getChannel().force(true); 
        	out.flush();
        	out.close();
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    public static void copyAssetToFile(Context context, String assetName, String path) {
    	try {
    		File file = new File(path);
    		// An existing file is left untouched, so an older copy is never refreshed from the
    		// asset.
    		if(!file.exists()) {   // 存在不操作
    			InputStream is = context.getAssets().open(assetName);
    			FileOutputStream fos = new FileOutputStream(path);
    			byte[] buf = new byte[1024];
    			int ch = 0;
    			while((ch = is.read(buf)) > 0) {
    				fos.write(buf, 0, ch);
    			}
    			fos.close();
    			is.close();
    		}  
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Writes a HwTheme descriptor whose titles and font entries come from fontName, so "Foo" gives
     * a font entry of Foo.ttf; every other field is fixed. Any existing content is truncated.
     */
    public static void writeThemeXml(File fileXml, String fontName) {
    	try {
			if (!fileXml.exists()) {
				fileXml.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileXml);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// 设置文件输出流和编码方式
			serializer.setOutput(fos, "UTF-8");
			// 设置版本和编码
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "HwTheme");
			serializer.startTag("", "title");
			serializer.text(fontName);
			serializer.endTag("", "title");
			serializer.startTag("", "title-cn");
			serializer.text(fontName);
			serializer.endTag("", "title-cn");
			serializer.startTag("", "author");
			serializer.text("字体管理");
			serializer.endTag("", "author");
			serializer.startTag("", "designer");
			serializer.text("字体管理");
			serializer.endTag("", "designer");
			serializer.startTag("", "screen");
			serializer.text("HD");
			serializer.endTag("", "screen");
			serializer.startTag("", "version");
			serializer.text("1.0.0");
			serializer.endTag("", "version");
			serializer.startTag("", "osversion");
			serializer.text("5.1");
			serializer.endTag("", "osversion");
			serializer.startTag("", "font");
			serializer.text(fontName + ".ttf");
			serializer.endTag("", "font");
			serializer.startTag("", "font-cn");
			serializer.text(fontName + ".ttf");
			serializer.endTag("", "font-cn");
			serializer.endTag("", "HwTheme");
			serializer.endDocument();

			serializer.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Null info returns false. With a versionId, the copy runs only when the target is missing,
     * and true is returned if it already exists. Without one, any existing target is deleted and
     * the copy always runs. Downloads whose path contains "system/font" go under the external path
     * by locale (and versionId). Others swap the file name in place: /x/y/Foo.ttf becomes
     * /x/y/xiaomengmei001.ttf.
     */
    public static boolean copyFontTtf(DownloadInfo downloadFontInfo) {
        if(downloadFontInfo == null) {
            return false;
        }

        String internalPath = downloadFontInfo.getFontSavePath();
        Log.d("fontdev", "copyFontTTF -> sPath = " + internalPath);
        if(downloadFontInfo.getVersionId()!= null) {
            String copyFontPath = null;
            if(internalPath.contains("system/font")) {
                copyFontPath = StorageUtil.getZalvoVexExternalPath(downloadFontInfo.getLocale() + File.separator + downloadFontInfo.getVersionId()) + File.separator + "xiaomengmei001.ttf";
            } else {
                copyFontPath = internalPath.replace(downloadFontInfo.getFileName(), "xiaomengmei001.ttf");
            }
            if(!new File(copyFontPath).exists()) {
                return copyFile(internalPath, copyFontPath);
            }
        } else {
            String copyFontPath = null;
            if(internalPath.contains("system/font")) {
                copyFontPath = StorageUtil.getZalvoVexExternalPath(downloadFontInfo.getLocale() + File.separator + "xiaomengmei001.ttf");
            } else {
                copyFontPath = internalPath.replace(downloadFontInfo.getFileName(), "xiaomengmei001.ttf");
            }
            if(copyFontPath != null) {
                File file = new File(copyFontPath);
                if(file.exists()) {
                    file.delete();
                }
            }
            return copyFile(internalPath, copyFontPath);
        }
        return true;
    }
    
    /**
     * Null content writes nothing. Missing parent folders are created, and the bytes use the
     * platform default charset, replacing any existing content.
     */
    public static void writeTextFile(String content, String path){
        if (content == null){
            return;
        }
    	try {   
            File file = new File(path);
            if(!file.exists()) {
            	new File(file.getParent()).mkdirs();
            	file.createNewFile();
            }
            FileOutputStream fs = new FileOutputStream(file);
            byte[] buffer = content.getBytes(); 
            fs.write(buffer);
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();   
       
        }
    }

   /**
    * A path is valid only if it ends in ".ttf" and exists. A Roboto-Regular path counts as valid
    * even when the file is missing.
    */
   public static boolean isValidFontPath(String path) {
       boolean isValid = true;
       if (path == null || !path.endsWith(".ttf")) {
           isValid = false;
       } else if (!(new File(path).exists())
               && !path.contains("Roboto-Regular")) {
           isValid = false;
       }
       return isValid;
   }
}
