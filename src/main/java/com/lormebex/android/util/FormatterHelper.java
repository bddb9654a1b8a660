package com.lormebex.android.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats the stored dates (milliseconds since the epoch as decimal strings) in the device's
 * date and time formats.
 * 
 */
public final class FormatterHelper {

    private FormatterHelper() {
    }

    public static String formatDate(final Context aContext, final String aMillis) {
        return DateFormat.getDateFormat(aContext).format(new Date(Long.parseLong(aMillis)));
    }

    public static String formatTime(final Context aContext, final String aMillis) {
        return DateFormat.getTimeFormat(aContext).format(new Date(Long.parseLong(aMillis)));
    }
}
