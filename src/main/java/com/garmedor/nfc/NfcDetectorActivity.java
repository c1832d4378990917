package com.garmedor.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;

/**
 * Activity base that receives NFC tags through the adapter's foreground dispatch while detection is
 * on and the activity is resumed, and hands each tag intent to {@link #nfcIntentDetected(Intent)}.
 * It also keeps the app-wide flags that tell whether a window of the app has focus and whether the
 * app went to the background.
 */
public abstract class NfcDetectorActivity extends Activity {

    /** True while a window of the app has focus. */
    public static boolean isWindowFocused = false;
    /** Set when an activity stops while no window of the app has focus; cleared on start. */
    public static boolean isAppWentToBg = false;

    protected NfcAdapter nfcAdapter;
    protected boolean foregroundDispatchEnabled = false;

    private PendingIntent nfcPendingIntent;
    private boolean detecting = false;
    private boolean resumed = false;
    private Intent handledIntent;

    protected abstract void nfcIntentDetected(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // The pending intent brings the tag back to this same instance through onNewIntent.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isAppWentToBg = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (detecting) {
            enableForeground();
            // A tag that started this activity is read once.
            Intent intent = getIntent();
            if (intent != handledIntent && isNfcIntent(intent)) {
                handledIntent = intent;
                nfcIntentDetected(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        disableForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isWindowFocused = hasFocus;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent becomes the activity's intent (a QR login's "ipcode" comes this way).
        setIntent(intent);
        if (detecting && isNfcIntent(intent)) {
            handledIntent = intent;
            nfcIntentDetected(intent);
        }
    }

    /**
     * Turns tag detection on or off. Foreground dispatch follows at once when the activity is
     * resumed, otherwise at the next onResume.
     */
    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
        if (resumed) {
            if (detecting) {
                enableForeground();
            } else {
                disableForeground();
            }
        }
    }

    public void disableForeground() {
        if (foregroundDispatchEnabled) {
            nfcAdapter.disableForegroundDispatch(this);
            foregroundDispatchEnabled = false;
        }
    }

    private void enableForeground() {
        if (nfcAdapter != null && !foregroundDispatchEnabled) {
            // No filters: every tag is dispatched here while this activity is in front.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
            foregroundDispatchEnabled = true;
        }
    }

    private static boolean isNfcIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
    }
}
