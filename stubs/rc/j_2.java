package rc;

import android.app.Activity;

import java.io.File;

/**
 * Stand-in for the capture SDK's store of captured pages: a(activity).a() deletes the pages a
 * previous capture left in the app's cache.
 */
public class j_2 {
    private final File pages;

    private j_2(File pages) {
        this.pages = pages;
    }

    public static j_2 a(Activity activity) {
        return new j_2(new File(activity.getCacheDir(), "capture-pages"));
    }

    public void a() {
        File[] files = pages.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
