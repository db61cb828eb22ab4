/*
 * Drives GiniPlugin through PluginHarness: each test calls an action, plays the screens the plugin
 * starts, and reads the JSON the plugin sends back. Documents are temp files of key: value text.
 * harness.capture hands them to the camera screen, or with null plays the analysis screen for a
 * shared document. Shared documents arrive through onNewIntent, checkIntent asks about them,
 * giniImport imports them and clearIntent clears them. Work done off the main thread is awaited by
 * awaitImportScreen and awaitResult, which idle the main looper in a loop until something appears
 * or a timeout passes.
 */
package uc.unicredit.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import capture.FeedbackServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GiniPluginTest {
    /**
     * amountToPay joins amount and currency with a colon; the scan test expects them back as
     * separate amount and currency fields.
     */
    private static final String INVOICE = "Invoice 2026/117\n"
            + "paymentRecipient: Stadtwerke Graz\n"
            + "iban: AT611904300234573201\n"
            + "bic: BKAUATWW\n"
            + "amountToPay: 84.20:EUR\n"
            + "paymentReference: RF18539007547034\n";

    /**
     * Both are made anew for each test in setUp, so no started screen or remembered intent carries
     * over.
     */
    private PluginHarness harness;
    private GiniPlugin plugin;

    @Before
    public void setUp() {
        harness = new PluginHarness(AppCompatActivity.class);
        plugin = harness.load(new GiniPlugin());
    }

    @After
    public void tearDown() {
        net.melviren.android.capture.a_2.d(harness.activity);
    }

    private void grant() {
        // Tests call this before startScan so the plugin scans at once; the permission test calls
        // it only after the request has been seen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private Uri document(String text) throws Exception {
        // Only the suffix says PDF; the content is the plain text given, written byte for byte as
        // ISO-8859-1.
        File file = File.createTempFile("invoice", ".pdf");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return Uri.fromFile(file);
    }

    @Test
    public void startScanAnswersThePaymentOfTheCapturedInvoice() throws Exception {
        grant();
        PluginHarness.Results results = new PluginHarness.Results();
        plugin.execute("startScan", new JSONArray(), results);
        harness.capture(document(INVOICE));
        // The result's message is a JSON object in text form; next waits up to 10 seconds for it.
        JSONObject payment = new JSONObject(results.next().getMessage());
        assertEquals("84.20", payment.getString("amount"));
        assertEquals("EUR", payment.getString("currency"));
        assertEquals("AT611904300234573201", payment.getString("iban"));
        assertEquals("Stadtwerke Graz", payment.getString("recipientName"));
        assertEquals("RF18539007547034", payment.getString("reference"));
    }

    @Test
    public void invoiceWithLineItemsAnswersTheTotalOfTheItemsKeptOnTheReturnAssistant() throws Exception {
        grant();
        PluginHarness.Results results = new PluginHarness.Results();
        plugin.execute("startScan", new JSONArray(), results);
        // Shoes is the description the harness returns on the return assistant. Only the two
        // shirts stay, so 2 × 15.00 gives 30.00 instead of the invoice's 84.20.
        harness.capture(document(INVOICE + "lineItem: Shirt; 2; 15.00:EUR\nlineItem: Shoes; 1; 49.90:EUR\nreturnReason: Too small\n"), "Shoes");
        assertEquals("30.00", new JSONObject(results.next().getMessage()).getString("amount"));
    }

    @Test
    public void startScanWithoutPaymentFieldsOpensTheNoResultsScreen() throws Exception {
        grant();
        plugin.execute("startScan", new JSONArray(), new PluginHarness.Results());
        harness.capture(document("A letter with no payment in it\n"));
        // The no-results screen is started for a result from the harness activity, not from the
        // camera screen.
        assertEquals(ImageErrorActivity.class.getName(),
                shadowOf(harness.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void startScanAsksForPermissionsAndScansOnceGranted() throws Exception {
        plugin.execute("startScan", new JSONArray(), new PluginHarness.Results());
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the permission request as a started activity with this action. The
        // null check after it shows that no camera screen was started alongside it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(harness.activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(harness.activity).getNextStartedActivityForResult());
        grant();
        // The permissions are granted on the shadow first; result 0 is PERMISSION_GRANTED.
        plugin.onRequestPermissionResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the camera screen queued instead of taking it off the list.
        assertTrue(shadowOf(harness.activity).peekNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("CameraActivity"));
    }

    @Test
    public void sharedDocumentIsCheckedImportedAndCleared() throws Exception {
        grant();
        // The shared copy differs from INVOICE only in its iban, so the answer shows which
        // document was analysed.
        Uri shared = document(INVOICE.replace("iban: AT611904300234573201", "iban: DE89370400440532013000"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        send.setClipData(ClipData.newRawUri("invoice", shared));
        plugin.onNewIntent(send);
        // After a shared PDF, checkIntent answers with the message true.
        assertTrue(PluginHarness.run(plugin, "checkIntent", "[]").getMessage().equals("true"));

        PluginHarness.Results results = new PluginHarness.Results();
        plugin.execute("giniImport", new JSONArray(), results);
        // capture would otherwise look for the started screen before the off-thread check has
        // started it.
        awaitImportScreen();
        harness.capture(null);
        assertEquals("DE89370400440532013000", new JSONObject(results.next().getMessage()).getString("iban"));

        // The same intent is shared again so that clearIntent has something to clear. After it,
        // checkIntent answers NO_RESULT instead of a message.
        plugin.onNewIntent(send);
        PluginHarness.run(plugin, "clearIntent", "[]");
        PluginResult cleared = PluginHarness.run(plugin, "checkIntent", "[]");
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), cleared.getStatus());
    }

    @Test
    public void sharedPdfWithoutPaymentFieldsOpensThePdfNoResultsScreenAndALaterScanTheImageOne() throws Exception {
        grant();
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        send.setClipData(ClipData.newRawUri("letter", document("A letter with no payment in it\n")));
        plugin.onNewIntent(send);
        plugin.execute("giniImport", new JSONArray(), new PluginHarness.Results());
        awaitImportScreen();
        harness.capture(null);
        Intent noResults = shadowOf(harness.activity).getNextStartedActivityForResult().intent;
        // For a shared PDF with no payment fields the PDF variant of the no-results screen is
        // used.
        assertEquals(PDFErrorActivity.class.getName(), noResults.getComponent().getClassName());
        // its scanned-PDF row (position 3) shows the unsupported icon
        RecyclerView formats = Robolectric.buildActivity(PDFErrorActivity.class, noResults).setup().get().findViewById(R.id.gc_formats_list);
        assertNotNull(formats.findViewHolderForAdapterPosition(3).itemView.<ImageView>findViewById(R.id.gc_format_info_item_icon_foreground).getDrawable());
        // a camera scan that follows finds nothing in an image
        plugin.execute("startScan", new JSONArray(), new PluginHarness.Results());
        harness.capture(document("A letter with no payment in it\n"));
        assertEquals(ImageErrorActivity.class.getName(),
                shadowOf(harness.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void textSharedIsNotRememberedSoThereIsNothingToImport() throws Exception {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
        text.setClipData(ClipData.newPlainText("note", "hello"));
        plugin.onNewIntent(text);
        // A text/plain share leaves checkIntent answering false, and giniImport answers ERROR even
        // with permissions granted.
        assertEquals("false", PluginHarness.run(plugin, "checkIntent", "[]").getMessage());
        grant();
        assertEquals(PluginResult.Status.ERROR.ordinal(), PluginHarness.run(plugin, "giniImport", "[]").getStatus());
    }

    @Test
    public void sendFeedbackSendsTheCorrectedExtractions() throws Exception {
        grant();
        PluginHarness.Results scan = new PluginHarness.Results();
        plugin.execute("startScan", new JSONArray(), scan);
        harness.capture(document(INVOICE));
        // A finished scan comes first, so that sendFeedback has extractions to correct.
        scan.next();
        // The server listens on port 8444 and keeps every JSON body it receives in order;
        // try-with-resources closes it before the last send below.
        try (FeedbackServer server = new FeedbackServer(8444)) {
            PluginHarness.Results results = new PluginHarness.Results();
            // Worked mapping: iban stays iban, amount 90.00 with currency EUR becomes amountToPay
            // 90.00:EUR, and purpose becomes paymentPurpose.
            plugin.execute("sendFeedback", new JSONArray("[{\"funnelData\":{\"iban\":\"AT022050302101023600\",\"amount\":\"90.00\",\"currency\":\"EUR\",\"purpose\":\"Strom\"}}]"), results);
            PluginResult answer = awaitResult(results);
            assertEquals("true", answer.getStrMessage());
            JSONObject feedback = server.received().get(0);
            assertEquals("AT022050302101023600", feedback.getJSONObject("iban").getString("value"));
            assertEquals("90.00:EUR", feedback.getJSONObject("amountToPay").getString("value"));
            assertEquals("Strom", feedback.getJSONObject("paymentPurpose").getString("value"));
            // a field the form left out goes back empty, an amount without its currency too
            assertEquals("", feedback.getJSONObject("bic").getString("value"));
            // The same Results is reused; awaitResult waits for the new answer because the first
            // was already taken.
            plugin.execute("sendFeedback", new JSONArray("[{\"funnelData\":{\"amount\":\"90.00\"}}]"), results);
            assertEquals("true", awaitResult(results).getStrMessage());
            assertEquals("", server.received().get(1).getJSONObject("amountToPay").getString("value"));
        }
        PluginHarness.Results failed = new PluginHarness.Results();
        // Sent after the feedback server has closed and with an empty funnelData, this answers
        // ERROR.
        plugin.execute("sendFeedback", new JSONArray("[{\"funnelData\":{}}]"), failed);
        assertEquals(PluginResult.Status.ERROR.ordinal(), awaitResult(failed).getStatus());
    }

    /** The import is checked off the main thread before its screen starts. */
    private void awaitImportScreen() throws InterruptedException {
        // After 5 seconds it returns without failing; capture then finds no started screen and
        // throws.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(harness.activity).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static PluginResult awaitResult(PluginHarness.Results results) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper between checks so that answers posted to the main thread get
        // delivered. After the loop, next waits up to 10 seconds more and throws AssertionError if
        // still nothing came.
        while (results.results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.next();
    }

    @Test
    public void noResultsScreenShowsItsTitleAndUpArrowAndOffersRetry() {
        // Built with no intent, the way no scan would start it, to check the screen on its own.
        ImageErrorActivity screen = Robolectric.buildActivity(ImageErrorActivity.class).setup().get();
        assertEquals("No results", screen.getSupportActionBar().getTitle());
        // DISPLAY_HOME_AS_UP is one bit of the display options mask; a non-zero AND means the up
        // arrow is shown.
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        screen.findViewById(uc.unicredit.plugin.R.id.image_error_retry_button).performClick();
        // Retry sets a result intent with RETRY true and finishes the screen.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("RETRY", false));
        assertTrue(screen.isFinishing());

        PDFErrorActivity pdfScreen = Robolectric.buildActivity(PDFErrorActivity.class).setup().get();
        assertEquals("No results", pdfScreen.getSupportActionBar().getTitle());
        androidx.recyclerview.widget.RecyclerView formats = pdfScreen.findViewById(uc.unicredit.plugin.R.id.gc_formats_list);
        // More than three rows means position 3, used by the shared-PDF test, exists.
        assertTrue(formats.getAdapter().getItemCount() > 3);
    }
}
