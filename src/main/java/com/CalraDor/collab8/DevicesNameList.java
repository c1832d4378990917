package com.CalraDor.collab8;

import android.os.Build;

/**
 * A readable name of this device from its manufacturer and model, e.g. "Samsung SM-G991B". The
 * manufacturer is not repeated when the model already starts with it.
 */
public class DevicesNameList {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return (capitalize(manufacturer) + " " + model).trim();
    }

    private static String capitalize(String text) {
        if (text.length() == 0) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
