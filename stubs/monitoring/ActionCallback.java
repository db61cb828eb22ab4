package monitoring;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the user-action monitoring SDK's hooks: each click or menu choice is entered and
 * exited around its handler. This one logs the actions and keeps the one being handled.
 */
public final class ActionCallback {
    private static final String TAG = "ActionMonitor";
    private static String current;

    private ActionCallback() {
    }

    public static void onClickEnter(View view) {
        enter("click " + view.getId());
    }

    public static void onClickExit() {
        exit();
    }

    public static void onOptionsItemSelectedEnter(MenuItem item) {
        enter("menu " + item.getItemId());
    }

    public static void onOptionsItemSelectedExit() {
        exit();
    }

    private static void enter(String action) {
        current = action;
        Log.d(TAG, "enter " + action);
    }

    private static void exit() {
        Log.d(TAG, "exit " + current);
        current = null;
    }
}
