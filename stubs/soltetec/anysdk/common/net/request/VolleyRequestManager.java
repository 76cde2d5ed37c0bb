// Stand-in for the channel framework's VolleyRequestManager HTTP client (outside framework, not served by any registry).
package soltetec.anysdk.common.net.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form POSTs on a worker thread and reports on the main thread: a 2xx response body goes to
 * onSuccess; another status goes to onFailure(status, body or status message); an I/O error goes
 * to onFailure(-1, error text).
 */
public class VolleyRequestManager {
    public static final int CONNECT_TIMEOUT_MS = 10000;
    public static final int READ_TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(final String url, final HashMap<String, Object> params, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(url, params, callback);
            }
        }, "VolleyRequestManager").start();
    }

    private void execute(String url, HashMap<String, Object> params, RequestCallback callback) {
        HttpURLConnection connection = null;
        try {
            byte[] body = encodeForm(params).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                deliverSuccess(callback, readAll(connection.getInputStream()));
            } else {
                String error = readAll(connection.getErrorStream());
                deliverFailure(callback, status, error.isEmpty() ? connection.getResponseMessage() : error);
            }
        } catch (Exception e) {
            deliverFailure(callback, -1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String encodeForm(Map<String, Object> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
            form.append('=');
            form.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void deliverSuccess(final RequestCallback callback, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(body);
            }
        });
    }

    private void deliverFailure(final RequestCallback callback, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }
}
