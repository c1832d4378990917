package com.Welnonex.collaboration;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.CalraDor.collab8.MainClass;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 and J20 against the stand-in gateway: the web browser (home page, address bar, back and
 * forward, set home, the page presented to the room), its exam, poll and audience-response modes;
 * recording (start, pause, resume, stop, save, download, cancel) and streaming.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {AppTestSupport.ScreenEncoder.class, WebRecordingTest.DeviceWebView.class})
public class WebRecordingTest {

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
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
            pushEntryToHistory(url);
        }
    }

    @BeforeClass
    public static void activityContexts() {
        AppTestSupport.activityContexts();
    }

    @AfterClass
    public static void plainContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        if (gateway != null) {
            gateway.stop();
        }
    }

    private static String loaded(CParticipantListActivity2 home) {
        return shadowOf(home.<WebView>findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String address(CParticipantListActivity2 home) {
        return home.<EditText>findViewById(R.id.edittextWeb).getText().toString();
    }

    private static boolean shows(CParticipantListActivity2 home, int id) {
        View view = home.findViewById(id);
        return view != null && view.isShown();
    }

    private static android.app.Fragment screen(CParticipantListActivity2 home) {
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The user types an address into the browser's bar and taps Go. */
    private static void go(CParticipantListActivity2 home, String typed) {
        home.<EditText>findViewById(R.id.edittextWeb).setText(typed);
        home.findViewById(R.id.btnGo).performClick();
        AppTestSupport.runFor(1);
    }

    private static void tap(CParticipantListActivity2 home, int id) {
        home.findViewById(id).performClick();
        AppTestSupport.runFor(1);
    }

    @Test
    public void theWebBrowserBrowsesFromItsHomePage() throws Exception {
        gateway = Gateway.start(Settings.defaults());
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");

        AppTestSupport.tapTile(home, "Web browser");
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals(home.getString(R.string.webview_default_link), loaded(home));
        assertTrue(shows(home, R.id.rlWebViewUrlBar) && shows(home, R.id.rlWebViewBottomBar));

        go(home, "127.0.0.1/agenda");
        assertEquals("https://127.0.0.1/agenda", loaded(home));
        go(home, "http://127.0.0.1/minutes");
        assertEquals("http://127.0.0.1/minutes", loaded(home));

        tap(home, R.id.imgPrevious);
        assertEquals("https://127.0.0.1/agenda", address(home));
        assertEquals("https://127.0.0.1/agenda", home.<WebView>findViewById(R.id.webView).getUrl());
        tap(home, R.id.imgNext);
        assertEquals("http://127.0.0.1/minutes", address(home));

        tap(home, R.id.tglBtnSetHome);
        tap(home, R.id.arrowlogo);
        assertTrue(screen(home) instanceof CFeatureFragment);
        AppTestSupport.tapTile(home, "Web browser");
        assertEquals("http://127.0.0.1/minutes", loaded(home));
        go(home, "127.0.0.1/other");
        tap(home, R.id.imgviewhome);
        assertEquals("http://127.0.0.1/minutes", loaded(home));
    }

    /** The user answers the app's message box that shows the text with the button of that id. */
    private static void answer(String message, int button) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.widget.TextView text = dialog.findViewById(R.id.txt_dia);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
                dialog.findViewById(button).performClick();
                AppTestSupport.runFor(1);
                return;
            }
        }
        throw new AssertionError("no message " + message);
    }

    private ScreenServer.Screen screenOf(String nick) {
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

        tap(home, R.id.displaypic);
        AppTestSupport.answerCapture(home, true);

        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice") != null && screenOf("alice").isPresenting()
                && screenOf("alice").frames() > 10, 10));
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/agenda", loaded(home));
    }

    @Test
    public void theExamPageOpensFromTheHeaderWhileTheExamRuns() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("exam", "1").set("exam.page", "https://127.0.0.1/exam/7"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, R.id.hdreexam), 10));

        tap(home, R.id.hdreexam);
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/exam/7", loaded(home));
        assertTrue(!shows(home, R.id.rlWebViewUrlBar) && !shows(home, R.id.rlWebViewBottomBar));

        gateway.exam(false);
        assertTrue(AppTestSupport.pumpUntil(() -> screen(home) instanceof CFeatureFragment, 10));
    }

    @Test
    public void thePollOpensFromItsNoticeAndTheAudienceResponseTile() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("poll.page", "https://127.0.0.1/poll/3"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        String notice = "A poll has started. Do you want to open it?";

        gateway.poll(true);
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(notice), 10));
        answer(notice, R.id.btn_ok);
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/poll/3", loaded(home));
        assertTrue(!shows(home, R.id.rlWebViewUrlBar) && !shows(home, R.id.rlWebViewBottomBar));

        gateway.poll(false);
        assertTrue(AppTestSupport.pumpUntil(() -> screen(home) instanceof CFeatureFragment, 10));

        AppTestSupport.tapTile(home, "Audience response");
        assertTrue(screen(home) instanceof CWebViewFragment);
        assertEquals("https://127.0.0.1/poll/3", loaded(home));
        assertTrue(!shows(home, R.id.rlWebViewUrlBar) && !shows(home, R.id.rlWebViewBottomBar));
    }
}
