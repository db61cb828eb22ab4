package mc;

import net.melviren.android.capture.network.model.GiniCaptureSpecificExtraction;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the capture SDK's default network API: feedback goes as JSON through the network
 * service it was built with. Built by f().b(service).a().
 */
public class c_2 implements e_2 {
    private final d_2 service;

    private c_2(d_2 service) {
        this.service = service;
    }

    public static Builder f() {
        return new Builder();
    }

    public static final class Builder {
        private d_2 service;

        public Builder b(d_2 service) {
            this.service = service;
            return this;
        }

        public c_2 a() {
            return new c_2(service);
        }
    }

    @Override
    public void b(Map<String, GiniCaptureSpecificExtraction> extractions, f_2<Void, b_2> callback) {
        JSONObject feedback = new JSONObject();
        try {
            for (Map.Entry<String, GiniCaptureSpecificExtraction> entry : extractions.entrySet()) {
                feedback.put(entry.getKey(), new JSONObject()
                        .put("value", entry.getValue().e())
                        .put("entity", entry.getValue().getEntity()));
            }
            service.post("/documents/feedback", new JSONObject().put("feedback", feedback).toString(), callback);
        } catch (JSONException e) {
            callback.failure(new b_2(e.getMessage()));
        }
    }
}
