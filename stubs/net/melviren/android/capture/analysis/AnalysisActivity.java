package net.melviren.android.capture.analysis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.melviren.android.bank.sdk.capture.digitalinvoice.DigitalInvoiceActivity;
import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.network.model.GiniCaptureCompoundExtraction;
import net.melviren.android.capture.network.model.GiniCaptureReturnReason;
import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the capture SDK's analysis screen: reads the document and finishes with the
 * payment fields it names on lines such as "iban: AT61 1904 3002 3457 3201" (the real SDK asks
 * its server). RESULT_OK carries them under GC_EXTRA_OUT_EXTRACTIONS; an unreadable document
 * ends with result code 2 and GC_EXTRA_OUT_ERROR. An invoice with line items
 * ("lineItem: Shirt; 2; 15.00:EUR", with reasons such as "returnReason: Too small") first opens
 * the return assistant, and what it answers is the result.
 */
public class AnalysisActivity extends Activity {
    public static final String EXTRA_IN_DOCUMENT = "GC_EXTRA_IN_DOCUMENT";
    public static final String EXTRA_IN_TYPE = "GC_EXTRA_IN_TYPE";
    private static final Pattern FIELD = Pattern.compile(
            "^\\s*(amountToPay|iban|bic|paymentReference|paymentRecipient|paymentPurpose|bankAccountNumber|bankNumber|epsPaymentQRCodeUrl)\\s*:\\s*(.+?)\\s*$",
            Pattern.MULTILINE);
    private static final Pattern LINE_ITEM = Pattern.compile(
            "^\\s*lineItem\\s*:\\s*(.+?)\\s*;\\s*(\\d+)\\s*;\\s*(.+?)\\s*$", Pattern.MULTILINE);
    private static final Pattern RETURN_REASON = Pattern.compile("^\\s*returnReason\\s*:\\s*(.+?)\\s*$", Pattern.MULTILINE);
    private static final int REQUEST_RETURN_ASSISTANT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            start();
        }
    }

    protected void start() {
        analyse(getIntent().getParcelableExtra(EXTRA_IN_DOCUMENT));
    }

    protected void analyse(Uri document) {
        String text;
        try (InputStream in = getContentResolver().openInputStream(document)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (IOException | RuntimeException e) {
            setResult(2, new Intent().putExtra("GC_EXTRA_OUT_ERROR", new GiniCaptureError("The document can't be read: " + e.getMessage())));
            finish();
            return;
        }
        Bundle extractions = new Bundle();
        Matcher field = FIELD.matcher(text);
        while (field.find()) {
            String name = field.group(1);
            extractions.putParcelable(name, new GiniCaptureSpecificExtraction(name, field.group(2),
                    name.equals("amountToPay") ? "amount" : name, null, new ArrayList<>()));
        }
        List<Map<String, GiniCaptureSpecificExtraction>> lineItems = new ArrayList<>();
        for (Matcher item = LINE_ITEM.matcher(text); item.find(); ) {
            Map<String, GiniCaptureSpecificExtraction> row = new LinkedHashMap<>();
            row.put("description", new GiniCaptureSpecificExtraction("description", item.group(1), "text", null, new ArrayList<>()));
            row.put("quantity", new GiniCaptureSpecificExtraction("quantity", item.group(2), "numeric", null, new ArrayList<>()));
            row.put("grossPrice", new GiniCaptureSpecificExtraction("grossPrice", item.group(3), "amount", null, new ArrayList<>()));
            lineItems.add(row);
        }
        if (lineItems.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("GC_EXTRA_OUT_EXTRACTIONS", extractions));
            finish();
            return;
        }
        Bundle compoundExtractions = new Bundle();
        compoundExtractions.putParcelable("lineItems", new GiniCaptureCompoundExtraction("lineItems", lineItems));
        ArrayList<GiniCaptureReturnReason> reasons = new ArrayList<>();
        for (Matcher reason = RETURN_REASON.matcher(text); reason.find(); ) {
            reasons.add(new GiniCaptureReturnReason("r" + (reasons.size() + 1), reason.group(1)));
        }
        startActivityForResult(new Intent(this, DigitalInvoiceActivity.class)
                .putExtra("EXTRA_IN_EXTRACTIONS", extractions)
                .putExtra("EXTRA_IN_COMPOUND_EXTRACTIONS", compoundExtractions)
                .putParcelableArrayListExtra("EXTRA_IN_RETURN_REASONS", reasons), REQUEST_RETURN_ASSISTANT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RETURN_ASSISTANT) {
            setResult(resultCode, data);
            finish();
        }
    }
}
