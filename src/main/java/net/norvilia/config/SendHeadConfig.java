/*
 * Adds the send-head directory path to the REST settings.
 */
package net.norvilia.config;

public interface SendHeadConfig extends RestConfigs {
    String getGitRepoPath();
}
