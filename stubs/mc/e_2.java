package mc;

import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;

import java.util.Map;

/**
 * Stand-in for the capture SDK's network API as the app uses it: b() sends the user's corrected
 * extractions as feedback.
 */
public interface e_2 {
    void b(Map<String, GiniCaptureSpecificExtraction> extractions, f_2<Void, b_2> callback);
}
