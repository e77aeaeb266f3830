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
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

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
    private final List<Integer> progress = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.loadFeed();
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
        download.cancel(true);
        assertTrue(TestSupport.idleUntil(() -> progress.contains(0)));
        assertFalse(progress.contains(100));
        assertFalse(downloaded("vid-desert"));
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
            new DownloadVideo(app, "vid-forest", "https://127.0.0.1:" + plain.getLocalPort() + "/v.m3u8").execute();
            assertTrue(TestSupport.idleUntil(() -> progress.contains(404)));
        }
        assertEquals(Integer.valueOf(404), AppFeedManager.progressMap.get("vid-forest"));

        // Nothing can be written where the file goes.
        assertTrue(new File(FileManager.getFolderOnExternalDirectory(".Videos"), "vid-city.m3u8").mkdirs());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DownloadVideo(activity, "vid-city", url("vid-city")).execute();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(activity.getString(R.string.storage_full_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
