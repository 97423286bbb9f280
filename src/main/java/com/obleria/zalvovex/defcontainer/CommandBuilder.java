/*
 * Turns an encrypted, semicolon-separated command script into one shell-style string, substituting
 * the caller's source and destination paths. buildCommands decrypts through the native library and
 * rewrites each segment by its keyword. It appends any removals after the other commands and ends
 * the string with a lone semicolon. splitCommands cuts such a string back into its segments.
 */
package com.obleria.zalvovex.defcontainer;

import android.util.Log;

import com.bravetix.fonts.FontsNative;

import java.io.File;
import java.util.ArrayList;

public class CommandBuilder {
	public CommandBuilder() {
	}

	// Decrypts the command list and fills in the source and destination paths
	public static String buildCommands(String encodedCommands, String srcPath, String destPath) {
		String result = null;
		if(encodedCommands != null) {
			ArrayList commands = new ArrayList();
			int index = 0;
			String decoded = FontsNative.decryptFontInfo(Latin1Codec.toBytes(encodedCommands));
			String[] parts = decoded.split(";");
			if(parts == null) {
				parts = new String[1];
				parts[0] = decoded + ";";
			}

			String srcRemove = null;
			String targetPath = destPath;
			while(index < parts.length) {
				// Removal segments are not added in place. They are appended after all other
				// commands, dest removal first, then src removal. A later rm segment of the same
				// kind replaces an earlier one.
				if(parts[index].contains("rm")) {
					if(parts[index].contains("src")) {
						srcRemove = "rm -rf " + srcPath + ";";
					}

					if(parts[index].contains("dest")) {
						result = "rm -rf " + targetPath + ";";
					}
				}
				else {
					if(parts[index].contains("mv")) {
						// Runs of spaces collapse to one so that the third word is the target
						// name, e.g. "mv  a  b" gives words [mv, a, b].
						String[] words = parts[index].replaceAll(" {2,}", " ").split(" ");
						if(words.length < 3) {
							Log.e("FontConmmandCtor", "mv less path");
							commands.add(parts[index] + " " + destPath);
						}
						else {
							// The new name replaces the last path component of destPath, e.g.
							// /x/y/old.ttf with word new.ttf gives /x/y/new.ttf. Later segments,
							// and any later dest removal, use this targetPath.
							targetPath = destPath.substring(0, destPath.lastIndexOf(File.separator) + 1) + words[2];
							commands.add("mv  " + srcPath + " " + targetPath + ";");
						}
					}
					else if(parts[index].contains("start")) {
						String startCommand = parts[index].replaceAll(" {2,}", " ");
						// Drops the keyword and its following space, e.g. "start foo" becomes
						// "foo;". A bare "start" adds nothing.
						if(startCommand.length() > "start".length() + 1) {
							commands.add(startCommand.substring(("start".length()) + 1) + ";");
						}
					}
					else if(targetPath != null) {
						commands.add(parts[index] + " " + targetPath + ";");
					}
					else {
						commands.add(parts[index] + ";");
					}
				}

				++index;
			}

			if(result != null) {
				commands.add(result);
			}

			if(srcRemove != null) {
				commands.add(srcRemove);
			}

			// A lone semicolon always ends the built string, so the result is never empty for
			// non-null input.
			commands.add(";");
			result = "";
			index = 0;
			while(index < commands.size()) {
				result += commands.get(index);
				++index;
			}
		}

		return result;
	}

	/**
	 * Returns null for null input. Otherwise returns each semicolon-separated segment in order,
	 * with trailing empty segments dropped by String.split.
	 */
	public static ArrayList<String> splitCommands(String commands) {
		int index = 0;
		ArrayList list = null;
		if(commands == null) {
			return list;
		}

		list = new ArrayList();
		String[] parts = commands.split(";");
		if(parts == null) {
			parts = new String[]{commands + ";"};
		}

		while(index < parts.length) {
			list.add(parts[index]);
			++index;
		}

		return list;
	}
}
