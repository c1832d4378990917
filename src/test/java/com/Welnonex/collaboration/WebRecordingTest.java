/*
 * Robolectric tests that drive the session home screen, CParticipantListActivity2, against a
 * Gateway that each test starts with its own Settings. Each test logs in through AppTestSupport,
 * taps tiles and buttons, and advances the paused main looper with runFor or pumpUntil. It then
 * checks three things: the fragment in front in R.id.container, the URL the WebView last loaded,
 * and the requests, screens and recordings the gateway saw. DeviceWebView gives loadUrl a page
 * history so the browser's back and forward buttons have entries to move through. The app is
 * rebuilt before each test, and each test's gateway is stopped after it.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Utils.CollabUtility;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import gateway.Gateway;
import gateway.ScreenServer;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway: the web browser (home page, address bar, back and
 * forward, set home, the page presented to the room), its exam, poll and audience-response modes;
 * recording (start, pause, resume, stop, save, download, cancel) and streaming.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {AppTestSupport.ScreenEncoder.class, WebRecordingTest.DeviceWebView.class})
public class WebRecordingTest {

    // Set by each test, directly or through admin(); tearDown stops it only when it is not null,
    // so a test that fails before Gateway.start leaves nothing to stop.
    private Gateway gateway;

    /**
     * A device's WebView, as far as the host gives it: a page loaded goes into its history, and its
     * client hears the page start and finish (the page itself is not fetched).
     */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The client callbacks fire first. super.loadUrl then records the URL that loaded()
            // reads back.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
            // Without this entry the history stays empty, so imgPrevious and imgNext in
            // theWebBrowserBrowsesFromItsHomePage would have no page to go back or forward to.
            pushEntryToHistory(url);
        }
    }

    @BeforeClass
    public static void activityContexts() {
        // Runs once before any test in the class; plainContexts in @AfterClass undoes it once the
        // last test has run.
        AppTestSupport.activityContexts();
    }

    @AfterClass
    public static void plainContexts() {
        AppTestSupport.plainContexts();
    }

    @Before
    public void setUp() throws Exception {
        // Gives each test a new app, so no screen, flag or dialog carries over from an earlier
        // test.
        AppTestSupport.freshApp();
    }

    @After
    public void tearDown() {
        // Ends the app first and stops the gateway only afterwards.
        AppTestSupport.endApp();
        if (gateway != null) {
            gateway.stop();
        }
    }

    private static String loaded(CParticipantListActivity2 home) {
        // Reads the shadow's record of the last loadUrl call, not the text in the address bar;
        // address() reads that.
        return shadowOf(home.<WebView>findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String address(CParticipantListActivity2 home) {
        return home.<EditText>findViewById(R.id.edittextWeb).getText().toString();
    }

    private static boolean shows(CParticipantListActivity2 home, int id) {
        View view = home.findViewById(id);
        // False when the view is missing from the layout. isShown is also false when the view or
        // any of its ancestors is not visible, so a hidden bar counts as not shown.
        return view != null && view.isShown();
    }

    private static android.app.Fragment screen(CParticipantListActivity2 home) {
        // The screen in front is a framework android.app.Fragment held in R.id.container, not an
        // androidx one.
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The user types an address into the browser's bar and taps Go. */
    private static void go(CParticipantListActivity2 home, String typed) {
        home.<EditText>findViewById(R.id.edittextWeb).setText(typed);
        home.findViewById(R.id.btnGo).performClick();
        // With LooperMode PAUSED, work posted by the click only runs once AppTestSupport.runFor
        // advances the looper, so the checks that follow see its result.
        AppTestSupport.runFor(1);
    }

    private static void tap(CParticipantListActivity2 home, int id) {
        home.findViewById(id).performClick();
        AppTestSupport.runFor(1);
    }

    @Test
    public void theWebBrowserBrowsesFromItsHomePage() throws Exception {
        // Default settings: no exam, poll page or user-and-password mode.
        gateway = Gateway.start(Settings.defaults());
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");

        AppTestSupport.tapTile(home, "Web browser");
        assertTrue(screen(home) instanceof CWebViewFragment);
        // Opening the tile loads the app's string webview_default_link, with both the URL bar and
        // the bottom bar shown.
        assertEquals(home.getString(R.string.webview_default_link), loaded(home));
        assertTrue(shows(home, R.id.rlWebViewUrlBar) && shows(home, R.id.rlWebViewBottomBar));

        go(home, "127.0.0.1/agenda");
        assertEquals("https://127.0.0.1/agenda", loaded(home));
        go(home, "http://127.0.0.1/minutes");
        assertEquals("http://127.0.0.1/minutes", loaded(home));

        tap(home, R.id.imgPrevious);
        // Back moves both the address bar and WebView.getUrl to the previous page. This works
        // because DeviceWebView pushed each loaded URL into the history.
        assertEquals("https://127.0.0.1/agenda", address(home));
        assertEquals("https://127.0.0.1/agenda", home.<WebView>findViewById(R.id.webView).getUrl());
        tap(home, R.id.imgNext);
        assertEquals("http://127.0.0.1/minutes", address(home));

        // Makes the page shown now, the minutes page, the browser's home. Leaving with arrowlogo
        // and reopening the tile then loads that page instead of the default link.
        tap(home, R.id.tglBtnSetHome);
        tap(home, R.id.arrowlogo);
        assertTrue(screen(home) instanceof CFeatureFragment);
        AppTestSupport.tapTile(home, "Web browser");
        assertEquals("http://127.0.0.1/minutes", loaded(home));
        go(home, "127.0.0.1/other");
        // The home button returns to the saved home after browsing elsewhere.
        tap(home, R.id.imgviewhome);
        assertEquals("http://127.0.0.1/minutes", loaded(home));
        // A URL that carries a second URL in its query is loaded whole. The text after "?from="
        // does not change the scheme check or the URL.
        go(home, "http://127.0.0.1/minutes?from=http://127.0.0.1/agenda");
        assertEquals("http://127.0.0.1/minutes?from=http://127.0.0.1/agenda", loaded(home));
    }

    /** The user answers the app's message box that shows the text with the button of that id. */
    private static void answer(String message, int button) {
        // Walks every dialog Robolectric recorded as shown. It skips dialogs already closed and
        // dialogs without a txt_dia text view, and clicks only the first one whose text matches
        // exactly.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.txt_dia);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                dialog.findViewById(button).performClick();
                AppTestSupport.runFor(1);
                return;
            }
        }
        // No matching message box on screen fails the test with the message text.
        throw new AssertionError("no message " + message);
    }

    private ScreenServer.Screen screenOf(String nick) {
        // Returns the first screen the gateway holds for that nick, or null when that user has
        // none yet.
        for (ScreenServer.Screen screen : gateway.screens()) {
            if (screen.nick().equals(nick)) {
                return screen;
            }
        }
        return null;
    }

    @Test
    public void theBrowsedPageIsPresentedToTheRoom() throws Exception {
        gateway = Gateway.start(Settings.defaults());
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        AppTestSupport.tapTile(home, "Web browser");
        go(home, "127.0.0.1/agenda");

        // displaypic starts presenting. answerCapture(home, true) then accepts the system's
        // screen-capture request.
        tap(home, R.id.displaypic);
        AppTestSupport.answerCapture(home, true);

        // Waits, within pumpUntil's limit of 10, until the gateway has alice's screen, marks it
        // presenting and has received more than ten frames. screenOf is evaluated again at each
        // check.
        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice") != null && screenOf("alice").isPresenting()
                && screenOf("alice").frames() > 10, 10));
        // Presenting leaves the browser in front on the same page.
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/agenda", loaded(home));
    }

    @Test
    public void theExamPageOpensFromTheHeaderWhileTheExamRuns() throws Exception {
        // exam=1 starts the room with an exam running, and exam.page is the page the header opens.
        gateway = Gateway.start(Settings.defaults().set("exam", "1").set("exam.page", "https://127.0.0.1/exam/7"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, R.id.hdreexam), 10));

        tap(home, R.id.hdreexam);
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/exam/7", loaded(home));
        // The exam page opens without the URL bar and bottom bar, so the user cannot browse away
        // from it.
        assertTrue(!shows(home, R.id.rlWebViewUrlBar) && !shows(home, R.id.rlWebViewBottomBar));

        // Ending the exam on the gateway side closes the exam page and brings the feature screen
        // back.
        gateway.exam(false);
        assertTrue(AppTestSupport.pumpUntil(() -> screen(home) instanceof CFeatureFragment, 10));
    }

    @Test
    public void thePollOpensFromItsNoticeAndTheAudienceResponseTile() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("poll.page", "https://127.0.0.1/poll/3"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        String notice = "A poll has started. Do you want to open it?";

        // Starting a poll on the gateway makes the app ask whether to open it. OK opens poll.page
        // in the browser.
        gateway.poll(true);
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(notice), 10));
        answer(notice, R.id.btn_ok);
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/poll/3", loaded(home));
        assertTrue(!shows(home, R.id.rlWebViewUrlBar) && !shows(home, R.id.rlWebViewBottomBar));

        gateway.poll(false);
        assertTrue(AppTestSupport.pumpUntil(() -> screen(home) instanceof CFeatureFragment, 10));

        // After the poll ends, the Audience response tile still opens poll.page, again without the
        // bars.
        AppTestSupport.tapTile(home, "Audience response");
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/poll/3", loaded(home));
        assertTrue(!shows(home, R.id.rlWebViewUrlBar) && !shows(home, R.id.rlWebViewBottomBar));
    }

    /** The recording screen's view of that id, when it is in front. */
    private static View recording(CParticipantListActivity2 home, int id) {
        android.app.Fragment front = screen(home);
        // Null when anything other than the recording screen is in front, or when its view is not
        // created yet. Callers treat null as not shown.
        return front instanceof CRecordingFragment && front.getView() != null ? front.getView().findViewById(id) : null;
    }

    private static String recordingText(CParticipantListActivity2 home, int id) {
        View view = recording(home, id);
        // The view is cast to TextView, so an id that names some other kind of view throws here.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Whether the recording screen shows that button, ready to be tapped. */
    private static boolean ready(CParticipantListActivity2 home, int id) {
        View view = recording(home, id);
        return view != null && view.isShown() && view.isEnabled();
    }

    /** The user taps a button of the recording screen. */
    private static void press(CParticipantListActivity2 home, int id) {
        // performClick fires a view's listener even when the view is hidden or disabled. Checking
        // ready first makes a tap on a button the user could not reach fail the test.
        assertTrue(ready(home, id));
        recording(home, id).performClick();
        AppTestSupport.runFor(1);
    }

    private static boolean shows(CParticipantListActivity2 home, String status) {
        // Compares against null when the recording screen is not in front, which gives false
        // rather than throwing.
        return status.equals(recordingText(home, R.id.tvRecordStatus));
    }

    /** The session home's top-row tile of that label, as the row shows it now. */
    private static View topTile(CParticipantListActivity2 home, String label) {
        // Creates and binds a new view holder for each position instead of reading the row's
        // children on screen. The label then reflects the adapter's data now, even before layout.
        // The result is a detached copy of the tile, not the view on screen.
        RecyclerView top = home.findViewById(R.id.recyclerView);
        for (int i = 0; i < top.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = top.getAdapter().createViewHolder(top, top.getAdapter().getItemViewType(i));
            top.getAdapter().bindViewHolder(row, i);
            // Returns the rlayout of the first row whose textView6 label equals the given label,
            // or null after the last row.
            if (row.itemView.<TextView>findViewById(R.id.textView6).getText().toString().equals(label)) {
                return row.itemView.findViewById(R.id.rlayout);
            }
        }
        return null;
    }

    /** An admin of a room that asks for a user and password: the Record and Streaming tiles are theirs. */
    private CParticipantListActivity2 admin() throws Exception {
        // Only a room in user-and-password mode logs the user in as admin, which is what gives
        // them the Record and Streaming tiles.
        gateway = Gateway.start(Settings.defaults().set("mode", "userpass"));
        // Android asks once for the storage that a download writes to; the user allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Logs in with a name and password, not the plain nickname login the other tests use.
        return AppTestSupport.loggedInAs("admin", "admin-pass");
    }

    /** The user taps Record: the recording screen shows the recording in progress. */
    private static void record(CParticipantListActivity2 home) throws InterruptedException {
        AppTestSupport.tapTile(home, "Record");
        // Recording counts as started only once the status reads "Recording in progress" and Pause
        // can be tapped.
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, "Recording in progress") && ready(home, R.id.btnRcdPause), 10));
    }

    @Test
    public void aRecordingIsPausedResumedStoppedAndSaved() throws Exception {
        CParticipantListActivity2 home = admin();

        record(home);
        // The time line must read "Recording since " and then three groups of two, two and four
        // digits split by slashes, a space, and three groups of two digits split by colons.
        assertTrue(recordingText(home, R.id.txtRcdTime).matches("Recording since \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        press(home, R.id.btnRcdPause);
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, "Recording paused") && ready(home, R.id.btnRcdResume), 10));
        press(home, R.id.btnRcdResume);
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, "Recording in progress") && ready(home, R.id.btnRcdPause), 10));

        // Stopping leads to the save form: status "Save the recording", name prefilled as
        // "recording-1", and the download box ticked.
        press(home, R.id.btnRcdStopNew);
        assertTrue(AppTestSupport.pumpUntil(() -> ready(home, R.id.btnRcdSave), 10));
        assertEquals("Save the recording", recordingText(home, R.id.tvRecordStatus));
        assertEquals("recording-1", recordingText(home, R.id.rcdRNameETxt));
        assertTrue(((CheckBox) recording(home, R.id.chk_download_record)).isChecked());
        // The name is typed key by key, each at the cursor.
        EditText name = (EditText) recording(home, R.id.rcdRNameETxt);
        // Clearing first makes the inserts build the name from an empty field.
        name.setText("");
        for (char typed : "Weekly Review".toCharArray())
            name.getText().insert(name.getSelectionStart(), String.valueOf(typed));
        ((EditText) recording(home, R.id.rcdSessionEtxt)).setText("Team");
        ((EditText) recording(home, R.id.rcdEditTxt)).setText("The plan for May");
        press(home, R.id.btnRcdSave);
        assertTrue(AppTestSupport.pumpUntil(() -> screen(home) instanceof CFeatureFragment, 10));
        // The gateway keeps the recording under the typed name in lower case with ".mjpeg" added,
        // so "Weekly Review" is stored as "weekly review.mjpeg".
        assertEquals(java.util.Set.of("weekly review.mjpeg"), gateway.recordings().keySet());
        // containsAll ignores order and any other requests; it only proves that each of these
        // seven requests reached the room.
        assertTrue(gateway.room().requests().containsAll(java.util.List.of("RecordingStart 18", "RecordingStatus 23", "RecordingPause 20",
                "RecordingResume 21", "RecordingStop 19", "RecordingSave 24", "RecordingDownload 28")));

        // Download was ticked: the transfers' dialog offers the recording, and Save fetches it.
        long size = gateway.recordings().get("weekly review.mjpeg");
        // Waits up to 20 for a transfer row whose size label, trimmed, matches
        // CollabUtility.readableFileSize of the stored byte count.
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.transferRow(home) != null && AppTestSupport.transferRow(home)
                .<TextView>findViewById(R.id.text_view_full_size).getText().toString().trim().equals(CollabUtility.readableFileSize(size)), 20));
        AppTestSupport.transferRow(home).findViewById(R.id.savefilebtn).performClick();
        // The open button becoming visible on the transfer row is taken as the download having
        // finished.
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.transferRow(home) != null
                && AppTestSupport.transferRow(home).findViewById(R.id.openfilebtn).getVisibility() == View.VISIBLE, 10));
        // The download lands in the app's internal store folder under the same file name the
        // gateway used.
        byte[] file = java.nio.file.Files.readAllBytes(new java.io.File(MainClass.getMainObj().createInternalPathForStoreFile(),
                "weekly review.mjpeg").toPath());
        assertEquals(size, file.length);
        // The first two bytes are the JPEG start-of-image marker, which an MJPEG file opens with.
        assertTrue(file[0] == (byte) 0xFF && file[1] == (byte) 0xD8);
    }

    @Test
    public void pauseWhileNothingRecordsAndSaveWithoutAFileNameAreRefused() throws Exception {
        CParticipantListActivity2 home = admin();
        record(home);

        press(home, R.id.btnRcdStopNew);
        // While the gateway converts the recording, the screen offers Pause again.
        assertTrue(AppTestSupport.pumpUntil(() -> MainClass.getMainObj().chkBusyStatus && ready(home, R.id.btnRcdPause), 10));
        press(home, R.id.btnRcdPause);
        // The save form still appears after this pause.
        assertTrue(AppTestSupport.pumpUntil(() -> ready(home, R.id.btnRcdSave), 10));
        // The pause tapped during conversion is still sent to the room.
        assertTrue(gateway.room().requests().contains("RecordingPause 20"));

        ((EditText) recording(home, R.id.rcdRNameETxt)).setText("");
        // Saving with an empty name sends nothing. The form stays up, the name goes back to
        // "recording-1", and the gateway keeps no recording.
        press(home, R.id.btnRcdSave);
        assertTrue(AppTestSupport.pumpUntil(() -> "recording-1".equals(recordingText(home, R.id.rcdRNameETxt)), 10));
        assertTrue(ready(home, R.id.btnRcdSave));
        assertTrue(gateway.recordings().isEmpty());

        // The second Save uses the restored default name, so the file is stored as
        // "recording-1.mjpeg".
        press(home, R.id.btnRcdSave);
        assertTrue(AppTestSupport.pumpUntil(() -> screen(home) instanceof CFeatureFragment, 10));
        assertEquals(java.util.Set.of("recording-1.mjpeg"), gateway.recordings().keySet());
    }

    @Test
    public void aCancelledRecordingIsNotKept() throws Exception {
        CParticipantListActivity2 home = admin();
        record(home);

        press(home, R.id.btnRcdCancel);
        // answer() already advanced the looper, so the feature screen is expected at once, with no
        // pumping.
        answer("Do you want to cancel the recording?", R.id.btn_ok);
        assertTrue(screen(home) instanceof CFeatureFragment);
        // The cancel request may reach the room later than the screen change, hence the wait.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().requests().contains("RecordingCancel 22"), 10));
        // The Record tile is looked up again until the top row lists it.
        assertTrue(AppTestSupport.pumpUntil(() -> topTile(home, "Record") != null, 10));
        assertTrue(gateway.recordings().isEmpty());
    }

    @Test
    public void theStreamingTileStartsAndStopsTheStream() throws Exception {
        CParticipantListActivity2 home = admin();

        AppTestSupport.tapTile(home, "Streaming");
        // isRecordStreaming is the app's own flag that streaming is on.
        assertTrue(AppTestSupport.pumpUntil(() -> MainClass.getMainObj().isRecordStreaming, 10));
        // One more step lets the row take in the new state before its tiles are rebuilt and read.
        AppTestSupport.runFor(1);
        // Streaming's label turns white while the stream runs.
        assertEquals(Color.WHITE, topTile(home, "Streaming").<TextView>findViewById(R.id.textView6).getCurrentTextColor());
        // While it streams, the Record tile is dimmed and does nothing.
        assertEquals(0.5f, topTile(home, "Record").findViewById(R.id.btnFeature).getAlpha(), 0);
        // Tapping the dimmed Record tile must not open the recording screen.
        AppTestSupport.tapTile(home, "Record");
        assertFalse(screen(home) instanceof CRecordingFragment);

        AppTestSupport.tapTile(home, "Streaming");
        assertTrue(AppTestSupport.pumpUntil(() -> !MainClass.getMainObj().isRecordStreaming, 10));
        AppTestSupport.runFor(1);
        // Stopping the stream brings the Record tile back to full opacity.
        assertEquals(1f, topTile(home, "Record").findViewById(R.id.btnFeature).getAlpha(), 0);
        // Only requests starting with "Streaming" or "Recording" are kept, and the list must equal
        // exactly start then stop. This also proves that tapping the dimmed Record tile sent no
        // recording request.
        assertEquals(java.util.List.of("StreamingStart 30", "StreamingStop 31"), gateway.room().requests().stream()
                .filter(request -> request.startsWith("Streaming") || request.startsWith("Recording")).collect(java.util.stream.Collectors.toList()));
    }
}
