/*
 * Reads fields from the /proc/<pid>/status text held in the inherited content, and can be rebuilt
 * from a Parcel through CREATOR.
 */
package com.bravetix.toplibary.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public final class Status extends ProcFile {
	public static Status get(int pid) throws IOException {
	    return new Status(String.format("/proc/%d/status", pid));
	  }
	private Status(String path) throws IOException {
	    super(path);
	  }
	/**
	 * Returns the trimmed text after the first line that starts with key and a colon, or null if
	 * no line does.
	 */
	public String getValue(String key) {
	    String result = null;
	    for (String line : content.split("\n")) {
	      if (line.startsWith(key + ":")) {
	        result = line.split(key + ":")[1].trim();
	        break;
	      }
	    }
	    return result;
	  }
	 public int getUid() {
	    int result = -1;
	    try {
	      String uidString = getValue("Uid");
	      // The Uid line holds several whitespace-separated ids and only the first is parsed, so
	      // 10057 10057 10057 10057 gives 10057. A missing line or a bad number gives -1.
	      result = Integer.parseInt(uidString.split("\\s+")[0]);
	    } catch (Exception e) {
	     
	    }
	    return result;
	  }
	  public int getGid() {
	    int result = -1;
	    try {
	      String gidString = getValue("Gid");
	      result = Integer.parseInt(gidString.split("\\s+")[0]);
	    } catch (Exception e) {
	      
	    }
	    return result;
	  }
	private Status(Parcel in) {
	    super(in);
	  }
	public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
	    @Override public Status createFromParcel(Parcel in) {
	      return new Status(in);
	    }
	    @Override public Status[] newArray(int size) {
	      return new Status[size];
	    }
	  };

}
