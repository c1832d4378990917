/*
 * Robolectric tests of presenting the phone's screen against a local Gateway. Each test starts a
 * fresh app, starts the gateway and logs alice in, then usually taps Present and allows capture.
 * It checks the gateway's screen connection for alice, her room presence, the header status and
 * MainClass's display flags. Activity contexts are switched on once for the whole class and off
 * after it, and every test runs with the ScreenEncoder shadow. tearDown ends the app before
 * closing any second presenter's socket and stopping the gateway.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.Welnonex.collaboration.BroadcastListeners.ForgroundService;
import com.Welnonex.collaboration.BroadcastListeners.MyNotification;

import org.jivesoftware.smack.roster.Roster;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.DataOutputStream;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import gateway.Gateway;
import gateway.ScreenServer;
import gateway.SeatedParticipant;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway: presenting the phone's screen from the header's Present button
 * (capture consent, H.264 frames on the screen channel, presence), full screen, pause and resume,
 * stopping, waiting for a moderator, a full room, the foreground service's notification, rotation;
 * a refused consent and the gateway hanging up.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = AppTestSupport.ScreenEncoder.class)
public class PresentScreenTest {

    private Gateway gateway;
    /**
     * Opened by otherPresenter for a second presenter's screen connection. tearDown closes it when
     * it was opened.
     */
    private Socket otherScreen;

    @BeforeClass
    public static void activityContexts() {
        AppTestSupport.activityContexts();
    }

    @AfterClass
    public static void plainContexts() {
        AppTestSupport.plainContexts();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.endApp();
        if (otherScreen != null) {
            otherScreen.close();
        }
        // No null check: every test starts the gateway through loggedIn.
        gateway.stop();
    }

    private CParticipantListActivity2 loggedIn(Settings settings) throws Exception {
        // The app is reset here rather than in a @Before method, so the order is app, then
        // gateway, then login.
        AppTestSupport.freshApp();
        gateway = Gateway.start(settings);
        return AppTestSupport.loggedIn("alice");
    }

    /** The user taps Present and allows the capture. */
    private static void present(CParticipantListActivity2 home) throws Exception {
        home.findViewById(R.id.displaypic).performClick();
        // Lets the main thread handle the tap before the capture prompt is answered.
        AppTestSupport.runFor(1);
        AppTestSupport.answerCapture(home, true);
    }

    private ScreenServer.Screen screenOf(String nick) {
        // Returns the first connection with that nick, or null while the gateway has none for it.
        for (ScreenServer.Screen screen : gateway.screens()) {
            if (screen.nick().equals(nick)) {
                return screen;
            }
        }
        return null;
    }

    private boolean framesArrive(int seconds) throws InterruptedException {
        // The baseline is 0 before alice has a connection. The wait needs more than 10 new frames,
        // so from 40 frames it needs 51.
        int before = screenOf("alice") == null ? 0 : screenOf("alice").frames();
        return AppTestSupport.pumpUntil(() -> screenOf("alice").frames() > before + 10, seconds);
    }

    private static String status(Activity home) {
        return home.<TextView>findViewById(R.id.txt_header_display_status).getText().toString();
    }

    private String presenceOf(String nick) {
        // Finds alice's room JID by its "alice@" prefix. With no match it asks for the presence of
        // "".
        return gateway.room().presenceOf(gateway.room().participants().stream()
                .filter(jid -> jid.startsWith(nick + "@")).findFirst().orElse(""));
    }

    /** The gateway's admin contact's status, as the app's roster has it: the room display's state. */
    private static String adminStatusSeenByTheApp() {
        // Reads the admin contact's status through the roster of the app's own XMPP connection,
        // which shows what the app knows rather than what the gateway stores.
        return Roster.getInstanceFor(MainClass.getMainObj().login.connection).getPresence("viaadmin@127.0.0.1").getStatus();
    }

    /** Another participant's app presents: its screen connection and its name. */
    private void otherPresenter(String nick) throws Exception {
        // A TLS socket to port 9994, the same port alice's screen connection is asserted to use.
        otherScreen = SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", 9994);
        DataOutputStream out = new DataOutputStream(otherScreen.getOutputStream());
        String hello = "<xml><name>" + nick + "</name></xml>";
        // The greeting is a 4-byte big-endian length followed by the text. writeBytes sends one
        // byte per char, so for an ASCII nick such as "bob" the length is 27, matching the bytes
        // sent.
        out.writeInt(hello.length());
        out.writeBytes(hello);
        out.flush();
        // Returns only once the gateway treats the second presenter as presenting.
        assertTrue(AppTestSupport.pumpUntil(() -> screenOf(nick) != null && screenOf(nick).isPresenting(), 5));
    }

    @Test
    public void presentSendsTheScreenAndShowsPresenting() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());

        present(home);

        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice") != null && screenOf("alice").isPresenting(), 10));
        assertTrue(framesArrive(10));
        assertEquals(9994, screenOf("alice").port);
        // The gateway reports the frame size it receives, portrait here.
        assertEquals("320x464", screenOf("alice").size());
        assertTrue(AppTestSupport.pumpUntil(() -> status(home).equals("Presenting") && home.findViewById(R.id.pauseScreenImage).isEnabled(), 5));
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting|4|1".equals(presenceOf("alice")), 5));
        // The room display's state reaches the app through the admin contact's roster status and
        // matches alice's own presence.
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting|4|1".equals(adminStatusSeenByTheApp()), 5));
        assertTrue(MainClass.getMainObj().mbDisplayMe);
    }
    @Test
    public void fullScreenIsAskedForOnASharedDisplay() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        // Another presenter already shares the display, which enables the full-screen button.
        otherPresenter("bob");
        present(home);
        View fullScreen = home.findViewById(R.id.fullScreenImage);
        assertTrue(AppTestSupport.pumpUntil(fullScreen::isEnabled, 10));

        fullScreen.performClick();

        // The tap sends exactly one full-screen command and then disables the button. Frames keep
        // flowing.
        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice").fullScreenCommands() == 1, 5));
        assertTrue(AppTestSupport.pumpUntil(() -> !fullScreen.isEnabled(), 5));
        assertTrue(framesArrive(5));
    }

    @Test
    public void pauseHoldsTheFramesAndResumeSendsThemAgain() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        present(home);
        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice") != null, 10));
        assertTrue(framesArrive(10));

        home.findViewById(R.id.pauseScreenImage).performClick();
        // The condition is never true, so this just runs the app for 1 s and lets the pause take
        // effect before the baseline is read.
        AppTestSupport.pumpUntil(() -> false, 1);
        int paused = screenOf("alice").frames();
        // Two more seconds with the same count show that no frames were sent while paused.
        AppTestSupport.pumpUntil(() -> false, 2);
        assertEquals(paused, screenOf("alice").frames());

        home.findViewById(R.id.pauseScreenImage).performClick();
        assertTrue(framesArrive(5));
        assertEquals("Presenting", status(home));
    }

    @Test
    public void presentAgainStopsTheDisplay() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        present(home);
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting|4|1".equals(presenceOf("alice")), 15));
        // The second tap comes only once the app no longer reports the display as busy.
        assertTrue(AppTestSupport.pumpUntil(() -> !MainClass.getMainObj().getIsDisplayBusy(), 5));

        home.findViewById(R.id.displaypic).performClick();

        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice").isClosed(), 5));
        assertTrue(AppTestSupport.pumpUntil(() -> "NotPresenting|4|0".equals(presenceOf("alice")), 5));
        assertTrue(AppTestSupport.pumpUntil(() -> "NotPresenting|4|0".equals(adminStatusSeenByTheApp()), 5));
        assertEquals("Present", status(home));
        assertFalse(MainClass.getMainObj().mbDisplayMe);
        // Stopping presenting also stops the foreground service.
        assertEquals(ForgroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aModeratedRoomWaitsForTheModeratorsAnswer() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        SeatedParticipant moderator = gateway.seat("mod");
        // With a moderator in the room, alice's screen connection waits and pause stays disabled
        // until she is answered.
        moderator.becomeModerator();

        present(home);

        assertTrue(AppTestSupport.pumpUntil(() -> status(home).equals("Waiting..."), 10));
        assertTrue(screenOf("alice").isWaiting());
        assertFalse(home.findViewById(R.id.pauseScreenImage).isEnabled());
        assertTrue(AppTestSupport.pumpUntil(() -> !moderator.displayRequests().isEmpty(), 5));
        assertTrue(moderator.displayRequests().get(0).startsWith("alice@"));

        // The moderator's answer to alice's request turns her wait into presenting.
        moderator.answer(3, moderator.displayRequests().get(0));

        assertTrue(AppTestSupport.pumpUntil(() -> status(home).equals("Presenting"), 10));
        assertTrue(screenOf("alice").isPresenting());
        assertTrue(framesArrive(5));
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting|4|1".equals(presenceOf("alice")), 5));
    }

    @Test
    public void aFullRoomRefusesTheDisplay() throws Exception {
        // A single screen slot, taken by bob, leaves no room for alice.
        CParticipantListActivity2 home = loggedIn(Settings.defaults().set("screen.slots", "1"));
        otherPresenter("bob");

        present(home);

        String message = home.getString(R.string.GENERAL_PRESENTATION_STARTED_OR_NO_MORE_SPACE);
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(message), 10));
        // The gateway closes alice's screen connection, and the app shows the no-space message and
        // returns to "Present".
        assertTrue(screenOf("alice").isClosed());
        assertFalse(screenOf("alice").isPresenting());
        assertTrue(AppTestSupport.pumpUntil(() -> status(home).equals("Present"), 5));
        assertFalse(MainClass.getMainObj().mbDisplayMe);
        assertEquals("NotPresenting|4|0", presenceOf("alice"));
    }

    /** Android runs the foreground service that the app started: its notification, as shown. */
    private static View notificationOf(CParticipantListActivity2 home) {
        // Takes the next service start the app made, which must be the foreground service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForgroundService.class.getName(), started.getComponent().getClassName());
        // Builds that service with the same intent and runs onStartCommand so it posts its
        // foreground notification.
        Service service = Robolectric.buildService(ForgroundService.class, started).create().startCommand(0, 1).get();
        assertEquals(MyNotification.DISPLAY_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's custom layout so its buttons can be clicked.
        return notification.contentView.apply(home, null);
    }

    @Test
    public void theNotificationOpensTheAppAndStopsTheDisplay() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        present(home);
        assertTrue(AppTestSupport.pumpUntil(() -> status(home).equals("Presenting"), 15));
        View shown = notificationOf(home);

        // Open starts HelperActivity, which finishes during create and brings
        // CParticipantListActivity2 to the front. The display keeps running.
        shown.findViewById(R.id.open).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), open.getComponent().getClassName());
        // The helper leaves no empty window behind.
        assertTrue(Robolectric.buildActivity(HelperActivity.class, open).create().get().isFinishing());
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CParticipantListActivity2.class.getName(), front.getComponent().getClassName());
        assertTrue(MainClass.getMainObj().mbDisplayMe);

        // Stop also goes through HelperActivity, and creating it with the stop intent ends the
        // display.
        shown.findViewById(R.id.displayStop).performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(HelperActivity.class, stop).create();

        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice").isClosed(), 5));
        assertTrue(AppTestSupport.pumpUntil(() -> status(home).equals("Present"), 5));
        assertTrue(AppTestSupport.pumpUntil(() -> "NotPresenting|4|0".equals(presenceOf("alice")), 5));
    }

    @Test
    public void rotationRestartsTheEncoderAtTheNewSize() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        present(home);
        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice") != null && screenOf("alice").size().equals("320x464"), 15));

        // The phone turns: Android tells the receiver the activity registered, with the activity as its context.
        RuntimeEnvironment.setQualifiers("+land");
        home.orientationReceiver.onReceive(home, new Intent(Intent.ACTION_CONFIGURATION_CHANGED));

        // The encoder restarts with the width and height swapped, 320x464 becoming 464x320, and
        // frames resume.
        assertTrue(AppTestSupport.pumpUntil(() -> screenOf("alice").size().equals("464x320"), 10));
        assertTrue(framesArrive(5));
    }

    @Test
    public void aRefusedCaptureStartsNoDisplay() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        home.findViewById(R.id.displaypic).performClick();
        AppTestSupport.runFor(1);

        AppTestSupport.answerCapture(home, false);

        // Runs 2 s of app time. A refused capture opens no screen connection at all.
        AppTestSupport.pumpUntil(() -> false, 2);
        assertTrue(gateway.screens().isEmpty());
        assertFalse(MainClass.getMainObj().mbDisplayMe);
        assertEquals("Present", status(home));
    }

    @Test
    public void theGatewayHangingUpEndsTheDisplay() throws Exception {
        CParticipantListActivity2 home = loggedIn(Settings.defaults());
        present(home);
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting|4|1".equals(presenceOf("alice")), 15));

        // Closing the gateway's side of alice's connection makes the app end its display, reset
        // its status and report NotPresenting.
        screenOf("alice").close();

        assertTrue(AppTestSupport.pumpUntil(() -> !MainClass.getMainObj().mbDisplayMe, 10));
        assertTrue(AppTestSupport.pumpUntil(() -> status(home).equals("Present"), 5));
        assertTrue(AppTestSupport.pumpUntil(() -> "NotPresenting|4|0".equals(presenceOf("alice")), 5));
    }
}
