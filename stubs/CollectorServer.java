/*
 * Stand-in for the collector server, which can't be had here: a small working one on the JDK
 * alone. It listens on 127.0.0.1:PORT, keeps the body of each POST to /collector/ as one file in
 * a folder that it names when it starts, and answers 200; an empty body or another method gets
 * 400. Given USER:PASSWORD, a request without those Basic credentials gets 401 with a Basic
 * challenge.
 *
 * Run: java stubs/CollectorServer.java PORT [USER:PASSWORD]
 */
package stubs;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectorServer {

    private static final String PATH = "/collector/";
    private static final String REALM = "collector";

    private final HttpServer server;
    private final Path folder;
    private final AtomicInteger received = new AtomicInteger();

    /**
     * Starts listening at once.
     *
     * @param port The port on 127.0.0.1; 0 takes a free one.
     * @param credentials "USER:PASSWORD" to ask for, or null to ask for none.
     */
    public CollectorServer(int port, String credentials) throws IOException {
        folder = Files.createTempDirectory("collector");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpContext context = server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receive(exchange);
            }
        });
        if (credentials != null) {
            final String[] userPassword = credentials.split(":", 2);
            context.setAuthenticator(new BasicAuthenticator(REALM) {
                @Override
                public boolean checkCredentials(String user, String password) {
                    return user.equals(userPassword[0]) && password.equals(userPassword[1]);
                }
            });
        }
        server.start();
    }

    private void receive(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod()) && body.length > 0) {
            Files.write(folder.resolve("body-" + received.incrementAndGet() + ".json"), body);
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Path getFolder() {
        return folder;
    }

    /**
     * @return The bodies kept so far, in the order they came.
     */
    public List<String> getBodies() throws IOException {
        List<String> bodies = new ArrayList<>();
        for (int i = 1; i <= received.get(); i++) {
            byte[] body = Files.readAllBytes(folder.resolve("body-" + i + ".json"));
            bodies.add(new String(body, StandardCharsets.UTF_8));
        }
        return bodies;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java stubs/CollectorServer.java PORT [USER:PASSWORD]");
            System.exit(2);
        }
        CollectorServer collector =
            new CollectorServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Collector listening on http://127.0.0.1:" + collector.getPort() + PATH
            + ", keeping bodies in " + collector.getFolder());
    }
}
