package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's servers (update, cloud query and startup report), on 127.0.0.1:
 * GET /query?md5=&lt;md5&gt; answers from &lt;folder&gt;/cloud.txt (lines "&lt;md5&gt; &lt;score&gt;
 * &lt;summary...&gt;") with "score=" and "summary=" lines, else 404; POST /report records the body
 * in reports() and &lt;folder&gt;/reports.txt; GET /&lt;path&gt; serves &lt;folder&gt;/&lt;path&gt;
 * (update version files, packages, data files), else 404.
 * Run: java standin.StandInServer &lt;folder&gt; &lt;port&gt;
 */
public final class StandInServer implements HttpHandler {

    private final File folder;

    private final HttpServer server;

    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves the folder on the port; 0 takes any free port. */
    public static StandInServer start(File folder, int port) throws IOException {
        return new StandInServer(folder, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The startup reports received, oldest first. */
    public List<String> reports() {
        return new ArrayList<String>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/report")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reports.add(body);
                synchronized (this) {
                    OutputStream out = new FileOutputStream(new File(folder, "reports.txt"), true);
                    out.write((body + "\n").getBytes(StandardCharsets.UTF_8));
                    out.close();
                }
                send(exchange, 200, new byte[0]);
            } else if (path.equals("/query")) {
                String query = exchange.getRequestURI().getQuery();
                String md5 = query != null && query.startsWith("md5=") ? query.substring(4) : "";
                String answer = cloudVerdict(md5);
                send(exchange, answer == null ? 404 : 200,
                        answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path);
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private String cloudVerdict(String md5) throws IOException {
        File list = new File(folder, "cloud.txt");
        if (md5.length() == 0 || !list.isFile()) {
            return null;
        }
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length >= 2 && parts[0].equalsIgnoreCase(md5)) {
                return "score=" + parts[1] + "\nsummary=" + (parts.length > 2 ? parts[2] : "") + "\n";
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/ serving " + args[0]);
    }
}
