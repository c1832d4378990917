/*
 * Robolectric tests that log the app in against a local Gateway, seat other participants through
 * it, and then check both the app's views and the gateway's room state. The main looper is paused,
 * so nothing on the app's main thread runs unless a test advances it with AppTestSupport.runFor or
 * pumpUntil. pumpUntil polls a condition for up to the given number of seconds and returns whether
 * it became true. Each test starts its own gateway into the shared field, and tearDown stops it
 * after the app has ended. The static helpers read rows and statuses from the lists, drive the
 * moderator PIN popup, and find the display request dialog.
 */
package com.Welnonex.collaboration;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.CustomUI.CNotificationDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import gateway.SeatedParticipant;
import gateway.Settings;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway, with other participants seated in the room: the
 * participant list, the mirroring list, display requests, the moderator PIN, do-not-disturb, exam
 * and poll notices.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ParticipantsModerationTest {

    /**
     * Each test assigns this through Gateway.start. It stays null if a test throws before that
     * call, which is why tearDown checks it.
     */
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        // A fresh app before each test keeps login and moderator state from leaking from one test
        // into the next.
        AppTestSupport.freshApp();
    }

    @After
    public void tearDown() {
        // Runs for every test, because one test switches to activity contexts and this puts the
        // plain ones back. The app is ended before the gateway is stopped.
        AppTestSupport.plainContexts();
        AppTestSupport.endApp();
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** The participant list's row of that name as the list shows it; null when it shows none. */
    private static View row(ListView list, String name) {
        // Passing a null convertView makes the adapter build a fresh row from its current data
        // each time. That way a polled condition sees the latest presence rather than a recycled
        // view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row counts only if its name matches exactly and its inner layout is VISIBLE. Rows
            // the adapter keeps but hides are treated as absent, so a participant who left reads
            // as null.
            if (row.<TextView>findViewById(R.id.locationtext).getText().toString().equals(name)
                    && row.findViewById(R.id.rlparticipantlistadapter).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        // Tests compare against null to tell that someone has left the list.
        return null;
    }

    /**
     * Returns null when the person has no visible row, "" when the row shows no status (bob before
     * he presents), and otherwise text such as "Presenting" or "Mirroring".
     */
    private static String status(ListView list, String name) {
        View row = row(list, name);
        return row == null ? null : row.<TextView>findViewById(R.id.tvpresentingstatus).getText().toString();
    }

    /**
     * Waits for the gateway's answer without running the app's main thread (the PIN popup reads
     * the answer 500 ms after OK, and again until it is in).
     */
    private static void awaitAnswer(BooleanSupplier answered) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, so the wait is about 10 s. It returns quietly
        // on timeout, and the caller's later assertions are what fail.
        for (int i = 0; i < 200 && !answered.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /** The user taps the Moderator tile, types the PIN into the popup and taps OK. */
    private static PopupWindow enterPin(CParticipantListActivity2 home, String pin) {
        AppTestSupport.tapTile(home, "Moderator");
        // Takes the most recent popup, so this relies on the Moderator tap having just shown the
        // PIN popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().<EditText>findViewById(R.id.etModeratorPin).setText(pin);
        popup.getContentView().findViewById(R.id.btnModeratorOk).performClick();
        return popup;
    }

    private static String moderatorText(CParticipantListActivity2 home) {
        // Reads "Become Moderator" before moderation and "<name> Leave Moderation" during it.
        return home.<TextView>findViewById(R.id.txt_moderator_status).getText().toString();
    }

    /** alice logs in and becomes the moderator with the PIN. */
    private CParticipantListActivity2 moderatorAlice() throws InterruptedException {
        // The gateway field must already hold a started gateway, because the wait below reads its
        // room.
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        // The tests show "2468" accepted and "1111" refused.
        enterPin(home, "2468");
        awaitAnswer(() -> gateway.room().moderator().equals("alice"));
        // Once the gateway has recorded alice, the app's main thread runs for 2 s to take in the
        // answer.
        AppTestSupport.runFor(2);
        return home;
    }

    /** The display request dialog the app shows; null while it shows none. */
    private static Dialog requestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be some other kind or may already be dismissed. Only a showing
        // CNotificationDialog counts, so after an answer this returns null until the next request
        // arrives.
        return dialog instanceof CNotificationDialog && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return dialog.<TextView>findViewById(id).getText().toString();
    }

    private static int previewWidth(Dialog dialog, int id) {
        ImageView image = dialog.findViewById(id);
        // Returns 0 until a bitmap is set, because the preview arrives after the dialog. Tests
        // poll until it reports 320.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    private static boolean shows(CParticipantListActivity2 home, int id) {
        // Both INVISIBLE and GONE count as not shown.
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ListView participantList(CParticipantListActivity2 home) {
        // Relies on the tile putting the participant fragment in the container. The list belongs
        // to that fragment's view, not to the activity.
        AppTestSupport.tapTile(home, "Participants");
        return home.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.part_list);
    }

    @Test
    public void theParticipantListFollowsPresence() throws Exception {
        // "seats" puts bob in the room before alice logs in.
        gateway = Gateway.start(Settings.defaults().set("seats", "bob"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");

        ListView list = participantList(home);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CParticipantFragment2);
        assertEquals("alice", home.<TextView>findViewById(R.id.selfUser).getText().toString());
        assertTrue(AppTestSupport.pumpUntil(() -> row(list, "bob") != null, 10));
        // An empty status means bob is listed but not presenting.
        assertEquals("", status(list, "bob"));

        // Seating carol after login checks that the list also takes in later arrivals.
        SeatedParticipant carol = gateway.seat("carol");
        assertTrue(AppTestSupport.pumpUntil(() -> row(list, "carol") != null, 10));

        // There is no moderator in this room, so the request turns straight into "Presenting" and
        // no "Waiting" state comes between.
        gateway.seated("bob").askToPresent();
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting".equals(status(list, "bob")), 10));

        carol.leave();
        assertTrue(AppTestSupport.pumpUntil(() -> row(list, "carol") == null, 10));

        // The chat icon switches the container to CChatFragment and records bob as the chat
        // partner. runFor lets that switch complete.
        row(list, "bob").findViewById(R.id.chatIcon).performClick();
        AppTestSupport.runFor(1);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CChatFragment);
        assertEquals("bob", MainClass.getMainObj().chatSelectedDisplayUser);
    }

    @Test
    public void theMirroringListShowsDevicesOnTheRoomDisplayAndStopsOne() throws Exception {
        // The mirrored device and bob's moderation are set up before alice logs in, so both must
        // appear from the first list the app receives.
        gateway = Gateway.start(Settings.defaults().set("mode", "easylogin").set("seats", "bob"));
        gateway.mirror("ipad");
        gateway.seated("bob").becomeModerator();
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");

        ListView list = participantList(home);
        assertTrue(row(list, "bob").findViewById(R.id.moderatorIcon).getVisibility() == View.VISIBLE);
        android.widget.Button toggle = home.findViewById(R.id.mirroingtext);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The toggle shows the mirroring list and relabels itself "Mirroring list".
        toggle.performClick();
        ListView mirroring = home.findViewById(R.id.mirrioring_list);
        assertEquals(View.VISIBLE, mirroring.getVisibility());
        assertEquals("Mirroring list", toggle.getText().toString());
        assertEquals(List.of("ipad"), AppTestSupport.shownTexts(mirroring));

        // Tapping a device row's display button stops that mirroring. The test waits for the
        // gateway's room and the app's adapter to both be empty.
        mirroring.getAdapter().getView(0, null, mirroring).findViewById(R.id.displayStatus).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().mirroring().isEmpty()
                && mirroring.getAdapter().getCount() == 0, 10));
    }

    @Test
    public void aMirroredRowAndAnAdminsRowStopWhoPresents() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("mode", "userpass").set("seats", "bob"));
        SeatedParticipant bob = gateway.seated("bob");
        bob.askToPresent();
        // The admin account logs in with a user name and password, matching "userpass" mode.
        CParticipantListActivity2 home = AppTestSupport.loggedInAs("admin", "admin-pass");
        ListView list = participantList(home);
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting".equals(status(list, "bob")), 10));

        // An admin's tap on bob's row stops his display. The gateway then shows bob's presence as
        // NotPresenting.
        row(list, "bob").findViewById(R.id.displayStatusUpdate).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> "".equals(status(list, "bob")), 10));
        assertTrue(gateway.room().presenceOf(bob.address()).startsWith("NotPresenting"));

        gateway.mirror("ipad");
        // A mirrored device is listed with the participants, under a "Mirroring" status. Tapping
        // it removes the row and ends its mirroring.
        assertTrue(AppTestSupport.pumpUntil(() -> "Mirroring".equals(status(list, "ipad")), 10));
        row(list, "ipad").findViewById(R.id.displayStatusUpdate).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> row(list, "ipad") == null && gateway.room().mirroring().isEmpty(), 10));
    }

    @Test
    public void theModeratorAnswersDisplayRequests() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("mode", "easylogin").set("seats", "bob,carol"));
        CParticipantListActivity2 home = moderatorAlice();
        SeatedParticipant bob = gateway.seated("bob");

        bob.askToPresent();
        // alice is moderator here, so bob's request opens a dialog for her and bob's presence
        // waits ("Waiting") until she answers.
        assertTrue(AppTestSupport.pumpUntil(() -> requestDialog() != null, 10));
        Dialog dialog = requestDialog();
        assertEquals("[bob]", text(dialog, R.id.editText1));
        // A participant's request has no countdown, unlike a device's 30 s one.
        assertEquals(View.GONE, dialog.findViewById(R.id.txtTimer).getVisibility());
        assertEquals("Allow", text(dialog, R.id.button1));
        // The preview is filled in after the dialog appears, so the test polls until the bitmap is
        // 320 px wide.
        assertTrue(AppTestSupport.pumpUntil(() -> previewWidth(dialog, R.id.img_preview) == 320, 10));
        assertTrue(gateway.room().presenceOf(bob.address()).startsWith("Waiting"));

        // Tapping the preview opens a zoomed view carrying a 320 px bitmap too.
        dialog.findViewById(R.id.img_preview).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> dialog.findViewById(R.id.rl_image_preview).getVisibility() == View.VISIBLE
                && previewWidth(dialog, R.id.img_zoom) == 320, 10));
        dialog.findViewById(R.id.button1).performClick();
        // Allow closes the dialog at once, before the gateway has answered.
        assertFalse(dialog.isShowing());
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().presenceOf(bob.address()).startsWith("Presenting"), 10));

        gateway.seated("carol").askToPresent();
        // Must be a new dialog, since the first one may still be the latest one recorded.
        assertTrue(AppTestSupport.pumpUntil(() -> requestDialog() != null && requestDialog() != dialog, 10));
        Dialog second = requestDialog();
        assertEquals(View.VISIBLE, second.findViewById(R.id.button2).getVisibility());
        // After button2 on carol's request, both carol and bob show "Presenting".
        second.findViewById(R.id.button2).performClick();
        ListView list = participantList(home);
        assertTrue(AppTestSupport.pumpUntil(() -> "Presenting".equals(status(list, "carol"))
                && "Presenting".equals(status(list, "bob")), 10));
    }

    @Test
    public void aDevicesRequestThatIsNotAnsweredTimesOut() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("mode", "easylogin"));
        moderatorAlice();

        gateway.mirror("ipad");
        assertTrue(AppTestSupport.pumpUntil(() -> requestDialog() != null, 10));
        Dialog dialog = requestDialog();
        assertEquals("[ipad]", text(dialog, R.id.editText1));
        // A device's request counts down from 30 s, shown in brackets.
        assertEquals("[30]", text(dialog, R.id.txtTimer));
        // With 15 s of app time run, the timer reads 30 − 15 = 15.
        AppTestSupport.runFor(15);
        assertEquals("[15]", text(dialog, R.id.txtTimer));

        // Another 16 s brings the total to 31 s, past the countdown. The dialog closes, the
        // request is still listed at the gateway, and nothing mirrors.
        AppTestSupport.runFor(16);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("ipad@IOSMIRRORNAME"), gateway.room().displayRequests());
        assertTrue(gateway.room().mirroring().isEmpty());
    }

    @Test
    public void someoneElsesDoNotDisturbClosesTheDisplayButtonUntilItEnds() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("seats", "bob"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        SeatedParticipant bob = gateway.seated("bob");

        bob.askToPresent();
        // bob holds do-not-disturb while he presents. This hides alice's switcher, disables her
        // Present button and shows a banner naming him.
        bob.dnd(true);
        TextView banner = home.findViewById(R.id.txt_header_dnd_moderator_info);
        assertTrue(AppTestSupport.pumpUntil(() -> banner.getVisibility() == View.VISIBLE, 10));
        assertEquals("bob has turned on Do Not Disturb", banner.getText().toString());
        assertFalse(home.findViewById(R.id.displaypic).isEnabled());
        assertFalse(shows(home, R.id.switcherRight));
        // While do-not-disturb is on, the Participants tile puts CFeatureFragment in the container
        // rather than the participant list.
        AppTestSupport.tapTile(home, "Participants");
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof CFeatureFragment);

        // Ending do-not-disturb hides the banner and enables Present again.
        bob.dnd(false);
        assertTrue(AppTestSupport.pumpUntil(() -> banner.getVisibility() == View.GONE
                && home.findViewById(R.id.displaypic).isEnabled(), 10));
    }

    @Test
    @Config(shadows = AppTestSupport.ScreenEncoder.class)
    public void thePresenterTurnsDoNotDisturbOnAndOff() throws Exception {
        // Only this test uses activity contexts. tearDown puts the plain ones back.
        AppTestSupport.activityContexts();
        gateway = Gateway.start(Settings.defaults());
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        // alice must be presenting before the do-not-disturb toggle appears in the switcher.
        home.findViewById(R.id.displaypic).performClick();
        AppTestSupport.runFor(1);
        AppTestSupport.answerCapture(home, true);
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, R.id.switcherRight), 10));
        View toggle = home.findViewById(R.id.toggleDnd);

        toggle.performClick();
        // alice's own do-not-disturb selects the toggle and shows no banner, since the banner is
        // about someone else.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().dndHolder().equals("alice") && toggle.isSelected(), 10));
        assertFalse(shows(home, R.id.txt_header_dnd_moderator_info));

        // The gateway can clear do-not-disturb from its side, and the app's toggle follows.
        gateway.dnd(false);
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().dndHolder().isEmpty() && !toggle.isSelected(), 10));
        gateway.dnd(true);
        // The user taps once the app has the gateway's answer too (a tap before it was undone by it).
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().dndHolder().equals("alice") && toggle.isSelected()
                && MainClass.getMainObj().isDNDEnabled, 10));
        // One more second of app time before the tap.
        AppTestSupport.runFor(1);
        toggle.performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().dndHolder().isEmpty() && !toggle.isSelected(), 10));
    }

    @Test
    public void examAndPollNoticesAreShownWhileTheyRun() throws Exception {
        // "exam" set to "1" starts the room in an exam. The exam header replaces the feature
        // header until the exam ends.
        gateway = Gateway.start(Settings.defaults().set("exam", "1"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, R.id.hdreexam) && !shows(home, R.id.ll_header_feature), 10));

        gateway.exam(false);
        assertTrue(AppTestSupport.pumpUntil(() -> !shows(home, R.id.hdreexam) && shows(home, R.id.ll_header_feature), 10));

        String pollText = "A poll has started. Do you want to open it?";
        gateway.poll(true);
        // The poll prompt is shown while the poll runs and goes away when it ends.
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(pollText), 10));
        gateway.poll(false);
        assertTrue(AppTestSupport.pumpUntil(() -> !AppTestSupport.shown(pollText), 10));
    }

    @Test
    public void theRightPinMakesTheUserModeratorUntilTheyLeave() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("mode", "easylogin"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        assertEquals("Become Moderator", moderatorText(home));

        PopupWindow popup = enterPin(home, "2468");
        awaitAnswer(() -> gateway.room().moderator().equals("alice"));
        AppTestSupport.runFor(1);

        assertFalse(popup.isShowing());
        // The result is not asserted. If the text never changes, the assertion after it fails
        // instead.
        AppTestSupport.pumpUntil(() -> moderatorText(home).endsWith("Leave Moderation"), 10);
        // A small screen shortens "<name>  <button>" to "<name> <button>".
        assertEquals("alice Leave Moderation", moderatorText(home));
        // The app's XMPP presence, taken from its first session, carries "|4|".
        assertTrue(gateway.room().presenceOf(gateway.xmppSessions().get(0)).contains("|4|"));

        // Tapping Moderator while moderating opens the common info dialog. Its OK button gives up
        // moderation at the gateway and restores the "Become Moderator" label.
        AppTestSupport.tapTile(home, "Moderator");
        MainClass.getMainObj().dlgCommonInfoDialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().moderator().isEmpty()
                && moderatorText(home).equals("Become Moderator"), 10));
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        gateway = Gateway.start(Settings.defaults().set("mode", "easylogin"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");

        PopupWindow popup = enterPin(home, "1111");
        // The app's own clock runs ahead of the gateway's answer: the popup waits for it.
        AppTestSupport.runFor(1);

        TextView error = popup.getContentView().findViewById(R.id.txtModeratorError);
        // A refused PIN shows the moderator authentication message in the popup. The popup stays
        // open, and the room keeps no moderator.
        assertTrue(AppTestSupport.pumpUntil(() -> error.getText().toString().equals(home.getString(R.string.LOGIN_AUTHENTICATION_MODERATOR)), 10));
        assertTrue(popup.isShowing());
        assertEquals("", gateway.room().moderator());
        assertEquals("Become Moderator", moderatorText(home));
    }
}
