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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"deprecation", "unused"})
public class PumpSystemManager {
    private static final String TAG = "PumpSystemManager";
    private static final String HOST = "api.example";
    private static final String BASE_PATH = "psc/systemtransfer.data";
    private static final boolean USE_SSL = true;
    private static final int CONNECT_TIMEOUT = 3000; // in milliseconds
    private static int READ_TIMEOUT = 10000; // in milliseconds
    private static String language;

    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();

    public PumpSystemManager(String lang) {
        // language is static, so the newest constructor call sets Accept-Language for every
        // Request, including ones created earlier.
        language = lang;
        // This is a process-wide system property; its value follows USE_SSL, currently "true".
        System.setProperty("http.keepAlive", String.valueOf(USE_SSL));
    }

    @SuppressWarnings("unused")
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public Request createHeadRequest() {
        Request request = createRequest("HEAD");
        // With a limit of 0, any body byte fails the request, so a HEAD Response has an empty
        // body.
        request.setMaxBodySize(0);
        return request;
    }

    public Request createGetRequest() {
        // A GET body over 1024 bytes makes send() return an error Response with code -1.
        return createGetRequest(1024);
    }

    private Request createGetRequest(int maxBodySize) {
        Request request = createRequest("GET");
        request.setMaxBodySize(maxBodySize);
        return request;
    }

    public Request createPutRequest() {
        // No size is set, so the limit stays -1: the body is read and discarded, and the Response
        // body is empty.
        return createRequest("PUT");
    }

    public Request createPostRequest() {
        return createRequest("POST");
    }

    private Request createRequest(String method) {
        // The Request copies the headers and params, so later changes on this manager do not
        // affect requests already created.
        return new Request(method, headers, params);
    }

    /**
     * Encapsulation of a server response.  Provides methods to get
     * the result code and other HTTP response headers, along with the
     * body content (if any).
     */
    public static class Response {

        private static final byte[] EMPTY_BODY = new byte[0];

        private final int code;
        private final String message;
        private final Map<String, String> headers;
        private final byte[] body;

        /**
         * Creates an error response object, used for a request that failed.
         */
        private Response(Throwable e) {
            // Code -1 marks a failed request, so isSuccess() is false for it.
            this(-1 /* code */, e.getMessage(), null /* headers */, null /* body */);
        }

        /**
         * Creates a success response.
         */
        private Response(int code, String message, Map<String, String> headers, byte[] body) {
            this.code = code;
            this.message = message;
            this.headers = (headers == null) ? Collections.<String, String>emptyMap() : headers;
            this.body = (body == null) ? EMPTY_BODY : body;
        }

        /**
         * Gets the result code.
         */
        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Get a boolean value indicating whether the request returned a 'success'
         * response code (HTTP codes 200-299 are considered success).
         */
        public boolean isSuccess() {
            // Both ends of 200 to 299 are inclusive.
            return code >= HttpURLConnection.HTTP_OK && code <= 299;
        }

        /**
         * Get the value for a response header. If the header was not received,
         * a blank string is returned.
         */
        public String getHeader(String name) {
            String value = headers.get(name);
            return (value == null) ? "" : value;
        }

        /**
         * Get all the response headers. Header values are appended into a single
         * string, separated by a comma.
         */
        public Map<String, String> getHeaders() {
            return Collections.unmodifiableMap(headers);
        }

        /**
         * Gets the raw body contents as an InputStream.
         */
        public InputStream getBodyInputStream() {
            return new ByteArrayInputStream(body);
        }
    }

    public static class Request {

        private final Map<String, String> headers = new HashMap<>();
        private final Map<String, String> params = new HashMap<>();
        private final String method;
        private int maxBodySize = -1;

        private Request(String method, Map<String, String> headers, Map<String, String> params) {
            // Locale.US keeps the upper-casing independent of the device locale, so "post" always
            // becomes "POST".
            this.method = method.toUpperCase(Locale.US);
            this.headers.putAll(headers);
            this.params.putAll(params);
        }

        /**
         * Sets a header on the request.
         */
        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        /**
         * Sets a parameter on the request.
         */
        public void setParam(String name, String value) {
            params.put(name, value);
        }

        /**
         * Sets the maximum body size to read (in bytes). If the body is greater
         * than this size, the request is considered to have failed. A negative
         * size (the default) means the body is read but not returned.
         */
        void setMaxBodySize(int maxBytes) {
            this.maxBodySize = maxBytes;
        }

        /**
         * Sends the request to the server.
         */
        public Response send() {
            return send(null);
        }

        /**
         * Sends the request to the server. For request methods that allow output,
         * the {@code toString()} result of {@code body} is written to the request.
         * This {@code body} parameter is ignored if the request method does not
         * allow output.
         */
        public Response send(Object body) {
            HttpURLConnection conn = null;
            OutputStreamWriter writer = null;

            try {
                // Connect to the server
                conn = getHttpURLConnection();
                conn.connect();

                // Optionally write the body contents
                if (conn.getDoOutput()) {
                    writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(body.toString());
                    // Closing the writer finishes the request body before the response is read.
                    writer.close();
                }

                // Monitor the response code and message
                int code = conn.getResponseCode();
                String message = conn.getResponseMessage();
                Log.i(TAG, "send: " + "responseCode " + code + ", " + " responseMessage >> " + message);

                // Handle the response body
                InputStream stream = conn.getInputStream();
                byte[] data = null;
                if (maxBodySize < 0) {
                    // Do not return a body, but read the data so that the connection can be reused.
                    flushInputStream(stream);
                } else {
                    if (stream == null) {
                        // No body available, so provide an empty stream.
                        stream = new ByteArrayInputStream(new byte[0]);
                    } else {
                        stream = new BufferedInputStream(stream);
                    }
                    try {
                        // Read the entire body
                        byte[] buffer = new byte[1024];
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
                        boolean done = false;
                        while (!done) {
                            int bytesRead = stream.read(buffer);
                            done = (bytesRead == -1);
                            if (!done) {
                                bytes.write(buffer, 0, bytesRead);
                                // The limit is checked after each chunk. With a limit of 1024, a
                                // 1024-byte body passes and a 1025-byte body fails.
                                if (bytes.size() > maxBodySize) {
                                    throw new IOException("Exceeded maximum body size of " +
                                            maxBodySize + " bytes");
                                }
                            }
                        }

                        // Now store the body data
                        data = (bytes.size() > 0) ? bytes.toByteArray() : null;
                        stream.close();
                    } catch (IOException e) {
                        // An error occurred while reading the body. Clean up the stream, log
                        // the original error if that fails too, and pass the error on.
                        try {
                            stream.close();
                        } catch (IOException closeError) {
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                        // Rethrown so the outer catch turns it into an error Response and
                        // disconnects.
                        throw e;
                    }
                }

                return new Response(code, message, flattenHeaders(conn.getHeaderFields()), data);
            } catch (IOException e) {
                Response response = new Response(e);
                if (conn != null) {
                    try {
                        // The response code/message aren't available after disconnect(), so
                        // gather them now.
                        int code = conn.getResponseCode();
                        String message = conn.getResponseMessage();
                        Log.e(TAG, "send: " + "responseCode " + code + ", " + " responseMessage >> " + message);

                        if (writer != null) {
                            // Ensure the outbound stream is closed
                            writer.close();
                        }

                        // Consume the error stream (if any) so that the connection can be reused.
                        flushInputStream(conn.getErrorStream());
                    } catch (IOException diagnosticError) {
                        Log.e(TAG, "Exception: " + diagnosticError.getMessage(), diagnosticError);
                    }
                }
                return response;
            } finally {
                // This runs on success and on error, so a connection is never left open after
                // send() returns.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Flushes the remaining data in a stream and ensures that it gets closed.
         */
        private void flushInputStream(InputStream is) throws IOException {
            if (is == null) {
                return;
            }

            is = new BufferedInputStream(is);
            try {
                while (is.read() != -1) {
                    // Do nothing
                }
            } finally {
                is.close();
            }
        }

        private HttpURLConnection getHttpURLConnection() throws IOException {
            // openConnection() does not connect yet, so all properties below must be set before
            // send() calls connect().
            HttpURLConnection conn = (HttpURLConnection) getURL().openConnection();

            // Set the method and ensure the doOutput flag is set up accordingly
            conn.setDoOutput(isOutputMethod(method));
            conn.setRequestMethod(method);

            // Disable caching
            conn.setUseCaches(false);

            // Set timeouts
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            // Enable redirects, which is enabled by default (but let's set it so by force)
            conn.setInstanceFollowRedirects(true);

            // Set the user agent, based on the app version and the system
            conn.setRequestProperty("User-Agent", "vendor-pumpscanner/3.21" + " android/" + Build.VERSION.RELEASE + " (" + Build.FINGERPRINT + ")");

            // Tell the server to respond with JSON data in the configured language.
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Language", language);

            // Set the content type
            conn.setRequestProperty("Content-Type", "application/json");

            // Set custom headers
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
            return conn;
        }

        private URL getURL() throws IOException {
            StringBuilder urlString = new StringBuilder(USE_SSL ? "https" : "http");
            urlString.append("://").append(HOST).append('/').append(BASE_PATH);

            // The first parameter gets '?' and the rest '&'. HashMap order is not fixed, so {a=1,
            // b=2} may give "?a=1&b=2" or "?b=2&a=1".
            char separator = '?';
            for (String key : params.keySet()) {
                urlString.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.get(key), "UTF-8"));
                separator = '&';
            }

            try {
                return new URL(urlString.toString());
            } catch (MalformedURLException e) {
                // Wrapped as IOException so send() returns an error Response with no connection to
                // clean up.
                throw new IOException("Malformed URL " + urlString + ": " + e.getMessage(), e);
            }
        }

        private boolean isOutputMethod(String method) {
            return method.equalsIgnoreCase("POST") ||
                    method.equalsIgnoreCase("PUT");
        }

        private Map<String, String> flattenHeaders(Map<String, List<String>> fields) {
            Map<String, String> headers = new HashMap<>(fields.size() + 1);
            // HttpURLConnection reports the status line under a null key, which HashMap accepts.
            for (String key : fields.keySet()) {
                StringBuilder value = null;
                for (String v : fields.get(key)) {
                    if (value == null) {
                        value = new StringBuilder(v);
                    } else {
                        // Repeated headers are joined; for example ["a=1", "b=2"] becomes "a=1,
                        // b=2".
                        value.append(", ").append(v);
                    }
                }
                // A header with an empty value list is left out.
                if (value != null) {
                    headers.put(key, value.toString());
                }
            }
            return headers;
        }
    }
}
