/*
 * Cordova plugin that lets JavaScript read, write, remove and clear string values in named
 * SharedPreferences files, check whether the app was updated after install, and pass a string to
 * a_2.a for the two crypt-storage actions, reading back its JSON response. execute picks a handler
 * by action name and runs it on Cordova's thread pool. Each handler returns a PluginResult, which
 * is sent with keepCallback set. The crypt handlers read contextWrapper, which execute sets to the
 * current activity before dispatching.
 */
package uc.unicredit.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import o7.a_2;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoragePlugin extends CordovaPlugin {

    //get the context of your app
    ContextWrapper contextWrapper = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        // Set before any task is queued, so the queued crypt handlers find the activity already in
        // place.
        contextWrapper = this.cordova.getActivity();

        // Each handler runs off the calling thread, so commit() and the lookups do not block it;
        // execute returns at once and the result comes later through callbackContext.
        if (action.equals("setValue"))
        {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = savePreference(args);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        }
        else if (action.equals("getValue"))
        {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = loadPreference(args);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        }
        else if (action.equals("removeValue"))
        {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = removePreference(args);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        }
        else if (action.equals("clear"))
        {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = clear(args);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        }
        else if (action.equals("isInstallFromUpdate")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = isInstallFromUpdate();
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        }
        else if (action.equals("saveIntoCryptStorage")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = saveIntoCryptStorage(args);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        }
        else if (action.equals("getFromCryptStorage")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    PluginResult result = getFromCryptStorage(args);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
            });
        }
        else
        {
            // Unknown actions get INVALID_ACTION, yet execute still returns true, so the error
            // reaches JavaScript only through this result.
            PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
        return true;
    }

    /**
     * args holds [0] the preferences file name, [1] the key and [2] the value. A missing element
     * throws JSONException and gives ERROR before anything is written. commit() writes
     * synchronously on the pool thread.
     */
    private PluginResult savePreference(JSONArray args)
    {
        try {
            SharedPreferences preferences = this.cordova.getActivity().getSharedPreferences(args.getString(0), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(args.getString(1), args.getString(2));
            editor.commit();

            return new PluginResult(PluginResult.Status.OK);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PluginResult(PluginResult.Status.ERROR);
    }

    /**
     * A key that is not stored gives OK with a null value, not ERROR.
     */
    private PluginResult loadPreference(JSONArray args)
    {
        try {
            SharedPreferences preferences = this.cordova.getActivity().getSharedPreferences(args.getString(0), Context.MODE_PRIVATE);
            String value =  preferences.getString(args.getString(1), null);

            return new PluginResult( PluginResult.Status.OK, value);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PluginResult(PluginResult.Status.ERROR);
    }

    /**
     * Removing a key that is not stored still gives OK.
     */
    private PluginResult removePreference(JSONArray args)
    {
        try {
            SharedPreferences preferences = this.cordova.getActivity().getSharedPreferences(args.getString(0), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(args.getString(1));
            editor.commit();

            return new PluginResult(PluginResult.Status.OK);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PluginResult(PluginResult.Status.ERROR);
    }

    /**
     * Clears every key in the file named by args[0]; no other argument is read.
     */
    private PluginResult clear(JSONArray args)
    {
        try {
            SharedPreferences preferences = this.cordova.getActivity().getSharedPreferences(args.getString(0), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();

            return new PluginResult(PluginResult.Status.OK);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PluginResult(PluginResult.Status.ERROR);
    }

    /**
     * Reports true when lastUpdateTime differs from firstInstallTime; a fresh install has equal
     * times and reports false. NameNotFoundException gives ERROR.
     */
    private PluginResult isInstallFromUpdate()
    {
        try {

            long firstInstallTime = cordova.getContext().getPackageManager().
                    getPackageInfo(this.cordova.getActivity().getPackageName(), 0).firstInstallTime;

            long lastUpdateTime = cordova.getContext().getPackageManager().
                    getPackageInfo(this.cordova.getActivity().getPackageName(), 0).lastUpdateTime;

            return new PluginResult(PluginResult.Status.OK, !(firstInstallTime == lastUpdateTime) );

        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new PluginResult(PluginResult.Status.ERROR);
    }

    /**
     * Success requires status "OK" and statusCode "200" or "201", both compared ignoring case. Any
     * other status, a missing field or an unparseable response gives ERROR with the raw response
     * string, which is "" if the call was never reached.
     */
    private PluginResult saveIntoCryptStorage( JSONArray args )
    {
        JSONObject obj;
        String arguments = "";
        String responseStr = "";
        try {

            arguments = args.getString(0);

            responseStr = ( a_2.a( "56", arguments, contextWrapper ) );

            obj = new JSONObject(responseStr);
            String status = obj.getString("status"),
                   statusCode = obj.getString("statusCode");


            if ( ( status.equalsIgnoreCase("OK") ) && ( ( statusCode.equalsIgnoreCase("200") ) ||
                  ( statusCode.equalsIgnoreCase("201") ) ) ) {

                // A JSON-object message is replaced by its string form, so {"message":{"k":1}} is
                // returned as {"message":"{\"k\":1}"}; any other message is returned in the
                // original response text.
                if (obj.get("message") != null && obj.get("message") instanceof JSONObject) {

                    JSONObject message =  (JSONObject)obj.get("message");
                    String jsonMessageToString = message.toString();
                    obj.put("message", jsonMessageToString);

                    return new PluginResult(PluginResult.Status.OK, obj.toString());

                } else {
                    return new PluginResult(PluginResult.Status.OK, responseStr);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new PluginResult(PluginResult.Status.ERROR, responseStr);
    }

    /**
     * On status "OK" the string in message.value is returned. Otherwise statusCode -1020 gives OK
     * with a null value, and every other case gives ERROR with the raw response.
     */
    private PluginResult getFromCryptStorage(JSONArray args) {

        JSONObject obj;
        String arguments = "";
        String responseStr = "";

        try {

            arguments = args.getString(0);

            responseStr = ( a_2.a( "57", arguments, contextWrapper ) );

            obj = new JSONObject(responseStr);

            if (obj.getString("status").equalsIgnoreCase("OK")){

                JSONObject message =  (JSONObject)obj.get("message");
                String valueToPlugin = message.getString("value");

                return new PluginResult(PluginResult.Status.OK, valueToPlugin);
            }
            else {
                if (obj.get("statusCode").toString().equals("-1020")) {
                    return new PluginResult(PluginResult.Status.OK, (String) null);
                }
            }
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
        return new PluginResult(PluginResult.Status.ERROR, responseStr);
    }
}
