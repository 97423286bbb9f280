/*
 * Holds the text of one /proc file, read once at construction, and carries it across a Parcel as a
 * single string. Other classes also call the static read directly to get the text of /proc
 * entries.
 */
package com.bravetix.toplibary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The text of one file under /proc, read when it is made.
 */
public class ProcFile implements Parcelable {
	public final String content;

	protected ProcFile(String path) throws IOException {
		content = read(path);
	}

	protected ProcFile(Parcel in) {
		content = in.readString();
	}

	/** Reads the file's lines, each followed by "\n". */
	static String read(String path) throws IOException {
		StringBuilder output = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			// readLine strips line terminators, so each line gets one '\n' back. A last line with
			// no terminator still gains one, and an empty file gives an empty string.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				output.append(line).append('\n');
			}
		} finally {
			// Closing in finally releases the file even when readLine throws.
			reader.close();
		}
		return output.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
	}
}
