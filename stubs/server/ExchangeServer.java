package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Stand-in for the office's HTTP exchange server and for the update server, which can't be had
 * here. It serves one folder. POST requests carry the FTP-like command of net/HttpFtpClient in
 * their "Action" header: HEAD (size in Content-Length), GET (a folder's "name\tF|D" lines, filtered
 * by "?filter=", or a file), PUT (a folder for a path ending in "/", else the uploaded file) and
 * DELETE; with a user and password given, other credentials get 401. Plain GET requests are the
 * update server's: /software/getUpdate/NAME lists the files of the folder updates/NAME/ as the
 * update XML of net/UpdateTask (a file named VERSION.apk, or VERSION-beta.apk), and any other path
 * downloads that file.
 *
 * Run: java -cp target/classes server.ExchangeServer PORT FOLDER [USER:PASSWORD]
 */
public final class ExchangeServer {
    private final File mRoot;
    private final String mAuth;
    private final HttpServer mServer;

    public ExchangeServer(int port, File root, String userPassword) throws IOException {
        mRoot = root;
        mAuth = userPassword == null ? null
                : "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.US_ASCII));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() { return mServer.getAddress().getPort(); }

    public void stop() { mServer.stop(0); }

    public static void main(String[] args) throws IOException {
        new ExchangeServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(mRoot, path);

            if (!file.getCanonicalPath().startsWith(mRoot.getCanonicalPath())) {
                send(exchange, 403, null);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                if (path.startsWith("/software/getUpdate/")) {
                    send(exchange, 200, updateList(path.substring(20)).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
                }
            } else if (mAuth != null && !mAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, null);
            } else {
                action(exchange, exchange.getRequestHeaders().getFirst("Action"), path, file);
            }
        } finally {
            exchange.close();
        }
    }

    private void action(HttpExchange exchange, String action, String path, File file) throws IOException {
        switch (String.valueOf(action)) {
            case "HEAD":
            case "GET":
                if (file.isDirectory()) {
                    byte[] list = "GET".equals(action) ? list(file, exchange.getRequestURI().getQuery()) : null;
                    exchange.getResponseHeaders().set("Content-Encoding", "UTF-8");
                    send(exchange, 200, list);
                } else {
                    // The size goes out as the Content-Length of the file itself.
                    send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
                }
                break;
            case "PUT":
                if (path.endsWith("/")) {
                    send(exchange, file.isDirectory() || file.mkdir() ? 200 : 404, null);
                } else if (file.getParentFile().isDirectory()) {
                    Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
                    send(exchange, 200, null);
                } else {
                    send(exchange, 404, null);
                }
                break;
            case "DELETE":
                send(exchange, file.isFile() && file.delete() ? 200 : 404, null);
                break;
            default:
                send(exchange, 400, null);
        }
    }

    private static byte[] list(File folder, String query) {
        // As on the office's server, "*.*" matches every name, with or without a dot.
        String filter = query != null && query.startsWith("filter=") && !query.equals("filter=*.*") ? query.substring(7) : "*";
        String regex = filter.replace(".", "\\.").replace("*", ".*").replace("?", ".");
        StringBuilder builder = new StringBuilder();

        for (File file : folder.listFiles()) {
            if (file.getName().matches(regex)) {
                builder.append(file.getName()).append('\t').append(file.isDirectory() ? 'D' : 'F').append("\r\n");
            }
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    private String updateList(String name) {
        StringBuilder builder = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        File[] files = new File(mRoot, "updates/" + name).listFiles();

        for (File file : files != null ? files : new File[0]) {
            String version = file.getName().replaceFirst("(-beta)?\\.apk$", "");
            builder.append("<package name=\"").append(name).append("\" version=\"").append(version)
                    .append("\" beta=\"").append(file.getName().contains("-beta")).append("\">./updates/")
                    .append(name).append('/').append(file.getName()).append("</package>\n");
        }
        return builder.append("</update>\n").toString();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);

        if (body != null && body.length > 0) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        }
    }
}
