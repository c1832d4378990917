package com.Welnonex.collaboration;

import android.Manifest;
import android.media.MediaCodec;
import android.os.Binder;
import android.os.IInterface;
import android.view.Surface;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CalraDor.collab8.MainClass;
import com.garmedor.cloud.googledrive.GoogleDriveController;
import com.Connection.collaboration.Projection.ProjectionController;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.garmedor.cloud.CNotificationDialogForUploadFile;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.conscrypt.Conscrypt;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh app-wide MainClass for each test (Robolectric keeps static state
 * between tests), the main looper run forward, and the texts a list shows.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * What a user answers at the first start: the permissions the room list asks for are allowed.
     */
    static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS);
    }

    /** A phone with Google Play services, which the upload picker's callers ask for. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Android names its Conscrypt provider "AndroidOpenSSL" (SSLSocketClient asks for it by that
     * name); Robolectric registers Conscrypt under its own name, so the host adds the Android one.
     */
    static void androidSecurityProvider() {
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
        }
    }

    /**
     * What the end of the app's process does to its connections: they close, so nothing of this
     * run talks to the next one's gateway.
     */
    static void endApp() {
        MainClass main = MainClass.getMainObj();
        main.xmppDisconnect();
        if (main.lc != null) {
            main.lc.closeConnection();
        }
        if (main.mediaController.httpServer != null) {
            main.mediaController.httpServer.stop();
        }
    }

    /** A fresh start of the app: a new MainClass, the first start's permissions, Android's TLS provider. */
    static void freshApp() throws Exception {
        freshMainClass();
        allowPermissions();
        androidSecurityProvider();
    }

    /**
     * A new process: the app's singletons (MainClass, and the ProjectionController and
     * GoogleDriveController it made) start afresh; the previous one's file server (port 12345) has
     * ended with it.
     */
    static void freshMainClass() throws Exception {
        Field instance = MainClass.class.getDeclaredField("mainObj");
        instance.setAccessible(true);
        MainClass previous = (MainClass) instance.get(null);
        if (previous != null && previous.mediaController.httpServer != null) {
            previous.mediaController.httpServer.stop();
        }
        instance.set(null, null);
        Field projection = ProjectionController.class.getDeclaredField("instance");
        projection.setAccessible(true);
        projection.set(null, null);
        Field drive = GoogleDriveController.class.getDeclaredField("controller");
        drive.setAccessible(true);
        drive.set(null, null);
    }

    /**
     * Runs the main thread while the app's network threads work, until the condition holds. A main
     * thread that never goes idle fails the wait, 30 s after its time, instead of hanging it.
     */
    static boolean pumpUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        Handler main = new Handler(Looper.getMainLooper());
        Runnable busy = () -> {
            throw new AssertionError("the main thread never went idle");
        };
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L + 30_000);
                main.post(busy);
            } catch (InterruptedException waitEnded) {
                // The wait ended in time.
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.getAsBoolean()) {
                    return true;
                }
                Thread.sleep(50);
            }
            return false;
        } finally {
            watchdog.interrupt();
            watchdog.join();
            main.removeCallbacks(busy);
        }
    }

    /** The intent of the session screen the app asks Android for; null when it never asks. */
    static Intent askedForSession(int seconds) throws InterruptedException {
        final Intent[] asked = new Intent[1];
        pumpUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(CParticipantListActivity2.class.getName())) {
                asked[0] = started;
            }
            return asked[0] != null;
        }, seconds);
        return asked[0];
    }

    /** The app started as Android starts it (by the launcher, or by the intent), its 10 s room scan run. */
    static CLoginActivity roomList(Intent intent) {
        ActivityController<CLoginActivity> controller = intent == null
                ? Robolectric.buildActivity(CLoginActivity.class) : Robolectric.buildActivity(CLoginActivity.class, intent);
        runFor(0);
        CLoginActivity activity = controller.setup().get();
        runFor(11);
        return activity;
    }

    /** The user edits and saves the nickname on the room list. */
    static void nickname(Activity roomList, String name) {
        roomList.<ImageButton>findViewById(R.id.edit_username).performClick();
        roomList.<EditText>findViewById(R.id.login_username).setText(name);
        roomList.<ImageButton>findViewById(R.id.save_username).performClick();
    }

    /** The user types the address into the room field and taps Join. */
    static void join(Activity roomList, String address) {
        roomList.<EditText>findViewById(R.id.discovered_search_list).setText(address);
        roomList.<Button>findViewById(R.id.btnJoin).performClick();
    }

    /** Android starts the session screen the app asked for; null when it never asks. */
    static CParticipantListActivity2 session(int seconds) throws InterruptedException {
        Intent asked = askedForSession(seconds);
        if (asked == null) {
            return null;
        }
        CParticipantListActivity2 home = Robolectric.buildActivity(CParticipantListActivity2.class, asked).setup().get();
        featuresListed();
        return home;
    }

    /** The session screen just started: the gateway's feature list comes (room to spare: 20 s) and shows. */
    static void featuresListed() throws InterruptedException {
        pumpUntil(() -> !MainClass.getMainObj().featureList.isEmpty(), 20);
        runFor(1);
    }

    /** From the app's start: the nickname saved, the gateway's address typed, Join, the session home. */
    static CParticipantListActivity2 loggedIn(String nick) throws InterruptedException {
        Activity roomList = roomList(null);
        nickname(roomList, nick);
        join(roomList, "127.0.0.1");
        return session(25);
    }

    /** From the app's start into a room that asks for a user and password: the user types them. */
    static CParticipantListActivity2 loggedInAs(String user, String password) throws InterruptedException {
        Activity roomList = roomList(null);
        join(roomList, "127.0.0.1");
        signIn(roomList, user, password);
        return session(20);
    }

    /** When the login dialog asks for a user and password, the user types them and logs in. */
    static void signIn(Activity roomList, String user, String password) throws InterruptedException {
        pumpUntil(() -> inLoginDialog(roomList, R.id.password) != null
                && inLoginDialog(roomList, R.id.password).getVisibility() == View.VISIBLE, 15);
        ((EditText) inLoginDialog(roomList, R.id.login_username)).setText(user);
        ((EditText) inLoginDialog(roomList, R.id.password)).setText(password);
        inLoginDialog(roomList, R.id.btn_login).performClick();
    }

    private static View inLoginDialog(Activity roomList, int id) {
        android.app.Fragment dialog = roomList.getFragmentManager().findFragmentByTag("fragment_dialog");
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
    }

    /** The user taps the session home's feature tile that shows this label (in the top row or the grid). */
    static void tapTile(CParticipantListActivity2 home, String label) {
        RecyclerView top = home.findViewById(R.id.recyclerView);
        for (int i = 0; i < top.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = top.getAdapter().createViewHolder(top, top.getAdapter().getItemViewType(i));
            top.getAdapter().bindViewHolder(row, i);
            if (row.itemView.<TextView>findViewById(R.id.textView6).getText().toString().equals(label)) {
                row.itemView.findViewById(R.id.rlayout).performClick();
                runFor(1);
                return;
            }
        }
        GridView tiles = home.findViewById(R.id.gridFeature);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            TextView name = tile.findViewById(R.id.textView7);
            if (name != null && name.getText().toString().equals(label)) {
                tile.findViewById(R.id.rlayout).performClick();
                runFor(1);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** The next activity the app asks Android for that matches; null when it asks for none. */
    static Intent started(Predicate<Intent> which) throws InterruptedException {
        Intent[] found = new Intent[1];
        pumpUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && which.test(next)) {
                found[0] = next;
            }
            return found[0] != null;
        }, 10);
        return found[0];
    }

    /** The user taps the row of a cloud drive's list that shows this name. */
    static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.<TextView>findViewById(R.id.fileName).getText().toString().equals(name)) {
                row.findViewById(R.id.rlayout).performClick();
                runFor(0);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The user long-presses a video of the Multimedia list and picks a drive (its holder) in the upload picker. */
    static void upload(ListView videos, String name, int drive) {
        upload(videos, name, drive, () -> { });
    }

    /** As upload, with what happens while the drive picker shows. */
    static void upload(ListView videos, String name, int drive, Runnable whilePicking) {
        for (int i = 0; i < videos.getAdapter().getCount(); i++) {
            View row = videos.getAdapter().getView(i, null, videos);
            if (row.<TextView>findViewById(R.id.mult_mediaFileName).getText().toString().equals(name)) {
                row.findViewById(R.id.rlRowHolder).performLongClick();
                runFor(0);
                Dialog picker = ShadowDialog.getShownDialogs().stream()
                        .filter(d -> d instanceof CNotificationDialogForUploadFile && d.isShowing()).findFirst().get();
                whilePicking.run();
                picker.findViewById(drive).performClick();
                runFor(0);
                return;
            }
        }
        throw new AssertionError("no video " + name);
    }

    /** Whether the app's message box (ToastDialog) shows the text. */
    static boolean shown(String message) {
        return shownWith(message, true);
    }

    /** Whether the app's message box shows a text that holds this part. */
    static boolean shownWith(String part, boolean whole) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.txt_dia);
            if (dialog.isShowing() && text != null && (whole ? text.getText().toString().equals(part) : text.getText().toString().contains(part))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user taps the room list's QR button and holds the phone to a code: Android starts the
     * scanner the app asks for, and its camera reads the text. When the scanner ends and asks for
     * CLoginActivity (singleTop), Android hands that intent to the room list, which comes back.
     * Returns the intent handed on, or null while the scanner keeps reading.
     */
    static Intent scan(ActivityController<CLoginActivity> roomList, String text) {
        roomList.get().findViewById(R.id.qrscanbtn).performClick();
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        roomList.pause().stop();
        ActivityController<DecoderActivity> decoder = Robolectric.buildActivity(DecoderActivity.class, scanner).setup();
        decoder.get().<QRCodeReaderView>findViewById(R.id.qrdecoderview).decoded(text);
        if (!decoder.get().isFinishing()) {
            return null;
        }
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        decoder.pause().stop().destroy();
        roomList.newIntent(back).restart().resume();
        return back;
    }

    /** The user holds the phone to a tag with these NDEF records: Android hands it to the activity in front. */
    static void touchTag(ActivityController<?> front, NdefRecord... records) {
        front.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(records)}));
    }

    static void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<String> shownTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), texts);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A device gives an activity a context of its display (ProjectionController asks the
     * activity for a window context); Robolectric does so when this is set before the activity
     * is built.
     */
    static void activityContexts() {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /** The first row of the transfers' dialog, as it shows now; null while the dialog is not up. */
    static View transferRow(Activity home) {
        android.app.Fragment dialog = home.getFragmentManager().findFragmentByTag("fileTransfer");
        if (dialog == null || dialog.getView() == null) {
            return null;
        }
        ListView list = dialog.getView().findViewById(R.id.file_loading_list);
        return list.getAdapter().getCount() == 0 ? null : list.getAdapter().getView(0, null, list);
    }

    /** No transfer is left, and the transfers' dialog is closed. */
    static boolean noTransfers(Activity home) {
        return MainClass.getMainObj().getXMPPTransferManager().getFileListForXmppSize() == 0
                && home.getFragmentManager().findFragmentByTag("fileTransfer") == null;
    }

    /** Activities built after this get the plain context again (undoes activityContexts). */
    static void plainContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * The user's answer in Android's screen-capture dialog that the app asked for (request 986):
     * with Allow, the result carries the projection the system grants.
     */
    static void answerCapture(Activity home, boolean allow) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(986, asked.requestCode);
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        Object projection = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) ->
                method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == boolean.class ? Boolean.TRUE
                        : method.getReturnType() == int.class ? (Object) 0 : null);
        binder.attachInterface((IInterface) projection, type.getName());
        shadowOf(home).receiveResult(asked.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder));
    }

    /**
     * The device's video encoder with an input surface, as far as the host has to give it:
     * Robolectric's codec has no input surface and nothing draws into one. Here the surface is a
     * plain Surface, and while the codec runs the mirrored screen reaches it as a device's
     * display does, a frame each 33 ms: the stream's configuration first, then frames with a key
     * frame each second.
     */
    @Implements(MediaCodec.class)
    public static class ScreenEncoder extends ShadowMediaCodec {
        private Surface input;
        private int frames;
        private long last;

        @Implementation
        protected Surface createInputSurface() {
            input = new Surface();
            return input;
        }

        @Override
        @Implementation
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = input != null && System.nanoTime() - last > 33_000_000L ? native_dequeueInputBuffer(0) : -1;
            if (index >= 0) {
                last = System.nanoTime();
                int flags = frames == 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : frames % 30 == 1 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                byte[] frame = new byte[frames == 0 ? 16 : flags != 0 ? 400 : 100];
                ByteBuffer buffer = getBuffer(true, index);
                buffer.clear();
                buffer.put(frame);
                native_queueInputBuffer(index, 0, frame.length, frames * 33_333L, flags);
                frames++;
            }
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
    }
}
