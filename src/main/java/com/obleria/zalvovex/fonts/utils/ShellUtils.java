/*
 * Runs shell command lines by starting a su or sh process and writing each command, then a final
 * exit, to its standard input. It can also collect the process's standard output and error.
 * execCommand does the work and returns a CommandResult. runCommand wraps a single command with
 * root and output capture, and remountSystem uses it to test whether /system can be made writable.
 */
package com.obleria.zalvovex.fonts.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {

	/**
	 * 执行单条命令
	 */
	public static CommandResult runCommand(String cmd) {
		return execCommand(new String[] { cmd }, true, true);
	}

	/**
	 * 执行命令的返回结果
	 */
	public static class CommandResult {
		public int exitCode;
		public String output;
		public String errorOutput;

		public CommandResult(int exitCode, String output, String errorOutput) {
			this.exitCode = exitCode;
			this.output = output;
			this.errorOutput = errorOutput;
		}
	}

	public static CommandResult execCommand(String[] commands, boolean isRoot,
			boolean needResultMsg) {
		// Stays -1 when no commands are given or when an exception is thrown before waitFor
		// returns.
		int result = -1;
		Log.d("linfeifei", "enter execCommand ："+commands);
		if (commands == null || commands.length == 0)
			return new CommandResult(result,null,null);

		Process process = null;
		BufferedReader bufReader = null;
		BufferedReader bufErrReader = null;
		DataOutputStream outputStream = null;

		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;

		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			outputStream = new DataOutputStream(process.getOutputStream());
			// Null entries are skipped, and each command goes on its own line so the shell runs it
			// before reading the next.
			for (String command : commands) {
				Log.d("linfeifei", "execsCommand single ： "+command);
				if (command == null)
					continue;
				outputStream.write(command.getBytes());
				outputStream.writeBytes("\n");
				outputStream.flush();
			}
			// Without the trailing exit the shell would keep waiting on stdin, and neither
			// readLine nor waitFor would return.
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			if (needResultMsg) {
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
				bufReader = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				bufErrReader = new BufferedReader(new InputStreamReader(
						process.getErrorStream()));
				String tmp;
				// readLine drops line breaks, so lines are joined with no separator. Stdout is
				// read to its end before stderr is read.
				while ((tmp = bufReader.readLine()) != null) {
					successMsg.append(tmp);
				}

				while ((tmp = bufErrReader.readLine()) != null) {
					errorMsg.append(tmp);
				}
			}
			// Waited for after the output is read, so long output on stdout can't keep the shell
			// from exiting.
			result = process.waitFor();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (bufReader != null) {
					bufReader.close();
				}
				if (bufErrReader != null) {
					bufErrReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after the streams are closed, so the process is destroyed on both the normal
			// and the exception path.
			if (process != null) {
				process.destroy();
			}
		}
		return new CommandResult(result, successMsg == null ? null
				: successMsg.toString(), errorMsg == null ? null
				: errorMsg.toString());
	}

	public static boolean remountSystem() {
		// The current time in milliseconds names a marker file that is unlikely to exist already.
		long mark=System.currentTimeMillis();
		runCommand("mount -o remount,rw /system; echo 'a' > /system/xbin/"+mark+";");
		// A second remount form, with PATH set to /system/bin and an empty device argument. Either
		// form may succeed, and both write the same marker file.
		runCommand("PATH='/system/bin';'mount' '-o' 'remount,rw' '' '/system'; echo 'a' > /system/xbin/"+mark+";");
		boolean isSystemWritable=false;
		// Writable only if the marker exists in /system/xbin and is non-empty. Otherwise the
		// method returns false and runs no cleanup.
		if(new File("/system/bin/"+mark)!=null
				&&new File("/system/xbin/"+mark).exists()
				&&new File("/system/xbin/"+mark).length()>0){
			// Removes the marker with both command forms, remounting before each rm.
			runCommand("PATH='/system/bin';'mount' '-o' 'remount,rw' '' '/system';rm /system/xbin/"+mark);
			runCommand("mount -o remount,rw /system;rm /system/xbin/"+mark);
			isSystemWritable=true;
		}
		return isSystemWritable;
	}
}
