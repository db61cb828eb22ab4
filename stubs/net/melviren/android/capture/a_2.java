package net.melviren.android.capture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.melviren.android.capture.analysis.AnalysisActivity;
import net.melviren.android.capture.onboarding.OnboardingPage;

import java.util.ArrayList;
import java.util.List;

import mc.c_2;
import mc.d_2;

/**
 * Stand-in for the capture SDK's entry point: one configured instance (built by C()...d(), ended
 * by d(context)) that hands imported documents to its analysis screen. The analysis reads the
 * payment fields from the document itself (see AnalysisActivity).
 */
public class a_2 {
    private static a_2 instance;

    private final a_3 config;

    private a_2(a_3 config) {
        this.config = config;
    }

    public static a_3 C() {
        return new a_3();
    }

    /** Ends the instance and cancels its network calls. */
    public static void d(Context context) {
        if (instance != null && instance.config.networkService != null) {
            instance.config.networkService.cancelAll();
        }
        instance = null;
    }

    public static boolean u() {
        return instance != null;
    }

    public static a_2 r() {
        return instance;
    }

    /** Whether imports are checked off the main thread, as multi-page capture needs. */
    public boolean z() {
        return config.multiPage;
    }

    /**
     * Checks the imported document off the main thread, then hands the callback the intent that
     * analyses it.
     */
    public xc.a_2 g(final Intent intent, final Context context, final sb.a_2<Intent, sb.f_2> callback) {
        final boolean[] cancelled = {false};
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final Intent analysis = f(intent, context, null, AnalysisActivity.class);
                main.post(() -> {
                    if (cancelled[0]) {
                        callback.onCancelled();
                    } else {
                        callback.onSuccess(analysis);
                    }
                });
            } catch (final sb.f_2 error) {
                main.post(() -> callback.onError(error));
            }
        }).start();
        return () -> cancelled[0] = true;
    }

    /**
     * The intent that shows the imported document (review, when given) and analyses it; f_2 when
     * the intent carries no document or one of a type the configuration does not import.
     */
    public static Intent f(Intent intent, Context context, Class<?> review, Class<?> analysis) throws sb.f_2 {
        Uri document = intent.getData();
        if (document == null && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {
            document = intent.getClipData().getItemAt(0).getUri();
        }
        if (document == null) {
            throw new sb.f_2("The intent holds no document", null);
        }
        String type = intent.getType() != null ? intent.getType() : context.getContentResolver().getType(document);
        sb.b_2 types = instance != null ? instance.config.importTypes : sb.b_2.PDF_AND_IMAGES;
        if (!types.accepts(type)) {
            throw new sb.f_2("Documents of type " + type + " can't be imported", "TYPE_NOT_SUPPORTED");
        }
        return new Intent(context, review != null ? review : analysis)
                .putExtra(AnalysisActivity.EXTRA_IN_DOCUMENT, document)
                .putExtra(AnalysisActivity.EXTRA_IN_TYPE, type);
    }

    /** Builder of the instance. */
    public static final class a_3 {
        private sb.b_2 importTypes = sb.b_2.NONE;
        private boolean fileImport;
        private boolean multiPage;
        private boolean qrCodes;
        private boolean supportedFormatsHelp;
        private List<OnboardingPage> onboardingPages = new ArrayList<>();
        private c_2 networkApi;
        private d_2 networkService;
        private Object eventTracker;

        public a_3 v(sb.b_2 types) {
            importTypes = types;
            return this;
        }

        public a_3 x(boolean enabled) {
            fileImport = enabled;
            return this;
        }

        public a_3 B(boolean enabled) {
            multiPage = enabled;
            return this;
        }

        public a_3 A(boolean enabled) {
            qrCodes = enabled;
            return this;
        }

        public a_3 u(List<OnboardingPage> pages) {
            onboardingPages = pages;
            return this;
        }

        public a_3 C(boolean enabled) {
            supportedFormatsHelp = enabled;
            return this;
        }

        public a_3 y(c_2 api) {
            networkApi = api;
            return this;
        }

        public a_3 z(d_2 service) {
            networkService = service;
            return this;
        }

        public a_3 w(Object tracker) {
            eventTracker = tracker;
            return this;
        }

        public void d() {
            instance = new a_2(this);
        }
    }
}
