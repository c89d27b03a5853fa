// Stand-in for the rxhttp request factory (RxHttp.postForm / RxHttp.get), backed by HttpURLConnection.
package rxhttp.wrapper.param;

public final class RxHttp {
    private static volatile String baseUrl = "";

    private RxHttp() {
    }

    /** Sets the base that relative paths passed to postForm/get resolve against. */
    public static void setBaseUrl(String url) {
        baseUrl = url == null ? "" : url;
    }

    static String baseUrl() {
        return baseUrl;
    }

    /** A form POST (application/x-www-form-urlencoded, UTF-8). */
    public static RxHttpFormParam postForm(String path) {
        return new RxHttpFormParam(path, true);
    }

    /** A GET; fields go into the query string. */
    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam(url, false);
    }
}
