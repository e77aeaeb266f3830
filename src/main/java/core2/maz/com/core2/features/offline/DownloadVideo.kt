/*
 * Downloads a video from a URL into the ".Videos" folder on external storage and reports progress
 * through AppFeedManager.progressMap, keyed by identifier, firing a broadcast on each change.
 * execute seeds the map entry and then runs downloadVideo on a background coroutine. The read loop
 * posts percentages back to the main thread through publishProgress. Cancellation is cooperative:
 * the loop checks isCancelled on each pass, and publishProgress also cancels when the map entry
 * has been removed. On a TLS or read failure, deleteFile removes the saved item's video file and
 * marks its map entry with 404.
 */
package core2.maz.com.core2.features.offline

import android.app.Activity
import android.content.Context
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.actionitems.save.SaveDeleteUtils
import core2.maz.com.core2.managers.FileManager
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadVideo(private var context: Context?, val identifier: String, private val videoUrl: String) {

    /**
     * Set only by cancel. The read loop stops at its next pass, and the partial file is then
     * deleted.
     */
    var isCancelled = false

    fun execute() {
        GlobalScope.launch(Dispatchers.Main) {
            // Seeding the entry with 0 marks the download as in progress, since publishProgress
            // treats a missing entry as a request to stop.
            AppFeedManager.progressMap[identifier] = 0
        }
        GlobalScope.launch(Dispatchers.Default) {
            downloadVideo(identifier, videoUrl)
            withContext(Dispatchers.Main) {
                // The final broadcast goes out only if the download was not cancelled and the entry
                // is still in progressMap, so a download whose entry was removed gets no completion
                // notice.
                if (!isCancelled && AppFeedManager.progressMap.containsKey(identifier)) Utils.fireBroadcast(identifier)
            }
        }
    }

    /**
     * Runs on the main thread inside withContext. If the entry was removed, it re-adds it with 0,
     * broadcasts and cancels; otherwise it stores values[0] as the percent.
     */
    protected fun publishProgress(vararg values: Int) {
        if (!AppFeedManager.progressMap.containsKey(identifier)) {
            AppFeedManager.progressMap[identifier] = 0
            Utils.fireBroadcast(identifier)
            context = null
            cancel(true)
        } else {
            AppFeedManager.progressMap[identifier] = values[0]
            Utils.fireBroadcast(identifier)
        }
    }

    /**
     * Only true has an effect, so a cancellation can never be undone.
     */
    fun cancel(isCanceled: Boolean) {
        if (isCanceled) {
            isCancelled = isCanceled
            if (AppFeedManager.progressMap.containsKey(identifier)) Utils.fireBroadcast(identifier)
        }
    }

    private suspend fun downloadVideo(identifier: String, videoUrl: String) {
        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            var url = URL(videoUrl)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.instanceFollowRedirects = true
            HttpURLConnection.setFollowRedirects(true)
            urlConnection.connect()

            val response: Int = urlConnection.responseCode

            // Any status other than 200, 301, 302 or 303 ends the download with no file written.
            if (response != HttpURLConnection.HTTP_OK) {
                when (response) {
                    HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_SEE_OTHER -> {
                        // Follow a single redirect by hand
                        val location = urlConnection.getHeaderField("Location")
                        url = URL(location)
                        urlConnection.disconnect()
                        urlConnection = url.openConnection() as HttpURLConnection
                        // The redirect target gets no further redirect handling; any non-200 reply
                        // from it also ends quietly.
                        if (urlConnection.responseCode != HttpURLConnection.HTTP_OK) {
                            return
                        }
                    }
                    else -> {
                        return
                    }
                }
            }

            val fileLength = urlConnection.contentLength
            inputStream = urlConnection.inputStream

            val path = FileManager.getFolderOnExternalDirectory(".Videos").absolutePath

            var fileExtension = videoUrl.substring(videoUrl.lastIndexOf(".") + 1)
            if(!AppUtils.isEmpty(fileExtension) && fileExtension.contains("?")){
                fileExtension = fileExtension.split("?")[0]
            }

            // The file is named by identifier, so downloading the same identifier again overwrites
            // the earlier file.
            val outputFile = File(path, File.separator + identifier + "." + fileExtension)

            try {
                outputStream = FileOutputStream(outputFile)

                val data = ByteArray(1024)
                var total: Long = 0
                var count = 0
                var lastPercent = 0
                while (!isCancelled) {

                    // A failed read (the network) fails the download like a TLS error.
                    count = try { inputStream.read(data) } catch (e: IOException) { deleteFile(); break }
                    if (count <= 0) {
                        break
                    }
                    total += count

                    // With fileLength 2,000,000, after 30 reads (30,720 bytes)
                    // 30,720*100/2,000,000 = 1, so 1 is published. An unknown length (-1) means no
                    // progress updates at all.
                    if (fileLength > 0) {
                        // total is a Long, so total*100 cannot overflow an Int on large files.
                        val percent = (total * 100 / fileLength).toInt()
                        if (percent > lastPercent) {
                            withContext(Dispatchers.Main) {
                                lastPercent = percent
                                if (!isCancelled) publishProgress(percent)
                            }
                        }
                    }

                    outputStream.write(data, 0, count)
                }
                outputStream.close()
                inputStream.close()
                // A cancelled download leaves no partial file behind.
                if (isCancelled) outputFile.delete()
            } catch (e: SSLException) {
                deleteFile()
            } catch (ioe: IOException) {
                // A failure to open or write the output file goes to the full-storage handler. The
                // context may already be null by then, and the safe cast then passes null.
                StorageUtils.handleFullStorage(context as? Activity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: SSLException) {
            // The TLS handshake fails in connect(), before any byte is read.
            deleteFile()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // On the success path the streams were already closed, and closing them again does
                // nothing.
                context = null
                outputStream?.close()
                inputStream?.close()
            } catch (ioe: IOException) {
                ioe.printStackTrace()
            }
            urlConnection?.disconnect()
        }
    }

    /**
     * This does nothing when AppFeedManager has no item for the identifier. The 404 entry tells
     * listeners, through the broadcast, that the download failed.
     */
    private fun deleteFile() {
        val item: Menu? = AppFeedManager.getItem(identifier)
        if (item != null) {
            SaveDeleteUtils.deleteVideoFile(item)
            if (AppFeedManager.progressMap.containsKey(identifier)) {
                AppFeedManager.progressMap[identifier] = 404
                Utils.fireBroadcast(identifier)
            }
        }
    }

}
