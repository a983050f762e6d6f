/*
 * Builds and sends JSON HTTP requests over HttpURLConnection to a fixed host and base path, and
 * wraps each reply in an immutable Response. A PumpManager holds default headers and query
 * parameters that each Request copies when created, plus a gzipEnabled flag that every request
 * reads for its Content-Encoding header. The constructor sends a HEAD request to the base path and
 * sets that flag from the reply's Accept-Encoding header. initialize should run first, since it
 * sets the static language used for Accept-Language and turns on the http.keepAlive system
 * property. Transport failures never throw to callers; send reports them as a Response with code
 * -1.
 */
package com.torvifen.base.upstream;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class PumpManager {

    /**
     * Basic Response implementation
     */
    public static class Response {

        /**
         * Shared result returned when send ends before any reply is built; its code of -1 makes
         * isSuccess false.
         */
        private static final Response NO_RESPONSE = new Response();

        private static final byte[] EMPTY_BODY = new byte[0];

        private final int code;

        private final String message;

        private final Map<String, String> headers;

        private final byte[] body;

        private Response() {
            this(-1, "No response", null, null);
        }

        private Response(Throwable error) {
            // Failures keep the exception's message but use code -1, so callers tell them apart
            // from HTTP statuses through getCode or isSuccess.
            this(-1, error.getMessage(), null, null);
        }

        private Response(int code, String message, Map<String, String> headers, byte[] body) {
            this.code = code;
            this.message = message;
            // Null headers or body become empty values, so getHeader, getHeaders and
            // getBodyInputStream never have to check for null.
            this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
            this.body = body == null ? EMPTY_BODY : body;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Checks whether the status code indicates success
         */
        public boolean isSuccess() {
            // Accepts exactly the 2xx range, e.g. 204 is true and 304 or -1 are false.
            return code >= 200 && code <= 299;
        }

        /**
         * Gets the value of the specified header field, or an empty string if it has no value
         */
        String getHeader(String field) {
            // A missing header yields "", which lets updateGzipEnabled run its pattern match
            // without a null check.
            String value = headers.get(field);
            return value == null ? "" : value;
        }

        /**
         * Returns an unmodifiable Map of the header fields
         */
        public Map<String, String> getHeaders() {
            return Collections.unmodifiableMap(headers);
        }

        /**
         * Constructs an InputStream from the binary data in Response.body in memory
         */
        public InputStream getBodyInputStream() {
            // Each call returns a fresh stream over the same array, so the body can be read more
            // than once.
            return new ByteArrayInputStream(body);
        }

    }

    /**
     * Builds and sends requests to the pump manager
     */
    public static class Request {

        private final Map<String, String> headers = new HashMap<String, String>();

        private final Map<String, String> params = new HashMap<String, String>();

        private PumpManager ctx;

        private final String method;

        private final String path;

        private int maxBodySize = -1;

        /**
         * The manager's defaults are copied with putAll, so later setHeader or setParam calls on
         * either object do not affect the other. A non-null group is used as a prefix: group "a"
         * and name "b" give the path "pump/a/b"; with a null group the name alone is used.
         */
        private Request(PumpManager ctx, String method, Map<String, String> defaultHeaders, String pumpId, String path, Map<String, String> defaultParams) {
            this.ctx = ctx;
            this.method = method.toUpperCase(Locale.US);
            this.headers.putAll(defaultHeaders);
            this.params.putAll(defaultParams);
            if (pumpId != null) {
                this.path = "pump/" + pumpId + "/" + path;
            } else {
                this.path = path;
            }
        }

        public void setHeader(String field, String value) {
            headers.put(field, value);
        }

        public void setParam(String name, String value) {
            params.put(name, value);
        }

        public void setMaxBodySize(int size) {
            maxBodySize = size;
        }

        /**
         * Sends the request without a body
         *
         * @see #send(Object)
         */
        public Response send() {
            return send(null);
        }

        /**
         * Opens the connection, writes bodyEntity.toString() for POST and PUT, then reads the
         * status, message and headers. The body is buffered only when maxBodySize is zero or more,
         * and the connection is always disconnected in the finally block.
         */
        public Response send(Object bodyEntity) {
            Response response = Response.NO_RESPONSE;
            HttpURLConnection connection = null;
            try {
                connection = getHttpURLConnection();
                connection.connect();
                // getDoOutput is true only for methods isOutputMethod accepts, so GET and HEAD
                // never write a body.
                if (connection.getDoOutput()) {
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(bodyEntity.toString());
                    writer.close();
                }
                int code = connection.getResponseCode();
                String message = connection.getResponseMessage();
                if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                    ctx.updateGzipEnabled(response);
                }
                byte[] data = null;
                InputStream bodyInputStream = connection.getInputStream();
                // Default requests keep -1 and get an empty body; HEAD uses 0 and GET defaults to
                // 1024.
                if (maxBodySize >= 0) {
                    InputStream bodyStream;
                    if (bodyInputStream == null) {
                        bodyStream = new ByteArrayInputStream(new byte[0]);
                    } else {
                        bodyStream = new BufferedInputStream(bodyInputStream);
                    }
                    try {
                        byte[] buffer = new byte[1024];
                        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
                        int bytesRead = 0;
                        // bytesRead starts at 0, so the first write adds nothing and only checks
                        // the size. The size check runs after each chunk is appended: with a limit
                        // of 1024 and a 1500-byte body, the second read pushes the size past 1024
                        // and an IOException is thrown.
                        while (bytesRead != -1) {
                            output.write(buffer, 0, bytesRead);
                            if (output.size() > maxBodySize) {
                                throw new IOException("Exceeded maximum body size of " + maxBodySize + " bytes");
                            }
                            bytesRead = bodyStream.read(buffer);
                        }
                        // An empty body leaves data null, which the Response constructor turns
                        // into the empty array.
                        if (output.size() > 0) {
                            data = output.toByteArray();
                        }
                    } catch (IOException ex) {
                        try {
                            bodyStream.close();
                        } catch (IOException closeEx) {
                            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                        }
                        throw ex;
                    }
                } else {
                    flushInputStream(bodyInputStream);
                }
                response = new Response(code, message, flattenHeaders(connection.getHeaderFields()), data);
            } catch (IOException ex) {
                response = new Response(ex);
                if (connection != null) {
                    try {
                        flushInputStream(connection.getErrorStream());
                    } catch (IOException flushEx) {
                        Log.e(TAG, "Exception: " + flushEx.getMessage(), flushEx);
                    }
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }

        /**
         * Reads the stream to its end and then closes it, so an unread body does not remain on the
         * connection, which may be reused under the keep-alive setting from initialize.
         */
        private void flushInputStream(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                return;
            }
            BufferedInputStream bodyStream = new BufferedInputStream(inputStream);
            try {
                int b = 1;
                // Reads single bytes until read returns -1 at the end of the stream.
                while (b != -1) {
                    b = bodyStream.read();
                }
            } finally {
                bodyStream.close();
            }
        }

        private String getHttpDate() {
            // The US locale keeps day and month names in English, and the GMT zone gives the form
            // used in HTTP Date headers.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatter.format(Calendar.getInstance().getTime());
        }

        private HttpURLConnection getHttpURLConnection() throws IOException {
            URL url = getURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only POST and PUT open an output stream, and send relies on this flag to decide
            // whether to write.
            connection.setDoOutput(isOutputMethod(method));
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            String userAgent = "acme-pumpscanner/3.21 android/" + Build.VERSION.RELEASE;
            userAgent += " (" + Build.FINGERPRINT + ")";
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", language);
            connection.setRequestProperty("Content-Type", "application/json");
            // Reads the manager's shared gzipEnabled flag, so a later change to that flag also
            // affects requests built afterwards.
            connection.setRequestProperty("Content-Encoding", ctx.gzipEnabled ? "gzip" : "identity");
            connection.setRequestProperty("Date", getHttpDate());
            // Applied after the fixed properties, so a request header with the same name replaces
            // the default value.
            for (String field : headers.keySet()) {
                connection.setRequestProperty(field, headers.get(field));
            }
            return connection;
        }

        private URL getURL() throws IOException {
            StringBuilder sb = new StringBuilder();
            sb.append("http");
            sb.append(USE_SSL ? "s" : "");
            sb.append("://");
            sb.append(HOST);
            sb.append('/');
            sb.append(BASE_PATH);
            sb.append('/');
            sb.append(path == null ? "" : path);
            // The first parameter is preceded by '?' and every later one by '&'; keys and values
            // are URL-encoded as UTF-8, and their order follows HashMap iteration.
            char param = '?';
            for (String key : params.keySet()) {
                sb.append(param);
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
                param = '&';
            }
            try {
                return new URL(sb.toString());
            } catch (MalformedURLException ex) {
                throw new IOException("Malformed URL " + sb + ": " + ex.getMessage(), ex);
            }
        }

        private boolean isOutputMethod(String method) {
            return method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT");
        }

        private Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
            // Joins repeated values with ", ", e.g. two values "a" and "b" become "a, b".
            Map<String, String> flatHeaders = new HashMap<String, String>(headers.size() + 1);
            for (String field : headers.keySet()) {
                StringBuilder sb = null;
                for (String value : headers.get(field)) {
                    if (sb == null) {
                        sb = new StringBuilder(value);
                    } else {
                        sb.append(", ");
                        sb.append(value);
                    }
                }
                flatHeaders.put(field, sb.toString());
            }
            return flatHeaders;
        }

    }

    private static final String TAG = PumpManager.class.getSimpleName();

    private static final String HOST = "service.example";

    private static final String BASE_PATH = "interface";

    private static final boolean USE_SSL = true;

    /**
     * Both timeouts are in milliseconds: 1 second to connect and 10 seconds per read.
     */
    private static final int CONNECT_TIMEOUT = 1000;

    private static int READ_TIMEOUT = 10000;

    private static final Pattern GZIP_PATTERN = Pattern.compile("\bgzip\b", Pattern.CASE_INSENSITIVE);

    /**
     * Static and set only by initialize; it is null until that runs.
     */
    private static String language;

    private final Map<String, String> headers = new HashMap<String, String>();

    private final Map<String, String> params = new HashMap<String, String>();

    /**
     * Shared by every Request made from this manager through its ctx field.
     */
    private boolean gzipEnabled = false;

    /**
     * Sends a blocking HEAD request during construction, so creating a PumpManager does network
     * I/O on the calling thread.
     */
    public PumpManager() {
        updateGzipEnabled(createHeadRequest(null, null).send());
    }

    /**
     * Sets the language used by all managers and turns on HTTP keep-alive for the whole process
     * through the http.keepAlive system property.
     */
    public static void initialize(String lang) {
        language = lang;
        final String enabled = Boolean.valueOf(true).toString();
        System.setProperty("http.keepAlive", enabled);
    }

    /**
     * Recomputes the flag from the reply's Accept-Encoding header, which is "" when absent, and
     * logs only when the value changes.
     */
    private void updateGzipEnabled(Response response) {
        boolean oldValue = gzipEnabled;
        String requestMask = response.getHeader("Accept-Encoding");
        gzipEnabled = GZIP_PATTERN.matcher(requestMask).matches();
        if (gzipEnabled != oldValue) {
            Log.i(TAG, "Use gzip: " + gzipEnabled);
        }
    }

    public void setHeader(String field, String value) {
        headers.put(field, value);
    }

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    private Request createHeadRequest(String methodGroup, String methodName) {
        Request headRequest = createRequest("HEAD", methodGroup, methodName);
        // A limit of 0 means any HEAD reply carrying body bytes fails with an IOException and
        // becomes a code -1 Response.
        headRequest.setMaxBodySize(0);
        return headRequest;
    }

    /**
     * Creates a new HTTP GET with a maximum body size of 1024 bytes
     */
    public Request createGetRequest(String methodGroup, String methodName) {
        // Public GETs read at most 1024 bytes; a longer body gives a failed Response instead of a
        // truncated one.
        return createGetRequest(methodGroup, methodName, 1024);
    }

    /**
     * Creates a new HTTP GET to the pump manager with a maximum body size in bytes
     */
    private Request createGetRequest(String methodGroup, String methodName, int maxBodySize) {
        Request getRequest = createRequest("GET", methodGroup, methodName);
        getRequest.setMaxBodySize(maxBodySize);
        return getRequest;
    }

    public Request createPutRequest(String methodGroup, String methodName) {
        return createRequest("PUT", methodGroup, methodName);
    }

    public Request createPostRequest(String methodGroup, String methodName) {
        return createRequest("POST", methodGroup, methodName);
    }

    /**
     * The group becomes the prefix argument and the name the path in the Request constructor.
     */
    private Request createRequest(String method, String methodGroup, String methodName) {
        return new Request(this, method, headers, methodGroup, methodName, params);
    }

}
