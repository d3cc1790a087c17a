// Stand-in for a job of the Firebase job dispatcher: the service that runs it and its tag.
package com.firebase.jobdispatcher;

public class Job {

    Class<? extends JobService> service;
    String tag;

    public static class Builder {

        final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        /**
         * Returns unchecked; the library throws without a service or tag.
         */
        public Job build() {
            return job;
        }
    }
}
