package calls;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Runs an HTTP call on the calling thread.
 */
public final class CallExecutor {
    private CallExecutor() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
