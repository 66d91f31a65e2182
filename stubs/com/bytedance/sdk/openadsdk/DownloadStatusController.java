// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which can't be had here.
package com.bytedance.sdk.openadsdk;

/** Controls an app download started by an ad. */
public interface DownloadStatusController {
    /** Pauses a running download or resumes a paused one. */
    void changeDownloadStatus();

    void cancelDownload();
}
