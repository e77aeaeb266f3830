package core2.maz.com.core2.features.player

import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.offline.DownloadHelper

/**
 * Offline downloads of DRM-protected videos.
 */
class DownloadTracker {

    /**
     * Holds one download while its offline licence is fetched (by [WidevineOfflineLicenseFetch]):
     * the fetched key set id, or the error that stopped the fetch, and tells [listener] on the main
     * thread.
     */
    class StartDownloadDialogHelper(private val listener: Listener?) {
        var keySetId: ByteArray? = null
            private set
        var licenseError: DrmSession.DrmSessionException? = null
            private set
        var downloadHelper: DownloadHelper? = null
            private set

        fun interface Listener {
            fun onOfflineLicenseResult(helper: StartDownloadDialogHelper)
        }

        fun onOfflineLicenseFetched(downloadHelper: DownloadHelper, keySetId: ByteArray) {
            this.downloadHelper = downloadHelper
            this.keySetId = keySetId
            listener?.onOfflineLicenseResult(this)
        }

        fun onOfflineLicenseFetchedError(error: DrmSession.DrmSessionException) {
            this.licenseError = error
            listener?.onOfflineLicenseResult(this)
        }
    }
}

/**
 * Main-thread end of an offline licence fetch: hands the key set id, or the DRM error, to the
 * download's dialog helper; a cancelled fetch hands over nothing.
 */
fun onMainThread(fetch: WidevineOfflineLicenseFetch) {
    if (fetch.isCanceled) return
    val error = fetch.drmSessionException
    val keySetId = fetch.keySetId
    if (error != null) {
        fetch.dialogHelper.onOfflineLicenseFetchedError(error)
    } else if (keySetId != null) {
        fetch.dialogHelper.onOfflineLicenseFetched(fetch.downloadHelper, keySetId)
    }
}
