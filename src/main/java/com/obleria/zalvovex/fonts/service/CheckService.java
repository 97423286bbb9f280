package com.obleria.zalvovex.fonts.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.obleria.zalvovex.fonts.connectivity.NetFlowMonitor;
import com.obleria.zalvovex.fonts.plugin.server.PluginManager;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

@RequiresApi(api = 21)
public class CheckService extends JobService {
    public static void schedule(Context ctx, boolean debugMode) {
        JobInfo.Builder builder = new JobInfo.Builder(1,
                new ComponentName(ctx, CheckService.class));
        if (debugMode) {
            builder.setPeriodic(1000 * 20);
        } else {
            builder.setPeriodic(1000 * 60 * 60 * 6);
        }
        builder.setPersisted(true);
        JobScheduler scheduler = (JobScheduler)ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(1);
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        String jobIds = PrefsUtil.getStringWithDefault(this, "job_ids", "");
        Log.i("debug_model", "CheckService jobIds :" + jobIds);
        PluginManager.paused = PrefsUtil.getBooleanWithDefault(this, "pause_flag", false);


        NetFlowMonitor.getInstance().sendCheckMessage();
        NetFlowMonitor.getInstance().sendDelayedCheck();

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
