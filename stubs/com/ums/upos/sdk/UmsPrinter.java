// Plain stand-in for the built-in printer of a UMS POS terminal (a device): it keeps the text it was
// given to print after a login to the terminal's device service.
package com.ums.upos.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UmsPrinter {
    private static final List<String> printed = new ArrayList<>();
    private static boolean loggedIn;

    public static synchronized boolean login(Context context) {
        loggedIn = context != null;
        return loggedIn;
    }

    public static synchronized boolean print(String text) {
        if (!loggedIn) {
            return false;
        }
        printed.add(text);
        return true;
    }

    public static synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }
}
