/*
 * Runs the plugin's convertImageToPdf action through PluginHarness with PdfDocument shadowed and
 * inspects the resulting PDF bytes as text. image makes a single-colour PNG of a given size as
 * Base64. pdf asserts an OK status and decodes the answer. count counts regex matches in it. The
 * action's JSON arguments are a list of images, a number, a [width, height] pair of limits and a
 * boolean.
 */
package uc.unicredit.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class GeneratePdfPluginTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own harness activity and
     * plugin.
     */
    private final GeneratePdfPlugin plugin = new PluginHarness(AppCompatActivity.class).load(new GeneratePdfPlugin());

    private static String image(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // At PNG, the quality 100 argument does not change the lossless output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps line breaks out of the Base64, which is pasted straight into a JSON
        // string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static String pdf(PluginResult result) {
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // ISO-8859-1 turns each byte into exactly one char of the same value, so byte values can
        // be read back with charAt.
        return new String(Base64.decode(result.getStrMessage(), Base64.DEFAULT), StandardCharsets.ISO_8859_1);
    }

    private static int count(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int n = 0;
        // Each find starts after the previous match, so overlapping matches are not counted.
        while (matcher.find()) {
            n++;
        }
        return n;
    }

    @Test
    public void onePagePerImageSizedToTheLimits() throws Exception {
        // Worked numbers for the expected page size: the 200x400 portrait image halves to 100x200,
        // and the 600x300 landscape one, turned to 300x600, divides by three to 100x200.
        String args = "[[\"" + image(200, 400, Color.RED) + "\",\"" + image(600, 300, Color.BLUE) + "\"],6,[100,150],false]";
        String document = pdf(PluginHarness.run(plugin, "convertImageToPdf", args));
        assertTrue(document.startsWith("%PDF"));
        // The word boundary keeps /Pages from being counted as a page.
        assertEquals(2, count(document, "/Type\\s*/Page\\b"));
        // the portrait page is capped at width 100, the landscape one rotated and capped the same way
        assertEquals(2, count(document, "/MediaBox\\s*\\[0 0 100 200\\]"));
    }

    @Test
    public void pdfOverTheLimitIsCompressedToEachImagesShareOfIt() throws Exception {
        // two 450x450 pages need more than 1 MB; each small image is within its half
        String image = image(450, 450, Color.rgb(200, 30, 60));
        String document = pdf(PluginHarness.run(plugin, "convertImageToPdf", "[[\"" + image + "\",\"" + image + "\"],1,[1240,1754],false]"));
        // at JPEG quality 0 the red would come out near 231
        assertEquals(200, document.charAt(document.indexOf("stream\n") + 7), 2);
    }

    @Test
    public void singleImageAndMissingLimitsAnswerAsTheCodeSays() throws Exception {
        String document = pdf(PluginHarness.run(plugin, "convertImageToPdf", "[[\"" + image(50, 80, Color.GREEN) + "\"],6,[1240,1754],true]"));
        assertEquals(1, count(document, "/Type\\s*/Page\\b"));
        // Leaving out the limits array gives an ERROR status instead of a PDF.
        assertEquals(PluginResult.Status.ERROR.ordinal(),
            PluginHarness.run(plugin, "convertImageToPdf", "[[\"" + image(50, 80, Color.GREEN) + "\"],6]").getStatus());
    }
}
