/*
 * Adapts an OkHttp callback into start, success, error and completion hooks that subclasses fill
 * in. The response body is delivered as a string.
 */
package lornevia.theme;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ResponseCallback<T> implements Callback {
    public abstract void onStart();
    public abstract void onSuccess(String responseContent);
    public abstract void onError(String errorMessage);
    public void onComplete() {}
    public void onConnectionClosed() {}

    @Override
    public void onFailure(Call call, IOException e) {
        // A canceled call, or an IOException whose text mentions "closed", goes to
        // onConnectionClosed instead of onError.
        if (call.isCanceled() || e.toString().contains("closed")) {
            onConnectionClosed();
        } else {
            onError("");
        }
        onComplete();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            // Reads the whole body into memory for any status code. If reading throws, the
            // exception leaves before onSuccess and onComplete run.
            String content = body.string();
            Logger.debug(content);
            onSuccess(content);
        }
        onComplete();
    }
}
