/*
 * Stand-in for the game's score server, which can't be had here. Run: java stubs/ScoreServer.java PORT
 * Listens on loopback only and keeps the scores in memory.
 * GET answers the top ten as "score name" lines, best first; POST takes one such line.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    public static void main(String[] args) throws Exception {
        List<String> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            StringBuilder answer = new StringBuilder();
            int status = 200;
            synchronized (scores) {
                if (exchange.getRequestMethod().equals("POST")) {
                    String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    int space = line.indexOf(' ');
                    if (space > 0 && line.substring(0, space).matches("\\d+")) scores.add(line);
                    else status = 400;
                } else {
                    scores.sort((a, b) -> Long.compare(Long.parseLong(b.split(" ")[0]), Long.parseLong(a.split(" ")[0])));
                    for (int i = 0; i < Math.min(10, scores.size()); i++) answer.append(scores.get(i)).append('\n');
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Score server on http://localhost:" + args[0] + "/scores");
    }
}
