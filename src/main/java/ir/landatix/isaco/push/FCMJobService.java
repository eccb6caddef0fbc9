package ir.landatix.isaco.push;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Both methods return false and do no work.
 */
public class FCMJobService extends JobService {
    @Override
    public boolean b(JobParameters job) {
        return false;
    }

    @Override
    public boolean c(JobParameters job) {
        return false;
    }
}
