/*
 * Does no work: both callbacks return false, so a started job counts as finished and is never
 * rescheduled.
 */
package ir.landatix.isaco.push;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class FCMJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
