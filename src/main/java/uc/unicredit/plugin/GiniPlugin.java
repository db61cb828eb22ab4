/*
 * Bridges Cordova actions to a document-capture library: execute dispatches on the action name,
 * checks camera and image-read permissions before a scan or import, and keeps the callback that
 * later receives extraction results. A scan starts CameraActivity; an import takes the share
 * intent that onNewIntent stored in importedIntent and turns it into a capture launch, either
 * asynchronously through success, error and cancel callbacks or synchronously. Right before either
 * launch, configureGiniCapture rebuilds networking from resource strings and fills the shared
 * builder. Both routes return under REQUEST_SCAN to onActivityResult, which sends extraction JSON
 * to the stored callback or opens a no-results screen; permission results resume the action
 * recorded in mAction.
 */
package uc.unicredit.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import mc.c_2;
import mc.d_2;

import net.melviren.android.capture.GiniCaptureError;
import net.melviren.android.capture.a_2;
import net.melviren.android.capture.analysis.AnalysisActivity;
import net.melviren.android.capture.camera.CameraActivity;
import net.melviren.android.capture.onboarding.OnboardingPage;
import net.melviren.android.capture.review.ReviewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import rc.j_2;

import sb.b_2;
import sb.f_2;

public class GiniPlugin extends CordovaPlugin {

    /**
     * Action names compared against the action string in execute; a name with no case there is
     * ignored, yet execute still returns true.
     */
    private static final String SCAN_DOCUMENT = "startScan";
    private static final String GINI_IMPORT = "giniImport";
    private static final String SEND_FEEDBACK = "sendFeedback";
    private static final String DISMISS = "dismiss";
    private static final String CLEAR_INTENT = "clearIntent";
    private static final String CHECK_INTENT = "checkIntent";
    private static final String SHOW_NORESULTS_ERROR = "showNoResultsError";
    /**
     * Fallback bundle key that onActivityResult reads when the result carries no
     * GC_EXTRA_OUT_EXTRACTIONS bundle.
     */
    public static final String EXTRA_OUT_EXTRACTIONS = "EXTRA_OUT_EXTRACTIONS";
    private static final String SET_CALLBACK = "setCallback";
    /**
     * Request code used for every capture launch, camera or import, and the only code
     * onActivityResult processes.
     */
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_NO_EXTRACTIONS = 2;
    /**
     * Request codes for the PDF and image no-results screens that showNoresultsError starts.
     */
    private static final int REQUEST_NORESULT_PDF = 800;
    private static final int REQUEST_NORESULT_IMAGE = 801;

    private static final String LOG_TAG = "InvoiceScanner";
    /**
     * Overwritten by the startScan, giniImport and setCallback actions, so only the most recent of
     * those calls can receive a capture result.
     */
    private CallbackContext callbackContext;
    /**
     * Last action passed to execute; onStart and onRequestPermissionResult read it later, so any
     * later execute call, such as sendFeedback, changes what they see.
     */
    public String mAction = null;
    /**
     * Static so the static helpers can reach the host activity; refreshed on every execute call
     * and null before the first one, in which case isClipDataAuthorityValid accepts the share.
     */
    public static Activity mActivity;
    public c_2 networkApi;
    public d_2 networkService;
    /**
     * Created once per plugin instance and filled again by every configureGiniCapture call.
     */
    final a_2.a_3 builder = a_2.C();
    public String filePath;
    /**
     * Holds "PDF" only when the imported file was application/pdf; showNoresultsError uses it to
     * choose between the PDF and image error screens.
     */
    public String mDocumentType;
    byte[] bytesFromDoc;
    byte[] bytesFromImage;
    boolean isScanning = false;
    ExtractionUtil extractionUtil = new ExtractionUtil();
    SendFeedbackUtil feedbackUtil = new SendFeedbackUtil();
    /**
     * Share intent waiting to be processed: set by onNewIntent, reported by checkIntent, set to
     * null by giniImport and doStartGiniCaptureLibraryForImportedFile, and cleared by clearIntent.
     */
    public Intent importedIntent;
    /**
     * Set for API 33 and above, where READ_MEDIA_IMAGES takes the place of READ_EXTERNAL_STORAGE;
     * hasPermisssion and requestPermissionAction choose this array or permissionsUnderTaget13 by
     * SDK level.
     */
    protected final static String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
    /**
     * Stays null until a permission request path runs; onRequestPermissionResult ignores results
     * while it is null.
     */
    CallbackContext permissionsCallback;
    /**
     * Handle for an asynchronous import in progress: set when the import starts, reset to null by
     * each of the three import callbacks, and cancelled by clearIntent.
     */
    private xc.a_2 mFileImportCancellationToken;

    protected final static String[] permissionsUnderTaget13 = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * Results reach JavaScript through callbacks, so true is returned for every action, including
     * unknown ones. When startScan or giniImport lacks permissions, requestPermissions stores the
     * callback and onRequestPermissionResult resumes the action later.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.mAction = action;
        // Assigns the static field, so every call refreshes the activity that the static helpers
        // use.
        this.mActivity = cordova.getActivity();

        switch (mAction) {
            case SCAN_DOCUMENT:
                this.callbackContext = callbackContext;
                if (hasPermisssion()) {
                    giniScan();
                } else {
                    requestPermissions(0);
                }
                break;
            case GINI_IMPORT:
                this.callbackContext = callbackContext;
                if (hasPermisssion()) {
                    // Passing false launches the capture with the pending file instead of only
                    // confirming the intent.
                    giniImport(false, callbackContext);
                } else {
                    requestPermissions(0);
                }
                break;
            case SET_CALLBACK:
                // No result is sent here; the call stays open until a capture finishes and reports
                // through this callback.
                this.callbackContext = callbackContext;
                break;
            case SEND_FEEDBACK:
                this.sendFeedback(args, callbackContext);
                break;
            case DISMISS:
                this.dismiss();
                break;
            case CHECK_INTENT:
                this.checkIntent(callbackContext);
                break;
            case CLEAR_INTENT:
                this.clearIntent();
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
                break;
        }


        return true;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    // ***************************************** AUXILIARES PARA EL INTENT *****************************************


    // CHECK INTENT: VERIFICAR SI HAY UN INTENT RECIBIDO

    CallbackContext sharingCallback;

    /**
     * Answers OK with true only when a pending imported intent is VIEW or SEND, and then keeps the
     * callback in sharingCallback; every other case answers NO_RESULT with false. importedIntent
     * is left in place, so giniImport can still consume it.
     */
    private void checkIntent(CallbackContext callback) {
        PluginResult result = null;
        if (this.importedIntent != null) {
            if (isIntentActionViewOrSend(this.importedIntent)) {
                Log.e(LOG_TAG, "**** INTENT VALIDO");
                result = new PluginResult(PluginResult.Status.OK, true);
                this.sharingCallback = callback;
            } else {
                result = new PluginResult(PluginResult.Status.NO_RESULT, false);
            }
        } else {
            result = new PluginResult(PluginResult.Status.NO_RESULT, false);
        }
        callback.sendPluginResult(result);
    }

    // CLEAR INTENT: LIMPIA EL INTENT RECIBIDO
    private void clearIntent() {
        // Clears both the plugin's copy and the activity's own intent, because onStart passes the
        // activity intent to onNewIntent again and would otherwise restore the same share after a
        // resume.
        this.importedIntent = null;
        Log.e(LOG_TAG, "clearIntent");
        Intent intent = cordova.getActivity().getIntent();
        intent.setAction(null);
        intent.setData(null);
        intent.replaceExtras(new Bundle());
        intent.setFlags(0);

        // A pending asynchronous import is cancelled as well; its onCancelled callback only resets
        // the token.
        if (mFileImportCancellationToken != null) {
            mFileImportCancellationToken.cancel();
            mFileImportCancellationToken = null;
        }

    }

    @Override
    public void onStart() {
        // Runs each time the activity starts, re-checking its current intent for a share. If the
        // last action launched a capture, the plugin registers again as the activity-result
        // receiver so results that arrive after a restart still reach onActivityResult.
        onNewIntent(cordova.getActivity().getIntent());
        if (this.mAction != null &&
                (this.mAction.equals(SCAN_DOCUMENT) || this.mAction.equals(GINI_IMPORT)
                        || this.mAction.equals(SHOW_NORESULTS_ERROR))) {
            cordova.setActivityResultCallback(this);
        }
    }

    // INTENT: ONNEWINTENT --> VER SI HAY INTENT RECIBIDO

    @Override
    public void onNewIntent(Intent intent) {
        // A share is kept only when it is VIEW or SEND, carries clip data whose first URI does not
        // come from the keyboard's own content providers, and has a MIME type other than
        // text/plain; otherwise any intent stored earlier stays as it was.
        if (isIntentActionViewOrSend(intent)
                && intent.getClipData() != null
                && isClipDataAuthorityValid(intent.getClipData())
                && intent.getType() != null
                && !intent.getType().equals("text/plain")) {
            this.importedIntent = intent;
        }
    }


    // INTENT:VALIDACION 1, TIPO DE INTENT
    private boolean isIntentActionViewOrSend(Intent intent) {
        // Only the action is checked; data, type and extras are not.
        String action = intent.getAction();
        Log.e(LOG_TAG, "isIntentActionViewOrSend: " + intent.toString());
        return Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action);
    }

    // INTENT:VALIDACION 2, CLIP DATA
    private boolean isClipDataAuthorityValid(ClipData clipData) {
        // Returns false only when the first clip item's URI authority belongs to a provider
        // declared by the package of the current default input method; every missing piece (no
        // items, no URI, no authority, no activity, no setting, unknown package, no providers)
        // counts as valid. Example: a setting of "com.example.kbd/.KbdService" gives package
        // com.example.kbd, and a URI whose authority equals one of that package's provider
        // authorities is rejected.
        if (clipData.getItemCount() == 0) {
            return true;
        }

        Uri uri = clipData.getItemAt(0).getUri();
        if (uri == null) {
            return true;
        }

        String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return true;
        }

        if (getActivity() == null) {
            return true;
        }

        String activeInputMethod = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (TextUtils.isEmpty(activeInputMethod)) {
            return true;
        }

        // The setting holds a component name in package/class form, and the part before the slash
        // is the package.
        String packageName = activeInputMethod.split("/")[0];

        PackageInfo packageInfo = null;
        try {
            // GET_PROVIDERS fills packageInfo.providers for the loop below; a package that cannot
            // be found is treated like one with no providers.
            packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        if (packageInfo == null) {
            return true;
        }

        ProviderInfo[] providers = packageInfo.providers;

        if (providers == null || providers.length == 0) {
            return true;
        }

        for (ProviderInfo providerInfo : providers) {
            if (TextUtils.equals(authority, providerInfo.authority)) {
                return false;
            }
        }

        return true;
    }


    public void dismiss() {
        Log.e(LOG_TAG, "dismiss");
        // Resets isScanning and runs the same a_2.d call that configureGiniCapture begins with;
        // onActivityResult and the import error dialog call this when the app was opened by a
        // share.
        isScanning = false;
        // Finaliza la actividad de GiniCapture si todavía se está ejecutando
        a_2.d(cordova.getContext());
        super.onDestroy();
    }



    // ***************************************** INICALIZAR GINI CAPTURE *****************************************

    /**
     * Configura e inicializa GiniCapture SDK
     */
    private void configureGiniCapture() {
        // Runs before every scan and import, so each launch uses networking built from the current
        // resources and a builder filled again.
        a_2.d(cordova.getActivity());
        setNetworking();
        // setNetworking must run first because this chain reads networkApi and networkService,
        // which it assigns.
        builder.v(b_2.PDF_AND_IMAGES).x(true).B(true)
                .A(true)
                .u(getOnboardingPages())
                .C(true)
                .y(networkApi)
                .z(networkService)
                .w(new GiniEventTracker())
                .d();
    }

    /**
     * Recupera los recursos de la aplicación a través de un nombre y tipo, sin necesidad de R
     *
     * @param name: Nombre del recurso (cadena)
     * @param type: Tipo del recurso (strings, drawable, menu, color, etc.)
     * @return El ID del recurso
     */
    public static int getAppResource(Activity activity, String name, String type) {
        // getIdentifier returns 0 when no resource matches, so a misspelled name shows up later,
        // for example as Resources.NotFoundException from getString.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Recupera las páginas informativas del SDK
     *
     * @return Objeto con la lista de las páginas informativas
     */
    private ArrayList<OnboardingPage> getOnboardingPages() {
        // Each page pairs a string and a drawable looked up under the same name, in fixed order:
        // align, flat, parallel.
        ArrayList<OnboardingPage> pages = new ArrayList<>();
        pages.add(new OnboardingPage(getAppResource(mActivity, "gc_onboarding_align", "string"),
                getAppResource(mActivity, "gc_onboarding_align", "drawable")));
        pages.add(new OnboardingPage(getAppResource(mActivity, "gc_onboarding_flat", "string"),
                getAppResource(mActivity, "gc_onboarding_flat", "drawable")));
        pages.add(new OnboardingPage(getAppResource(mActivity, "gc_onboarding_parallel", "string"),
                getAppResource(mActivity, "gc_onboarding_parallel", "drawable")));
        return pages;
    }

    /**
     * Configura las opciones de red (clientID & secreto) para GiniCapture. El secreto se lee
     * cifrado de los recursos y se descifra; si falla, se usa una cadena vacía.
     */
    private void setNetworking() {
        // Both values are looked up by resource name; the secret resource holds Base64 text that
        // decryptMsg turns back into plain text.
        String clientId = cordova.getContext().getString(getAppResource(cordova.getActivity(),"pref_key_api_sdk_client_id", "string"));
        String clientSecret = cordova.getContext().getString(getAppResource(cordova.getActivity(),"pref_key_api_sdk_client_secret", "string"));

        d_2.g_2 networkBuilder =
                d_2.k(mActivity.getApplicationContext());
        try {
            clientSecret = this.decryptMsg(clientSecret);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            clientSecret = "";
        } catch (InvalidParameterSpecException e) {
            e.printStackTrace();
            clientSecret = "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            clientSecret = "";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            clientSecret = "";
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            clientSecret = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            clientSecret = "";
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            clientSecret = "";
        }

        networkBuilder.b(clientId, clientSecret, "emailDomain");
        // networkApi is built from networkService, so the order matters; sendFeedback also uses
        // networkApi, so it stays null until a scan or import has run this method.
        networkService = networkBuilder.a();
        networkApi = c_2.f().b(networkService).a();
    }

    private String encryptMsg(String message) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String key = this.cordova.getActivity().getPackageName();
        SecretKey secret = null;
        try {
            secret = generateKey(key);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        Cipher cipher;
        byte[] cipherText;
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        return Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    private String decryptMsg(String cipherText) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidParameterSpecException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {

        // Base64-decodes without line wrapping, decrypts with AES in ECB mode with PKCS5 padding
        // under the key derived from the package name, and reads the result as UTF-8. A wrong key
        // or damaged input usually ends in BadPaddingException, which setNetworking catches.
        String key = this.cordova.getActivity().getPackageName();
        SecretKey secret = null;
        try {
            secret = generateKey(key);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        Cipher cipher;
        cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        byte[] decodedValue = Base64.decode(cipherText, Base64.NO_WRAP);
        byte[] decryptedVal = cipher.doFinal(decodedValue);
        return new String(decryptedVal, "UTF-8");
    }

    // La clave AES son los primeros 32 caracteres del nombre de paquete en Base64
    private static SecretKey generateKey(String pass) throws InvalidKeySpecException {
        // The 32 ASCII characters give a 32-byte key, which is AES-256. Reaching 32 Base64
        // characters takes at least 22 input bytes (22 bytes → 8 groups of 4 = 32 characters), so
        // a shorter package name makes substring throw StringIndexOutOfBoundsException; the
        // newline added by Base64.DEFAULT falls after position 32 and is cut off.
        String stringKey = Base64.encodeToString(pass.getBytes(), Base64.DEFAULT);
        return new SecretKeySpec(stringKey.substring(0,32).getBytes(), "AES");
    }


    // ***************************************** INICIAR GINI CAPTURE *****************************************

    private void giniScan() {
        // Marks a scan as running, queues j_2.a(mActivity).a() on the UI thread, then configures
        // and starts CameraActivity under REQUEST_SCAN; the result arrives in onActivityResult.
        this.isScanning = true;
        // execute runs off the UI thread, so this work is queued and can run after the launch
        // below.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                j_2.a(mActivity).a();
            }
        });

        Intent intent = new Intent(cordova.getContext(), CameraActivity.class);
        // the camera takes images, whatever an earlier import was
        mDocumentType = null;
        configureGiniCapture();
        cordova.startActivityForResult(this, intent, REQUEST_SCAN);
    }

    private void showNoresultsError() {
        // Opens PDFErrorActivity only for an imported PDF and ImageErrorActivity in every other
        // case, camera scans and unknown types included. The JavaScript callback is not answered
        // here, so that call stays pending.
        Log.e(LOG_TAG, "showNoresultsError");
        isScanning = false;
        if (mDocumentType != null && mDocumentType.equals("PDF")) {
            cordova.getActivity().startActivityForResult(new Intent(cordova.getActivity(), PDFErrorActivity.class), REQUEST_NORESULT_PDF);
        } else {
            cordova.getActivity().startActivityForResult(new Intent(cordova.getActivity(), ImageErrorActivity.class),
                    REQUEST_NORESULT_IMAGE);
        }
        Log.e(LOG_TAG, "showNoresultsError");
    }

    /**
     * Procesa el intent importado: si es válido, inicia GiniCapture con el fichero recibido
     * o, en modo de importación, solo devuelve OK.
     *
     * @param gImport si es true, solo se confirma el intent sin iniciar GiniCapture
     */
    private void giniImport(boolean gImport, CallbackContext callbackContext) {
        // The pending intent is taken only when permissions are held, and taking it sets
        // importedIntent to null before validation, so an invalid intent is dropped as well. With
        // gImport false and a VIEW intent nothing is sent now and onActivityResult answers later;
        // without permission or a pending intent the callback gets ERROR with an empty message.
        PluginResult result = null;
        Intent intent = this.importedIntent;
        if (hasPermisssion() && intent != null) {
            this.importedIntent = null;
            if(isIntentActionViewOrSend(intent)) {
                Log.e(LOG_TAG, "**** INTENT VALIDO");
                result = new PluginResult(PluginResult.Status.OK, "");

                /* Inicia GiniCapture con el fichero importado */
                if (!gImport) {
                    doStartGiniCaptureLibraryForImportedFile(intent);
                } else {
                    callbackContext.sendPluginResult(result);
                }
                return;
            } else {
                result = new PluginResult(PluginResult.Status.ERROR, "");
            }
        } else {
            result = new PluginResult(PluginResult.Status.ERROR, "");
        }
        Log.e(LOG_TAG, "**** INTENT NON VALIDO");
        callbackContext.sendPluginResult(result);
    }

    private void doStartGiniCaptureLibraryForImportedFile(@NonNull Intent intent) {
        // Takes one of two routes depending on a_2.u() and a_2.r().z(): an asynchronous call whose
        // token is kept for clearIntent, or a synchronous call that returns a capture intent or
        // throws f_2. Either way, success launches under REQUEST_SCAN and failure goes to
        // handleFileImportError.
        configureGiniCapture();
        importedIntent = null;
        // the no-results screen tells PDFs apart
        mDocumentType = "application/pdf".equals(intent.getType()) ? "PDF" : null;
        Log.i(LOG_TAG,"doStartGiniCaptureLibraryForImportedFile clean importedIntent");

        if (a_2.u() && a_2.r().z()) {
            mFileImportCancellationToken = a_2.r().g(intent, cordova.getContext(),
                    new sb.a_2<Intent, f_2>() {
                        @Override
                        public void onSuccess(final Intent result) {
                            mFileImportCancellationToken = null;
                            // Launched through cordova so the result is delivered to this plugin's
                            // onActivityResult.
                            cordova.startActivityForResult(GiniPlugin.this, result, REQUEST_SCAN);
                        }

                        @Override
                        public void onError(final f_2 error) {
                            mFileImportCancellationToken = null;
                            handleFileImportError(error);
                        }

                        @Override
                        public void onCancelled() {
                            mFileImportCancellationToken = null;
                        }
                    });
        } else {
            try {
                final Intent giniCaptureIntent = a_2.f(intent,
                        cordova.getContext(), ReviewActivity.class, AnalysisActivity.class);
                cordova.startActivityForResult(this, giniCaptureIntent, REQUEST_SCAN);
            } catch (f_2 error) {
                error.printStackTrace();
                handleFileImportError(error);
            }
        }
    }

    private void handleFileImportError(final f_2 error) {
        // Shows the exception message unless error.a() is non-null, in which case the fixed text
        // "error" is shown; a null message gives a dialog with no text. Only the OK button calls
        // dismiss, and the JavaScript callback is not answered on this path.
        @Nullable final String errorMessage = error.getMessage();
        final String visibleErrorMessage;
        if (error.a() != null) {
            visibleErrorMessage = "error";
        } else {
            visibleErrorMessage = errorMessage;
        }
        new AlertDialog.Builder(cordova.getContext())
                .setMessage(visibleErrorMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dismiss();
                    }
                }).show();
    }





    // ***************************************** RESULTADOS ACTIVIDAD (REQUEST_SCAN) *****************************************

    /**
     * Método principal de Gini Capture SDK. En base al resultado de la operación, se procede
     * a recuperar la información de pay5 mediante los denominados intent extras.
     *
     * @param requestCode (request_code)
     * @param resultCode  (result_ok, result_cancelled, etc.)
     * @param data        Intent: extras
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored. After handling, dismiss runs whenever the
        // activity's current intent is still a VIEW or SEND share.
        if (requestCode == REQUEST_SCAN) {
            // cancelled
            if (data == null) {
                // Nothing is sent to JavaScript on cancellation; any exception from the intent
                // check or dismiss is only printed.
                try {
                    if (getActivity()!=null && getActivity().getIntent()!=null && isIntentActionViewOrSend(getActivity().getIntent())) {
                        dismiss();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                return;
            }
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Obtiene el bundle de las extracciones
                    Bundle b = data.getBundleExtra("GC_EXTRA_OUT_EXTRACTIONS");

                    // GC_EXTRA_OUT_EXTRACTIONS is read first and EXTRA_OUT_EXTRACTIONS second; if
                    // both are missing, nothing is returned to JavaScript.
                    if (b == null) {
                        b = data.getBundleExtra(EXTRA_OUT_EXTRACTIONS);
                    }

                    if (b == null) {
                        // The early return skips the shared check at the end of the method, so the
                        // check is repeated here.
                        if (isIntentActionViewOrSend(getActivity().getIntent())) {
                            dismiss();
                        }
                        return;
                    }

                    // Filtra para enviar solo pagos que contengan información
                    if (this.pay5ExtractionsAvailable(b) || this.epsAvailable(b)) {
                        // Formatea el JSONObject que será devuelto al módulo
                        JSONObject extractions = this.extractionUtil.readExtras(b);
                        // If readExtras returns null, the callback stays unanswered; after a
                        // success the callback is cleared, so a later result cannot be sent on it.
                        if (extractions != null) {
                            PluginResult result = new PluginResult(PluginResult.Status.OK, extractions);
                            this.callbackContext.sendPluginResult(result);
                            this.callbackContext = null;
                        }
                    } else {
                        // No pay5 key and no EPS QR URL were found, so the user gets a no-results
                        // screen instead of an empty result.
                        showNoresultsError();
                    }
                    break;
                // Result code 2 carries a GiniCaptureError under GC_EXTRA_OUT_ERROR; only a
                // non-null error opens the no-results screen, and every other result code goes
                // straight to the check below.
                case 2:
                    final GiniCaptureError error =
                            data.getParcelableExtra("GC_EXTRA_OUT_ERROR");
                    if (error != null) {
                        showNoresultsError();
                    }
                    break;
            }
            // Reached after OK and error results, including runs that just opened a no-results
            // screen.
            if (isIntentActionViewOrSend(getActivity().getIntent())) {
                dismiss();
            }
        }
    }

    /**
     * Verifica si el bundle contiene la url del código QR de EPS
     *
     * @param b bundle
     */
    private boolean epsAvailable(Bundle b) {
        // Checks every key for one exact name, which gives the same answer as containsKey for that
        // key.
        for (String key : b.keySet()) {
            if (key.equals("epsPaymentQRCodeUrl")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Verifica que las claves del bundle que contiene las extracciones de pay5 existan dentro de la
     * lista de extracciones disponible
     *
     * @param b bundle
     * @return extracciones disponibles
     */
    private boolean pay5ExtractionsAvailable(Bundle b) {
        // Returns true on the first key that ExtractionUtil.isPay5Extraction accepts; an empty
        // bundle gives false.
        for (String key : b.keySet()) {
            if (ExtractionUtil.isPay5Extraction(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Envia el feedback de las extracciones a Gini.
     *
     * @param data extracciones actualizadas
     */
    private void sendFeedback(JSONArray data, CallbackContext callbackContext) {
        // The chain passes the extractions held by extractionUtil, then the updated data from
        // JavaScript, and sends with networkApi, which setNetworking assigns only during a scan or
        // import in this plugin instance; feedbackUtil is reused across calls.
        Log.e(LOG_TAG, "sendFeedback: " + data.toString());

        this.feedbackUtil
                .setGiniCaptureSpecificExtraction(
                        extractionUtil.getGiniCaptureSpecificExtractions())
                .updateExtractions(data)
                .sendFeedback(networkApi, callbackContext);
    }


    // ***************************************** PERMISOS *****************************************
    /**
     * Verifica que la aplicación tenga todos los permisos necesarios
     *
     * @return Estado de los permisos
     */
    @Override
    public boolean hasPermisssion() {

        // API 33 and newer check CAMERA and READ_MEDIA_IMAGES, older versions CAMERA and
        // READ_EXTERNAL_STORAGE; the first missing permission returns false.
        for (String p : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissions : permissionsUnderTaget13) {
            if(!PermissionHelper.hasPermission(this, p)) {

                return false;
            }
        }
        return true;
    }

    @Override
    public void requestPermissions(int requestCode) {
        // The requestCode argument is not used; the request always goes out with code 0 and the
        // current callbackContext.
        this.requestPermissionAction(this.callbackContext);
    }

    public void requestPermissionAction(CallbackContext callbackContext) {
        int buildVersion = Build.VERSION.SDK_INT;
        // The callback is stored before the check, so it is set even when no request is issued
        // because everything is already granted.
        this.permissionsCallback = callbackContext;
        if (!hasPermisssion()) {
            PermissionHelper.requestPermissions(this, 0, buildVersion >= Build.VERSION_CODES.TIRAMISU ? permissions : permissionsUnderTaget13);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        // requestCode and grantResults are not read. mAction comes from the latest execute call,
        // which may not be the call that triggered the request.
        if (this.permissionsCallback == null) {
            return;
        }
        // Any action other than startScan resumes as an import. Both recheck permissions and
        // answer ERROR if any is still missing.
        switch (this.mAction) {
            case SCAN_DOCUMENT:
                if (hasPermisssion()) {
                    this.giniScan();
                } else {
                    this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                }
                break;

            default:
                this.giniImport(false, this.callbackContext);
        }

    }


}
