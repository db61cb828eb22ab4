/*
 * Builds a JSON payment object from the extraction results in an Android Bundle, and keeps the
 * entries it read for later lookup. readExtras passes each GiniCaptureSpecificExtraction to
 * setDataPayment, which copies known labels into DataPayment fields, and then serialises that
 * DataPayment with Gson. Entries that only read as SpecificExtraction go into mLegacyExtractions
 * and add nothing to the JSON. The static helpers build a Bundle from extractions and check label
 * sets against the labels isPay5Extraction accepts.
 */
package uc.unicredit.plugin;

import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;
import net.melviren.android.core.api.models.SpecificExtraction;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class ExtractionUtil {

    /**
     * Filled by readExtras from entries that fail the cast to GiniCaptureSpecificExtraction but
     * read as SpecificExtraction.
     */
    private final Map<String, SpecificExtraction> mLegacyExtractions =
            new HashMap<>();
    /**
     * Holds the entries of the latest readExtras call, keyed by their bundle key; it is cleared at
     * the start of each call, even when extras is null.
     */
    private final Map<String, GiniCaptureSpecificExtraction> extractions =
            new HashMap<>();

    public static Bundle getExtractionsBundle(
            final Map<String, SpecificExtraction> extractions) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, SpecificExtraction> entry : extractions.entrySet()) {
            bundle.putParcelable(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Returns the field itself, so the next readExtras call clears and refills the map a caller
     * already holds.
     */
    public Map<String, GiniCaptureSpecificExtraction> getGiniCaptureSpecificExtractions() {
        return extractions;
    }

    public JSONObject readExtras(final Bundle extras) {
        DataPayment dataPayment = new DataPayment();
        JSONObject obj = new JSONObject();

        extractions.clear();

        // With null extras, the empty JSONObject created above is returned and dataPayment is
        // never serialised.
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    // The generic getParcelable is cast on assignment, so a parcelable of another
                    // type throws ClassCastException here and is handled by the catch; an entry
                    // read as null is skipped.
                    final GiniCaptureSpecificExtraction extraction = extras.getParcelable(key);
                    if (extraction != null) {
                        setDataPayment(key, extraction.e(), dataPayment);
                        extractions.put(key, extraction);
                    }
                } catch (ClassCastException e) {
                    // Second read of the same key as the older type; a value of neither type
                    // throws ClassCastException again, this time out of readExtras.
                    final SpecificExtraction extraction = extras.getParcelable(key);
                    if (extraction != null) {
                        mLegacyExtractions.put(key, extraction);
                    }
                }
            }
            try {
                Gson gson = new Gson();
                // Gson uses DataPayment's field names as keys and leaves out null fields by
                // default, so a bundle holding only an iban entry gives a JSON object with just an
                // iban key.
                obj = new JSONObject(gson.toJson(dataPayment, DataPayment.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }


    public void setDataPayment(String label, String value, DataPayment obj) {

        switch (label) {
            case "amountToPay":
                // Splits at the first colon: "12.50:EUR" sets amount "12.50" and currency "EUR".
                // With no colon both calls fall back to the whole value, so "12.50" sets both
                // fields to "12.50".
                obj.setAmount(StringsKt.substringBefore(value, ":", value));
                obj.setCurrency(StringsKt.substringAfter(value, ":", value));
                break;
            case "iban":
                obj.setIban(value);
                break;
            case "bic":
                obj.setBic(value);
                break;
            case "paymentReference":
                obj.setReference(value);
                break;
            case "paymentRecipient":
                obj.setRecipientName(value);
                break;
            case "paymentPurpose":
                obj.setPurpose(value);
                break;
            case "bankAccountNumber":
                obj.setAccountNumber(value);
                break;
            case "bankNumber":
                obj.setBankNumber(value);
                break;
            // Also sets docType to "eps"; whether a docType key in the same bundle wins depends on
            // the order keySet returns the keys.
            case "epsPaymentQRCodeUrl":
                obj.setEpsQRCodeUrl(value);
                obj.setDocType("eps");
                break;
            case "docType":
                obj.setDocType(value);
                break;
        }
    }


    /**
     * Returns true when no name passes isPay5Extraction, including for an empty set, and returns
     * false at the first match.
     */
    public static boolean hasNoPay5Extractions(
            final Set<String> extractionsNames) {
        for (final String name : extractionsNames) {
            if (isPay5Extraction(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The match is exact and case-sensitive; paymentPurpose and docType are handled by
     * setDataPayment but are not among these labels.
     */
    public static boolean isPay5Extraction(final String extractionName) {
        return extractionName.equals("amountToPay")
                || extractionName.equals("bic")
                || extractionName.equals("iban")
                || extractionName.equals("paymentReference")
                || extractionName.equals("paymentRecipient");
    }

    /**
     * Maps field-style names back to extraction labels: amount and currency both become
     * amountToPay, the label setDataPayment splits into those two fields; other names come back
     * unchanged.
     */
    private String getExtractionName(final String extractionName) {
        switch (extractionName) {
            case "currency":
                return "amountToPay";
            case "accountNumber":
                return "bankAccountNumber";
            case "amount":
                return "amountToPay";
            case "purpose":
                return "paymentPurpose";
            case "reference":
                return "paymentReference";
            default:
                return extractionName;
        }
    }

    private String getExtractionEntity(final String extractionLabel) {
        switch (extractionLabel) {
            case "amount":
                return "amountToPay";
            case "accountNumber":
                return "bankAccountNumber";
            case "purpose":
                return "paymentPurpose";
            case "reference":
                return "paymentReference";
            case "currency":
                return "amountToPay";
            default:
                return extractionLabel;
        }
    }


    public class ErrorMsg {
        private String code;
        private String description;
        private String level;


        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getLevel() {
            return level;
        }


        public void setCode(String code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }

    /**
     * Its field names are the JSON keys readExtras produces, so renaming a field changes the JSON
     * handed to callers.
     */
    public class DataPayment {

        private String giniDocumentId;
        private String iban;
        private String bic;
        private String amount;
        private String currency;
        private String accountNumber;
        private String bankNumber;
        private String reference;
        private String recipientName;
        private String purpose;
        private String docType;
        private String epsQRCodeUrl;
        private ErrorMsg[] errorMsg;

        public String getGiniDocumentId() {
            return giniDocumentId;
        }

        public String getBic() {
            return bic;
        }

        public String getIban() {
            return iban;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPurpose() {
            return purpose;
        }

        public String getReference() {
            return reference;
        }

        public String getRecipientName() {
            return recipientName;
        }

        public ErrorMsg[] getErrorMsg() {
            return errorMsg;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getBankNumber() {
            return bankNumber;
        }

        public String getDocType() {
            return docType;
        }

        public String getEpsQRCodeUrl() {
            return epsQRCodeUrl;
        }


        public void setGiniDocumentId(String giniDocumentId) {
            this.giniDocumentId = giniDocumentId;
        }

        public void setBic(String bic) {
            this.bic = bic;
        }

        public void setIban(String iban) {
            this.iban = iban;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPurpose(String purpose) {
            this.purpose = purpose;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public void setRecipientName(String recipientName) {
            this.recipientName = recipientName;
        }

        public void setErrorMsg(ErrorMsg[] errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public void setBankNumber(String bankNumber) {
            this.bankNumber = bankNumber;
        }

        public void setDocType(String docType) {
            this.docType = docType;
        }

        public void setEpsQRCodeUrl(String epsQRCodeUrl) {
            this.epsQRCodeUrl = epsQRCodeUrl;
        }
    }
}
