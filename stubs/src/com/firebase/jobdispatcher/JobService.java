// Stand-in for the Firebase JobDispatcher's JobService (com.firebase.jobdispatcher, a scheduler
// run by the Play services host, not rebuilt): the host starts the service with ACTION_EXECUTE
// when a job is due and calls onStartJob; a job that returns false has no work left and the
// service stops.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction()) && !onStartJob(new JobParameters() {
        }))
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
