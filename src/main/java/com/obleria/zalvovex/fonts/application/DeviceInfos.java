/*
 * Gathers device, package and SIM details from Build fields, PackageManager, TelephonyManager,
 * manifest meta-data and shared preferences. A lazily made singleton holds the Application and the
 * ApplicationInfo, which is loaded once with GET_META_DATA. Most meta-data getters return a fixed
 * value when that info or its bundle is missing. The IMEI, IMSI and advertising id are cached in
 * preferences, so later calls return the stored value without asking the system again. The static
 * getters need no instance.
 */
package com.obleria.zalvovex.fonts.application;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obleria.zalvovex.fonts.upgrade.UpgradeVersionControl;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class DeviceInfos {

	private static DeviceInfos instance = null;
    private Application application;
    private ApplicationInfo applicationInfo;
	private static long expireDuration = 15*24*60*60*1000L;//15天

	/**
	 * Double-checked creation under the class lock; the app passed on later calls is ignored, so
	 * the first caller's Application stays bound.
	 */
	public static DeviceInfos getInstance(Application app) {
		if (instance == null) {
			synchronized (DeviceInfos.class) {
				if (instance == null) {
					instance = new DeviceInfos(app);
				}
			}
		}
		return instance;
	}

    private DeviceInfos(Application app) {
        setApplication(app);
        loadApplicationInfo();
    }

	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * If the package can't be found, applicationInfo stays null and the meta-data getters fall
	 * back to their defaults.
	 */
	private void loadApplicationInfo() {
		try {
			applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回当前系统的语言环境ISO标准语言和国家码，其中中间有下划线隔开
	 * @return
	 */
	public static String getLocale() {
		// For English in the US this gives en_US; an empty country leaves a trailing underscore,
		// as in en_.
		return Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
	}

	public String getModel() {
        return Build.MODEL;
	}

	public String getProduct() {
        return Build.PRODUCT;
	}

	/**
	 * A channel already stored under CHANNEL wins, and FontsApplication stores this result there
	 * at start. Any value containing null is treated as unset. Only the manifest value is
	 * lower-cased, and yiqi is returned when neither source gives one.
	 */
	public String getChannel() {
		String channel = PrefsUtil.getString(application, "CHANNEL");
		if (channel != null && channel.length() > 0 && !channel.contains("null")) {  // 已经初始化过了，直接返回
			return channel;
		}
		if (applicationInfo != null && applicationInfo.metaData != null) {
			channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
			if (channel != null && channel.length() > 0 && !channel.contains("null")) {
				return channel.toLowerCase();
			}
		}

		return "yiqi";
	}

	/**
	 * @return "1" for H5, "0" otherwise, "9" without meta-data.
	 */
	public String getApkType() {
        if (applicationInfo != null && applicationInfo.metaData != null) {
			return applicationInfo.metaData.getString("APK_TYPE").equals("H5")?"1":"0";
		}
		return "9";
	}

	/**
	 * 返回Meta中的乐变版本号
	 * @return 乐变版本号
	 */
	public String getLebianVerCode() {
		if (applicationInfo != null && applicationInfo.metaData != null) {
			// A missing key reads as 0 through the default argument.
			return String.valueOf(applicationInfo.metaData.getInt("LEBIAN_VERCODE",0));
		}
		return "0";
	}

	public String getClientChId() {
		if (applicationInfo != null && applicationInfo.metaData != null) {
			// Bundle.getString gives null when the key is absent, unlike the "0" returned when
			// there is no bundle.
			return applicationInfo.metaData.getString("ClientChId");
		}
		return "0";
	}

	/**
	 * Hashes only the first signing certificate with MD5 and returns the 16 digest bytes as
	 * colon-separated upper-case hex pairs, such as 0A:1B:...; any exception returns an empty
	 * string.
	 */
	public String getSignatureMd5() {
        PackageInfo packageInfo;
        StringBuffer sb = new StringBuffer();
		try {
			packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature sig = packageInfo.signatures[0];
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(sig.toByteArray());
			byte[] digest = md5.digest();
			sb.append(toHexString(digest));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}

	/**
	 * Writes the upper nibble, then the lower one: byte 0x3C gives '3' then 'C'. Masking with 0xf0
	 * before the shift keeps negative bytes in range, so (byte)0xF0 gives 'F' then '0'.
	 */
	private void appendHexByte(byte b, StringBuffer buffer) {
        char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        buffer.append(hexDigits[(b & 0xf0) >> 4]);
		buffer.append(hexDigits[b & 0x0f]);
	}

	private String toHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		// A colon goes between pairs but not after the last one, so three bytes give AA:BB:CC and
		// a 16-byte digest gives 47 characters.
		for (int i = 0, j = b.length; i < j; i++) {
			appendHexByte(b[i], buffer);
			if (i < j - 1) {
				buffer.append(':');
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns 0 when the SIM is absent; otherwise it reads the MNC from the resource
	 * configuration, which is also 0 when the system has none.
	 */
	public int getSimMnc() {
		TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		if (simState == TelephonyManager.SIM_STATE_ABSENT) {
			return 0;
		}
		return application.getResources().getConfiguration().mnc;
	}

	/**
	 * Follows the same rule as getSimMnc, for the country code.
	 */
	public int getSimMcc() {
		TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		if (simState == TelephonyManager.SIM_STATE_ABSENT) {
			return 0;
		}
		return application.getResources().getConfiguration().mcc;
	}

	public String getBrand() {
        return Build.BRAND;
	}

	public String getCpuAbi() {
        return Build.CPU_ABI;
	}

	public String getVersionName() {
        PackageManager pm = application.getPackageManager();
        String name = "";
		try {
			PackageInfo info = pm.getPackageInfo(application.getPackageName(), 0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	public String getBusinessAffairs() {
		if (applicationInfo != null && applicationInfo.metaData != null) {
			return applicationInfo.metaData.getString("BUSINESS_AFFAIRS");
		}
		return "";
	}

	public String getMigrateNum() {
		if (applicationInfo != null  && applicationInfo.metaData!=null) {
			return applicationInfo.metaData.getString("MIGRATE_NUM");
		}
		return "";
	}

	public String getMigrateStaff() {
		if (applicationInfo != null  && applicationInfo.metaData!=null) {
			return applicationInfo.metaData.getString("MIGRATE_STAFF");
		}
		return "";
	}


	/**
	 * Joins YIQI_RESOLUTION, then _H5 only when APK_TYPE is H5, then an underscore and the version
	 * code, so version 12 of an H5 build ends in _H5_12. Without meta-data it returns a fixed
	 * prefix plus the OS release.
	 */
	public String getYiqiResolution() {
		if (applicationInfo != null  && applicationInfo.metaData!=null) {
			return applicationInfo.metaData.getString("YIQI_RESOLUTION") +
					(!applicationInfo.metaData.getString("APK_TYPE").equals("H5")?"":"_H5") +
					"_" + Integer.toString(getVersionCode());
		}
		return  "sapk2_50_2:"+Build.VERSION.RELEASE;
	}

	public String getObleriaPkgKey() {
		// Null when there is no meta-data or the key is absent.
		return applicationInfo != null && applicationInfo.metaData != null ? applicationInfo.metaData.getString("OBLERIA_PKG_KEY") : null;
	}



	/**
	 * Reports the default display's size from Display.getSize as width*height in pixels, such as
	 * 1080*1920.
	 */
	public String getScreenSize() {
        WindowManager wm = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x + "*" + size.y;
	}

	public String getGoogleId() {
		return PrefsUtil.getStringMultiProcess(application, "google_id");

	}

    /**
     * Returns the package name plus a colon and the first ten characters of the first signature's
     * char string. Without signatures it returns only the name, and null if the package can't be
     * found.
     */
    public String getPackageSignatureInfo() {
        PackageInfo packageInfo;
        String info = null;
        try {
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sig[] = packageInfo.signatures;
            info = application.getPackageName();
            if (sig != null) {
                info += ":" + sig[0].toCharsString().substring(0, 10);
            }
            Log.i("DeviceInfos", "psi=" + info);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }

        return info;
    }



	public String getImei() {
		// The value is cached under "phone_imei", so once a non-null id is stored the telephony
		// call is skipped. On API 23 and above the read happens only when READ_PHONE_STATE
		// is granted. A null result is stored as null, so the next call tries again.
		String deviceId = PrefsUtil.getStringWithDefault(application,"phone_imei",null);
		if (deviceId==null) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			{
				if (ContextCompat.checkSelfPermission(application, permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
					deviceId = PrefsUtil.getStringWithDefault(application,"phone_imei",null);
				}
				else
				{
					//已经打开了去取值
					try {
						TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
						deviceId = tm.getDeviceId();
						PrefsUtil.putString(application,"phone_imei",deviceId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}else{
				try {
					TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = tm.getDeviceId();
					PrefsUtil.putString(application, "phone_imei", deviceId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return deviceId;

	}

	/**
	 * Unlike getImei there is no permission check; a thrown error skips the store, so the next
	 * call asks the system again.
	 */
	public String getImsi() {
		String result = PrefsUtil.getStringWithDefault(application,"phone_imsi",null);
		if (result==null) {
			try {
				TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
				result = tm.getSubscriberId();
				PrefsUtil.putString(application, "phone_imsi", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * @return String 保留
	 */
	public String getReserved() {
	   return null;
	}


	/**
	 * 获得已安装包名列表
	 * @return 只有非系统的应用
	 */
	public String getNonSystemPackages() {
		// Appends every installed package without FLAG_SYSTEM, each followed by a comma, then
		// yiqi_package_name if one is stored. For example a.b and c.d give a.b,c.d, or a.b,c.d,x.y
		// when x.y is stored.
		String result;
		StringBuilder sb = new StringBuilder();
		List<PackageInfo> packageInfos;
		// Shares the class lock used by getInstance; only the package query is held under it.
		synchronized (DeviceInfos.class) {
			PackageManager pm = application.getPackageManager();
			packageInfos = pm.getInstalledPackages(0);
		}
		String yiqiPackageName = PrefsUtil.getStringWithDefault(application, "yiqi_package_name", null);
		for (int i = 0, len = packageInfos.size(); i < len; i++) {
			PackageInfo p = packageInfos.get(i);
			String pName = p.packageName;
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				sb.append(pName + ",");
			}
		}
		if(yiqiPackageName != null)
		{
			result = sb.append(yiqiPackageName).toString();
		}
		else {
			result = sb.toString();
		}
        return result;
	}

	/**
	 * @return Os version
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns 0 if the package can't be found.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		PackageManager pm = application.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(application.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * @return the stored GOOGLE value if LOGIN_TYPE is GOOGLE, else the stored FB value
     */
	public String getLoginChannel() {
     // Any LOGIN_TYPE other than GOOGLE, including an empty one, falls through to the FB value.
     String channel="";
     if (PrefsUtil.getString(application, "LOGIN_TYPE").equals("GOOGLE")){
         channel = PrefsUtil.getString(application, "GOOGLE");
          }
     else {
         channel = PrefsUtil.getString(application, "FB");
         }
     return channel;
    }

	/**
	 * Falls back to 1.0.0 both when there is no meta-data and when PAY_VERSION is absent.
	 */
	public String getPayVersion() {
		String version;
		if (applicationInfo != null && applicationInfo.metaData!=null) {
			version = applicationInfo.metaData.getString("PAY_VERSION");
			if(version == null){
				version = "1.0.0";
			}
		}
		else{
			version = "1.0.0";
		}
		return version;
	}

	public String getUpgradeInfo() {
        return UpgradeVersionControl.getFontServiceName(application);
	}

	/**
	 * Android id
	 */
	@SuppressLint("HardwareIds")
	public static String getAndroidId() {

		// Static, so it goes through the base application's static reference, which is set in
		// attachBaseContext.
		return android.provider.Settings.Secure.getString(FontsApplication.getApplication().getApplicationContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * Android SERIAL
	 */
	public static String getSerial(){
		return Build.SERIAL;
	}

	/**
	 * 获取广告Id的线程方法
	 */
	public void fetchAdvertId(){
		// The advertising id lookup blocks, so it runs on a new thread. The result reaches callers
		// only through the advert_id preference, and any error is dropped, which leaves the
		// earlier stored value.
		new Thread(){
			@Override
			public void run() {
				super.run();
				try{
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application.getApplicationContext());
					String id = adInfo.getId();
					PrefsUtil.putString(application.getApplicationContext(),"advert_id",id);
				}
				catch(Exception e){
				}
			}
		}.start();
	}

	/**
	 * 获取Advert Id
	 * @return　advertId
	 */
	public String getAdvertId(){
		// Returns whatever fetchAdvertId stored last; until its first thread finishes, nothing
		// from it has been stored.
		return PrefsUtil.getString(application.getApplicationContext(),"advert_id");
	}

}
