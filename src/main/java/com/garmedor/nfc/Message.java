package com.garmedor.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;

/**
 * An NDEF message as a list of parsed records.
 */
public class Message extends ArrayList<Record> {

    public static Message parse(NdefMessage ndefMessage) {
        Message message = new Message();
        for (NdefRecord ndefRecord : ndefMessage.getRecords()) {
            message.add(Record.parse(ndefRecord));
        }
        return message;
    }
}
