/*
 * Stand-in for the servers that the app names by fixed host and reaches over https: the licence
 * check (ServerCommunication), the licence white list (PumpLicenseList), the site upload
 * (PumpSystemManager and SiteOverview's photos), the pump-manager export (PumpManager) and the app
 * download (AppUpdate). None of them can be had; this one HTTPS server on the loopback answers
 * them all on port 443, as the code reads the answers:
 * - the licence check and the white list always refuse;
 * - the site upload and the pump-manager export keep what they are sent and answer 200;
 * - the app download serves a small file.
 *
 * The JVM is pointed at it without a change to the app: -Djdk.net.hosts.file names the hosts file
 * that start() writes (each named host to the loopback address it bound, nothing else resolves),
 * and -Djavax.net.ssl.trustStore names the trust store that the build makes with keytool beside
 * server.p12, the server's key (its certificate lists the named hosts). See the README.
 */
package com.torvifen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {

    public static final String LICENCE_HOST = "licensing.example";
    public static final String WHITE_LIST_HOST = "portal.example";
    public static final String SITE_HOST = "api.example";
    public static final String PHOTO_HOST = "partnernet.example";
    public static final String PUMP_MANAGER_HOST = "service.example";
    public static final String APP_HOST = "updates.acme.example";

    private static final String[] HOSTS = {LICENCE_HOST, WHITE_LIST_HOST, SITE_HOST, PHOTO_HOST,
            PUMP_MANAGER_HOST, APP_HOST};

    private static final String APP_PATH = "/current/pumpscanner/stable/Acme_PumpScanner.apk";

    /** The file that the app download serves: a few bytes, no app. */
    public static final byte[] APP_FILE = "stand-in app package\n".getBytes(StandardCharsets.US_ASCII);

    private static final String STORE_PASSWORD = "stand-in";

    private static ServerStandIn instance;

    /** One request as it arrived. */
    public static class Received {
        public final String host;
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Received(String host, String method, String path, String query, byte[] body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final List<Received> received = new ArrayList<>();

    /**
     * Starts the one server of this JVM, or returns it if it runs. It binds port 443 on the first
     * free loopback address from 127.0.0.1 on (a second run on the same machine takes the next)
     * and writes that address for every named host into the jdk.net.hosts.file.
     */
    public static synchronized ServerStandIn start() throws Exception {
        if (instance == null) {
            instance = new ServerStandIn();
        }
        return instance;
    }

    private ServerStandIn() throws Exception {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(trustStore.getParentFile(), "server.p12"))) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        HttpsServer server = null;
        for (int last = 1; server == null; last++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last});
            try {
                server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            } catch (BindException e) {
                if (last == 20) {
                    throw e;
                }
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();

        StringBuilder hosts = new StringBuilder(server.getAddress().getAddress().getHostAddress());
        for (String host : HOSTS) {
            hosts.append(' ').append(host);
        }
        hosts.append('\n');
        try (OutputStream out = new FileOutputStream(System.getProperty("jdk.net.hosts.file"))) {
            out.write(hosts.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Received request = new Received(host, method, path, exchange.getRequestURI().getRawQuery(),
                readAll(exchange.getRequestBody()));
        synchronized (received) {
            received.add(request);
        }

        if (LICENCE_HOST.equals(host) && path.startsWith("/psc/checkvalidity/")) {
            // Refused, as ServerCommunication reads it: field 0 is not "OK", field 1 names why.
            String userId = path.split("/")[3];
            send(exchange, 200, "9999999999".equals(userId) ? "ERROR;no_license_key" : "ERROR;invalid_license_key");
        } else if (WHITE_LIST_HOST.equals(host) && path.startsWith("/psc/checkvalidity/whitelist/")) {
            // Refused: PumpLicenseList takes an answer containing "ERROR" as a refusal.
            send(exchange, 200, "ERROR");
        } else if (SITE_HOST.equals(host) && path.equals("/psc/systemtransfer.data") && method.equals("POST")
                || PHOTO_HOST.equals(host) && path.equals("/psc/systemtransfer.photos") && method.equals("POST")
                || PUMP_MANAGER_HOST.equals(host) && path.startsWith("/interface/")) {
            send(exchange, 200, null);
        } else if (APP_HOST.equals(host) && path.equals(APP_PATH) && method.equals("GET")) {
            exchange.sendResponseHeaders(200, APP_FILE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APP_FILE);
            }
        } else {
            send(exchange, 404, null);
        }
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        if (text == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** The requests that reached the given host, oldest first. */
    public List<Received> received(String host) {
        List<Received> toReturn = new ArrayList<>();
        synchronized (received) {
            for (Received request : received) {
                if (host.equals(request.host)) {
                    toReturn.add(request);
                }
            }
        }
        return toReturn;
    }
}
