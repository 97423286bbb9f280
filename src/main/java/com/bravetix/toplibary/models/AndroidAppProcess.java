/*
 * Reads /proc/<pid>/cmdline to name a process and rejects any name that is not package-shaped. It
 * then takes the uid from Status and the foreground flag from oom_score_adj. All reading happens
 * in the constructor, so an instance is a snapshot of the process at that moment.
 */
package com.bravetix.toplibary.models;

import java.io.IOException;

/**
 * A running app process read from /proc/&lt;pid&gt;: its name (cmdline, "package" or
 * "package:sub"), its uid (status) and whether it runs in the foreground (oom_score_adj 0).
 */
public class AndroidAppProcess {
	public final int pid;
	public final String name;
	public final int uid;
	public final boolean foreground;

	public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
		this.pid = pid;
		String cmdline = ProcFile.read(String.format("/proc/%d/cmdline", pid));
		// cmdline separates its arguments with NUL, and only the first one, the process name, is
		// kept. If there is no NUL the whole text is used, and trim drops the newline that
		// ProcFile.read appends.
		int end = cmdline.indexOf('\0');
		this.name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
		// An app process is named after its package; native daemons and shells are not.
		if (!name.matches("[a-zA-Z][\\w]*(\\.[\\w]+)+(:[\\w.]+)?")) {
			throw new NotAndroidAppProcessException(pid);
		}
		this.uid = Status.get(pid).getUid();
		this.foreground = "0".equals(ProcFile.read(String.format("/proc/%d/oom_score_adj", pid)).trim());
	}

	public String getPackageName() {
		// For "com.example.app:remote" this gives "com.example.app"; a name without a colon is
		// returned whole.
		return name.split(":")[0];
	}

	public static final class NotAndroidAppProcessException extends Exception {
		public NotAndroidAppProcessException(int pid) {
			super(String.format("The process %d does not belong to any application", pid));
		}
	}
}
