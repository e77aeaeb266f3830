/*
 * Downloads a Widevine offline license for one format on a background coroutine. It records either
 * the returned key set id or the DRM session error, releases the helper, then passes itself to
 * onMainThread on the main dispatcher.
 */
package core2.maz.com.core2.features.player

import android.net.Uri
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.upstream.HttpDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidevineOfflineLicenseFetch(
    private val format: Format,
    private val licenseUri: Uri,
    private val httpDataSourceFactory: HttpDataSource.Factory,
    internal val dialogHelper: DownloadTracker.StartDownloadDialogHelper,
    internal val downloadHelper: DownloadHelper) {

    var isCanceled: Boolean = false

    /**
     * Set only when downloadLicense returns, so it stays null if the download threw.
     */
    internal var keySetId: ByteArray? = null
    /**
     * Null on success; a reader checks this alongside keySetId.
     */
    internal var drmSessionException: DrmSession.DrmSessionException? = null

    fun execute() {
        GlobalScope.launch(Dispatchers.Default) {
            val offlineLicenseHelper: OfflineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUri.toString(), httpDataSourceFactory, DrmSessionEventListener.EventDispatcher())
            try {
                keySetId = offlineLicenseHelper.downloadLicense(format)
            } catch (e: DrmSession.DrmSessionException) {
                drmSessionException = e
            } finally {
                // The finally block releases the helper whether the download succeeded or threw.
                offlineLicenseHelper.release()
            }
            // Runs after release, so onMainThread sees the result fields already set.
            withContext(Dispatchers.Main){
                onMainThread(this@WidevineOfflineLicenseFetch)
            }
        }
    }

    fun cancel(isCancelled: Boolean) {
        this.isCanceled = isCancelled
    }
}
