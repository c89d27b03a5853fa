// Stand-in for an rxhttp request builder: form fields plus a Gson-parsed Observable of the answer.
package rxhttp.wrapper.param;

import com.google.gson.Gson;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RxHttpFormParam {
    private static final int TIMEOUT_MS = 15000;
    private static final Gson GSON = new Gson();

    private final String url;
    private final boolean post;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    RxHttpFormParam(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /** Adds a form (POST) or query (GET) field. */
    public RxHttpFormParam add(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /** Makes the request on Schedulers.io() when subscribed and parses the JSON answer into cls. */
    public <T> Observable<T> asClass(Class<T> cls) {
        return Observable.fromCallable(() -> {
            T value = GSON.fromJson(execute(), cls);
            if (value == null) {
                throw new IOException("Empty response from " + url);
            }
            return value;
        }).subscribeOn(Schedulers.io());
    }

    private String execute() throws IOException {
        String form = encodeFields();
        String target = resolve(url);
        if (!post && !form.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (post) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                // rxhttp reports a non-2xx status as its HttpStatusCodeException; this stub raises
                // a plain IOException carrying the code and URL, so callers that check for the
                // rxhttp type will not match here.
                throw new IOException("HTTP " + code + " from " + target);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private String encodeFields() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object v = e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
        }
        return sb.toString();
    }

    /** Absolute URLs (with a scheme) pass through; anything else is appended to the base URL. */
    private static String resolve(String path) {
        String base = RxHttp.baseUrl();
        if (path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") || base.isEmpty()) {
            return path;
        }
        return (base.endsWith("/") ? base : base + "/") + (path.startsWith("/") ? path.substring(1) : path);
    }
}
