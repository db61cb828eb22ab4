package mc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the capture SDK's default network service: posts to the capture API at the app's
 * string resource gc_network_base_url (this machine's replacement, see README) with the client's
 * credentials, and answers on the main thread. Built by k(context).b(id, secret, domain).a().
 */
public class d_2 {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Call> calls = new ArrayList<>();
    private final String baseUrl;
    private final String credentials;

    private d_2(String baseUrl, String credentials) {
        this.baseUrl = baseUrl;
        this.credentials = credentials;
    }

    public static g_2 k(Context context) {
        return new g_2(context);
    }

    public static final class g_2 {
        private final Context context;
        private String credentials;

        g_2(Context context) {
            this.context = context;
        }

        public g_2 b(String clientId, String clientSecret, String emailDomain) {
            credentials = Credentials.basic(clientId, clientSecret);
            return this;
        }

        public d_2 a() {
            int url = context.getResources().getIdentifier("gc_network_base_url", "string", context.getPackageName());
            return new d_2(context.getString(url), credentials);
        }
    }

    void post(String path, String body, final f_2<Void, b_2> callback) {
        Request request = new Request.Builder().url(baseUrl + path)
                .addHeader("Authorization", credentials)
                .post(RequestBody.create(JSON, body)).build();
        Call call = client.newCall(request);
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                main.post(() -> {
                    if (failed.isCanceled()) {
                        callback.cancelled();
                    } else {
                        callback.failure(new b_2(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call done, Response response) throws IOException {
                String answer = response.body().string();
                boolean ok = response.isSuccessful();
                main.post(() -> {
                    if (ok) {
                        callback.success(null);
                    } else {
                        callback.failure(new b_2(answer.isEmpty() ? response.message() : answer));
                    }
                });
            }
        });
    }

    /** Cancels the calls still running; their callbacks hear cancelled(). */
    public void cancelAll() {
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }
}
