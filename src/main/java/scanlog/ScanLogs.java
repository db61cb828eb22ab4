package scanlog;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import streams.StreamUtil;

/**
 * The scan log kept in the app's files, sent along with crash reports.
 */
public final class ScanLogs {
    private static final String FILE_NAME = "scan.log";

    private ScanLogs() {
    }

    /**
     * The whole log, or "" when there is none or it can't be read.
     */
    public static String read(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return "";
        }
        try {
            return StreamUtil.readAll(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }
}
