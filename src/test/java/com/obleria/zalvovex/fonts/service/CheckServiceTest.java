/*
 * Runs the periodic job that the application scheduled, in the way the system would run it. The
 * test looks up pending job 1, builds the JobService class that the JobInfo names and calls
 * onStartJob. Preferences seed a traffic total, a stale counter reading and a pause flag first.
 * After the main looper runs, the test checks that the flag reached PluginManager.paused and the
 * reading was added to the total.
 */
package com.obleria.zalvovex.fonts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;

import com.obleria.zalvovex.fonts.plugin.server.PluginManager;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The periodic check job the application schedules at start-up, run as the system runs it. */
@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {

    @After
    public void tearDown() {
        // paused is static, so it is put back to stop later tests starting in a paused state.
        PluginManager.paused = false;
    }

    @Test
    public void checkLoadsThePauseFlagAndFoldsACounterResetIntoTheTrafficTotal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's traffic total so far, and the last reading of the system's counter, which has
        // since restarted from zero (the phone rebooted).
        PrefsUtil.putLong(app, "flow_total", 1000L);
        PrefsUtil.putLong(app, "flow_total_curr", 500L);
        PrefsUtil.putBoolean(app, "pause_flag", true);

        // getPendingJob returns null if no job with id 1 was scheduled, which makes the test fail
        // on the next line.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        JobService service = Robolectric.buildService(
                Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        // The job's params are not used by the assertions, so null is passed.
        service.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PluginManager.paused);
        // 1000 + 500 = 1500: the last reading is added to the total, and the reading is then set
        // to -1 so it is not counted twice.
        assertEquals(1500L, PrefsUtil.getLongWithDefault(app, "flow_total", 0));
        assertEquals(-1L, PrefsUtil.getLongWithDefault(app, "flow_total_curr", 0));
    }
}
