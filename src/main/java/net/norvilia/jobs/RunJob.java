/*
 * Lets a job be run directly, outside the Quartz scheduler, via runJob.
 */
package net.norvilia.jobs;

public interface RunJob {

    void runJob();
}
