/*
 * Plain data with public fields that are filled directly and read back through getters; the counts
 * are 0 until set.
 */
package com.velsatec.keyisdk;

/**
 * A font's cloud counts, as queryFontData reads them from the server.
 */
public class FontInfo {
	public String name;
	public int downloadCount;
	public int praiseCount;

	public String getName() {
		return name;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}
}
