// Stand-in for the Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher, not
// rebuilt): the job the host runs; the app reads nothing of it.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
