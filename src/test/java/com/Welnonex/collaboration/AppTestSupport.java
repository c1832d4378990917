package com.Welnonex.collaboration;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CalraDor.collab8.MainClass;

import org.conscrypt.Conscrypt;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    }

    static void freshMainClass() throws Exception {
        Field instance = MainClass.class.getDeclaredField("mainObj");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main thread while the app's network threads work, until the condition holds. */
    static boolean pumpUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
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

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
