/*
 * Turns funnel data from a Cordova call into updated GiniCaptureSpecificExtraction values and
 * passes them to giniCaptureSdk.b, together with a callback that answers the JavaScript caller.
 * Callers hand in the current extractions with setGiniCaptureSpecificExtraction first, then call
 * updateExtractions(JSONArray), then sendFeedback. The extractions map is the state these steps
 * share, and it is null until the first of them runs. Three tables keyed by the same nine
 * extraction names give each name its visit order, its entity name and its funnelData key.
 */
package uc.unicredit.plugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mc.b_2;
import mc.e_2;
import mc.f_2;

import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SendFeedbackUtil {

    private final String LOG_TAG = "SendFeedbackUtil";

    /**
     * Private copy made by setGiniCaptureSpecificExtraction; updated in place by updateExtractions
     * and read by sendFeedback.
     */
    private Map<String, GiniCaptureSpecificExtraction> extractions;

    /**
     * Entity name stored on newly created extractions, e.g. paymentRecipient becomes companyname.
     */
    private final Map<String, String> nameToEntityMap;
    /**
     * Fixes which names updateExtractions visits and in what order; a funnelData field for a name
     * not listed here is never read.
     */
    private final ArrayList<String> extractionNames;
    /**
     * Key to read in funnelData, e.g. paymentPurpose is read from "purpose".
     */
    private final Map<String, String> nameToExtractionData;


    public SendFeedbackUtil(){

        nameToEntityMap = new HashMap<String, String>(){{
            put("amountToPay", "amount");
            put("bankAccountNumber", "bankaccount");
            put("bankNumber", "banknumber");
            put("bic", "bic");
            put("docType", "doctype");
            put("iban", "iban");
            put("paymentPurpose", "text");
            put("paymentRecipient", "companyname");
            put("paymentReference", "reference");
        }};

        extractionNames = new ArrayList<String>(){{
            add("amountToPay");
            add("bankAccountNumber");
            add("bankNumber");
            add("bic");
            add("docType");
            add("iban");
            add("paymentPurpose");
            add("paymentRecipient");
            add("paymentReference");
        }};

        nameToExtractionData = new HashMap<String, String>(){{
            put("amountToPay", "amount");
            put("bankAccountNumber", "accountNumber");
            put("bankNumber", "bankNumber");
            put("bic", "bic");
            put("docType", "docType");
            put("iban", "iban");
            put("paymentPurpose", "purpose");
            put("paymentRecipient", "recipientName");
            put("paymentReference", "reference");
        }};
    }

    /**
     * For amountToPay this checks only "amount", so an amount without a currency still creates an
     * extraction, whose value getAmountToPay then makes "".
     */
    private boolean funnelDataHasKey(JSONObject funnelData, String extractionName) {
        return funnelData.has(nameToExtractionData.get(extractionName));
    }

    /**
     * Produces "amount:currency", for example "12.50" and "EUR" give "12.50:EUR". A missing field
     * gives "", as for any other key that funnelData lacks.
     */
    private String getAmountToPay(JSONObject funnelData) {
        String amount;
        try {
            amount = String.format("%s:%s", funnelData.getString("amount"), funnelData.getString("currency"));
        } catch (JSONException jsonException) {
            Log.e(LOG_TAG, "getAmountToPay - error accessing funnelData", jsonException);
            amount = "";
        }
        return amount;
    }

    /**
     * Each outcome answers the Cordova callback once: failure sends error.b() as the error,
     * success sends the string "true", and cancellation sends NO_RESULT with "canceled".
     */
    private f_2<Void, b_2> getCallback(final CallbackContext callbackContext) {
        return new f_2<Void, b_2>() {

            @Override
            public void failure(final b_2 error) {
                Log.e(LOG_TAG,"sendFeedback - failure" + error.b());
                callbackContext.error(error.b());
            }

            @Override
            public void success(final Void aVoid) {
                Log.e(LOG_TAG,"sendFeedback - success");
                callbackContext.success("true");
            }

            @Override
            public void cancelled() {
                Log.e(LOG_TAG, "sendFeedback - cancelled");
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT, "canceled");
                callbackContext.sendPluginResult(pluginResult);
            }
        };
    }

    /**
     * amountToPay is built from two fields; any other name reads its mapped key as a string. Any
     * exception, such as a missing key, gives "", so one bad field does not stop the others.
     */
    private String getFunnelDataValue(final JSONObject funnelData, final String extractionName) {
        String value;
        try {
            if (extractionName.equals("amountToPay")) {
                value = getAmountToPay(funnelData);
            } else {
                value = funnelData.getString(nameToExtractionData.get(extractionName));
            }
        } catch (Exception exception) {
            Log.e(LOG_TAG,"getFunnelDataValue - error accessing funnelData", exception);
            value = "";
        }
        return value;
    }

    private GiniCaptureSpecificExtraction getNewSpecificExtraction(final JSONObject funnelData, final String extractionName) {
        final String entityName = nameToEntityMap.get(extractionName);
        final String value = getFunnelDataValue(funnelData, extractionName);
        // The new extraction gets the name, the funnel value, the entity name, null and an empty
        // list.
        return new GiniCaptureSpecificExtraction(extractionName, value, entityName, null, new ArrayList<>());
    }

    /**
     * Names already present are always overwritten, so one whose key funnelData lacks gets "".
     * Absent names are added only when funnelData has their key. Example: extractions holds iban,
     * funnelData is {"iban":"X","purpose":"Y"}; iban is set to "X" and paymentPurpose is added
     * with "Y".
     */
    private void updateExtractions(final JSONObject funnelData) {
        for (final String extractionName : extractionNames) {
            if (extractions.containsKey(extractionName)) {
                updateSingleExtraction(funnelData, extractionName);
            } else {
                if (funnelDataHasKey(funnelData, extractionName)) {
                    final GiniCaptureSpecificExtraction newSpecificExtraction = getNewSpecificExtraction(funnelData, extractionName);
                    extractions.put(extractionName, newSpecificExtraction);
                }
            }
        }
    }

    /**
     * Errors are logged and swallowed for this one name, so the loop in updateExtractions
     * continues.
     */
    private void updateSingleExtraction(final JSONObject funnelData, final String extractionName) {
        try {
            final GiniCaptureSpecificExtraction currentSpecificExtraction = extractions.get(extractionName);
            final String value = getFunnelDataValue(funnelData, extractionName);
            currentSpecificExtraction.i(value);
        } catch (Exception exception) {
            Log.e(LOG_TAG,"updateExtraction", exception);
        }
    }

    /**
     * Returns the "funnelData" object of the first args element. getJSONObject throws when an
     * element lacks it, and that exception ends the search. Empty args or any such failure gives
     * an empty JSONObject, from which no extraction is added.
     */
    public JSONObject getFunnelData(final JSONArray args) {
        JSONObject result;
        try {
            for (int i = 0; i < args.length(); i++) {
                result = args.getJSONObject(i).getJSONObject("funnelData");
                if (result != null) {
                    return result;
                }
            }
            Log.e(LOG_TAG,"getFunnelData - no data in 'args'");
        } catch (final JSONException e){
            Log.e(LOG_TAG,"getFunnelData - error accessing funnelData", e);
        }
        result = new JSONObject();
        return result;
    }

    /**
     * Exceptions thrown during the call go to the JavaScript error callback; String.valueOf turns
     * a null message into "null".
     */
    public void sendFeedback(final e_2 giniCaptureSdk, CallbackContext callbackContext) {
        try {
            giniCaptureSdk.b(extractions, getCallback(callbackContext));
        } catch (Exception e) {
            Log.e(LOG_TAG,"sendFeedback", e);
            callbackContext.error(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Copying into a new HashMap keeps later puts out of the caller's map, but the extraction
     * objects in it are the same instances. Returns this for chaining.
     */
    public SendFeedbackUtil setGiniCaptureSpecificExtraction(Map<String, GiniCaptureSpecificExtraction> giniCaptureSpecificExtractions) {
        extractions = new HashMap<>(giniCaptureSpecificExtractions);
        return this;
    }

    /**
     * Returns this, so a caller can chain the steps:
     * setGiniCaptureSpecificExtraction(map).updateExtractions(args).sendFeedback(sdk, callback).
     */
    public SendFeedbackUtil updateExtractions(final JSONArray args) {
        final JSONObject funnelData = getFunnelData(args);
        updateExtractions(funnelData);
        return this;
    }

}
