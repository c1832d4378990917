package com.garmedor.nfc;

import android.nfc.NdefRecord;

import java.util.Arrays;

/**
 * One record of an NDEF message. Text records are parsed into {@link TextRecord}; any other record
 * is kept as it came.
 */
public class Record {

    protected final NdefRecord ndefRecord;

    protected Record(NdefRecord ndefRecord) {
        this.ndefRecord = ndefRecord;
    }

    public static Record parse(NdefRecord ndefRecord) {
        if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return new TextRecord(ndefRecord);
        }
        return new Record(ndefRecord);
    }
}
