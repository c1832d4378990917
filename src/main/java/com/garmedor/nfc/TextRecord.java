package com.garmedor.nfc;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;

/**
 * A well-known text record (RTD "T"). The payload is a status byte (bit 7 set = UTF-16, else
 * UTF-8; bits 5..0 = length of the language code), the language code, then the text.
 */
public class TextRecord extends Record {

    private final String text;

    TextRecord(NdefRecord ndefRecord) {
        super(ndefRecord);
        byte[] payload = ndefRecord.getPayload();
        if (payload.length == 0) {
            text = null;
            return;
        }
        int status = payload[0] & 0xff;
        Charset charset = Charset.forName((status & 0x80) != 0 ? "UTF-16" : "UTF-8");
        int languageLength = status & 0x3f;
        int start = 1 + languageLength;
        text = start <= payload.length ? new String(payload, start, payload.length - start, charset) : null;
    }

    public boolean hasText() {
        return text != null && text.length() > 0;
    }

    public String getText() {
        return text;
    }
}
