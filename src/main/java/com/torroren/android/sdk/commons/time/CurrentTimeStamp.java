/*
 * Formats the current moment as text, either as a full date-time with a numeric zone offset in the
 * context's configured locale, or as a medium-length date in the device's default locale.
 */
package com.torroren.android.sdk.commons.time;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CurrentTimeStamp {

    public static String getCurrentTimeStampWithTZ(Context context) {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ", context.getResources().getConfiguration().locale);
        return sdf.format(new Date());
    }

    public static String getPushNotificationTime() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date());
    }
}
