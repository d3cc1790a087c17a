// Stand-in for the parameters the Firebase job dispatcher hands a job: its tag.
package com.firebase.jobdispatcher;

public class JobParameters {

    final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
