package platform;

import java.util.Collections;
import java.util.Map;

/**
 * One request as the stand-in platform server received it. {@code path} is the request path
 * without the leading "/" and without the "v2.3/" prefix (e.g. "auth/login", "url/cs/G",
 * "icons/google.png"), and without any query string.
 */
public final class Received {

    public final String method;
    public final String path;
    /** Decoded form fields in the order sent (for GET: the decoded query parameters). */
    public final Map<String, String> form;
    /** Header names in lower case, first value of each. */
    public final Map<String, String> headers;

    Received(String method, String path, Map<String, String> form, Map<String, String> headers) {
        this.method = method;
        this.path = path;
        this.form = Collections.unmodifiableMap(form);
        this.headers = Collections.unmodifiableMap(headers);
    }

    @Override
    public String toString() {
        return method + " " + path + " " + form;
    }
}
