/*
 * Robolectric tests that log a user in against a Gateway started with per-test settings, then
 * drive the room display view, its annotation tools, the whiteboard tile, PDF saving and refused
 * connections. Each test calls home first; setUp has already reset MainClass, granted permissions
 * and installed the security provider, and tearDown ends the app before stopping the gateway.
 * Checks read two sides: the screen, through the VncViewer bitmap sampled by shows, and what the
 * gateway recorded (requests, viewers, strokes, annotation commands). tap, stroke and frame
 * imitate a finger and the compositor so views see pressed states and a drawn window.
 */
package com.Welnonex.collaboration;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;
import com.Welnonex.collaboration.bVNC.RemoteCanvasActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import gateway.AnnotationServer;
import gateway.Gateway;
import gateway.Settings;
import src.com.VncGateway.Viewer.VncViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the stand-in gateway: viewing the room display (RFB on 9992/9991), annotating it
 * (9998), the whiteboard, saving as PDF; the viewer refused or hung up on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w891dp-h411dp-land-xxhdpi", shadows = {TextureViewHost.class, PdfHost.Writer.class, PdfHost.Renderer.class, PdfHost.Page.class})
public class RoomDisplayTest {

    /** The stand-in's background of display 1 and of display 2 (DisplayServer.picture). */
    private static final int DISPLAY_1 = 0x1c2833;
    private static final int DISPLAY_2 = 0x33281c;

    // Set by home and stopped in tearDown; it stays null when a test fails before home runs, which
    // tearDown allows for.
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshMainClass();
        AppTestSupport.allowPermissions();
        // Storage is granted on top of the other permissions for the tests that save the drawing
        // as a PDF.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.androidSecurityProvider();
    }

    @After
    public void tearDown() {
        AppTestSupport.endApp();
        // A test that failed before calling home leaves no gateway to stop.
        if (gateway != null) {
            gateway.stop();
        }
    }

    private CParticipantListActivity2 home(String nick, String... settings) throws Exception {
        Settings chosen = Settings.defaults();
        // Settings come as key, value pairs: home("bob", "os", "0") sets os to 0. An odd count
        // throws on settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            chosen.set(settings[i], settings[i + 1]);
        }
        // The gateway is started before the login, so the login finds it running.
        gateway = Gateway.start(chosen);
        return AppTestSupport.loggedIn(nick);
    }

    // Only the direct children of vnc_canvas_parent are searched; null means no viewer has been
    // added yet.
    private static VncViewer viewer(Activity home) {
        FrameLayout frame = home.findViewById(R.id.vnc_canvas_parent);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof VncViewer) {
                return (VncViewer) frame.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the room display view shows about this colour at (x, y) of the room display. */
    private static boolean shows(Activity home, int x, int y, int rgb) {
        VncViewer viewer = viewer(home);
        if (viewer == null) {
            return false;
        }
        // The bitmap is in the room display's own pixels, which is why callers pass display
        // coordinates such as a stroke's x1, y1.
        int pixel = viewer.getBitmap().getPixel(x, y);
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored. Each channel may
        // differ by up to 24: a red of 0x1c against 0x30 differs by 20 and passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }

    /** The user taps the room display tile and waits until the view shows the display. */
    private RemoteCanvasActivity viewRoomDisplay(CParticipantListActivity2 home, int background) throws Exception {
        AppTestSupport.tapTile(home, home.getString(R.string.MODULE_NAME_VIEW_GATEWAY));
        // The display counts as shown once the pixel at (100, 100) matches its background, within
        // 20 units of pumpUntil's bound.
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, 100, 100, background), 20));
        return (RemoteCanvasActivity) home.getFragmentManager().findFragmentById(R.id.container);
    }

    /** A tap as a finger makes it: the view is pressed while its click runs. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        // Each tap gives the app one runFor step after the click, so the caller's next check sees
        // what the click started.
        AppTestSupport.runFor(1);
    }

    /** What the device's compositor does each frame: the window drawn. */
    private static void frame(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap is thrown away; only the drawing pass over the window matters.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger drawn across the view from (x0, y0) to (x1, y1) in ten moves, on the frame shown. */
    private static void stroke(View view, int x0, int y0, int x1, int y1) {
        // A frame is drawn before the touches so the drawing view has been drawn once when the
        // finger lands.
        frame((Activity) view.getContext());
        long down = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 20 ms apart and evenly spaced: from x 200 to 600, move 1 is at 240 and
            // move 10 at 600.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        // The up comes 40 ms after the last move, at down + 240.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x1, y1, 0));
        AppTestSupport.runFor(1);
    }

    private static Fragment shown(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theRoomDisplayIsShownAndLeavingTellsTheGateway() throws Exception {
        CParticipantListActivity2 home = home("alice");

        RemoteCanvasActivity view = viewRoomDisplay(home, DISPLAY_1);

        // Starting the view is expected to send ViewGateway and then GatewayViewStarted to the
        // room.
        assertTrue(gateway.room().requests().contains("ViewGateway 9"));
        assertTrue(gateway.room().requests().contains("GatewayViewStarted 11"));
        // The first viewer's encoding list must start with 7, and display 1 is reached on port
        // 9992.
        assertTrue(gateway.displayViewers().get(0).encodings.startsWith("7,"));
        assertEquals(9992, gateway.displayViewers().get(0).port);

        // Leaving through featurepic must return to the feature list, tell the room
        // GatewayViewStopped and close that viewer's connection.
        tap(view.getView().findViewById(R.id.featurepic));

        assertTrue(shown(home) instanceof CFeatureFragment);
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.room().requests().contains("GatewayViewStopped 12")
                && gateway.displayViewers().get(0).closed, 10));
    }

    @Test
    public void theDisplayToggleReconnectsOnTheOtherDisplay() throws Exception {
        // With os set to 0 the display toggle is expected to be visible.
        CParticipantListActivity2 home = home("bob", "os", "0");
        viewRoomDisplay(home, DISPLAY_1);
        View toggle = home.findViewById(R.id.tglchkDisplayMode);
        assertEquals(View.VISIBLE, toggle.getVisibility());

        tap(toggle);

        // Toggling opens a second viewer on 9991 showing display 2, and the first viewer's
        // connection is closed.
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, 100, 100, DISPLAY_2), 20));
        assertEquals(9991, gateway.displayViewers().get(1).port);
        assertTrue(gateway.displayViewers().get(0).closed);
    }

    /** Another participant's app on the annotation channel erases everything. */
    private void anotherAnnotatorErasesAll(String nick) throws Exception {
        // A TLS connection to the annotation port, made with the default SSLSocketFactory.
        try (Socket socket = SSLSocketFactory.getDefault().createSocket("127.0.0.1", 9998)) {
            // The server's first line is read before anything is sent.
            new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // Login and EraseAll go in one write; the EraseAll carries an empty password.
            socket.getOutputStream().write(("<P><UN>" + nick + "</UN><Pwd>" + nick + "</Pwd><Cmd>Login</Cmd><P2>Android</P2></P>"
                    + "<P><UN>" + nick + "</UN><Pwd></Pwd><Cmd>EraseAll</Cmd></P>").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            // The wait stays inside the try so the socket is open until the gateway has recorded
            // the command.
            assertTrue(AppTestSupport.pumpUntil(() -> gateway.annotationCommands().contains(nick + " EraseAll"), 10));
        }
    }

    /** The colour of the drawing view's pixel at (x, y), as the window shows it. */
    private static int drawnAt(View drawing, int x, int y) {
        // Only the drawing view is drawn into this bitmap, so the room display behind it never
        // shows; where nothing is drawn the pixel reads 0, fully transparent.
        Bitmap shown = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    @Test
    public void publicAnnotationDrawsHighlightsAndErasesOnTheRoomDisplay() throws Exception {
        CParticipantListActivity2 home = home("carol");
        View view = viewRoomDisplay(home, DISPLAY_1).getView();

        // Turning annotation on turns the display white at (100, 100).
        tap(view.findViewById(R.id.tglAnnotationMode));
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, 100, 100, 0xffffff), 20));
        // Going public saves the view as a PDF first; the user waits for it ("Please wait").
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(home.getString(R.string.REMOTE_CANVAS_ACTIVITY_PDF_SAVED_AS)), 20));
        // Pen and colour are chosen before the stroke; the line is drawn at y 200 across x 200 to
        // 600.
        tap(view.findViewById(R.id.pen_btn));
        tap(view.findViewById(R.id.red_drop));
        View drawing = view.findViewById(R.id.drawing);
        stroke(drawing, 200, 200, 600, 200);

        // One stroke dispatches twelve touch events (a down, ten moves, an up), and twelve stroke
        // records are expected at the gateway; a second stroke brings it to 24.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.strokes().size() == 12, 10));
        // A record from the middle of the stroke, whose end point x1, y1 must turn red on the room
        // display.
        AnnotationServer.Stroke line = gateway.strokes().get(6);
        assertEquals("carol", line.nick);
        assertEquals("#FF0000", line.colour);
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, line.x1, line.y1, 0xff0000), 20));

        tap(view.findViewById(R.id.highlighter));
        stroke(drawing, 200, 400, 600, 400);
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.strokes().size() == 24, 10));
        // The last record of the highlighter stroke is flagged as a highlight.
        assertTrue(gateway.strokes().get(23).highlight);

        // The eraser takes off only what it passes over.
        tap(view.findViewById(R.id.eraser_btn));
        stroke(drawing, 200, 600, 600, 600);
        // The eraser ran along y 600, so the pen line at (400, 200) is still red; the OR sets
        // alpha to full so only the colour is compared.
        assertEquals(Color.RED, drawnAt(drawing, 400, 200) | 0xff000000);

        tap(view.findViewById(R.id.eraserALL_btn));
        // Erasing everything empties the gateway's strokes and turns the display back to white
        // where the line was.
        assertTrue(AppTestSupport.pumpUntil(() -> gateway.strokes().isEmpty(), 10));
        assertTrue(AppTestSupport.pumpUntil(() -> shows(home, line.x1, line.y1, 0xffffff), 20));

        tap(view.findViewById(R.id.pen_btn));
        tap(view.findViewById(R.id.red_drop));
        stroke(drawing, 200, 200, 600, 200);
        assertEquals(Color.RED, drawnAt(drawing, 400, 200) | 0xff000000);
        anotherAnnotatorErasesAll("dave");
        // An EraseAll from another participant also clears the local drawing view, leaving the
        // pixel transparent.
        assertTrue(AppTestSupport.pumpUntil(() -> drawnAt(drawing, 400, 200) == 0, 10));
    }

    /** The user taps the whiteboard tile while the whiteboard is open, and a button of its dialog. */
    private static void whiteboardDialog(CParticipantListActivity2 home, String button) {
        AppTestSupport.tapTile(home, home.getString(R.string.MODULE_NAME_WHITEBOARD));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The three dialog buttons are matched by their shown text, and the first whose text
        // equals the argument is clicked.
        for (int id : new int[]{R.id.btn_whiteboard_save, R.id.btn_discard_wb_changes, R.id.btn_cancel_dialog}) {
            Button shown = dialog.findViewById(id);
            if (shown.getText().toString().equals(button)) {
                shown.performClick();
                AppTestSupport.runFor(1);
                return;
            }
        }
        // No button with that text fails the test.
        throw new AssertionError("no button " + button);
    }

    @Test
    public void theWhiteboardTileOpensItAndItsDialogSavesDiscardsOrCancels() throws Exception {
        // This feature list gives the session the whiteboard tile.
        CParticipantListActivity2 home = home("erin", "features", "B2,B8,B9,B44");
        MainClass main = MainClass.getMainObj();
        String whiteboard = home.getString(R.string.MODULE_NAME_WHITEBOARD);

        AppTestSupport.tapTile(home, whiteboard);
        assertTrue(AppTestSupport.pumpUntil(() -> main.wbOpenStatus, 10));
        // An open whiteboard turns display 1 white at the gateway.
        assertEquals(0xffffff, gateway.displayPicture(1).getRGB(100, 100) & 0xffffff);

        whiteboardDialog(home, "Cancel");
        // After Cancel the whiteboard must still be open two runFor steps later.
        AppTestSupport.runFor(2);
        assertTrue(main.wbOpenStatus);

        whiteboardDialog(home, "Save whiteboard");
        assertTrue(AppTestSupport.pumpUntil(() -> !main.wbOpenStatus, 10));
        // Save stores exactly one whiteboard, closes it and returns to the feature list.
        assertEquals(1, gateway.savedWhiteboards().size());
        assertTrue(shown(home) instanceof CFeatureFragment);

        AppTestSupport.tapTile(home, whiteboard);
        assertTrue(AppTestSupport.pumpUntil(() -> main.wbOpenStatus, 10));
        whiteboardDialog(home, "Discard changes");
        assertTrue(AppTestSupport.pumpUntil(() -> !main.wbOpenStatus, 10));
        assertEquals(1, gateway.savedWhiteboards().size());
        // Discard stores nothing more and gives display 1 its background back.
        assertEquals(DISPLAY_1, gateway.displayPicture(1).getRGB(100, 100) & 0xffffff);
    }

    @Test
    public void aRefusedOrHungUpViewerIsToldAndTakenBackToTheSession() throws Exception {
        // With display.security set to refuse, the viewer must show the closed message, return to
        // the feature list and receive no frames.
        CParticipantListActivity2 home = home("fred", "display.security", "refuse");
        String closed = home.getString(R.string.REMOTE_CANVAS_CONNECTION_CLOSED);

        AppTestSupport.tapTile(home, home.getString(R.string.MODULE_NAME_VIEW_GATEWAY));

        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(closed) && shown(home) instanceof CFeatureFragment, 20));
        assertEquals(0, gateway.displayViewers().get(0).frames);

        // The first closed message is dismissed so the second check has to be met by a new one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // The running gateway's setting is changed so the second attempt is hung up on; it counts
        // as a second viewer connection.
        gateway.settings().set("display.security", "close");
        AppTestSupport.tapTile(home, home.getString(R.string.MODULE_NAME_VIEW_GATEWAY));

        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(closed) && shown(home) instanceof CFeatureFragment, 20));
        assertEquals(2, gateway.displayViewers().size());
    }

    @Test
    public void theDrawingIsSavedAsAPdfThatIsListedAndOpens() throws Exception {
        CParticipantListActivity2 home = home("gina");
        View view = viewRoomDisplay(home, DISPLAY_1).getView();
        tap(view.findViewById(R.id.pen_btn));
        tap(view.findViewById(R.id.red_drop));
        stroke(view.findViewById(R.id.drawing), 200, 200, 600, 200);

        // A stroke is drawn first so there is a drawing to save.
        tap(view.findViewById(R.id.save_btn));

        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shown(home.getString(R.string.REMOTE_CANVAS_ACTIVITY_PDF_SAVED_AS)), 20));
        // Exactly one PDF must be in the app's store folder.
        File[] pdfs = MainClass.getMainObj().createInternalPathForStoreFile().listFiles((folder, name) -> name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        tap(view.findViewById(R.id.listofdocuments));
        ListView documents = ShadowDialog.getLatestDialog().findViewById(R.id.doc_list);
        assertTrue(AppTestSupport.pumpUntil(() -> AppTestSupport.shownTexts(documents).contains(pdfs[0].getName()), 10));
        // Clicking the first listed document must open it in MuPDFFragment.
        documents.performItemClick(documents.getAdapter().getView(0, null, documents), 0, 0);
        AppTestSupport.runFor(1);

        assertTrue(shown(home) instanceof MuPDFFragment);
        // The page label is the file name, two spaces, then page and count.
        assertEquals(pdfs[0].getName() + "  1 / 1", home.<TextView>findViewById(R.id.pdfPageNumber).getText().toString());
    }
}
