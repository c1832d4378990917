/*
 * Robolectric tests that drive the app's OneDrive screen from the session home against a local
 * Gateway and a GraphStandIn server whose drive lives in a temporary folder. setUp clears the
 * OneDrive and authentication singletons so every test starts signed out, then starts both
 * servers; tearDown stops them. The looper is paused, so helpers such as signIn, signedIn and
 * pullToRefresh advance the main thread explicitly through AppTestSupport and poll with pumpUntil.
 * Each test checks both what the screen shows and the lines in graph.log().
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.CalraDor.collab8.MainClass;
import com.garmedor.cloud.office365_onedrive.AuthenticationManager;
import com.garmedor.cloud.office365_onedrive.Office365_OneDriveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import gateway.Gateway;
import gateway.Settings;
import onedrive.GraphStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway and the Microsoft Graph stand-in (stubs/onedrive): from the
 * session home's OneDrive tile, the sign-in (the MSAL stand-in's Sign in / Cancel), the list, a
 * folder, pull to refresh, download, upload through an upload session, share and sign out; the
 * reachability probe unreachable.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OneDriveTest {

    /**
     * JUnit gives each test a new directory here and deletes it afterwards, so drive files written
     * by one test never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Gateway gateway;
    private GraphStandIn graph;
    private CParticipantListActivity2 home;

    @Before
    public void setUp() throws Exception {
        // setAccessible plus set(null, null) only works on static fields; if either name is
        // missing, getDeclaredField throws and setUp fails before any test runs.
        AppTestSupport.freshApp();
        // A new process: no OneDrive manager and no sign-in of an earlier run.
        for (String name : new String[]{"oneDriveManager", "INSTANCE"}) {
            Field field = Office365_OneDriveManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        AuthenticationManager.resetInstance();
        gateway = Gateway.start(Settings.defaults());
        // The drive's files sit in an "onedrive" subfolder of the rule's directory; tests read and
        // write graph.folder() to change the drive without going through the app.
        graph = GraphStandIn.start(new File(temp.getRoot(), "onedrive"));
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        gateway.stop();
        graph.stop();
    }

    /** From the app's start, the session home's OneDrive tile; the user allows storage when it asks. */
    private void openOneDrive() throws InterruptedException {
        // The returned activity is kept in home because every later helper looks up fragments
        // through its fragment manager.
        home = AppTestSupport.loggedIn("alice");
        // Granting the storage permission before the tap means the app's request is already
        // answered when the tile opens the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.tapTile(home, "OneDrive");
    }

    /** The sign-in the app asks for (the MSAL stand-in's dialog); the user taps Sign in or Cancel. */
    private void signIn(int button) throws InterruptedException {
        // A one-element array lets the polling lambda hand the dialog it found back to this
        // method, which a plain local variable cannot do.
        AlertDialog[] asked = new AlertDialog[1];
        assertTrue(AppTestSupport.pumpUntil(() -> (asked[0] = signInDialog()) != null, 10));
        asked[0].getButton(button).performClick();
        AppTestSupport.runFor(0);
    }

    /**
     * Scans every dialog shown so far but returns only one still showing with the title "Sign in";
     * null keeps pumpUntil polling.
     */
    private static AlertDialog signInDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && "Sign in".equals(shadowOf(dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private Office365_CSkyDriveFragment oneDriveScreen() {
        // Null until the fragment tagged "skyDrive" is added, which is why signedIn checks it
        // before calling listed().
        return (Office365_CSkyDriveFragment) home.getFragmentManager().findFragmentByTag("skyDrive");
    }

    private List<String> listed() {
        // Each row contributes three texts in order: name, then "Folder" or a size such as "329
        // B", then an empty string.
        return AppTestSupport.shownTexts(oneDriveScreen().getView().findViewById(R.id.cloudList));
    }

    /** The OneDrive tile, signed in, the root list. */
    private void signedIn() throws Exception {
        openOneDrive();
        signIn(DialogInterface.BUTTON_POSITIVE);
        // The && short-circuits, so listed() is not called while the fragment is still null.
        assertTrue(AppTestSupport.pumpUntil(() -> oneDriveScreen() != null && listed().contains("Projects"), 15));
    }

    /** The user taps the row of the OneDrive list that shows this name. */
    private void tapRow(String name) {
        AppTestSupport.tapRow(oneDriveScreen().getView().findViewById(R.id.cloudList), name);
    }

    private void tapHeader(int id) {
        oneDriveScreen().getView().findViewById(id).performClick();
        AppTestSupport.runFor(0);
    }

    /** The user pulls the list down from its top and lets go. */
    private void pullToRefresh() {
        View swipe = oneDriveScreen().getView().findViewById(R.id.activity_main_swipe_refresh_layout);
        // Real view animations are switched on only for this gesture and switched off at the end,
        // so the setting does not leak into later steps.
        ShadowView.setUseRealViewAnimations(true);
        long now = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A finger goes down at y 10 and moves in 20-pixel steps from 30 to 410 (20 moves), each
        // timed y milliseconds later, then lifts at 410 after 500 ms: a 400-pixel drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, 410, 0));
        // What the device's compositor does: the window drawn frame by frame at the frame's time,
        // which runs the spinner's animation; at its end the list hears of the refresh.
        View window = home.getWindow().getDecorView();
        // Ten frames with 50 ms of looper time after each give the spinner 500 ms of clock to run
        // its animation.
        for (int frame = 0; frame < 10; frame++) {
            try {
                // Each draw gets the current uptime as its drawing time; if reflection fails, the
                // AssertionError fails the test instead of silently skipping frames.
                Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                attachInfo.setAccessible(true);
                Object info = attachInfo.get(window);
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            // idleFor moves the paused clock forward 50 ms and runs whatever became due, so the
            // next frame's uptime is later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ShadowView.setUseRealViewAnimations(false);
    }

    private File downloaded(String name) {
        // Downloads land in the app's internal store path, and the upload tests put their video
        // there too.
        return new File(MainClass.getMainObj().createInternalPathForStoreFile(), name);
    }

    @Test
    public void signingInListsTheRootRefreshesAndOpensAFolder() throws Exception {
        signedIn();

        // Files and a folder (a text file is not listed); two pages at the stand-in.
        assertEquals(Arrays.asList("Projects", "Folder", "", "Slides", "329 B", "", "Team", "645 B", ""), listed());
        // This line shows the listing went past the first page.
        assertTrue(graph.log().contains("children of / from 2: 2 items"));
        // Pulled down, the list shows what came to the drive meanwhile.
        Files.copy(new File(graph.folder(), "Slides.pdf").toPath(), new File(graph.folder(), "Agenda.pdf").toPath());
        pullToRefresh();
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Agenda"), 10));

        // The user pauses before the next tap (the connection of the last call stays idle meanwhile).
        Thread.sleep(8000);
        tapRow("Projects");
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Site"), 10));
        assertEquals(Arrays.asList("Site", "644 B", ""), listed());

        // The first arrow tap goes from Projects back to the root; the second, at the root, leaves
        // the OneDrive screen for the fragment tagged "feature".
        tapHeader(R.id.arrowlogo);
        assertTrue(AppTestSupport.pumpUntil(() -> listed().contains("Projects"), 10));
        tapHeader(R.id.arrowlogo);
        AppTestSupport.runFor(1);
        assertNotNull(home.getFragmentManager().findFragmentByTag("feature"));
    }

    @Test
    public void aDownloadLandsInTheAppsFolderWithTheStandInsBytes() throws Exception {
        signedIn();

        tapRow("Slides");
        assertEquals(View.VISIBLE, oneDriveScreen().getView().findViewById(R.id.btn_download).getVisibility());
        tapHeader(R.id.btn_download);

        byte[] stored = Files.readAllBytes(new File(graph.folder(), "Slides.pdf").toPath());
        // Waiting for both the full length and an empty downloading list ensures the bytes are
        // compared only after the download has finished.
        assertTrue(AppTestSupport.pumpUntil(() -> downloaded("Slides.pdf").length() == stored.length
                && Office365_OneDriveManager.getOneDriveManager().downloadingFileListForSkyDrive.isEmpty(), 10));
        assertArrayEquals(stored, Files.readAllBytes(downloaded("Slides.pdf").toPath()));
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown("The file was downloaded from OneDrive."), 5));
        // The 329 bytes logged match the "329 B" the list showed for Slides.
        assertTrue(graph.log().contains("download /Slides.pdf (329 bytes)"));
    }

    /** Signed in, a video in the app's folder of more than two 320 KiB chunks, the Multimedia screen. */
    private byte[] videoInMultimedia() throws Exception {
        signedIn();
        // Seed 27 fixes the content. With 327680-byte (320 KiB) chunks, 700000 bytes take three:
        // 0-327679, 327680-655359 and 655360-699999, the last holding 44640 bytes.
        byte[] video = new byte[700_000];
        new Random(27).nextBytes(video);
        Files.write(downloaded("Clip.mp4").toPath(), video);
        // At the root one arrow tap leaves the OneDrive screen, so the Multimedia tile can be
        // tapped on home.
        tapHeader(R.id.arrowlogo);
        AppTestSupport.tapTile(home, "Multimedia");
        return video;
    }

    private ListView videos() {
        return home.getFragmentManager().findFragmentByTag("multimedia").getView().findViewById(R.id.mediaList);
    }

    @Test
    @Config(shadows = AppTestSupport.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void anUploadGoesInChunksAndArrivesWhole() throws Exception {
        byte[] video = videoInMultimedia();

        AppTestSupport.upload(videos(), "Clip.mp4", R.id.skydriveHolder);

        File arrived = new File(graph.folder(), "Clip.mp4");
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown("The file was uploaded to OneDrive."), 20));
        assertArrayEquals(video, Files.readAllBytes(arrived.toPath()));
        // The second range proves a middle chunk was sent and the third proves the short final
        // chunk ended exactly at byte 699999.
        assertTrue(graph.log().contains("upload /Clip.mp4: bytes 327680-655359/700000"));
        assertTrue(graph.log().contains("upload /Clip.mp4: bytes 655360-699999/700000"));
    }

    @Test
    @Config(shadows = AppTestSupport.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void anUploadWhoseFileIsGoneEndsAndSaysWhy() throws Exception {
        videoInMultimedia();

        // The file is removed while the user picks the drive.
        AppTestSupport.upload(videos(), "Clip.mp4", R.id.skydriveHolder, () -> assertTrue(downloaded("Clip.mp4").delete()));

        // Requiring the upload list to be empty as well checks that the failed upload is not left
        // pending in the manager.
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shownWith("Clip.mp4", false)
                && Office365_OneDriveManager.getOneDriveManager().uploadingFileListForSkyDrive.isEmpty(), 20));
    }

    @Test
    public void shareMailsTheFilesDownloadUrl() throws Exception {
        signedIn();

        tapRow("Team");
        tapHeader(R.id.btn_share);

        // The share button starts a chooser, and the mail intent it offers is carried in
        // EXTRA_INTENT.
        Intent chooser = AppTestSupport.started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Opening the mailed link from the test fetches the file from the GraphStandIn server, and
        // the bytes must equal Team.jpg on the drive.
        try (InputStream link = new URL(mail.getStringExtra(Intent.EXTRA_TEXT)).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(graph.folder(), "Team.jpg").toPath()), link.readAllBytes());
        }
    }

    @Test
    public void signingOutGoesBackAndTheNextVisitSignsInAgain() throws Exception {
        signedIn();

        // linkButton asks for sign-out, and the common info dialog's OK button confirms it.
        tapHeader(R.id.linkButton);
        MainClass.getMainObj().dlgCommonInfoDialog.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.runFor(1);

        assertNotNull(home.getFragmentManager().findFragmentByTag("participant"));
        // Signing out must clear both the account object and the logged-in flag, or the next visit
        // would skip the sign-in.
        assertNull(Office365_OneDriveManager.getOneDriveManager().mSingleAccountApp);
        assertFalse(Office365_OneDriveManager.getOneDriveManager().isSkyDriveLoggedIn);
        // The participant screen's arrow returns to home, and tapping the tile again must raise a
        // new "Sign in" dialog.
        home.getFragmentManager().findFragmentByTag("participant").getView().findViewById(R.id.arrowlogo).performClick();
        AppTestSupport.runFor(1);
        AppTestSupport.tapTile(home, "OneDrive");
        assertTrue(AppTestSupport.pumpUntil(() -> signInDialog() != null, 10));
    }

    @Test
    public void aCancelledSignInSaysSoAndShowsTheParticipants() throws Exception {
        openOneDrive();

        signIn(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown("OneDrive sign-in was cancelled."), 5));
        assertNotNull(home.getFragmentManager().findFragmentByTag("participant"));
        assertFalse(Office365_OneDriveManager.getOneDriveManager().isSkyDriveLoggedIn);
        // No log line starts with "root", so cancelling made no drive request.
        assertTrue(graph.log().stream().noneMatch(l -> l.startsWith("root")));
    }

    @Test
    public void withTheProbeUnreachableTheListIsNotRefreshed() throws Exception {
        // The probe is closed before sign-in, yet signedIn still reaches the root list; only the
        // refresh depends on the probe.
        graph.closeProbe();
        signedIn();

        Files.copy(new File(graph.folder(), "Slides.pdf").toPath(), new File(graph.folder(), "Agenda.pdf").toPath());
        pullToRefresh();
        // The result is ignored on purpose: this 3-unit wait is expected to run out without Agenda
        // appearing.
        AppTestSupport.pumpUntil(() -> listed().contains("Agenda"), 3);

        assertFalse(listed().contains("Agenda"));
        // Across the whole run exactly one "item /" line is logged, so the pull added no request
        // of that kind.
        assertEquals(1, graph.log().stream().filter(l -> l.equals("item /")).count());
        // The spinner must have stopped, so an unreachable probe ends the refresh instead of
        // leaving it spinning.
        assertFalse(oneDriveScreen().getView().<SwipeRefreshLayout>findViewById(R.id.activity_main_swipe_refresh_layout).isRefreshing());
    }
}
