/*
 * Builds archives on disk and in memory. zipFiles writes a list of files and directories into one
 * zip with compression turned off, using addToZip to walk directories recursively. gzipCompress
 * gzips a string's UTF-8 bytes into a byte array.
 */
package com.obleria.zalvovex.fonts.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	public static void zipFiles(ArrayList<File> files, File outFile) throws IOException{
		ZipOutputStream out = new ZipOutputStream(
		new BufferedOutputStream(new FileOutputStream(outFile), 1024*1024));
		// Level NO_COMPRESSION keeps deflated entries but does not shrink their data.
		out.setLevel(Deflater.NO_COMPRESSION);
		for(File file : files){
			addToZip(file, out, "");
		}
		out.close();
	}
	
	/**
	  * 压缩
	  * @param str 待压缩的字符串
	  * @return 返回压缩后的字节数组
	  * @throws IOException
	  */
	 public static byte[] gzipCompress(String str) throws IOException {
	  //如果字符串为空，则不压缩 
	  if (str.length() == 0) {
	   // An empty string yields an empty array, not a gzip stream with a header.
	   return str.getBytes("UTF-8");
	  }
	  ByteArrayOutputStream out = new ByteArrayOutputStream();
	  // 使用默认缓冲区大小创建新的输出流 
	  GZIPOutputStream zip = new GZIPOutputStream(out);
	  //使用指定的字节数组写入压缩数据
	  zip.write(str.getBytes("UTF-8"));
	  //完成压缩数据的写入，但不关闭输出流
	  zip.finish();
	  zip.close();
	  return out.toByteArray();
	 }

	
	@SuppressWarnings("resource")
	private static void addToZip(File file, ZipOutputStream zipOut, String path) 
			throws FileNotFoundException, IOException {
		// Entry names keep the path below the starting item; for example, folder fonts holding
		// a.ttf gives fonts/a.ttf where the separator is '/'. Top-level items get no prefix.
		String entryName = path +  (path.trim().length()==0?"":File.separator) + file.getName();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// Directories get no entry of their own, so an empty directory does not appear in the
			// zip.
			for (File child : children) {
				addToZip(child, zipOut, entryName);
			}
		} else {
			byte[] buf = new byte[1024*1024];
			BufferedInputStream fi = new BufferedInputStream(
				new FileInputStream(file), 1024*1024);
			zipOut.putNextEntry(new ZipEntry(entryName));
			int len = 0;
			// Copies in 1 MB chunks, and closeEntry finishes this entry before the next
			// putNextEntry.
			while((len = fi.read(buf)) != -1){
				zipOut.write(buf, 0, len);
			}
			fi.close();
			zipOut.flush();
			zipOut.closeEntry();
			
		}
	}
	
}
