/*
 * Exercises the mouse pad end to end under a paused main looper. Each test starts a gateway,
 * reaches a session, taps the Collaborate tile, then polls the gateway's mouse server for what the
 * app sent: pointer position, clicks, typed text, and open and close counts. Gestures are built as
 * MotionEvents placed relative to the pad view and sent through the window's decor view, so they
 * travel the same view hierarchy a finger would. The gateway field is set only by gateway(), which
 * every test calls, directly or through pad(), before tearDown stops it.
 */
package com.Welnonex.collaboration;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.garmedor.coachmarks.CoachMarksMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

import gateway.Gateway;
import gateway.MouseServer;
import gateway.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in gateway: the Collaborate tile opens the mouse pad, which drives the room
 * PC's pointer and keyboard over port 9989 (TLS); leaving it and coming back; its coach marks; no
 * mouse port at the gateway.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp")
public class CollaborateTest {

    /**
     * Set per test by gateway(); tearDown stops it, so every test must have started one.
     */
    private Gateway gateway;
    /**
     * The gateway's mouse endpoint, read by the assertions for the pointer, clicks, typed text and
     * connection counts.
     */
    private MouseServer mouse;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshMainClass();
        CoachMarksMgr.refresh();
        AppTestSupport.allowPermissions();
        AppTestSupport.androidSecurityProvider();
    }

    @After
    public void tearDown() {
        // The pad's client is stopped while the app and gateway are still up; the gateway is
        // stopped last.
        MainClass.getMainObj().mouseController.stopClient();
        AppTestSupport.endApp();
        gateway.stop();
    }

    private void gateway(Settings settings) throws Exception {
        gateway = Gateway.start(settings);
        mouse = gateway.mouse();
    }

    /** Logged in, the user taps the Collaborate tile; the pad connects and centres the pointer. */
    private CParticipantListActivity2 pad() throws Exception {
        // Same login path as the other tests, but with default settings and the user "alice",
        // whose name the mouse server reports in pad().
        gateway(Settings.defaults());
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        AppTestSupport.tapTile(home, "Collaborate");
        assertTrue(centred());
        return home;
    }

    private boolean centred() throws InterruptedException {
        // (960, 540) is half of the 1920 by 1080 screen that the drag test scales by. The pointer
        // must match it exactly, and polling stops after the limit of 10.
        return AppTestSupport.pumpUntil(() -> Arrays.equals(mouse.pointer(), new float[]{960, 540}), 10);
    }

    private static Fragment shown(Activity home) {
        // The fragment currently in the session screen's container, used to tell which screen is
        // showing.
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The user's finger on the pad, as the screen delivers it: down, moves, up, at pad points. */
    private static void touch(Activity home, long heldMillis, float[]... points) {
        // Every event of one gesture shares this down time, as MotionEvent expects for a single
        // touch sequence.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is a down, the last an up, and any between are moves. With two
            // points that is a tap (down, up); with three it is a drag (down, move, up).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Only the first event is stamped at the down time; all later ones are stamped
            // heldMillis after it, so the gesture lasts heldMillis.
            finger(home, action, down, i == 0 ? down : down + heldMillis, points[i]);
        }
    }

    private static void finger(Activity home, int action, long down, long time, float[] point) {
        int[] at = new int[2];
        // Pad points are offsets from the pad view's top-left corner in the window, so the same
        // points hit the pad whatever lies above it on screen.
        home.findViewById(R.id.llMousepad).getLocationInWindow(at);
        home.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(down, time, action, at[0] + point[0], at[1] + point[1], 0));
    }

    private static void press(View button) {
        // A down and an up at (1, 1) in the button's own coordinates, 10 ms apart, so the button
        // sees a complete press.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The view under root that shows this text, or null. */
    private static View withText(View root, String text) {
        // Depth-first in child order, with an exact text match; the first match wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static DialogFragment coachMarks(Activity home) {
        // The coach-mark dialog is found by the Collaborate coach-mark tag and is null until it
        // has been added.
        return (DialogFragment) home.getFragmentManager().findFragmentByTag(CoachMarksMgr.ECoachActivity.Collaborate.toString());
    }

    @Test
    public void theTileOpensThePadWhichRegistersAndCentresThePointer() throws Exception {
        CParticipantListActivity2 home = pad();

        assertTrue(shown(home) instanceof CCollaborateFragment);
        // The room gateway must have received the collaboration start request when the pad opened.
        assertTrue(gateway.room().requests().contains("CollaborationStart 15"));
        // The pad registers as the user name and a size of two positive integers with no leading
        // zero, such as "alice 400x600". The actual value becomes the failure message.
        assertTrue(mouse.pad(), mouse.pad().matches("alice [1-9]\\d*x[1-9]\\d*"));
    }

    @Test
    public void aDragMovesThePointerByTheScaledAmount() throws Exception {
        CParticipantListActivity2 home = pad();
        // "alice 400x600" splits to ["400", "600"], the pad's width and height used to scale the
        // drag.
        String[] size = mouse.pad().split(" ")[1].split("x");

        // Down and to the right, past the session screen's pull-to-refresh's slop.
        touch(home, 200, new float[]{50, 50}, new float[]{90, 75}, new float[]{90, 75});

        // A drag of (40, 25) pad points is scaled to the 1920 by 1080 screen. For a 400 by 600
        // pad, x = 960 + 40 × 4.8 = 1152 and y = 540 + 25 × 1.8 = 585.
        float x = 960 + 40 * 1920f / Integer.parseInt(size[0]), y = 540 + 25 * 1080f / Integer.parseInt(size[1]);
        // The pointer must land within 1 pixel on each axis of the scaled target.
        assertTrue(Arrays.toString(mouse.pointer()), AppTestSupport.pumpUntil(
                () -> Math.abs(mouse.pointer()[0] - x) < 1 && Math.abs(mouse.pointer()[1] - y) < 1, 5));
    }

    @Test
    public void tapLongPressRightClickAndHoldClick() throws Exception {
        CParticipantListActivity2 home = pad();

        // Two points at the same spot, 50 ms apart: a quick tap.
        touch(home, 50, new float[]{50, 50}, new float[]{50, 50});
        // The pad times a long press on the wall clock: the finger stays down for 1.5 s.
        long down = SystemClock.uptimeMillis();
        finger(home, MotionEvent.ACTION_DOWN, down, down, new float[]{50, 50});
        Thread.sleep(1600);
        finger(home, MotionEvent.ACTION_UP, down, down + 1600, new float[]{50, 50});
        // Presses the right-button control once.
        press(home.findViewById(R.id.btnRightControl));
        // Only a down is sent, with no up, so this control stays held while the following drag
        // runs.
        home.findViewById(R.id.btnControlChecked).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A 10-point drag to the right with that control held.
        touch(home, 200, new float[]{50, 50}, new float[]{60, 50}, new float[]{60, 50});

        // The clicks must match this list exactly, in order and in count, for the gestures above.
        assertTrue(mouse.clicks().toString(), AppTestSupport.pumpUntil(() -> mouse.clicks().equals(Arrays.asList(
                "click", "double click", "right click", "release", "press", "release")), 5));
    }

    @Test
    public void theKeyboardTypesLettersCapitalsDigitsSymbolsEnterAndBackspace() throws Exception {
        CParticipantListActivity2 home = pad();
        // The keyboard view; after performClick, an input connection is taken from it as a soft
        // keyboard would.
        View box = home.findViewById(R.id.keyboard);
        box.performClick();
        InputConnection keyboard = box.onCreateInputConnection(new EditorInfo());

        // Committing "Hi 42!?x" and then deleting one character with DEL down and up leaves "Hi
        // 42!?". The newline makes the expected "Hi 42!?\n".
        keyboard.commitText("Hi 42!?x", 1);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        keyboard.commitText("\n", 1);

        assertTrue(mouse.typed(), AppTestSupport.pumpUntil(() -> mouse.typed().equals("Hi 42!?\n"), 5));
    }

    @Test
    public void leavingThePadStopsAndComingBackWorksAgain() throws Exception {
        CParticipantListActivity2 home = pad();
        touch(home, 200, new float[]{50, 50}, new float[]{80, 50}, new float[]{80, 50});
        home.findViewById(R.id.btnBack).performClick();
        // Lets the back navigation and the stop request run before the checks.
        AppTestSupport.runFor(1);

        assertTrue(shown(home) instanceof CFeatureFragment);
        assertTrue(gateway.room().requests().contains("CollaborationStop 16"));
        // Leaving the pad must close the mouse connection exactly once.
        assertTrue(AppTestSupport.pumpUntil(() -> mouse.closed() == 1, 5));

        AppTestSupport.tapTile(home, "Collaborate");
        assertTrue(centred());
        // Two opens in all: the first visit and this return.
        assertEquals(2, mouse.opened());
    }

    @Test
    public void thePadWorksAgainBackFromTheBackground() throws Exception {
        gateway(Settings.defaults());
        // The login is walked here step by step, as user "bob", so the session's
        // ActivityController is kept for driving pause, stop, restart and resume.
        Activity roomList = AppTestSupport.roomList(null);
        AppTestSupport.nickname(roomList, "bob");
        AppTestSupport.join(roomList, "127.0.0.1");
        ActivityController<CParticipantListActivity2> session = Robolectric.buildActivity(
                CParticipantListActivity2.class, AppTestSupport.askedForSession(25)).setup();
        AppTestSupport.featuresListed();
        AppTestSupport.tapTile(session.get(), "Collaborate");
        assertTrue(centred());
        touch(session.get(), 200, new float[]{50, 50}, new float[]{80, 50}, new float[]{80, 50});

        // Backgrounding the session activity must close the mouse connection.
        session.pause().stop();
        assertTrue(AppTestSupport.pumpUntil(() -> mouse.closed() == 1, 5));
        // Returning to the foreground must reopen it and centre the pointer again, making two
        // opens.
        session.restart().resume();

        assertTrue(centred());
        assertEquals(2, mouse.opened());
    }

    @Test
    public void theCoachMarksShowTheFirstTimeOnly() throws Exception {
        CParticipantListActivity2 home = pad();
        // The coach marks appear on the first opening of the pad; the test waits until their
        // dialog is showing.
        assertTrue(AppTestSupport.pumpUntil(() -> coachMarks(home) != null && coachMarks(home).getDialog().isShowing(), 5));
        View dialog = coachMarks(home).getDialog().getWindow().getDecorView();
        assertTrue(withText(dialog, "Use your phone as the mouse and keyboard of the room PC.") != null);

        ((Button) withText(dialog, "Done")).performClick();
        // Lets the dismissal run before leaving the pad.
        AppTestSupport.runFor(1);
        home.findViewById(R.id.btnBack).performClick();
        AppTestSupport.runFor(1);
        AppTestSupport.tapTile(home, "Collaborate");
        // A second open shows the pad is back, so any coach marks would be due now.
        assertTrue(AppTestSupport.pumpUntil(() -> mouse.opened() == 2, 5));

        // The result is ignored: this only waits, up to its limit, to give the coach marks time to
        // appear before asserting that they did not.
        AppTestSupport.pumpUntil(() -> coachMarks(home) != null, 2);
        assertNull(coachMarks(home));
    }

    @Test
    public void withoutAMousePortTheAppShowsTheParticipantsAndRuns() throws Exception {
        // The mouse.port setting is overridden to 9990; per the test's name, the app then finds no
        // mouse port at the gateway.
        gateway(Settings.defaults().set("mouse.port", "9990"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        AppTestSupport.tapTile(home, "Collaborate");

        // Instead of the pad, the app falls back to the participant screen.
        assertTrue(AppTestSupport.pumpUntil(() -> shown(home) instanceof CParticipantFragment2, 10));
        // No mouse connection was ever opened.
        assertEquals(0, mouse.opened());
        // The collaboration is still stopped at the room gateway.
        assertTrue(gateway.room().requests().contains("CollaborationStop 16"));
    }

    @Test
    public void aGatewayOfVersion20GetsThePadOverPlainTcp() throws Exception {
        // With server.version set to 20 the pad must still connect; per the test's name, over
        // plain TCP.
        gateway(Settings.defaults().set("server.version", "20"));
        CParticipantListActivity2 home = AppTestSupport.loggedIn("alice");
        AppTestSupport.tapTile(home, "Collaborate");

        assertTrue(centred());
        // Only the user prefix is checked here, not the pad size.
        assertTrue(mouse.pad(), mouse.pad().startsWith("alice "));
    }
}
