/*
 * Reads the naming strings from a TrueType/OpenType font file. load opens the file and finds the
 * "name" table through the table directory. It then stores each name record's decoded string in a
 * map keyed by name ID. The public int fields are the standard name IDs used as keys, and
 * getFullName, getVersion and toString only reflect a file after load has run. Each load clears
 * the map first, so a file whose sfnt version is not 1.0, or that has no name table, leaves the
 * map empty.
 */
package com.obleria.zalvovex.fonts.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameParser {

	public static int copyright = 0;
	public static int fontFamily = 1;
	public static int fontSubfamily = 2;
	public static int uniqueId = 3;
	public static int fullName = 4;
	public static int version = 5;
	public static int postScriptName = 6;
	public static int trademark = 7;
	public static int manufacturer = 8;
	public static int designer = 9;
	public static int description = 10;
	public static int vendorUrl = 11;
	public static int designerUrl = 12;
	public static int license = 13;
	public static int licenseUrl = 14;
	
	/**
	 * Keyed by name ID only, so a later record with the same ID for another platform or language
	 * overwrites an earlier one, and the last record in the table wins.
	 */
	private Map<Integer, String> nameTable = new HashMap<Integer, String>();
	
	/**
	 * Falls back to the family name (ID 1) when no full name (ID 4) was read, and returns null
	 * when neither was.
	 */
	public String getFullName(){
		if(nameTable.containsKey(fullName)){
			return nameTable.get(fullName);
		}else if(nameTable.containsKey(fontFamily)){
			return nameTable.get(fontFamily);
		}
		return null;
	}
	
	public String getVersion(){
		if(nameTable.containsKey(fullName)){
			return nameTable.get(version);
		}else if(nameTable.containsKey(fontFamily)){
			return nameTable.get(version);
		}
		return null;
	}
	
	public void load(String path) throws IOException{
		nameTable.clear();	
		RandomAccessFile ra = null;
		try {
			  ra = new RandomAccessFile(path, "r");
			  parseNameTable(ra);
		}finally{
			try {
				ra.close();
			} catch (Exception e) {
			}	
		}
	}

	private void parseNameTable(RandomAccessFile ra) throws IOException {
		// The 4-byte sfnt version 0x00010000 reads as major 1 and minor 0; any other value returns
		// with an empty map.
		short majorVersion = ra.readShort();
		short minorVersion = ra.readShort();
		short numTables = ra.readShort();

		if (majorVersion != 1 || minorVersion != 0) {
			return;
		}

		// table records start after the 12-byte offset table
		ra.seek(12);
		boolean nameTableFound = false;
		byte[] tag = new byte[4];
		TableRecord tableRecord = new TableRecord();
		for (int i = 0; i < numTables; i++) {

			// Each table record is 16 bytes: a 4-byte tag, then checksum, offset and length.
			// tableRecord keeps the last record read, which is the name table's record when the
			// loop breaks on it.
			ra.read(tag);
			tableRecord.tag = new String(tag);
			tableRecord.checksum = ra.readInt();
			tableRecord.offset = ra.readInt();
			tableRecord.length = ra.readInt();
			if ("name".equalsIgnoreCase(tableRecord.tag)) {
				nameTableFound = true;
				break;
			} else {
				if (tableRecord.tag != null && tableRecord.tag.length() == 0) {
					break;
				}
			}
		}
		if (nameTableFound) {
			ra.seek(tableRecord.offset);

			// ------------------ table name ----------------
			NameTableHeader nameTableHeader = new NameTableHeader();
			nameTableHeader.format = ra.readShort();
			nameTableHeader.count = ra.readShort();
			nameTableHeader.stringOffset = ra.readUnsignedShort();
			NameRecord nameRecord = new NameRecord();

		
			// Each name record is 12 bytes. The position after it is saved so the string can be
			// read elsewhere and the loop can then return to the next record.
			for (int i = 0; i < nameTableHeader.count; i++) {

				nameRecord.platformId = ra.readShort();
				nameRecord.encodingId = ra.readShort();
				nameRecord.languageId = ra.readShort();
				nameRecord.nameId = ra.readShort();
				nameRecord.length = ra.readUnsignedShort();
				nameRecord.offset = ra.readUnsignedShort();

				long current = ra.getFilePointer();

				byte[] namebytes = new byte[nameRecord.length];
				// A string starts at table offset + header stringOffset + record offset; for
				// example, a table at 1000, storage at 78 and record offset 20 give byte 1098.
				ra.seek(tableRecord.offset + nameRecord.offset
						+ nameTableHeader.stringOffset);
				ra.read(namebytes);
				// Java's UTF-16 decoder treats bytes without a byte-order mark as big-endian. The
				// word "Version" is then removed, so "Version 2.001" becomes "2.001".
				String name = new String(namebytes, Charset.forName("utf-16"));
				if (!TextUtils.isEmpty(name)) {
					name = name.replaceAll("Version", "").trim();
				}
				nameTable.put(nameRecord.nameId, name);
				ra.seek(current);
			}
		}
	}
	
	@Override
	public String toString(){
		return nameTable.toString();
	}

	static class TableRecord {
		String tag;
		int checksum;
		int offset;
		int length;
	}

	static class NameTableHeader {
		int format;
		int count;
		int stringOffset;
	}

	static class NameRecord {
		int platformId;
		int encodingId;
		int languageId;
		int nameId;
		int length;
		int offset;
	}

}
