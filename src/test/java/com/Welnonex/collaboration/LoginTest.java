/*
 * Runs the login flow against the gateway started in a chosen mode: typed addresses, remembered
 * rooms, deep links, room-code and user/password prompts, name-in-use and refusal answers, the
 * session home and logout. Each test starts the gateway itself through gateway(mode), drives the
 * room list activity and its login dialog through AppTestSupport, and waits with pumpUntil or
 * session(n) because the looper is paused. Results are read from the app's views and from the
 * gateway's own counters, its online users and its request log.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.RoomNameListInformation;
import com.database.Mydb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Date;

import gateway.Gateway;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway: logging in by a typed address, a remembered
 * room or a deep link; the room code, user and password, name-in-use and refusal answers; the
 * session home; logging out.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginTest {

    /**
     * Set by gateway(mode) in each test, so setUp does not start it.
     */
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        // Setup prepares the app's global object, the permissions and the security provider before
        // any activity is built.
        AppTestSupport.freshMainClass();
        AppTestSupport.allowPermissions();
        AppTestSupport.androidSecurityProvider();
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        // The check covers a test that failed before it started the gateway.
        if (gateway != null) {
            gateway.stop();
        }
    }

    /**
     * The mode picks how the gateway answers a login: "normal", "roomcode", "userpass",
     * "nameinuse" or "refuse".
     */
    private void gateway(String mode) throws Exception {
        gateway = Gateway.start(Settings.defaults().set("mode", mode));
    }

    private static Fragment loginDialog(Activity roomList) {
        return roomList.getFragmentManager().findFragmentByTag("fragment_dialog");
    }

    /**
     * Null until the dialog fragment and its view exist, so pumpUntil can poll it while the dialog
     * is still opening.
     */
    private static View inLoginDialog(Activity roomList, int id) {
        Fragment dialog = loginDialog(roomList);
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void aTypedAddressLogsInToTheSessionHome() throws Exception {
        gateway("normal");
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "alice");

        // The address typed into the room field is the loopback address the gateway listens on.
        AppTestSupport.join(roomList, "127.0.0.1");
        // Waits for the session home activity; null means none started in that time.
        CParticipantListActivity2 home = AppTestSupport.session(20);

        assertNotNull(home);
        assertTrue(gateway.isOnline("alice"));
        Fragment shown = home.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof CFeatureFragment);
        assertEquals("feature", shown.getTag());
        GridView tiles = home.findViewById(R.id.gridFeature);
        // The tile grid shows one tile per entry of the app's feature list, and that list is not
        // empty.
        assertEquals(MainClass.getMainObj().featureList.size(), tiles.getAdapter().getCount());
        assertTrue(tiles.getAdapter().getCount() > 0);
        assertTrue(text(home, R.id.txt_room_IP).endsWith("127.0.0.1"));
        // A fresh session shows the BecomeModerator label, so the user starts without moderator
        // rights.
        assertEquals(MainClass.EModeratorButton.BecomeModerator.toString(), text(home, R.id.txt_moderator_status));
    }

    @Test
    public void anEmptyRoomFieldIsToldInTheDialogWhichCanBeLeft() throws Exception {
        gateway("normal");
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "alice");

        // An empty room field makes the dialog show LOGIN_ROOM_EMPTY instead of connecting.
        AppTestSupport.join(roomList, "");

        String empty = roomList.getString(R.string.LOGIN_ROOM_EMPTY);
        assertTrue(AppTestSupport.pumpUntil(() -> inLoginDialog(roomList, R.id.txtValid) != null
                && inLoginDialog(roomList, R.id.txtValid).isShown()
                && ((TextView) inLoginDialog(roomList, R.id.txtValid)).getText().toString().equals(empty), 10));
        inLoginDialog(roomList, R.id.imgBtnCancel).performClick();
        AppTestSupport.runFor(1);
        assertNull(loginDialog(roomList));
        // A count of 0 shows the gateway's control port was never opened, so no connection was
        // tried.
        assertEquals(0, gateway.controlOpened());
    }

    /** The room list after a run that remembered Board Room (127.0.0.1), with bob as the nickname. */
    private static Activity roomListRememberingBoardRoom() throws Exception {
        // The first room list brings the app up so the database can be written before the
        // remembered room is added.
        AppTestSupport.roomList(null);
        // The stored entry uses the address as the key and "Board Room" as its name, the two ways
        // the next tests join it.
        new Mydb(RuntimeEnvironment.getApplication()).addUpdateRoomForLoginCount(
                new RoomNameListInformation("127.0.0.1", "Board Room", false, false, 0, new Date(), 1, 0, false, false));
        // A fresh global object and a second room list load the list again so it includes the
        // stored room.
        AppTestSupport.freshMainClass();
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "bob");
        return roomList;
    }

    @Test
    public void aRememberedRoomIsJoinedByATap() throws Exception {
        gateway("normal");
        Activity roomList = roomListRememberingBoardRoom();

        ListView rooms = roomList.findViewById(R.id.roomNameList);
        // The row's position is looked up by address in the app's room list, so the tap hits the
        // remembered room whatever its place in the list.
        int position = MainClass.getMainObj().roomList.indexOf("127.0.0.1");
        rooms.performItemClick(rooms.getAdapter().getView(position, null, rooms), position, position);

        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("bob"));
    }

    @Test
    public void aRememberedRoomIsJoinedByTypingItsName() throws Exception {
        gateway("normal");
        Activity roomList = roomListRememberingBoardRoom();

        AppTestSupport.join(roomList, "Board Room");

        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("bob"));
    }

    @Test
    public void aRoomCodeIsAskedAndOnlyTheRightOneLetsIn() throws Exception {
        // In this mode the gateway asks for a room code before letting the user in.
        gateway("roomcode");
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "carol");
        AppTestSupport.join(roomList, "127.0.0.1");
        // The room code field turns visible only after the gateway's answer reaches the dialog.
        assertTrue(AppTestSupport.pumpUntil(() -> inLoginDialog(roomList, R.id.room_code) != null
                && inLoginDialog(roomList, R.id.room_code).getVisibility() == View.VISIBLE, 15));

        ((EditText) inLoginDialog(roomList, R.id.room_code)).setText("9999");
        // 9999 is refused: the dialog shows LOGIN_ROOM_INVALID and carol does not come online.
        inLoginDialog(roomList, R.id.btn_login).performClick();
        String invalid = roomList.getString(R.string.LOGIN_ROOM_INVALID);
        assertTrue(AppTestSupport.pumpUntil(() -> ((TextView) inLoginDialog(roomList, R.id.txtValid)).getText().toString().equals(invalid), 15));
        assertFalse(gateway.isOnline("carol"));

        ((EditText) inLoginDialog(roomList, R.id.room_code)).setText("1234");
        inLoginDialog(roomList, R.id.btn_login).performClick();
        // 1234 is accepted, and the same dialog goes on to the session.
        assertNotNull(AppTestSupport.session(20));
        assertTrue(gateway.isOnline("carol"));
    }

    @Test
    public void aUserAndPasswordAreAskedAndAccepted() throws Exception {
        gateway("userpass");
        Activity roomList = AppTestSupport.roomList(null);
        // No nickname is set; the user name typed below is the name the gateway shows online.
        AppTestSupport.join(roomList, "127.0.0.1");
        assertTrue(AppTestSupport.pumpUntil(() -> inLoginDialog(roomList, R.id.password) != null
                && inLoginDialog(roomList, R.id.password).getVisibility() == View.VISIBLE, 15));

        ((EditText) inLoginDialog(roomList, R.id.login_username)).setText("presenter");
        ((EditText) inLoginDialog(roomList, R.id.password)).setText("presenter-pass");
        inLoginDialog(roomList, R.id.btn_login).performClick();

        assertNotNull(AppTestSupport.session(20));
        assertTrue(gateway.isOnline("presenter"));
    }

    @Test
    public void aNameInUseIsShownAndNoSessionStarts() throws Exception {
        gateway("nameinuse");
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "dave");
        AppTestSupport.join(roomList, "127.0.0.1");

        String inUse = roomList.getString(R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME);
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(inUse), 20));
        // A short wait of 3 is enough to show that no session comes after the name-in-use message.
        assertNull(AppTestSupport.session(3));
        assertFalse(gateway.isOnline("dave"));
    }

    @Test
    public void aRefusalEndsTheLoginWithoutASession() throws Exception {
        gateway("refuse");
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "erin");
        AppTestSupport.join(roomList, "127.0.0.1");

        // Exactly one control connection opens before the refusal.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.controlOpened() == 1, 15));
        // The refusal sets the app's fail-to-connect flag.
        assertTrue(AppTestSupport.pumpUntil(() -> MainClass.getMainObj().showFailToConnect, 15));
        assertNull(AppTestSupport.session(3));
        assertFalse(gateway.isOnline("erin"));
    }

    @Test
    public void aDeepLinkLogsInWithItsNicknameAndRoomCode() throws Exception {
        gateway("roomcode");
        // The link's parts are separated by "://": the address, a 5, the nickname and the room
        // code, and frank coming online shows the nickname is taken from it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("collaboration://127.0.0.1://5://frank://1234"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);

        // Starting the room list with the link is enough; no nickname, address or code is typed.
        AppTestSupport.roomList(link);

        assertNotNull(AppTestSupport.session(25));
        assertTrue(gateway.isOnline("frank"));
    }

    @Test
    public void swipeRefreshAsksTheGatewayAgain() throws Exception {
        gateway("normal");
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "gina");
        AppTestSupport.join(roomList, "127.0.0.1");
        CParticipantListActivity2 home = AppTestSupport.session(20);
        // The number of requests before the refresh is kept so only requests made after it are
        // searched.
        int asked = gateway.room().requests().size();

        SwipeRefreshLayout refresh = home.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The user pulls the list down: the layout calls its refresh listener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is read by reflection because the layout offers no getter for it.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        // The refresh must send a new "GetStatus Recording" request; requests from login are
        // skipped by the sublist.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().requests().subList(asked, gateway.room().requests().size())
                .contains("GetStatus Recording"), 10));
    }

    @Test
    public void logoutReturnsToTheRoomListAndClosesTheConnections() throws Exception {
        gateway("normal");
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "hana");
        AppTestSupport.join(roomList, "127.0.0.1");
        CParticipantListActivity2 home = AppTestSupport.session(20);

        // The logout button is on the feature fragment found by the "feature" tag.
        home.getFragmentManager().findFragmentByTag("feature").getView().findViewById(R.id.logout).performClick();
        AppTestSupport.runFor(1);
        // OK on the confirmation dialog carries out the logout.
        MainClass.getMainObj().dlgCommonInfoDialog.findViewById(R.id.btn_ok).performClick();

        // The control connection closes once and the gateway holds no XMPP session afterwards.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.controlClosed() == 1 && gateway.xmppSessions().isEmpty(), 15));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CLoginActivity.class.getName(), next.getComponent().getClassName());
        // After logout the address stays in the database's offline room list, so the room can be
        // picked again.
        assertTrue(new Mydb(RuntimeEnvironment.getApplication()).getOfflineRoomList().containsKey("127.0.0.1"));
        assertFalse(MainClass.getMainObj().isLoggedIn());
    }
}
