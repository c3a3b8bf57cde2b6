/*
 * Stand-in for the company server at https://*.teamhub.example, which can't be had here; written
 * from the app's calls only. It answers by the request's Host header:
 * - company.teamhub.example: GET /api/companies/{name} and the logo paths that it gives, each from
 *   the file at that path under stubs/ (none there: 404);
 * - <company>.teamhub.example: POST /api/{user}/auth_token_by_password/ with the form field password.
 * Its companies, logo paths, users and passwords are in companies.properties beside this folder.
 * The names reach 127.0.0.1:443 through stubs/hosts (-Djdk.net.hosts.file), and TLS uses the
 * keystore that the build makes (target/test-tls/teamhub.p12, password changeit).
 * Alone, from the project's root: java stubs/teamhub/StandInServer.java target/test-tls/teamhub.p12
 */
package teamhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final String DOMAIN = ".teamhub.example";
    private static final Path DIR = Paths.get("stubs");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer server;
    /** The token that the last successful sign-in was given. */
    public static volatile String lastToken;

    public static void main(String[] args) throws Exception {
        start(args[0]);
        System.out.println("Stand-in serving *" + DOMAIN + " on 127.0.0.1:443");
    }

    public static synchronized void start(String keystorePath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(DIR.resolve("companies.properties"))) {
            data.load(in);
        }

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, data);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange, Properties data) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String company = host.substring(0, host.length() - DOMAIN.length());
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");

        if (company.equals("company") && method.equals("GET")) {
            // /api/companies/{name}
            if (path.length == 4 && path[1].equals("api") && path[2].equals("companies")) {
                // a company is known by any line of its own; "logo" is left out when it has none
                if (data.stringPropertyNames().stream().anyMatch(key -> key.startsWith(path[3] + "."))) {
                    String logoPath = data.getProperty(path[3] + ".logo");
                    String logo = logoPath == null ? "" : "\"logo\":\"" + logoPath + "\"";
                    send(exchange, 200, "application/json", "{\"company\":{" + logo + "}}");
                    return;
                }
            } else if (isLogoPath(data, exchange.getRequestURI().getPath())) {
                Path file = DIR.resolve(exchange.getRequestURI().getPath().substring(1));
                if (Files.exists(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found");
        } else if (method.equals("POST") && path.length == 4 && path[1].equals("api")
                && path[3].equals("auth_token_by_password")) {
            // /api/{user}/auth_token_by_password/
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String password = null;
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals("password")) {
                    password = URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
                }
            }
            String expected = data.getProperty(company + ".user." + path[2]);
            if (expected != null && expected.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                lastToken = token;
                send(exchange, 200, "application/json", "{\"auth_token\":\"" + token + "\"}");
            } else {
                send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
            }
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static boolean isLogoPath(Properties data, String path) {
        return data.stringPropertyNames().stream()
                .anyMatch(key -> key.endsWith(".logo") && data.getProperty(key).equals(path));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
