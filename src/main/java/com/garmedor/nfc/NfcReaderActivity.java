package com.garmedor.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

/**
 * Activity base that reads the NDEF messages of a detected tag and hands each one on, parsed into
 * records, to {@link #readNdefMessage(Message)}.
 */
public abstract class NfcReaderActivity extends NfcDetectorActivity {

    protected abstract void readNdefMessage(Message message);

    @Override
    protected void nfcIntentDetected(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return;
        }
        for (Parcelable message : messages) {
            readNdefMessage(Message.parse((NdefMessage) message));
        }
    }
}
