/*
 * Turns a list of base64-encoded images sent from JavaScript into one multi-page PDF and returns
 * that PDF as a base64 string. execute stores the caller's options in instance fields: a size
 * limit in megabytes, the maximum page width and height, and whether grayscale is allowed. It then
 * calls convertImageToPdf. That method calls transformImage, which builds the PDF, and rebuilds it
 * with a different mode while the result is larger than the limit. transformImage decodes each
 * image, turns landscape images upright, fits them to the maximum size, and re-encodes them as
 * JPEG before drawing each one on its own page. Because the options live in fields, each call to
 * execute must set them before conversion starts.
 */
package uc.unicredit.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class GeneratePdfPlugin extends CordovaPlugin {

    private static final String LOG_TAG = "InvoiceScanner";
    public static Activity mActivity = null;

    private static final String TAG = "InvoiceScannerPlugin";

    private static final String CONVERT_TO_PDF = "convertImageToPdf";

    public String mAction = null;
    public String finalBase64PDF = "";
    public int MAX_DIMENSION = 6;
    public int MAX_WIDTH = 1240;
    public int MAX_HEIGHT = 1754;
    public boolean ALLOW_BW = false;

    /**
     * Rotates by 90 degrees only when the first entry (width) is greater than the second (height),
     * so landscape images become portrait and square images are left as they are.
     */
    private Bitmap checkRotation(Bitmap image, ArrayList<Integer> imageSize) {
        if (imageSize.get(0) > imageSize.get(1)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix,
                    true);
        }
        return image;
    }

    /**
     * Size is measured in MB as bytes divided by 1048576. For example, a PDF of 8 MB with a limit
     * of 6 takes the retry path. The third attempt (mode 4, colour with a lower JPEG quality) is
     * sent whatever its size.
     */
    private void convertImageToPdf(CallbackContext callbackContext, JSONArray imageArray) {

        byte[] byteArray = this.transformImage(imageArray, 1);
        int pdfSize = byteArray.length;
        float pdfMB = (float)pdfSize/(1024*1024);

        // Too large: retry in grayscale where the caller allows it, then with reduced JPEG quality
        if(pdfMB > MAX_DIMENSION){

            // With grayscale not allowed, this rebuilds the PDF in mode 1, the same as the first
            // pass.
            byteArray = this.transformImage(imageArray, ALLOW_BW ? 2 : 1);

            pdfSize = byteArray.length;
            pdfMB = (float)pdfSize/(1024*1024);

            if(pdfMB > MAX_DIMENSION){

                byteArray = this.transformImage(imageArray, 4);
            }
        }

        // An empty byte array from transformImage encodes to an empty string, which sends the
        // error result below.
        finalBase64PDF = Base64.encodeToString(byteArray, Base64.DEFAULT);


        if (finalBase64PDF == null || finalBase64PDF.isEmpty()) {
            this.sendNoResult(callbackContext);
        } else {

            Log.e("InvoiceScanner", "**** INTENT VALIDO");

            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, finalBase64PDF);
            callbackContext.sendPluginResult(mPlugin);
        }
    }


    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * imageSize is the byte length of the decoded input file, not a pixel count. The return value
     * is used as a JPEG quality: an image of 3 MB against a 1.5 MB share gives 100 * 0.5 = 50.
     */
    private float getReduceFactor(int images, float imageSize ) {

        // Each image gets an equal share of the MB limit. For example, 6 MB over 4 images gives
        // 1.5 MB each.
        float fileLimit = ((float)MAX_DIMENSION/images*1024*1024);



        if (imageSize > fileLimit) {

            return 100 * (fileLimit/imageSize);
        }

        return 100;
    }

    /**
     * Scales without filtering, then compresses to JPEG at quality 100 and decodes that back, so
     * the caller gets a new bitmap at the target size.
     */
    private Bitmap resize(Bitmap bitmap, ArrayList<Integer> imageSize) {
        ByteArrayOutputStream imageByteArray = new ByteArrayOutputStream();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageSize.get(0), imageSize.get(1),
                false);
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageByteArray);

        byte[] resizedByteArray = imageByteArray.toByteArray();
        return BitmapFactory.decodeByteArray(resizedByteArray, 0, resizedByteArray.length);
    }

    /**
     * Works like resize, but uses reduceFactor as the JPEG quality. The cast truncates it, so 37.9
     * becomes 37.
     */
    private Bitmap scale(Bitmap bitmap, float reduceFactor, ArrayList<Integer> imageSize) {


        ByteArrayOutputStream imageByteArray = new ByteArrayOutputStream();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageSize.get(0), imageSize.get(1),
                false);
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, (int) reduceFactor, imageByteArray);

        byte[] resizedByteArray = imageByteArray.toByteArray();
        return BitmapFactory.decodeByteArray(resizedByteArray, 0, resizedByteArray.length);
    }

    /**
     * Sends an error result with an empty message. Both an empty PDF and bad arguments in execute
     * end here.
     */
    private void sendNoResult(CallbackContext callbackContext) {

        PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "");

        Log.e("InvoiceScanner", "**** INTENT NON VALIDO");

        callbackContext.sendPluginResult(mPlugin);
    }

    /**
     * Returns [width, height]. Portrait images are capped at MAX_WIDTH and landscape or square
     * ones at MAX_HEIGHT, and the aspect ratio is kept. For example, 2480x3508 with MAX_WIDTH 1240
     * becomes 1240 by (int)(3508 * 0.5) = 1754. Smaller images keep their size.
     */
    private ArrayList<Integer> setSize(Bitmap bitmap) {
        ArrayList<Integer> imageSize = new ArrayList<Integer>();
        int imageWidth;
        int imageHeight;

        if (bitmap.getHeight() > bitmap.getWidth()) {
            if (bitmap.getWidth() > MAX_WIDTH) {
                imageHeight = (int) (bitmap.getHeight() * ((float)MAX_WIDTH/bitmap.getWidth()));
                imageWidth = MAX_WIDTH;
                imageSize.add(imageWidth);
                imageSize.add(imageHeight);
                return imageSize;
            }
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        } else {
            if (bitmap.getHeight() > MAX_HEIGHT) {
                imageWidth = (int) (bitmap.getWidth() * ((float)MAX_HEIGHT/bitmap.getHeight()));
                imageHeight = MAX_HEIGHT;
                imageSize.add(imageWidth);
                imageSize.add(imageHeight);
                return imageSize;
            }
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        imageSize.add(imageWidth);
        imageSize.add(imageHeight);
        return imageSize;
    }

    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        // RGB_565 has no alpha channel and uses 16 bits per pixel. Drawing through a colour matrix
        // with saturation 0 removes all colour.
        Bitmap dstBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(dstBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return dstBitmap;
    }

    /**
     * Modes: 1 resizes, 2 resizes then converts to grayscale, 3 does grayscale and then lowers the
     * JPEG quality, 4 lowers the JPEG quality in colour, and any other value acts like 1. Each
     * image becomes one page whose size in points equals the final pixel size.
     */
    private byte[] transformImage(JSONArray imageArray, int mode) {
        PdfDocument document = new PdfDocument();

        byte[] byteArray = new byte[0];

        // i is advanced by the page number increment below
        for (int i = 0; i < imageArray.length(); ) {

            byte[] imageByteArray = new byte[0];

            try {
                // If the entry is not a string, the bytes stay empty and decoding yields null, so
                // the method returns an empty PDF.
                imageByteArray = Base64.decode(imageArray.getString(i), Base64.NO_PADDING);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String sizeKb = String.valueOf((float)imageByteArray.length/(1024*1024));



            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0,
                    imageByteArray.length);
            // An entry that is no image gives an empty PDF, which the caller reports as an error.
            if (bitmap == null) {
                document.close();
                return new byte[0];
            }



            ArrayList<Integer> imageSize = new ArrayList<Integer>();
            imageSize.add(bitmap.getWidth());
            imageSize.add(bitmap.getHeight());

            // Rotation must come before setSize, because setSize chooses which side to cap from
            // the rotated orientation.
            Bitmap rotatedImage = checkRotation(bitmap, imageSize);
            imageSize = setSize(rotatedImage);


            // The quality factor splits the MB limit equally by the number of images and compares
            // each share against that image's input file size.
            float reduceFactor = getReduceFactor(imageArray.length(), imageByteArray.length);

            Bitmap image;
            switch(mode) {

                case 1:
                    image = resize(rotatedImage, imageSize);
                    break;

                case 2:
                    image = toGrayscale(resize(rotatedImage, imageSize));
                    break;

                case 3:
                    image = scale(toGrayscale(resize(rotatedImage, imageSize)), reduceFactor, imageSize);
                    break;

                case 4:
                    image = scale(rotatedImage, reduceFactor, imageSize);
                    break;

                default :

                    image = resize(rotatedImage, imageSize);
            }




            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(imageSize.get(0),
                    imageSize.get(1), ++i).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            page.getCanvas().drawBitmap(image, 0, 0, null);
            document.finishPage(page);

            // Releases the pixel memory once the page is drawn. When no rotation happened,
            // rotatedImage is the decoded bitmap itself.
            rotatedImage.recycle();
            image.recycle();
        }
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        try {
            // If writing fails, the empty byteArray is returned, and convertImageToPdf reports
            // that as an error.
            document.writeTo(byteOutputStream);
            byteArray = byteOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        document.close();

        return byteArray;
    }


    @Override
    public boolean execute(String action, JSONArray imageArray, CallbackContext callbackContext) {
        this.mAction = action;
        mActivity = this.cordova.getActivity();

        switch (mAction) {

            case CONVERT_TO_PDF:

                try {

                    if (imageArray.get(1) != null) {
                        // Options are written to fields before conversion and keep their values
                        // for later calls on this plugin instance.
                        MAX_DIMENSION = imageArray.getInt(1);
                    }

                    if (imageArray.getJSONArray(2) != null) {
                        JSONArray dimension = imageArray.getJSONArray(2);
                        MAX_WIDTH = dimension.getInt(0);
                        MAX_HEIGHT = dimension.getInt(1);
                    }

                    if (imageArray.get(3) != null) {
                        ALLOW_BW = imageArray.getBoolean(3);
                    }

                    if (imageArray.getJSONArray(0) != null) {
                        convertImageToPdf(callbackContext, imageArray.getJSONArray(0));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    this.sendNoResult(callbackContext);
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Converts to grayscale before scaling, then goes through the same JPEG round trip at quality
     * 100 as resize.
     */
    public Bitmap filterBW(Bitmap bitmap, ArrayList<Integer> imageSize) {

        ByteArrayOutputStream imageByteArray = new ByteArrayOutputStream();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(toGrayscale(bitmap), imageSize.get(0), imageSize.get(1), false);
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageByteArray);
        byte[] resizedByteArray = imageByteArray.toByteArray();
        return BitmapFactory.decodeByteArray(resizedByteArray, 0, resizedByteArray.length);
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        // Only logs the event and passes it on to the base class. Nothing here reads the result.
        Log.e("InvoiceScannerPlugin", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

    }
}
