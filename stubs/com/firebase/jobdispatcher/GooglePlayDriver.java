// Stand-in for the job dispatcher's Google Play services driver: it starts the job's service at
// once with action com.firebase.jobdispatcher.ACTION_EXECUTE and the job's tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        context.startService(new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.service).putExtra("tag", job.tag));
    }
}
