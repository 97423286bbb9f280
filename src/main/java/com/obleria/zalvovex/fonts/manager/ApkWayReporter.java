package com.obleria.zalvovex.fonts.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

public class ApkWayReporter {

    private static ApkWayReporter instance = null;

    private Context context;

    private String apkPackageName = null;

    private String yiqiPackageName = null;

    private String immediateTarget = null;

    /**
     * Keeps the context from the first getInstance call. Later contexts are ignored.
     */
    private ApkWayReporter(Context context) {
        this.context = context;
    }

    public static ApkWayReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ApkWayReporter(context);
        }
        return instance;
    }

    /**
     * The report is delayed 20 s. An immediate report whose name is contained in this one during
     * that window suppresses it.
     */
    public void scheduleApkReport(String packageName){
        String mixedPackageName = appendApkWaySuffix(context,packageName);
        // An empty name schedules nothing and leaves a report already scheduled as it is.
        if(!TextUtils.isEmpty(mixedPackageName)){
            apkPackageName = mixedPackageName;
            handler.sendEmptyMessageDelayed(1, 20000);
        }
    }

    public void scheduleYiqiReport(String packageName){
        if(!TextUtils.isEmpty(packageName)){
            yiqiPackageName = packageName;
            handler.sendEmptyMessageDelayed(2, 20000);
        }
    }

    public void scheduleImmediateReport(String packageName){
        immediateTarget = packageName;
        if(!TextUtils.isEmpty(immediateTarget)){
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Suffixes the name by the stored apk_way flag, e.g. "com.x" with flag 2 becomes "com.x_002".
     * Any other nonzero flag records the plain name. An empty name returns null.
     */
    private String appendApkWaySuffix(Context context,String packageName){
        String mixedPackageName = null;
        if(!TextUtils.isEmpty(packageName)){
            int flag = PrefsUtil.getIntMultiProcess(context, "apk_way", 0);
            StringBuffer buffer = new StringBuffer(packageName);
            if(flag == 1){
                buffer = buffer.append("_001");
            }else if(flag == 2){
                buffer = buffer.append("_002");
            }else if(flag ==3){
                buffer = buffer.append("_003");
            }
            if(flag != 0){
                savePackageName(buffer.toString());
            }
            mixedPackageName = buffer.toString();
        }

        return mixedPackageName;
    }

    /**
     * Appends to a comma-separated history, then resets apk_way to 0, so a flag setting is applied
     * only once.
     */
    private void savePackageName(String packageName){
        String originName = PrefsUtil.getStringMultiProcessWithDefault(context, "yiqi_package_name", null);
        StringBuffer buffer = new StringBuffer(packageName);
        if(originName != null){
            buffer = new StringBuffer(originName).append("," + packageName);
        }
        PrefsUtil.putStringMultiProcess(context,"yiqi_package_name",buffer.toString());
        PrefsUtil.putIntMultiProcess(context, "apk_way", 0);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that first built the singleton.
     * Messages 1 and 2 are skipped when their name contains immediateTarget, which avoids sending
     * a second report.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            CloudReporter reporter;
            switch (msg.what){
                case 1:
                    if(TextUtils.isEmpty(immediateTarget) || !apkPackageName.contains(immediateTarget)){
                        reporter = CloudReporter.getInstance((FontsApplication) context.getApplicationContext());
                        reporter.updateUser(null,null,null,null,null, apkPackageName,"1");
                    }
                    break;
                case 2:
                    if(TextUtils.isEmpty(immediateTarget) || !yiqiPackageName.contains(immediateTarget)){
                        reporter = CloudReporter.getInstance((FontsApplication) context.getApplicationContext());
                        reporter.updateUser(null,null,null,null,null, yiqiPackageName,"2");
                    }
                    break;
                case 3:
                    reporter = CloudReporter.getInstance((FontsApplication) context.getApplicationContext());
                    reporter.updateUser(null,null,null,null,null, immediateTarget,"3");
                    break;
            }
        }
    };
}
