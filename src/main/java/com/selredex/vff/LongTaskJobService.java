/*
 * Logs a debug message when the job starts and returns false from both callbacks, so the job
 * counts as finished and is never rescheduled.
 */
package com.selredex.vff;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class LongTaskJobService extends JobService {

  @Override
  public boolean onStartJob(JobParameters jobParameters) {
    Log.d("MyJobService", "Performing long running task in scheduled job");
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    return false;
  }
}
