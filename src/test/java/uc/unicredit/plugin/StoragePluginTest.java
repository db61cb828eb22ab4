/*
 * Robolectric tests for StoragePlugin. Each test sends actions through PluginHarness as an action
 * name plus a JSON array given as text, then checks the status and message of the PluginResult
 * that comes back. The tests cover the plain preference actions, the error answers for a missing
 * argument and for an unknown action, and the encrypted store.
 */
package uc.unicredit.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoragePluginTest {
    private PluginHarness harness;
    private StoragePlugin plugin;

    @Before
    public void setUp() {
        // setUp runs before each test, so each test gets its own harness and plugin instance.
        harness = new PluginHarness(AppCompatActivity.class);
        plugin = harness.load(new StoragePlugin());
    }

    private PluginResult run(String action, String args) throws Exception {
        // The args are the text of a JSON array; the call answers with the one result the action
        // produced.
        return PluginHarness.run(plugin, action, args);
    }

    @Test
    public void setGetRemoveAndClearPreferences() throws Exception {
        // getStatus returns an int, so it is compared with the ordinal of the Status enum.
        assertEquals(PluginResult.Status.OK.ordinal(), run("setValue", "[\"prefs\",\"iban\",\"AT61\"]").getStatus());
        run("setValue", "[\"prefs\",\"name\",\"Anna\"]");
        assertEquals("AT61", run("getValue", "[\"prefs\",\"iban\"]").getStrMessage());
        run("removeValue", "[\"prefs\",\"iban\"]");
        // After removeValue, getValue still answers, but with a null message rather than an error.
        assertEquals(PluginResult.MESSAGE_TYPE_NULL, run("getValue", "[\"prefs\",\"iban\"]").getMessageType());
        // Removing "iban" left "name" in place, so removal works per key.
        assertEquals("Anna", run("getValue", "[\"prefs\",\"name\"]").getStrMessage());
        // clear takes only the store name and empties that whole store.
        run("clear", "[\"prefs\"]");
        assertEquals(PluginResult.MESSAGE_TYPE_NULL, run("getValue", "[\"prefs\",\"name\"]").getMessageType());
    }

    @Test
    public void missingArgumentAndUnknownActionAnswerErrors() throws Exception {
        // setValue given only a store and a key, with no value, answers ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("setValue", "[\"prefs\",\"iban\"]").getStatus());
        // The harness answers INVALID_ACTION for an action name the plugin does not handle.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), run("load", "[]").getStatus());
    }

    @Test
    public void cryptStorageKeepsValuesEncryptedAndAnswersNullForMissingKeys() throws Exception {
        // The crypt actions take one string argument that itself holds JSON, hence the double
        // escaping: this argument decodes to {"key":"pin","value":"4711"}.
        PluginResult saved = run("saveIntoCryptStorage", "[\"{\\\"key\\\":\\\"pin\\\",\\\"value\\\":\\\"4711\\\"}\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), saved.getStatus());
        run("saveIntoCryptStorage", "[\"{\\\"key\\\":\\\"token\\\",\\\"value\\\":\\\"abc\\\"}\"]");
        assertEquals("4711", run("getFromCryptStorage", "[\"{\\\"key\\\":\\\"pin\\\"}\"]").getStrMessage());
        assertEquals("abc", run("getFromCryptStorage", "[\"{\\\"key\\\":\\\"token\\\"}\"]").getStrMessage());
        // Reads the raw "crypt_storage" preferences. No stored entry may contain the PIN as plain
        // text, yet getFromCryptStorage above still gave it back.
        assertFalse(harness.activity.getSharedPreferences("crypt_storage", Context.MODE_PRIVATE)
            .getAll().toString().contains("4711"));

        PluginResult missing = run("getFromCryptStorage", "[\"{\\\"key\\\":\\\"none\\\"}\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), missing.getStatus());
        // A key that was never saved answers OK with a null message, not an error.
        assertEquals(PluginResult.MESSAGE_TYPE_NULL, missing.getMessageType());
        // An object with neither key nor value is rejected with ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("saveIntoCryptStorage", "[\"{}\"]").getStatus());
    }
}
