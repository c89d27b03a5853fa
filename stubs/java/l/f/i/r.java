// Stand-in for the rxhttp request factory (RxHttp.postForm / RxHttp.get), backed by HttpURLConnection.
package l.f.i;

public final class r {
    private static volatile String baseUrl = "";

    private r() {
    }

    /** Sets the base that relative paths passed to p/k resolve against. */
    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    static String baseUrl() {
        return baseUrl;
    }

    /** A form POST (application/x-www-form-urlencoded, UTF-8). */
    public static t p(String path) {
        return new t(path, true);
    }

    /** A GET; fields go into the query string. */
    public static t k(String url) {
        return new t(url, false);
    }
}
