/*
 * Packs a font into a Huawei .hwt theme archive under external storage. buildTheme stages a
 * directory named after the file, fills it with the font, asset copies of Roboto fonts, preview
 * images and theme XML, zips those parts into a .hwt file beside it and removes the staging
 * directory. It returns one of the two constants, which HuaweiThemeInstaller uses directly as a
 * Handler message code.
 */
package com.obleria.zalvovex.fonts.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obleria.zalvovex.fonts.utils.FontFileUtil;
import com.obleria.zalvovex.fonts.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ThemeFileBuilder {
	/**
	 * Distinct codes returned by buildTheme; the result handler tells them apart by value.
	 */
	public static final int BUILD_RESULT_OK = 23;
	public static final int BUILD_RESULT_ERROR = 24;

	public static final String themeRootDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HWThemes";
			

	public static int buildTheme(Context ctx, String themeName,
			String fontPath, String fontName) {
		File hwThemes = new File(themeRootDir);
		if (!hwThemes.exists()) {
			hwThemes.mkdir();
		}
		// themeName must contain a dot, since the extension is cut off: "Kai.ttf" gives staging
		// directory HWThemes/Kai and archive HWThemes/Kai.hwt. Without a dot, lastIndexOf returns
		// -1 and substring throws.
		themeName = themeName.substring(0, themeName.lastIndexOf("."));
		String dirName = themeRootDir + File.separator + themeName;
		String fontsDirName = themeRootDir + File.separator + themeName + File.separator + "fonts";
		String previewDirName = themeRootDir + File.separator + themeName + File.separator + "preview";

		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File fontsDir = new File(fontsDirName);
		if (!fontsDir.exists()) {
			fontsDir.mkdir();
		}
		File previewDir = new File(previewDirName);
		if (!previewDir.exists()) {
			previewDir.mkdir();
		}

		int result = BUILD_RESULT_OK;
		// The source font is always stored as DroidSansChinese.ttf whatever its own name; only
		// this copy's failure changes the result, while the asset copies go unchecked.
		if (!(new File(fontsDirName + "/DroidSansChinese.ttf").exists())) {
			Log.d("lr", "-------fontPath--------->" + fontPath);
			if (!FontFileUtil.copyFile(fontPath, fontsDirName+"/DroidSansChinese.ttf")) {
				result = BUILD_RESULT_ERROR;
			}
		}

		if (!(new File(fontsDirName + File.separator + "Roboto-Bold.ttf")
				.exists())) {
			FontFileUtil.copyAssetToFile(ctx, "fonts/Roboto-Bold.ttf",
					fontsDirName + File.separator + "Roboto-Bold.ttf");
		}
		if (!(new File(fontsDirName + File.separator + "Roboto-Regular.ttf")
				.exists())) {
			FontFileUtil.copyAssetToFile(ctx, "fonts/Roboto-Regular.ttf",
					fontsDirName + File.separator + "Roboto-Regular.ttf");
		}

		if (!(new File(previewDirName + File.separator + "cover.jpg")
				.exists())) {
			FontFileUtil.copyAssetToFile(ctx, "preview/cover.jpg",
					previewDirName + File.separator + "cover.jpg");
		}
		if (!(new File(previewDirName + File.separator + "preview_fonts_0.jpg")
				.exists())) {
			FontFileUtil.copyAssetToFile(ctx, "preview/preview_fonts_0.jpg",
					previewDirName + File.separator + "preview_fonts_0.jpg");
		}
		if (!(new File(previewDirName + File.separator + "preview_unlock_0.jpg")
				.exists())) {
			FontFileUtil.copyAssetToFile(ctx, "preview/preview_unlock_0.jpg",
					previewDirName + File.separator + "preview_unlock_0.jpg");
		}

		// description.xml
		File descFile = new File(dirName + "/description.xml");
		// Rewritten with fontName on every build, unlike the other parts, which are copied only
		// when missing.
		FontFileUtil.writeThemeXml(descFile, fontName);
		if (!(new File(dirName + "/unlocktheme.xml").exists())) {
			FontFileUtil.copyAssetToFile(ctx, "unlocktheme.xml", dirName
					+ "/unlocktheme.xml");
		}

		// Four top-level items go to ZipUtils: the fonts and preview directories, description.xml
		// and unlocktheme.xml.
		ArrayList<File> files = new ArrayList<>();
		files.add(new File(fontsDirName));
		files.add(new File(previewDirName));
		files.add(descFile);
		files.add(new File(dirName + "/unlocktheme.xml"));

		// A failed font copy or zip returns BUILD_RESULT_ERROR; the staging directory is deleted
		// either way.
		try {
			ZipUtils.zipFiles(files, new File(themeRootDir + "/" + themeName
					+ ".hwt"));
		} catch (IOException e) {
			e.printStackTrace();
			result = BUILD_RESULT_ERROR;
		}
		if (dir.exists()) {
			Log.d("lr", "----------fonts.exists()-------->" + dir.exists());
			ThemeFileBuilder.deleteRecursively(dir);
		}
		return result;
	}

	/**
	 * Depth-first: children are deleted before their parent because File.delete fails on a
	 * non-empty directory; delete results are ignored.
	 */
	public static void deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteRecursively(new File(dir, children[i]));
			}
		}
		dir.delete();
	}
}
