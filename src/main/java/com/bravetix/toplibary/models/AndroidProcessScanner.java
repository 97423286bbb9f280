/*
 * Lists running app processes by walking the numbered directories under /proc and building an
 * AndroidAppProcess for each pid, keeping only those that pass the app filter. The log helpers
 * print only while debugEnabled is true; they report pids whose /proc entries could not be read.
 */
package com.bravetix.toplibary.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidProcessScanner {

	private static boolean debugEnabled = false;

	  /**
	   * Formats msg only when args are given, so a message with a literal % and no args is logged
	   * unchanged.
	   */
	  public static void log(String msg, Object...args) {
	    if (debugEnabled) {
	      if (args.length != 0) msg = String.format(msg, args);
	      Log.d("AndroidProcesses", msg);
	    }
	  }

	  public static void logWithThrowable(Throwable throwable, String msg, Object...args) {
	    if (debugEnabled) {
	      if (args.length != 0) msg = String.format(msg, args);
	      Log.d("AndroidProcesses", msg, throwable);
	    }
	  }

	  public static List<AndroidAppProcess> getAppProcesses(Context context) {
	    List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
	    File[] files = new File("/proc").listFiles();
	    PackageManager pm = context.getPackageManager();
	    for (File file : files) {
	      if (!file.isDirectory()) continue; //Skip files. Only directories are relevant.
	      int pid;
	      try {
	        // Only numeric directory names are pids; a name like self throws NumberFormatException
	        // and is skipped.
	        pid = Integer.parseInt(file.getName());
	      } catch (NumberFormatException e) {
	        continue;
	      }
	      try {
	        AndroidAppProcess process = new AndroidAppProcess(pid);
	        // A process is kept only if all of these hold: it is in the foreground, its uid is
	        // outside 1000 to 9999, its name has no colon, and its package has a launch intent.
	        boolean isNotApp = process.foreground == false
	            || (process.uid >= 1000 && process.uid <= 9999) //UIDs between 1000 and 9999 are reserved for Android processes
	            || process.name.contains(":"); //Processes with : in their names are sub-processes of another app

	        //If it's not an app, ignore it
	        if (!isNotApp && pm.getLaunchIntentForPackage(process.getPackageName()) != null) {
	          processes.add(process);
	        }
	      } catch (AndroidAppProcess.NotAndroidAppProcessException notAndroidAppProcessException) {
	        //Can't create AndroidAppProcess... just ignore.
	      } catch (IOException e) {
	        AndroidProcessScanner.logWithThrowable(e, "Error reading from /proc/%d.", pid);
	      }
	    }
	    return processes;
	  }

}
