/*
 * Runs the confirm-and-send step of the app under Robolectric against a local ApiServer. The
 * server's address reaches the app through the meltatec.api.url system property. Each test gets a
 * fresh TemporaryFolder where the server writes its memory-N folders, so a test's first successful
 * post always lands in memory-1. Tests reach the confirm screen through Flow.toConfirm, click
 * views by id through AppHost, and poll with AppHost.waitFor until the shown fragment changes,
 * because the screen moves only once the post has answered.
 */
package meltatec.appreciate.be.meltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import meltatec.appreciate.be.meltatec.activities.MainActivity;
import meltatec.appreciate.be.meltatec.fragments.ConfirmFragment;
import meltatec.appreciate.be.meltatec.fragments.MailFragment;
import meltatec.appreciate.be.meltatec.fragments.MainFragment;
import meltatec.appreciate.be.meltatec.fragments.ShareFragment;
import meltatec.stubs.ApiServer;

/**
 * Native graphics makes Robolectric encode bitmaps as real image data. ApiServer answers 400 to
 * any image that ImageIO cannot read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendShareTest {

    /**
     * Holds the server's memory folders and is deleted after each test, so folder numbering
     * restarts at memory-1.
     */
    @Rule
    public TemporaryFolder kept = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startTheApiStandIn() throws Exception {
        // Port 0 lets the system pick a free port. The URL below is built only after start, from
        // the port the server actually got.
        server = ApiServer.start(0, kept.getRoot());
        System.setProperty("meltatec.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/meltatec");
    }

    @After
    public void stopTheApiStandIn() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        // Clearing the property keeps a dead port from reaching later tests.
        System.clearProperty("meltatec.api.url");
    }

    /**
     * Waits only until the confirm screen is gone, whatever replaced it. Callers then read the new
     * fragment's arguments as the share screen's.
     */
    private static MainActivity send() throws Exception {
        MainActivity activity = Flow.toConfirm();
        AppHost.click(activity, R.id.button_send);
        AppHost.waitFor(() -> !(AppHost.shown(activity) instanceof ConfirmFragment));
        return activity;
    }

    @Test
    public void sendPostsTheMemoryAndOpensTheShareScreen() throws Exception {
        MainActivity activity = Flow.toConfirm();
        TextView confirm = activity.findViewById(R.id.textView_confirm);
        // The three strings are joined with nothing between them.
        assertEquals(activity.getString(R.string.confirm_1) + activity.getString(R.string.confirm_2) + activity.getString(R.string.confirm_3), confirm.getText().toString());

        AppHost.click(activity, R.id.button_send);
        // Taken right after the click, the latest dialog is the progress shown while the post
        // runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppHost.waitFor(() -> AppHost.shown(activity) instanceof ShareFragment);

        assertFalse(progress.isShowing());
        // The name is memory-1 because this server and folder are new for this test.
        File memory = new File(kept.getRoot(), "memory-1");
        assertEquals("Sunday at the sea #happy #inlove #happymemory", Files.readString(new File(memory, "description.txt").toPath()));
        assertEquals(Arrays.asList("me@example.com", "friend@example.com"), Files.readAllLines(new File(memory, "emails.txt").toPath()));
        File card = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "happy_memory");
        // The server stores the decoded Base64 unchanged, so the posted image must match the saved
        // card byte for byte.
        assertArrayEquals(Files.readAllBytes(card.toPath()), Files.readAllBytes(new File(memory, "image.png").toPath()));
        String shared = AppHost.shown(activity).getArguments().getString("result_photo_path");
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), new File(shared).getParentFile());
        assertArrayEquals(Files.readAllBytes(card.toPath()), Files.readAllBytes(new File(shared).toPath()));
        // get(0) relies on the media-scan request being the first broadcast of this test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(shared)), scan.getData());
    }

    @Test
    public void aFailedPostStaysOnTheConfirmScreen() throws Exception {
        int closedPort;
        // Opening and then closing a socket yields a port on which nothing listens, so the post is
        // refused. This property overrides the one set in @Before, and @After still stops that
        // server.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("meltatec.api.url", "http://127.0.0.1:" + closedPort + "/api/meltatec");
        MainActivity activity = Flow.toConfirm();

        // The next arrow starts the same send as button_send.
        AppHost.click(activity, R.id.imageView_next);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits on the dialog rather than the fragment, because here the screen must not change.
        AppHost.waitFor(() -> !progress.isShowing());

        assertEquals(activity.getString(R.string.error_post), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.shown(activity) instanceof ConfirmFragment);
    }

    @Test
    public void backReturnsToTheMailScreenAndDeleteToHome() throws Exception {
        MainActivity activity = Flow.toConfirm();

        // Back returns to the mail screen, and next goes forward to confirm again before delete is
        // clicked.
        AppHost.click(activity, R.id.button_back);
        assertTrue(AppHost.shown(activity) instanceof MailFragment);
        AppHost.click(activity, R.id.imageView_next);
        AppHost.click(activity, R.id.button_delete);

        assertTrue(AppHost.shown(activity) instanceof MainFragment);
        // An empty back stack shows that delete returns home without leaving screens to go back
        // to.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void shareGoesStraightToFacebookOrTwitterElseToAChooser() throws Exception {
        MainActivity activity = send();
        String card = AppHost.shown(activity).getArguments().getString("result_photo_path");

        // With no matching app installed, the click falls back to a chooser.
        AppHost.click(activity, R.id.layout_facebook);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "image/*");
        Flow.install(activity, "com.facebook.katana.ShareActivity", send);
        // Each install gets its own filter object, copied from the first.
        Flow.install(activity, "com.twitter.android.ComposerActivity", new IntentFilter(send));
        AppHost.click(activity, R.id.layout_facebook);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana.ShareActivity", facebook.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(card)), facebook.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared file must still exist after the share intent is started.
        assertTrue(new File(card).isFile());
        AppHost.click(activity, R.id.layout_twitter);
        assertEquals("com.twitter.android.ComposerActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppHost.click(activity, R.id.imageView_next);
        assertTrue(AppHost.shown(activity) instanceof MainFragment);
    }
}
