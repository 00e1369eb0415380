/*
 * Enumerates entity kinds; its only constant is ITOB_ORDER.
 */
package net.norvilia.jobs;

public enum EntityType {
    ITOB_ORDER;
}
