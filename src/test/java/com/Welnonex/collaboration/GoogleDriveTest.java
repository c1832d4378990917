/*
 * Drives the app's Google Drive screens end to end: a Drive server started from a sample folder,
 * the gateway for the login, and the account manager seeded with one account and its token. Each
 * test reaches the drive's root list through signedIn(), which logs in, taps the tile, presses the
 * sign-in button and answers the account picker; then it taps rows or header buttons and pumps the
 * looper until the list, the files or the server's request log match. Because the looper is
 * paused, every tap is followed by runFor or pumpUntil before anything is read back.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.CalraDor.collab8.MainClass;
import com.database.Mydb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import gateway.Gateway;
import gateway.Settings;
import gdrive.DriveServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Drive, from the app's start against the stand-in gateway and the Drive stand-in
 * (stubs/gdrive, on the address of the app's setting drive.rootUrl). The account is the host's:
 * added to Android's account manager as a user adds it, with the token its account service
 * answers; Android's account picker, which the app starts, is answered as the user answers it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GoogleDriveTest {

    private static final Account ALICE = new Account("alice@example.com", "com.google");
    /**
     * The root list as rows() renders it, "name size" per entry, with "Folder" in place of a size
     * for a folder.
     */
    private static final List<String> ROOT = List.of("Minutes Folder", "Agenda 580 B", "Board 73 B");

    private Gateway gateway;
    private DriveServer drive;
    private Path folder;
    private AccountManager accounts;
    private CParticipantListActivity2 home;

    /**
     * The account and token are set before any test logs in, so the picker's answer in
     * answerPicker() names an account that already has a token.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // What the Google Drive tile asks for, allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gateway = Gateway.start(Settings.defaults());
        folder = Files.createTempDirectory("drive");
        // Each test gets its own copy of the sample, so writing Plan.pdf or uploading Talk.mp4
        // leaves the next test's root list unchanged.
        DriveServer.copySample(folder);
        Properties setting = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/googledrive.properties")) {
            setting.load(in);
        }
        // The server listens on the port of the app's configured drive.rootUrl so the app's
        // requests reach it, and only the token set on the account below is in its accepted set.
        drive = DriveServer.start(new URL(setting.getProperty("drive.rootUrl")).getPort(), folder, Set.of("token-alice"), 2);
        accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addAccountExplicitly(ALICE, null, null);
        // The same account and token type are what peekAuthToken() reads back in the sign-out and
        // refused-token tests.
        accounts.setAuthToken(ALICE, "", "token-alice");
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        // Both checks cover a setUp that threw before the servers started.
        if (gateway != null) {
            gateway.stop();
        }
        if (drive != null) {
            drive.stop();
        }
    }

    /** The Google Drive tile, then the sign-in screen's button (the one drawn inside Google's). */
    private void openDrive() {
        // The sign-in fragment has to be the container's fragment before its button is looked up
        // in the activity.
        AppTestSupport.tapTile(home, "Google Drive");
        assertTrue(shown() instanceof Fragment_GoogleSignIn);
        ViewGroup signIn = home.findViewById(R.id.sign_in_button);
        // The click goes to the button's first child, the view drawn inside the sign-in button.
        signIn.getChildAt(0).performClick();
        AppTestSupport.runFor(1);
    }

    /** Android's account picker, started by the app (request 10222), answered: the account chosen, or Back. */
    private void answerPicker(int result) throws InterruptedException {
        // A one-slot array lets the lambda store the started request so it can be answered after
        // pumpUntil returns.
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        assertTrue(AppTestSupport.pumpUntil(() -> (picker[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                && picker[0].requestCode == 10222, 10));
        // On RESULT_OK the data carries the account's name and type as the picker would; any other
        // result sends no data, as when the user presses Back.
        shadowOf(home).receiveResult(picker[0].intent, result, result != Activity.RESULT_OK ? null : new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, ALICE.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, ALICE.type));
    }

    /** From the app's start to the drive's root list. */
    private void signedIn() throws InterruptedException {
        home = AppTestSupport.loggedIn("alice");
        openDrive();
        answerPicker(Activity.RESULT_OK);
        // The wait is longer than elsewhere because the root list needs the token check and the
        // listing requests to finish first.
        assertTrue(AppTestSupport.pumpUntil(() -> rows().equals(ROOT), 20));
    }

    private Fragment shown() {
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    private View inDrive(int id) {
        return shown().getView().findViewById(id);
    }

    /** Each row of the drive's list: its name and its size (or "Folder"). */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // While any other fragment is shown the result is empty, so pumpUntil can poll it before
        // the drive screen exists.
        if (shown() instanceof CGoogleDriveFragment) {
            ListView list = (ListView) inDrive(R.id.cloudList);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                rows.add(((TextView) row.findViewById(R.id.fileName)).getText() + " "
                        + ((TextView) row.findViewById(R.id.fileSize)).getText());
            }
        }
        return rows;
    }

    private void tapRow(String name) {
        AppTestSupport.tapRow((ListView) inDrive(R.id.cloudList), name);
    }

    /**
     * The user pulls the list down and lets go: the layout takes it for a refresh; the refresh
     * listener, which the spinner's view animation calls when it ends (not run by this host), is
     * then called as that animation would.
     */
    private void pullDown() throws Exception {
        // The gesture is 20 moves, y from 60 to 1200 in steps of 60, far past the layout's trigger
        // distance, then a release at 1200.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) inDrive(R.id.activity_main_swipe_refresh_layout);
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        // A true result shows the layout itself accepted the pull as a refresh before the listener
        // is called by hand.
        assertTrue(layout.isRefreshing());
        // The listener is read by reflection because the layout offers no getter for it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        AppTestSupport.runFor(1);
    }

    private byte[] fetch(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // The token is one the server accepts, so the share link is fetched as that account would
        // fetch it.
        connection.setRequestProperty("Authorization", "Bearer token-alice");
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void signInListsTheDriveAFolderOpensBackAndRefresh() throws Exception {
        signedIn();
        // The local database holds three rows after sign-in, the same count as the root's entries.
        assertEquals(3, new Mydb(home).getDataFromDB().size());
        // A request carrying pageToken=2 shows the app followed the server's paging to get the
        // whole root.
        assertTrue(drive.requests().toString().contains("pageToken=2"));

        tapRow("Minutes");
        assertTrue(AppTestSupport.pumpUntil(() -> rows().equals(List.of("Notes 579 B")), 10));

        // The header arrow leads back from the subfolder to the root list.
        inDrive(R.id.arrowlogo).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> rows().equals(ROOT), 10));

        Files.write(folder.resolve("Plan.pdf"), new byte[1000]);
        pullDown();
        // Plan.pdf's 1000 bytes show as "1,000 B" with the extension dropped, and it heads the
        // list above the three earlier entries.
        assertTrue(AppTestSupport.pumpUntil(() -> rows().equals(List.of("Plan 1,000 B", "Minutes Folder", "Agenda 580 B", "Board 73 B")), 10));
    }

    @Test
    public void aFileDownloadsIntoTheAppsFolder() throws Exception {
        signedIn();
        tapRow("Agenda");
        inDrive(R.id.btn_download).performClick();
        // The file keeps its .pdf name on the device though the row shows "Agenda".
        File local = new File(MainClass.getMainObj().createInternalPathForStoreFile(), "Agenda.pdf");
        byte[] remote = Files.readAllBytes(folder.resolve("Agenda.pdf"));
        assertTrue(AppTestSupport.pumpUntil(() -> local.length() == remote.length, 40));
        assertArrayEquals(remote, Files.readAllBytes(local.toPath()));
        // A 206 answer to the media request shows the app downloaded by byte ranges.
        assertTrue(drive.requests().toString().contains("alt=media 206"));
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown("The file was downloaded from Google Drive."), 10));
    }

    @Test
    @Config(shadows = AppTestSupport.PlayServicesInstalled.class)
    public void aFileFromTheUploadPickerArrivesWholeAndShowsInTheList() throws Exception {
        signedIn();
        // A video on the phone, in the app's folder.
        byte[] video = new byte[600_000];
        // A fixed seed gives the same bytes on each run.
        new Random(7).nextBytes(video);
        Files.write(new File(MainClass.getMainObj().createInternalPathForStoreFile(), "Talk.mp4").toPath(), video);
        // Back leaves the drive screen for the tiles so the Multimedia tile can be tapped.
        home.onBackPressed();
        AppTestSupport.runFor(1);
        AppTestSupport.tapTile(home, "Multimedia");
        AppTestSupport.upload(shown().getView().findViewById(R.id.mediaList), "Talk.mp4", R.id.googledriveHolder);

        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown("The file was uploaded to Google Drive."), 20));
        assertArrayEquals(video, Files.readAllBytes(folder.resolve("Talk.mp4")));
        // 600,000 bytes reached the server in three upload PUTs.
        assertEquals(3, drive.requests().stream().filter(r -> r.startsWith("PUT /upload/drive/v3/files")).count());

        home.onBackPressed();
        AppTestSupport.runFor(1);
        openDrive();
        pullDown();
        // 600,000 / 1024 = 585.94, shown as "585.9 KB" after the refresh lists the new file.
        assertTrue(AppTestSupport.pumpUntil(() -> rows().contains("Talk 585.9 KB"), 10));
    }

    @Test
    public void shareMailsTheFilesLink() throws Exception {
        signedIn();
        tapRow("Agenda");
        inDrive(R.id.btn_share).performClick();
        // The chooser may not be the first activity started, so each started intent is checked
        // until one is a chooser.
        Intent[] chooser = new Intent[1];
        assertTrue(AppTestSupport.pumpUntil(() -> {
            Intent started = shadowOf(home).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
                chooser[0] = started;
            }
            return chooser[0] != null;
        }, 10));
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The mail's text is the link; fetching it must return the Agenda file's bytes.
        assertArrayEquals(Files.readAllBytes(folder.resolve("Agenda.pdf")), fetch(mail.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void signOutInvalidatesTheTokenAndBringsBackSignIn() throws Exception {
        signedIn();
        // The link button opens the sign-out confirmation; OK on the latest dialog confirms it.
        inDrive(R.id.linkButton).performClick();
        AppTestSupport.runFor(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> shown() instanceof CFeatureFragment, 10));
        // Sign-out removes the stored token and empties the local database.
        assertNull(accounts.peekAuthToken(ALICE, ""));
        assertEquals(0, new Mydb(home).getDataFromDB().size());

        // Signing in again asks for the account again.
        openDrive();
        // answerPicker() asserts the picker starts again, which is what this step checks; Back
        // then leaves it.
        answerPicker(Activity.RESULT_CANCELED);
    }

    @Test
    public void noAccountChosenLeavesTheDriveClosed() throws Exception {
        home = AppTestSupport.loggedIn("alice");
        openDrive();
        answerPicker(Activity.RESULT_CANCELED);
        assertTrue(AppTestSupport.pumpUntil(() -> shown() instanceof CFeatureFragment, 10));
        // No request reached the Drive server when no account was chosen.
        assertEquals(List.of(), drive.requests());
    }

    @Test
    public void aTokenTheDriveRefusesIsDroppedAndTheDriveStaysClosed() throws Exception {
        // The token the server does not accept replaces the accepted one before login.
        accounts.setAuthToken(ALICE, "", "expired-token");
        home = AppTestSupport.loggedIn("alice");
        openDrive();
        answerPicker(Activity.RESULT_OK);
        assertTrue(AppTestSupport.pumpUntil(() -> shown() instanceof CFeatureFragment, 10));
        // Only the first request, the root id check, was made, and it was answered 401.
        assertEquals(List.of("GET /drive/v3/files/root?fields=id 401"), drive.requests());
        assertTrue(AppTestSupport.shown("Google sign-in failed."));
        // After the refusal the app removed the token from the account.
        assertNull(accounts.peekAuthToken(ALICE, ""));
    }
}
