/*
 * Tests how the app finds rooms and what its room list shows, driving the login activity under
 * Robolectric with a paused looper against a local gateway. Rooms are found through DNS-SD or
 * Bluetooth LE scan results, either through DiscoveryHost's shadows or by calling the app's
 * registered listeners directly. Tests of ordering, auto join and favourites first seed login
 * records through Mydb, then restart the activity so it reads them back. Rows are read by building
 * each adapter view fresh and collecting its texts. Login is checked through AppTestSupport's
 * session helpers and the gateway's online state.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.database.Mydb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNsdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import gateway.Gateway;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding rooms from the app's start, against the stand-in gateway (its DNS-SD answers and
 * Bluetooth LE advertisements), with the host's DNS-SD and radio (DiscoveryHost).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FindRoomsTest {

    /**
     * Set only by tests that start a gateway; the rejection test starts none, so tearDown stops it
     * only when it is non-null.
     */
    private Gateway gateway;
    /**
     * Kept by restarted so the next restart can pause, stop and destroy the previous run first;
     * null until restarted first runs.
     */
    private ActivityController<CLoginActivity> app;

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

    /** The texts the room list shows in its row at that position. */
    private static List<String> row(Activity roomList, int position) {
        // Passing null as the convert view makes the adapter build a new row, so no recycled view
        // leaks texts from another position.
        ListView list = roomList.findViewById(R.id.roomNameList);
        List<String> texts = new ArrayList<>();
        AppTestSupport.collect(list.getAdapter().getView(position, null, list), texts);
        return texts;
    }

    private static void tapRow(Activity roomList, int position) {
        ListView list = roomList.findViewById(R.id.roomNameList);
        // The position doubles as the row id, so a click handler reading either gets the same
        // value.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    @Config(shadows = DiscoveryHost.Nsd.class)
    public void dnsSdFindsTheRoomsWithNameAddressAndStatusAndATapLogsIn() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("rooms.more", "127.0.1.1/Huddle Room/1"));

        Activity roomList = AppTestSupport.roomList(null);

        // containsAll ignores order and any extra texts in the row, and the message prints the
        // row's texts on failure.
        assertTrue(row(roomList, 0).toString(), row(roomList, 0).containsAll(Arrays.asList("Room: Board Room", "IP: 127.0.0.1", "Available")));
        assertTrue(row(roomList, 1).toString(), row(roomList, 1).containsAll(Arrays.asList("Room: Huddle Room", "IP: 127.0.1.1", "Busy")));
        // The nickname is set before the tap, and the gateway is then expected to report dora as
        // online.
        AppTestSupport.nickname(roomList, "dora");
        tapRow(roomList, 0);
        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("dora"));
    }

    @Test
    @Config(shadows = DiscoveryHost.Radio.class)
    public void bluetoothFindsARoomInThePhonesNetworkAndOneBeyondItThatAnswersHttp() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("rooms.more", "127.0.1.1/Huddle Room/1"));
        // The phone is placed on this machine before the activity starts, so its first scan
        // already sees it.
        DiscoveryHost.phoneOnThisMachine(RuntimeEnvironment.getApplication());

        Activity roomList = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        AppTestSupport.runFor(2);
        // Waits until the room outside the phone's network appears in MainClass's list, keyed by
        // its address, then runs on so the list view catches up.
        AppTestSupport.pumpUntil(() -> MainClass.getMainObj().allRoomManagerList.containsKey("127.0.1.1"), 5);
        AppTestSupport.runFor(9);

        assertTrue(row(roomList, 0).toString(), row(roomList, 0).containsAll(Arrays.asList("Room: Board Room", "IP: 127.0.0.1", "Available")));
        assertTrue(row(roomList, 1).toString(), row(roomList, 1).containsAll(Arrays.asList("Room: Huddle Room", "IP: 127.0.1.1", "Busy")));
    }

    /** A Bluetooth LE advertisement for the room at 127.0.0.1, "Room", with that company id and payload length. */
    private static byte[] advertisement(int company, int payload) {
        // Copying only min(17, 4 + payload) bytes means a short payload cuts the fixed fields
        // while a long one leaves zeros after them. For example, payload 20 gives 24 bytes: all 17
        // field bytes and then 7 zeros.
        byte[] ad = new byte[4 + payload];
        // The company value is written low byte first, so 0x004C becomes 0x4C followed by 0x00.
        byte[] fields = {(byte) (3 + payload), (byte) 0xFF, (byte) company, (byte) (company >> 8), 9, 0, 4, 0, 127, 0, 0, 1, 4, 'R', 'o', 'o', 'm'};
        System.arraycopy(fields, 0, ad, 0, Math.min(fields.length, ad.length));
        return ad;
    }

    @Test
    public void anInfoOrABluetoothRecordTheCodeRejectsAddsNoRoom() throws Exception {
        DiscoveryHost.phoneOnThisMachine(RuntimeEnvironment.getApplication());
        Activity roomList = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        AppTestSupport.runFor(2);

        // No shadow is configured here, so the test reaches the app's own listeners through
        // Robolectric's NsdManager shadow. get(0) needs the app to have registered one during the
        // two runFor steps.
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Room");
        found.setServiceType("_VIA._tcp.");
        nsd.getDiscoveryListeners("_VIA._tcp.").get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Room");
        resolved.setPort(9985);
        // The resolved record carries an INFO value of this form, which the app must refuse to
        // turn into a room.
        resolved.setAttribute("INFO", "|0|0");
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
        // Takes the first registered scan callback; both advertisements below go to that same
        // callback.
        ScanCallback radio = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, DiscoveryHost.scanResult(advertisement(0x004C, 20)));
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, DiscoveryHost.scanResult(advertisement(0x0059, 27)));
        AppTestSupport.runFor(9);

        // Both MainClass's room map and the list adapter must stay empty.
        assertTrue(MainClass.getMainObj().allRoomManagerList.isEmpty());
        assertEquals(0, roomList.<ListView>findViewById(R.id.roomNameList).getAdapter().getCount());
    }

    /** Logs in to these rooms as many times each, in this order, as the login records it (the last is the last login). */
    private static void loggedInBefore(Object... roomsAndLogins) throws Exception {
        // A full first run with its scan past, closed before the login records are written
        // directly through Mydb.
        ActivityController<CLoginActivity> first = Robolectric.buildActivity(CLoginActivity.class).setup();
        AppTestSupport.runFor(11);
        first.pause().stop().destroy();
        Mydb db = new Mydb(RuntimeEnvironment.getApplication());
        for (int i = 0; i < roomsAndLogins.length; i += 3) {
            for (int n = 0; n < (int) roomsAndLogins[i + 2]; n++) {
                db.addUpdateRoomForLoginCount(new RoomNameListInformation((String) roomsAndLogins[i], (String) roomsAndLogins[i + 1],
                        false, false, 0, new Date(), 0, 0, false, false));
            }
        }
        // Resets MainClass so the next start reads the seeded records.
        AppTestSupport.freshMainClass();
    }

    @Test
    @Config(shadows = DiscoveryHost.Nsd.class)
    public void theListCountsTheRoomsAndPutsTheLastLoginFirstThenTheMostUsedThenTheRoomsNotFound() throws Exception {
        // Board Room is logged last with 1 login, Huddle Room has 3, and Old Room has 5 but the
        // gateway does not serve it.
        loggedInBefore("127.0.1.1", "Huddle Room", 3, "127.0.2.1", "Old Room", 5, "127.0.0.1", "Board Room", 1);
        gateway = Gateway.start(Settings.defaults().set("rooms.more", "127.0.1.1/Huddle Room/0"));

        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.runFor(1);

        // Board Room leads as the last login, Huddle Room follows, and a "Rooms" header row then
        // precedes Old Room despite its 5 logins.
        assertTrue(row(roomList, 0).toString(), row(roomList, 0).containsAll(Arrays.asList("Room: Board Room", "Previously connected", "1")));
        assertTrue(row(roomList, 1).toString(), row(roomList, 1).containsAll(Arrays.asList("Room: Huddle Room", "3")));
        assertEquals(Arrays.asList("Rooms"), row(roomList, 2));
        assertTrue(row(roomList, 3).toString(), row(roomList, 3).containsAll(Arrays.asList("Room: Old Room", "5")));
        TextView count = roomList.findViewById(R.id.roomsFound);
        // The count says 3 although the list has 4 rows, because the header row is not a room.
        assertTrue(count.getText().toString(), AppTestSupport.pumpUntil(() -> count.getText().toString().equals("3 rooms found"), 2));
    }

    /** On the room list, the user picks this "Auto join" choice (0 off, 1 previous, 2 most used) and ticks Auto join. */
    private static void autoJoin(Activity roomList, int choice) {
        roomList.findViewById(R.id.auto_Connect).performClick();
        // The popup belongs to the fragment in the container, and its content view is the choice
        // list.
        CGetRoomNameFragment fragment = (CGetRoomNameFragment) roomList.getFragmentManager().findFragmentById(R.id.container);
        ListView choices = (ListView) fragment.autoConnectPopup.getContentView();
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        roomList.<CheckBox>findViewById(R.id.autoJoinCheckBox).setChecked(true);
    }

    /** The address of the room whose login dialog the app opened; null when none. */
    private static String joining(Activity roomList) {
        Fragment dialog = roomList.getFragmentManager().findFragmentByTag("fragment_dialog");
        // The RoomIp argument of the tagged dialog identifies the room being joined.
        return dialog == null ? null : dialog.getArguments().getString("RoomIp");
    }

    /** The app started again (its last run closed), its 10 s scan run. */
    private CLoginActivity restarted() throws Exception {
        if (app != null) {
            app.pause().stop().destroy();
        }
        AppTestSupport.freshMainClass();
        app = Robolectric.buildActivity(CLoginActivity.class).setup();
        // runFor(11) carries the activity past its 10 s scan before the caller looks at it.
        AppTestSupport.runFor(11);
        return app.get();
    }

    @Test
    @Config(shadows = DiscoveryHost.Nsd.class)
    public void autoJoinJoinsThePreviousOrTheMostUsedRoomFiveSecondsAfterTheScan() throws Exception {
        loggedInBefore("127.0.0.1", "Board Room", 3, "127.0.1.1", "Huddle Room", 1);
        gateway = Gateway.start(Settings.defaults().set("rooms.more", "127.0.1.1/Huddle Room/0"));

        // The choice is made on one run and takes effect on the next start.
        autoJoin(restarted(), 1);
        Activity roomList = restarted();
        // After the scan, 3 more seconds bring no dialog yet; 1 more, the fifth, brings it.
        AppTestSupport.runFor(3);
        assertNull(joining(roomList));
        AppTestSupport.runFor(1);
        assertEquals("127.0.1.1", joining(roomList));

        autoJoin(restarted(), 2);
        roomList = restarted();
        // The same 11 plus 4 seconds reaches the "most used" join in a single step.
        AppTestSupport.runFor(4);
        assertEquals("127.0.0.1", joining(roomList));
        assertNotNull(AppTestSupport.askedForSession(25));
        // The joined room keeps its name among the app's rooms.
        assertEquals("Board Room", new Mydb(RuntimeEnvironment.getApplication()).getOfflineRoomList().get("127.0.0.1").getRoomName());
    }

    /** The Favourites list's row of the room with this name. */
    private static View favourite(Activity roomList, String name) {
        ListView list = roomList.findViewById(R.id.roomNameList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.<TextView>findViewById(R.id.txtRoomNameList).getText().toString().equals(name)) {
                return row;
            }
        }
        // Fails the test when no row shows that name.
        throw new AssertionError("no row " + name);
    }

    private static boolean ticked(Activity roomList, String name) {
        return favourite(roomList, name).<CheckBox>findViewById(R.id.chk_btn_room).isChecked();
    }

    @Test
    @Config(shadows = DiscoveryHost.Nsd.class)
    public void aTickedRoomStaysAFavouriteAfterALoginAndANewStartSetDefaultOpensFavouritesAndAnUntickRemovesIt() throws Exception {
        // Board Room has 1 login and is the last, while Huddle Room has 2.
        loggedInBefore("127.0.0.1", "Board Room", 1, "127.0.1.1", "Huddle Room", 2);
        gateway = Gateway.start(Settings.defaults().set("rooms.more", "127.0.1.1/Huddle Room/0"));

        Activity roomList = restarted();
        roomList.findViewById(R.id.favorite_radio_btn).performClick();
        assertFalse(ticked(roomList, "Board Room"));
        favourite(roomList, "Board Room").findViewById(R.id.chk_btn_room).performClick();
        // The settings button is pressed after ticking, and the next start is then expected to
        // open on the Favourites tab.
        roomList.findViewById(R.id.btn_rlm_setting).performClick();
        assertTrue(ticked(roomList, "Board Room"));
        assertFalse(ticked(roomList, "Huddle Room"));

        AppTestSupport.nickname(roomList, "erin");
        favourite(roomList, "Board Room").findViewById(R.id.btnJoin).performClick();
        assertNotNull(AppTestSupport.askedForSession(25));
        // Ends the session so the following restart begins from a closed app.
        AppTestSupport.endApp();

        roomList = restarted();
        // The Favourites tab is already checked on this start, and Board Room's tick has survived
        // the login.
        assertTrue(roomList.<RadioButton>findViewById(R.id.favorite_radio_btn).isChecked());
        assertTrue(ticked(roomList, "Board Room"));
        assertFalse(ticked(roomList, "Huddle Room"));
        favourite(roomList, "Board Room").findViewById(R.id.chk_btn_room).performClick();
        assertFalse(ticked(roomList, "Board Room"));
        // A further restart confirms the untick was stored, not only shown.
        assertFalse(ticked(restarted(), "Board Room"));
    }
}
