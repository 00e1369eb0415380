/*
 * Contract for a single void, no-argument operation, sendHead, with no checked exceptions.
 */
package net.norvilia.jobs.service;

public interface SendHeadService {

    void sendHead();
}
