/*
 * Process-wide singleton that turns font and command requests into intents for
 * FontsManagerService. useFont and useEmojiFont pass a path, and the send methods pass a command,
 * optionally rewritten through native encryption and CommandBuilder first. All of them wrap the
 * payload with package signature data when detectNativeType reports type 4. detectNativeType
 * probes two native manager classes by reflection, then the installed container package's
 * versionCode. path and pendingCommand are set only for the length of a call, which
 * stopServiceIfIdle checks before stopping the service.
 */
package com.obleria.zalvovex.defcontainer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.bravetix.fonts.FontsNative;

import java.util.List;

public class FontsManager {
	private class PendingCommand {
		public String command;
		public long id;

		public PendingCommand(long id, String command) {
			this.id = id;
			this.command = command;
		}
	}

	private static FontsManager instance;
	private Context context;
	private String path;
	private PendingCommand pendingCommand;
	private boolean fontApplied;

	static {
		FontsManager.instance = null;
	}

	private FontsManager() {
		this.context = null;
		this.path = null;
		this.pendingCommand = null;
		this.fontApplied = false;
	}

	/**
	 * Lazily creates the single instance without locking. On every call it replaces the instance's
	 * context with the application context of the one given.
	 */
	public static FontsManager getInstance(Context context) {
		if(FontsManager.instance == null) {
			FontsManager.instance = new FontsManager();
		}

		FontsManager.instance.setContext(context);
		return FontsManager.instance;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Always returns 1, because startService only queues the request and no result from the
	 * service comes back here.
	 */
	public int useFont(String path) {
		this.path = path;
		this.path = this.encodeIfNeeded(this.path);
		Intent intent = new Intent(this.context, FontsManagerService.class);
		intent.setAction("com.zalvovex.USEFONTS_INNER");
		intent.putExtra("font_path", this.path);
		this.context.startService(intent);
		this.fontApplied = true;
		this.path = null;
		return 1;
	}

	public int useEmojiFont(String path) {
		this.path = path;
		this.path = this.encodeIfNeeded(this.path);
		Intent intent = new Intent(this.context, FontsManagerService.class);
		intent.setAction("com.zalvovex.USEEMOJI_INNER");
		intent.putExtra("font_path", this.path);
		this.context.startService(intent);
		this.fontApplied = true;
		this.path = null;
		return 1;
	}

	/**
	 * Uses id -1, the same default the service applies when font_did is absent.
	 */
	public void sendCommand(String command) {
		this.sendEncryptedCommand(-1, command);
	}

	public void sendCommandTo(long id, String command) {
		this.sendEncryptedCommand(id, command);
	}

	public void sendPlainCommandTo(long id, String command) {
		this.sendPlainCommand(id, command);
	}

	/**
	 * buildCommands decrypts its input, so the command is encrypted first to pass through its
	 * keyword rewriting. The paths are null, so segments other than mv and rm get only a semicolon
	 * appended.
	 */
	private void sendEncryptedCommand(long id, String command) {
		if(command == null) {
			return;
		}

		// pendingCommand is created only if absent and is cleared at the end, so it marks a send
		// in progress for stopServiceIfIdle.
		if(this.pendingCommand == null) {
			this.pendingCommand = new PendingCommand(id, command);
		}

		this.pendingCommand.id = id;
		this.pendingCommand.command = command;
		String encrypted = Latin1Codec.toLatin1String(FontsNative.encryptFontInfo(command));
		this.pendingCommand.command = CommandBuilder.buildCommands(encrypted, null, null);
		this.pendingCommand.command = this.encodeIfNeeded(this.pendingCommand.command);
		Intent intent = new Intent(this.context, FontsManagerService.class);
		intent.setAction("com.zalvovex.HANDLECOMM_INNER");
		intent.putExtra("font_comm", this.pendingCommand.command);
		intent.putExtra("font_did", this.pendingCommand.id);
		this.context.startService(intent);
		this.pendingCommand = null;
	}

	/**
	 * Same delivery as sendEncryptedCommand, but it skips the native and CommandBuilder rewriting,
	 * so the command reaches the service as given apart from encodeIfNeeded.
	 */
	private void sendPlainCommand(long id, String command) {
		if(command == null) {
			return;
		}

		if(this.pendingCommand == null) {
			this.pendingCommand = new PendingCommand(id, command);
		}

		this.pendingCommand.id = id;
		this.pendingCommand.command = command;
		this.pendingCommand.command = this.encodeIfNeeded(this.pendingCommand.command);
		Intent intent = new Intent(this.context, FontsManagerService.class);
		intent.setAction("com.zalvovex.HANDLECOMM_INNER");
		intent.putExtra("font_comm", this.pendingCommand.command);
		intent.putExtra("font_did", this.pendingCommand.id);
		this.context.startService(intent);
		this.pendingCommand = null;
	}

	/**
	 * Stops the service only when neither path nor pendingCommand is set. Every send method clears
	 * both before returning.
	 */
	public void stopServiceIfIdle() {
		if(this.path == null) {
			if(this.pendingCommand != null) {
				return;
			}

			Intent intent = new Intent(this.context, FontsManagerService.class);
			this.context.stopService(intent);
		}
	}

	/**
	 * Only native type 4 wraps values. Any other type, including -1 when nothing is found, passes
	 * them through unchanged. Detection reruns on every call, including a scan of installed
	 * packages when reflection finds nothing.
	 */
	private String encodeIfNeeded(String value) {
		return this.detectNativeType() == 4 ? this.encodeCommand(value) : value;
	}

	/**
	 * The payload is signature info, package key and value joined by semicolons. It is encrypted
	 * natively and carried as a Latin-1 string, which maps each byte to one char so it fits an
	 * intent string extra.
	 */
	private String encodeCommand(String value) {
		String packageKey = DeviceInfos.getInstance((FontsApplication) this.context.getApplicationContext()).getObleriaPkgKey();
		return Latin1Codec.toLatin1String(FontsNative.encryptFontInfo(DeviceInfos.getInstance((Application) this.context.getApplicationContext()).getPackageSignatureInfo() + ";" +
				packageKey + ";" +
				value));
	}

	/**
	 * Returns the first positive VERSION constant found by reflection. Otherwise it maps the
	 * container versionCode: 1 gives 3, 2 or more gives 4, and none or below 1 gives -1.
	 */
	public int detectNativeType() {
		int type = -1;
		int version = this.readNativeVersion("com.android.zalvovex.ZalvoVexManagerNative");
		if(version > 0) {
			return version;
		}

		version = this.readNativeVersion("com.bravetix.ZalvoVexManagerNative");
		if(version > 0) {
			return version;
		}

		version = this.findContainerVersion();
		if(version == 1) {
			return 3;
		}

		if(version >= 2) {
			return 4;
		}

		return type;
	}

	/**
	 * Scans every installed package and keeps the versionCode of the last one whose name matches
	 * the container package, ignoring case, or -1 when none matches. Only the package query sits
	 * inside the class lock, and the loop runs outside it.
	 */
	private int findContainerVersion() {
		List<PackageInfo> packages;
		int version;
		int index;
		synchronized(FontsManager.class) {
			packages = this.context.getPackageManager().getInstalledPackages(0);
			version = -1;
			index = 0;
		}

		while(index < packages.size()) {
			PackageInfo info = packages.get(index);
			if(info.packageName.equalsIgnoreCase("com.lovelyfont.defcontainer")) {
				version = info.versionCode;
			}

			++index;
		}

		return version;
	}

	/**
	 * Reads the static VERSION field. Any of the three caught failures logs the same warning and
	 * leaves -1.
	 */
	private int readNativeVersion(String className) {
		int version = -1;
		try {
			version = Class.forName(className).getField("VERSION").getInt(null);
		}
		catch(ClassNotFoundException e) {
			Log.w("FontsManager", "zalvovex class ZalvoVexManagerNative not found!");
		}
		catch(IllegalAccessException e) {
			Log.w("FontsManager", "zalvovex class ZalvoVexManagerNative not found!");
		}
		catch(NoSuchFieldException e) {
			Log.w("FontsManager", "zalvovex class ZalvoVexManagerNative not found!");
		}

		return version;
	}
}
