/*
 * Stands in for Android's PdfDocument under Robolectric, which has no PDF engine. startPage gives
 * back a Page whose Canvas draws into a new ARGB bitmap of the page's size and remembers that
 * bitmap as current. finishPage stores the page's info and the current bitmap at the same index of
 * two parallel lists. writeTo turns both lists into PDF text. Because finishPage takes the bitmap
 * from current and not from its argument, each page must be finished before the next one is
 * started.
 */
package uc.unicredit.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no PDF engine: this stands in for the device's, writing for each finished page
 * one page of the given size and its pixels as an uncompressed RGB image.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> pixels = new ArrayList<>();
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        current = bitmap;
        // Page has no public constructor, so it is looked up and opened by reflection; if the
        // Android SDK in use declares no (Canvas, PageInfo) constructor, getDeclaredConstructor
        // throws NoSuchMethodException.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(bitmap), pageInfo);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
        pixels.add(current);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Objects 1 and 2 are the catalog and the page tree, so page i gets object number i + 3;
        // with two pages these are objects 3 and 4.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Count ")
            .append(pages.size()).append(" >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                .append(pages.get(i).getPageWidth()).append(' ').append(pages.get(i).getPageHeight()).append("] >> endobj\n");
            Bitmap page = pixels.get(i);
            pdf.append("<< /Subtype /Image /Width ").append(page.getWidth()).append(" /Height ").append(page.getHeight())
                .append(" /ColorSpace /DeviceRGB /BitsPerComponent 8 >> stream\n");
            // Pixels go row by row from the top, three bytes each, so a 2×1 page adds 6 bytes of
            // image data.
            for (int y = 0; y < page.getHeight(); y++) {
                for (int x = 0; x < page.getWidth(); x++) {
                    int color = page.getPixel(x, y);
                    // Each pixel is a packed ARGB int: the shifts pick red, green and blue and
                    // drop alpha, so 0xFF336699 becomes the chars 0x33, 0x66, 0x99. Each char is
                    // 0–255, so the ISO_8859_1 encoding used when writing turns each one back into
                    // exactly one byte.
                    pdf.append((char) ((color >> 16) & 0xff)).append((char) ((color >> 8) & 0xff)).append((char) (color & 0xff));
                }
            }
            pdf.append("\nendstream\n");
        }
        out.write(pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Nothing is released here, and the stored pages and bitmaps stay in the lists.
     */
    @Implementation
    protected void close() {
    }
}
