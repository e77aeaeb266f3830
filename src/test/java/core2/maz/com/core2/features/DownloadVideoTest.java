/*
 * Runs DownloadVideo downloads of feed videos and of URLs served by small local sockets, then
 * checks the progress broadcasts and the .Videos file that the offline list looks for. A receiver
 * registered in setUp appends each broadcast's progress value to a shared list, which the tests
 * read after idling. A value of 404 in that list marks a failed download. halfThen starts a
 * one-shot server that stops at a known point, 2048 of 4096 bytes, so a test can cancel or break
 * the transfer there.
 */
package core2.maz.com.core2.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.offline.DownloadVideo;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.utills.GenericUtilsKt;
import core2.maz.com.core2.utills.Utils;

@RunWith(RobolectricTestRunner.class)
public class DownloadVideoTest {
    /**
     * Appended to by the receiver registered in setUp, so each test reads only the broadcasts its
     * own downloads sent. A broadcast without a progress extra adds -1.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.loadFeed();
        // Registered before each test with the application context. Every progress broadcast
        // delivered while a test idles lands in the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra(Utils.EXTRA_PROGRESS, -1));
            }
        }, new IntentFilter(Utils.ACTION_DOWNLOAD_PROGRESS));
    }

    /** The playable URL: with the feed's playback token as query. */
    private static String url(String id) {
        Menu item = AppFeedManager.getItem(id);
        return GenericUtilsKt.getPlaybackMacroUrl(item, item.getContentUrl(), false);
    }

    /** What the player's offline list looks for: .Videos/<id>.<extension of the content URL>. */
    private static boolean downloaded(String id) {
        return FileManager.checkIfFolderExistsOnExternalDirectory(".Videos/" + id + ".m3u8");
    }

    /** Serves one answer: half of 4096 bytes, then the rest once let go, or (cut) a dropped connection. */
    private static String halfThen(ServerSocket server, CountDownLatch rest, boolean cut) {
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // One read takes in the request line and headers, so the reply is only written
                // after the client has asked. The request itself is never examined.
                socket.getInputStream().read(new byte[8192]);
                OutputStream out = socket.getOutputStream();
                // With cut, the body is chunked, and 800 is the hex size of a 2048-byte chunk. The
                // first half is therefore one whole chunk, and the terminating zero-size chunk
                // never follows. Otherwise Content-Length promises 4096 bytes.
                out.write(("HTTP/1.1 200 OK\r\n" + (cut ? "Transfer-Encoding: chunked\r\n\r\n800\r\n" : "Content-Length: 4096\r\n\r\n")).getBytes());
                out.write(new byte[2048]);
                out.flush();
                // Holds the transfer at 2048 of 4096 bytes, which the client reports as 50
                // percent, until the test counts the latch down.
                rest.await();
                // In cut mode nothing more is written, and try-with-resources closes the socket,
                // so the client sees the chunked body end early.
                if (!cut) out.write(new byte[2048]);
            } catch (Exception ignored) {
            }
        }).start();
        // The path ends in .m3u8, the extension downloaded() expects for the written file.
        return "http://127.0.0.1:" + server.getLocalPort() + "/v.m3u8";
    }

    @Test
    public void aDownloadReportsItsProgressAndTheOfflineListFindsIt() throws Exception {
        new DownloadVideo(app, "vid-ocean", url("vid-ocean")).execute();
        // The last percent, then the end of the download.
        assertTrue(TestSupport.idleUntil(() -> progress.indexOf(100) < progress.lastIndexOf(100)));
        assertTrue(downloaded("vid-ocean"));
    }

    @Test
    public void aCancelledDownloadLeavesNothingAndNeverReportsCompletion() throws Exception {
        DownloadVideo download = new DownloadVideo(app, "vid-desert", url("vid-desert"));
        download.execute();
        // Cancelled straight after execute, before the background work can report anything.
        download.cancel(true);
        // Waits for the task to put its id into progressMap, so the checks below only run once the
        // cancelled task has started.
        assertTrue(TestSupport.idleUntil(() -> AppFeedManager.progressMap.containsKey("vid-desert")));
        // Gives the background thread time to send anything it would. Idling then delivers pending
        // broadcasts before the list is checked to be empty.
        Thread.sleep(300);
        TestSupport.idleUntil(() -> true);
        assertEquals(List.of(), progress);
        assertFalse(downloaded("vid-desert"));
    }

    @Test
    public void aCancelMidwayEndsTheBroadcastsAndABrokenConnectionFailsTheDownload() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket(0)) {
            DownloadVideo download = new DownloadVideo(app, "vid-ocean-extra", halfThen(server, rest, false));
            download.execute();
            // 2048 of 4096 bytes have arrived, and the server is now holding the second half back.
            assertTrue(TestSupport.idleUntil(() -> progress.contains(50)));
            download.cancel(true);
            TestSupport.idleUntil(() -> true);
            // Broadcasts counted at the moment of cancellation; no further broadcast may follow.
            int told = progress.size();
            // Releasing the second half lets the cancelled task read more data. It must still
            // leave no file and send no broadcast.
            rest.countDown();
            assertTrue(TestSupport.idleUntil(() -> !downloaded("vid-ocean-extra")));
            Thread.sleep(300);
            TestSupport.idleUntil(() -> true);
            assertEquals(told, progress.size());
        }
        try (ServerSocket server = new ServerSocket(0)) {
            new DownloadVideo(app, "vid-ocean-trailer", halfThen(server, new CountDownLatch(0), true)).execute();
            // The stream ends in the middle of the body, and the download reports this as 404
            // instead of completing.
            assertTrue(TestSupport.idleUntil(() -> progress.contains(404)));
            assertFalse(downloaded("vid-ocean-trailer"));
        }
    }

    @Test
    public void aTlsFailureIsMarked404AndAFullStorageIsToldToTheUser() throws Exception {
        // A server that answers the TLS greeting in plain HTTP.
        try (ServerSocket plain = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = plain.accept()) {
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            // An https URL aimed at a socket that answers in plain text makes the TLS handshake
            // fail.
            new DownloadVideo(app, "vid-forest", "https://127.0.0.1:" + plain.getLocalPort() + "/v.m3u8").execute();
            assertTrue(TestSupport.idleUntil(() -> progress.contains(404)));
        }
        // The failure is also recorded per id in progressMap, not only broadcast.
        assertEquals(Integer.valueOf(404), AppFeedManager.progressMap.get("vid-forest"));

        // Nothing can be written where the file goes.
        assertTrue(new File(FileManager.getFolderOnExternalDirectory(".Videos"), "vid-city.m3u8").mkdirs());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Started with an activity as context, and the full-storage message is expected as a
        // dialog on it.
        new DownloadVideo(activity, "vid-city", url("vid-city")).execute();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(activity.getString(R.string.storage_full_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
