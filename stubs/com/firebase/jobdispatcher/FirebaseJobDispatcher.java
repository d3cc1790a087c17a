// Stand-in for the Firebase job dispatcher: it builds jobs and hands them to its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Never throws in this stub, unlike the library on failure.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
