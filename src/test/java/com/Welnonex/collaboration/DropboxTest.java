/*
 * Drives the app's Dropbox features against a local Dropbox server. Each test walks from the room
 * list into a session, opens the Dropbox tile, then completes or cancels the sign-in by fetching
 * the sign-in page over HTTP and replaying its redirect into AuthActivity. After that it checks
 * both the app's screen and the server's folder, log and token set. The fields carry state between
 * steps: the gateway and Dropbox server started per test, and the session activity's controller,
 * which signIn pauses and resumes around the sign-in. The order is setUp, which clears static
 * Dropbox state, then session or openDropbox, then signIn, and only then any list or file action.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.CalraDor.collab8.MainClass;
import com.dropbox.core.android.AuthActivity;
import com.garmedor.cloud.dropbox.CDropBoxAuthentication;
import com.garmedor.cloud.dropbox.DropboxClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dropbox.DropboxStandIn;
import gateway.Gateway;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway and the Dropbox stand-in (stubs/dropbox): from the session
 * home's Dropbox tile, the sign-in, the list, a folder, download, upload, share and unlink. The
 * host plays the browser of the sign-in: it opens the page the app asks for, taps what the user
 * taps and hands the answer back to the app as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DropboxTest {

    /**
     * The server's root folder lives under this temporary folder, so each test starts from the
     * server's own initial files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Gateway gateway;
    private DropboxStandIn dropbox;
    /**
     * Kept so signIn can pause and resume the session activity around the sign-in.
     */
    private ActivityController<CParticipantListActivity2> home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshMainClass();
        AppTestSupport.allowPermissions();
        AppTestSupport.androidSecurityProvider();
        // A new process: nothing of an earlier run's Dropbox session.
        AuthActivity.result = null;
        // sDbxClient is private, so reflection is used to clear it; setting null on a static field
        // needs no instance.
        Field client = DropboxClient.class.getDeclaredField("sDbxClient");
        client.setAccessible(true);
        client.set(null, null);
        // A fresh authentication object, so no token from an earlier test is read back.
        MainClass.dropBoxAuthentication = new CDropBoxAuthentication();
        gateway = Gateway.start(Settings.defaults());
        dropbox = DropboxStandIn.start(new File(temp.getRoot(), "dropbox"));
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        gateway.stop();
        dropbox.stop();
    }

    /** From the app's start to the session home, as AppTestSupport.loggedIn, keeping its controller. */
    private void session() throws InterruptedException {
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "alice");
        AppTestSupport.join(roomList, "127.0.0.1");
        // Built directly, rather than through AppTestSupport.loggedIn, to keep the
        // ActivityController.
        home = Robolectric.buildActivity(CParticipantListActivity2.class, AppTestSupport.askedForSession(25)).setup();
        AppTestSupport.featuresListed();
    }

    /**
     * The sign-in the app starts: Android starts Dropbox's AuthActivity, which opens the sign-in page
     * in the browser; the user taps Allow or Cancel there, and the browser hands the page's answer
     * (db-<key>://...) back to the app; then the session screen is in front again.
     */
    private void signIn(String tap) throws Exception {
        // The Intent the app started for AuthActivity; null would mean the tile never began a
        // sign-in.
        Intent auth = AppTestSupport.started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(AuthActivity.class.getName()));
        assertNotNull(auth);
        // The session screen goes to the background while AuthActivity is in front, as on a
        // device.
        home.pause();
        ActivityController<AuthActivity> signIn = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // Lets AuthActivity run, so it starts the browser.
        AppTestSupport.runFor(0);
        // AuthActivity's ACTION_VIEW Intent carries the sign-in page URL.
        Intent page = AppTestSupport.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertNotNull(page);
        URL url = new URL(page.getData().toString());
        // Finds the link whose text is exactly the tapped word. For "Allow", the page must contain
        // href="...">Allow<; the href becomes group 1.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + tap + "<").matcher(browse(url, null));
        assertTrue(link.find());
        String[] answer = new String[1];
        // The link is resolved against the page URL, and its redirect target is captured, not
        // followed.
        browse(new URL(url, link.group(1)), answer);
        // The redirect target is handed to AuthActivity as a new VIEW Intent, as the browser
        // would. AuthActivity must finish on it.
        signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(answer[0])));
        assertTrue(signIn.get().isFinishing());
        signIn.pause().stop().destroy();
        // The session screen comes back to the front, where the app reads the sign-in result.
        home.resume();
        AppTestSupport.runFor(1);
    }

    /** The browser: the page's text, or (into location) where it sends the browser on. */
    private static String browse(URL url, String[] location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Without this, the connection would try to follow the redirect instead of reporting its
        // Location header.
        connection.setInstanceFollowRedirects(false);
        try (InputStream in = connection.getInputStream()) {
            if (location != null) {
                // Read once the response has been fetched; null if the page did not redirect.
                location[0] = connection.getHeaderField("Location");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private CDropboxFragment dropboxScreen() {
        // Null until the Dropbox screen has been added, which the callers' polling conditions
        // check first.
        return (CDropboxFragment) home.get().getFragmentManager().findFragmentByTag("dropBox");
    }

    private List<String> listed() {
        // Each row shows three texts, so the list reads name, size or "Folder", then an empty
        // text, row by row.
        return AppTestSupport.shownTexts(dropboxScreen().getView().findViewById(R.id.cloudList));
    }

    /** From the app's start, the session home's Dropbox tile. */
    private void openDropbox() throws InterruptedException {
        session();
        // The user allows storage when the Dropbox tile asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.tapTile(home.get(), "Dropbox");
    }

    /** The Dropbox tile, the sign-in allowed, the root list. */
    private void signedIn() throws Exception {
        openDropbox();
        signIn("Allow");
        // The root is listed once "Trip" appears, within the polling limit of 10.
        assertTrue(AppTestSupport.pumpUntil(() -> dropboxScreen() != null && listed().contains("Trip"), 10));
    }

    /** The user taps the row of the Dropbox list that shows this name. */
    private void tapRow(String name) {
        AppTestSupport.tapRow(dropboxScreen().getView().findViewById(R.id.cloudList), name);
    }

    private void tapHeader(int id) {
        dropboxScreen().getView().findViewById(id).performClick();
        // Lets the click's immediate work run.
        AppTestSupport.runFor(0);
    }

    private File downloaded(String name) {
        // Where the app stores downloaded files, and where the upload test places its videos.
        return new File(MainClass.getMainObj().createInternalPathForStoreFile(), name);
    }

    private static boolean sameBytes(File a, File b) {
        try {
            // False if either file is missing or unreadable, so a polling condition can call it
            // before a transfer ends without throwing.
            return a.exists() && b.exists() && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void signingInSavesTheTokenAndListsTheRoot() throws Exception {
        signedIn();

        // The root lists two files with sizes and one folder, in this order. The size shown
        // matches the bytes the download test later finds logged, such as 329 B for the report.
        assertEquals(Arrays.asList("Photo", "644 B", "", "Report", "329 B", "", "Trip", "Folder", ""), listed());
        assertEquals("Unlink", dropboxScreen().getView().<Button>findViewById(R.id.linkButton).getText().toString());
        // The server issued exactly one token, and the app stored that same token.
        assertEquals(1, dropbox.tokens().size());
        assertEquals(dropbox.tokens().iterator().next(), MainClass.dropBoxAuthentication.retrieveAccessToken(home.get()));
    }

    @Test
    public void aFolderOpensAndBackReturnsToTheRootThenHome() throws Exception {
        signedIn();

        tapRow("Trip");
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Beach"), 10));
        // Inside Trip there is only Beach, a 645-byte file.
        assertEquals(Arrays.asList("Beach", "645 B", ""), listed());

        // The header arrow goes up one level, from Trip back to the root.
        tapHeader(R.id.arrowlogo);
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Trip"), 10));

        // At the root, the same arrow leaves the Dropbox screen for the session's feature screen.
        tapHeader(R.id.arrowlogo);
        AppTestSupport.runFor(1);
        assertNotNull(home.get().getFragmentManager().findFragmentByTag("feature"));
    }

    @Test
    public void aFolderWithADotInItsNameOpensAndAFileWithoutATypeIsNotListed() throws Exception {
        // Set up in the server's folder before sign-in, so the root listing includes the new
        // folder and file.
        File folder = new File(dropbox.folder(), "Old.Trips");
        assertTrue(folder.mkdir());
        Files.copy(new File(dropbox.folder(), "Trip/Beach.jpg").toPath(), new File(folder, "Sea.jpg").toPath());
        // A one-byte file with no extension; the list must leave it out.
        Files.write(new File(dropbox.folder(), "README").toPath(), new byte[]{1});

        signedIn();
        assertFalse(listed().contains("README"));

        // The folder shows as "Old", the part of "Old.Trips" before the dot, and it must still
        // open to its contents.
        tapRow("Old");
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Sea"), 10));
    }

    @Test
    public void aFolderThatCannotBeListedSaysWhy() throws Exception {
        signedIn();
        // Removed after the root was listed, so the row is still shown but listing it fails at the
        // server.
        assertTrue(new File(dropbox.folder(), "Trip/Beach.jpg").delete() && new File(dropbox.folder(), "Trip").delete());

        tapRow("Trip");

        // The app shows the not_found message.
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shownWith("not_found", false), 10));
        // The screen stays on the root list.
        assertTrue(listed().contains("Trip"));
    }

    @Test
    public void aDownloadLandsInTheAppsFolderWithTheStandInsBytes() throws Exception {
        signedIn();

        tapRow("Report");
        // Choosing a file row shows the download button.
        assertEquals(View.VISIBLE, dropboxScreen().getView().findViewById(R.id.btn_download).getVisibility());
        tapHeader(R.id.btn_download);

        File stored = new File(dropbox.folder(), "Report.pdf");
        assertTrue(AppTestSupport.pumpUntil(() -> sameBytes(downloaded("Report.pdf"), stored)
                && MainClass.getMainObj().downloadingFileList.isEmpty(), 10));
        // The server logs each download with its path and size.
        assertTrue(dropbox.log().contains("download /Report.pdf (329 bytes)"));
    }

    @Test
    public void aFileRemovedAtDropboxIsNotDownloaded() throws Exception {
        signedIn();
        assertTrue(new File(dropbox.folder(), "Report.pdf").delete());

        tapRow("Report");
        tapHeader(R.id.btn_download);

        // The server must have answered not found, and the app must have cleared the download from
        // its list.
        assertTrue(AppTestSupport.pumpUntil(() -> dropbox.log().contains("/Report.pdf: not found")
                && MainClass.getMainObj().downloadingFileList.isEmpty(), 10));
        // A failed download leaves no file behind.
        assertFalse(downloaded("Report.pdf").exists());
        // The failed download is over: the row can be chosen again.
        tapRow("Report");
        assertEquals(View.VISIBLE, dropboxScreen().getView().findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    @Config(shadows = AppTestSupport.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void aSmallAndALargeUploadArriveWhole() throws Exception {
        signedIn();
        // Two videos in the app's folder, one under 1 MiB and one over 2 MiB (the upload session).
        Random random = new Random(25);
        byte[] small = new byte[300_000];
        // 5 << 19 is 2,621,440, plus 123 gives 2,621,563 bytes, just over 2.5 MiB.
        byte[] large = new byte[(5 << 19) + 123];
        random.nextBytes(small);
        random.nextBytes(large);
        Files.write(downloaded("Clip.mp4").toPath(), small);
        Files.write(downloaded("Talk.mp4").toPath(), large);
        // The upload starts from the Multimedia tile, which lists the videos in the app's folder;
        // the arrow first returns to the session home.
        tapHeader(R.id.arrowlogo);
        AppTestSupport.tapTile(home.get(), "Multimedia");
        ListView videos = home.get().getFragmentManager().findFragmentByTag("multimedia").getView().findViewById(R.id.mediaList);

        // Each video is uploaded through the row's Dropbox control.
        AppTestSupport.upload(videos, "Clip.mp4", R.id.dropboxHolder);
        AppTestSupport.upload(videos, "Talk.mp4", R.id.dropboxHolder);

        assertTrue(AppTestSupport.pumpUntil(() -> sameBytes(new File(dropbox.folder(), "Clip.mp4"), downloaded("Clip.mp4"))
                && sameBytes(new File(dropbox.folder(), "Talk.mp4"), downloaded("Talk.mp4")), 20));
        // The large file goes up in an upload session; this log line is the 1 MiB piece sent at
        // offset 1,048,576.
        assertTrue(dropbox.log().contains("upload session at offset 1048576: 1048576 bytes more"));
    }

    @Test
    public void shareMailsTheLinkTheStandInMade() throws Exception {
        signedIn();

        tapRow("Photo");
        tapHeader(R.id.btn_share);

        // Share opens a chooser whose wrapped Intent is the mail to send.
        Intent chooser = AppTestSupport.started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertNotNull(chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The link the server made for Photo.jpg. get() throws if no such line was logged.
        String made = dropbox.log().stream().filter(l -> l.startsWith("shared link made for /Photo.jpg: ")).findFirst().get();
        assertEquals(made.substring(made.indexOf(": ") + 2).replace("", "?raw=1"), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unlinkRevokesTheTokenAndSignsOut() throws Exception {
        signedIn();

        tapHeader(R.id.linkButton);
        // Unlinking asks for confirmation in the app's common info dialog.
        MainClass.getMainObj().dlgCommonInfoDialog.findViewById(R.id.btn_ok).performClick();

        // Polls until the server has no tokens left and has logged the revocation.
        assertTrue(AppTestSupport.pumpUntil(() -> dropbox.tokens().isEmpty(), 10));
        assertTrue(dropbox.log().contains("access token revoked"));
        // Lets the screen change run; the app returns to the feature screen.
        AppTestSupport.runFor(1);
        assertNotNull(home.get().getFragmentManager().findFragmentByTag("feature"));
        // The stored token is cleared on the phone as well.
        assertNull(MainClass.dropBoxAuthentication.retrieveAccessToken(home.get()));
        AppTestSupport.tapTile(home.get(), "Dropbox");
        // With no token, the tile starts a new sign-in.
        assertNotNull(AppTestSupport.started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(AuthActivity.class.getName())));
    }

    @Test
    public void aCancelledSignInLeavesNoTokenAndShowsTheParticipants() throws Exception {
        openDropbox();

        signIn("Cancel");

        // The server records the cancel under the app key the app signed in with.
        assertTrue(dropbox.log().contains("sign-in cancelled for app local-dropbox-app-key"));
        assertTrue(dropbox.tokens().isEmpty());
        assertNull(MainClass.dropBoxAuthentication.retrieveAccessToken(home.get()));
        // After a cancelled sign-in the session shows the participant screen, not the Dropbox
        // list.
        assertNotNull(home.get().getFragmentManager().findFragmentByTag("participant"));
    }
}
