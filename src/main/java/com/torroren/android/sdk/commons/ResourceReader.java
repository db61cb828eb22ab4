/*
 * Reads a raw Android resource fully into memory and decodes it as UTF-8 text.
 */
package com.torroren.android.sdk.commons;

import android.content.res.Resources;

import logging.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ResourceReader {
    public static String readTextFromResource(Resources res, int resId) {
        InputStream is = res.openRawResource(resId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int i;
        try {
            // Copies one byte at a time until read() returns -1 at the end of the stream.
            while ((i = is.read()) != -1) {
                out.write(i);
            }

            is.close();
        } catch (IOException e) {
            AppLogger.ErrorLogger.error("Cannot read from resource", e);
        }

        try {
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported as unsupported.
            AppLogger.ErrorLogger.warn(e.getMessage());
            return out.toString();
        }
    }
}
