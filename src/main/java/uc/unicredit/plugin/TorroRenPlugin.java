/*
 * Launches TorroRenActivity for a result and reports the outcome to the JavaScript callback saved
 * by startScan. The scan call answers at once with a NO_RESULT kept open, and onActivityResult
 * later closes that callback with a JSON object of the result extras or with an error string.
 * initConfig writes a locale into the shared UCAvLocaleConfig instance, and sdkInfo answers with
 * version details.
 */
package uc.unicredit.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torroren.android.sdk.integration.AvInfo;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge for the actions "startScan", "sdkInfo" and "initConfig", matched
 * case-insensitively. Other action names return false, which Cordova answers as an invalid action.
 */
public class TorroRenPlugin extends CordovaPlugin {

	private static final int REQUEST_CODE_AV = 102;

	private CallbackContext callbackContext;

	/**
	 * Set by each startScan and read when the scan activity returns; while it is still null,
	 * results are ignored.
	 */
	CallbackContext callbackPlugin = null;

	private void executeScan(CallbackContext callbackContext) {

		// The launch is posted to the UI thread while the NO_RESULT below is sent right away;
		// keepCallback keeps the JavaScript callback open for the later success or error.
		cordova.getActivity().runOnUiThread(() -> {
			Intent intent = new Intent(cordova.getActivity().getApplicationContext(), TorroRenActivity.class);
			cordova.startActivityForResult(this, intent, REQUEST_CODE_AV);
		});

		PluginResult keepCallback = new PluginResult(PluginResult.Status.NO_RESULT);
		keepCallback.setKeepCallback(true);
		callbackPlugin.sendPluginResult(keepCallback);
	}

	private void initConfig(JSONArray args, CallbackContext callbackContext) {

		try {

			// Expects args like [{"locale":"de"}]. A missing object or key, or a config instance
			// of another type, ends in the catch and sends "init config error".
			JSONObject obj = args.getJSONObject(0);
			String locale = obj.getString("locale");

			UCAvLocaleConfig config = (UCAvLocaleConfig) UCAvLocaleConfig.getInstance();
			config.locale = new Locale(locale);

			callbackContext.success(new JSONObject());

		} catch (Exception err) {

			err.printStackTrace();
			callbackContext.error("init config error");
		}
	}


	private void sdkInfo(CallbackContext callbackContext) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("version", AvInfo.INSTANCE.version());
			obj.put("buildNumber", AvInfo.INSTANCE.buildCode());
			obj.put("gitHash", AvInfo.INSTANCE.gitHash());
			callbackContext.success(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error("sdk info error");
		}
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// Only the latest scan's callback is kept; a later scan replaces the one a running scan
		// will answer.
		if (action.equalsIgnoreCase("startScan")) {
			callbackPlugin = callbackContext;
			executeScan(callbackContext);
		} else if (action.equalsIgnoreCase("sdkInfo")) {
			sdkInfo(callbackContext);
		} else if (action.equalsIgnoreCase("initConfig")) {
			initConfig(args, callbackContext);
		} else {
			return false;
		}

		return true;
	}

	//region onActivityResult
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == REQUEST_CODE_AV && this.callbackPlugin != null) {

			if (resultCode == Activity.RESULT_OK) {

				Bundle extras = intent.getExtras();
				JSONObject json = new JSONObject();

				for (String key : extras.keySet()) {

					Object value = extras.get(key);
					try {

						// JSONObject.wrap returns null for values it cannot convert, and put with
						// a null value drops the key.
						json.put(key, JSONObject.wrap(value));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				this.callbackPlugin.success(json);

			} else {

				// A null intent is what TorroRenActivity delivers when it finishes without
				// setResult, and it is reported as AV_DISMISSED; otherwise the intent's toString
				// text is sent.
				this.callbackPlugin.error(intent == null ? "AV_DISMISSED" : intent.toString());
			}
		}
	}
	//endregion

	@Override
	public void onStart() {
	}
}
