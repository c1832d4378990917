/*
 * Drives the login screen under Robolectric with a paused main looper against a Gateway that each
 * test starts with its own Settings. Each test opens the room list through roomList(), hands it a
 * QR text or an NDEF record through AppTestSupport, then checks whether a session was asked for
 * and what the gateway saw: who is online and how many control connections it opened or closed.
 * The gateway field is shared with tearDown, which stops it, so each test must store its gateway
 * there; the second gateway of the room-change test is stopped in that test's own finally.
 */
package com.Welnonex.collaboration;

import android.app.Fragment;
import android.content.Intent;
import android.nfc.NdefRecord;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import gateway.Gateway;
import gateway.QrCode;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway: logging in by scanning the room's QR code, by an NFC
 * tag on the room list, and from a tag inside a session.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QrNfcLoginTest {

    /**
     * Null until a test starts its gateway; tearDown checks for that, since a test can fail before
     * Gateway.start returns.
     */
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshMainClass();
        AppTestSupport.allowPermissions();
        AppTestSupport.androidSecurityProvider();
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** The app started by the launcher, its room scan run. */
    private static ActivityController<CLoginActivity> roomList() {
        ActivityController<CLoginActivity> roomList = Robolectric.buildActivity(CLoginActivity.class);
        // With the looper paused, work posted by setup runs only when the test advances it, so the
        // room list is given time after setup for its scan before the caller acts on it.
        AppTestSupport.runFor(0);
        roomList.setup();
        AppTestSupport.runFor(11);
        return roomList;
    }

    private static Intent nextStarted() {
        // Each call takes the next recorded start off the shadow application's queue, so a second
        // call returns a later start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void scanningTheRoomsQrCodeLogsInWithoutItsRoomCode() throws Exception {
        // The QR text scanned below is built from this gateway's own settings, so it is derived
        // from the room actually being served.
        gateway = Gateway.start(Settings.defaults().set("mode", "roomcode").set("qr", "rem1"));
        ActivityController<CLoginActivity> roomList = roomList();
        AppTestSupport.nickname(roomList.get(), "ivy");

        assertNotNull(AppTestSupport.scan(roomList, QrCode.text(gateway.settings())));

        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("ivy"));
    }

    @Test
    public void aPlainQrCodeIntoARoomWithACodeAsksForItAndTheRightOneLogsIn() throws Exception {
        // Same mode and same kind of scan as the test above; only the qr setting differs, and here
        // the app must stop at the room code instead of logging straight in.
        gateway = Gateway.start(Settings.defaults().set("mode", "roomcode").set("qr", "rem0"));
        ActivityController<CLoginActivity> roomList = roomList();
        AppTestSupport.nickname(roomList.get(), "lena");

        assertNotNull(AppTestSupport.scan(roomList, QrCode.text(gateway.settings())));

        Fragment[] login = new Fragment[1];
        // The one-element array lets the lambda, which may capture only effectively final locals,
        // hand the found dialog fragment out; the wait ends once that fragment exists, has a view
        // and shows its room code field.
        assertTrue(AppTestSupport.pumpUntil(() -> (login[0] = roomList.get().getFragmentManager().findFragmentByTag("fragment_dialog")) != null
                && login[0].getView() != null && login[0].getView().findViewById(R.id.room_code).isShown(), 15));
        login[0].getView().<EditText>findViewById(R.id.room_code).setText("1234");
        login[0].getView().findViewById(R.id.btn_login).performClick();
        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("lena"));
    }

    @Test
    public void aQrTextInNeitherFormIsRefused() throws Exception {
        gateway = Gateway.start(Settings.defaults());
        ActivityController<CLoginActivity> roomList = roomList();

        // A web address passes the Base64 steps, but what comes out is no "<address>#<code>".
        assertNotNull(AppTestSupport.scan(roomList, "https://example.org/menu"));

        // No session intent and no control connection at the gateway: the refused text never
        // reached the room.
        assertNull(AppTestSupport.askedForSession(5));
        assertEquals(0, gateway.controlOpened());
    }

    @Test
    public void aTagNamingTheRoomLogsIn() throws Exception {
        gateway = Gateway.start(Settings.defaults());
        ActivityController<CLoginActivity> roomList = roomList();
        AppTestSupport.nickname(roomList.get(), "jack");

        // A text record whose text is the loopback address the default gateway is joined at
        // elsewhere in this class.
        AppTestSupport.touchTag(roomList, NdefRecord.createTextRecord("en", "127.0.0.1"));

        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("jack"));
        // Exactly one control connection: the tag led to a single login.
        assertEquals(1, gateway.controlOpened());
    }

    @Test
    public void aTagInTheSessionMovesToItsRoom() throws Exception {
        gateway = Gateway.start(Settings.defaults());
        // A second room on another loopback address; it is a local, so tearDown does not stop it
        // and the finally below must.
        Gateway second = Gateway.start(Settings.defaults().set("host", "127.0.1.1"));
        try {
            ActivityController<CLoginActivity> roomList = roomList();
            AppTestSupport.nickname(roomList.get(), "kim");
            AppTestSupport.join(roomList.get(), "127.0.0.1");
            ActivityController<CParticipantListActivity2> home = Robolectric.buildActivity(CParticipantListActivity2.class,
                    AppTestSupport.askedForSession(25)).setup();
            // The room list goes to the background as it would under the session screen; it is
            // destroyed only after the new task's room list starts.
            roomList.pause().stop();
            AppTestSupport.runFor(2);

            AppTestSupport.touchTag(home, NdefRecord.createTextRecord("en", "127.0.1.1"));

            // The app asks for the room list in a new task; the old task's screens end once it runs.
            Intent start = nextStarted();
            // Masking keeps the check true whatever other flags the intent carries.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Robolectric.buildActivity(CLoginActivity.class, start).setup();
            home.pause().stop().destroy();
            roomList.destroy();
            // The new room list logs in to the tag's room by itself; the user is then online only
            // at the second gateway, and the first saw its control connection closed once.
            assertNotNull(AppTestSupport.askedForSession(25));
            assertTrue(second.isOnline("kim"));
            assertFalse(gateway.isOnline("kim"));
            assertEquals(1, gateway.controlClosed());
        } finally {
            second.stop();
        }
    }

    @Test
    public void aTagWithoutATextRecordDoesNothing() throws Exception {
        gateway = Gateway.start(Settings.defaults());
        ActivityController<CLoginActivity> roomList = roomList();

        // A URI record rather than a text record, even though it names the same host.
        AppTestSupport.touchTag(roomList, NdefRecord.createUri("http://127.0.0.1/"));
        AppTestSupport.runFor(5);

        assertNull(AppTestSupport.askedForSession(3));
        assertEquals(0, gateway.controlOpened());
        assertTrue(roomList.get().getFragmentManager().findFragmentById(R.id.container) instanceof CGetRoomNameFragment);
    }
}
