/*
 * Stand-in for the app's web server, which can't be had here: serves today's shared titles at
 * get_sharetitlelist_asp (http://localhost:18080/get_sharetitlelist.asp). Each line of the data
 * file is one share, its fields split by tabs: title, filelink, zan, netname, username. The
 * reply holds every share as <title>..</title><filelink>..</filelink>... ended by <br>, the record
 * format that CacheInfoMgr.getValueByKey reads.
 *
 * Run: java stubs/ShareServer.java stubs/shares.txt
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ShareServer {

    private static final String[] FIELDS = {"title", "filelink", "zan", "netname", "username"};

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        server.createContext("/get_sharetitlelist.asp", exchange -> {
            StringBuilder reply = new StringBuilder();
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                if (line.isBlank()) continue;
                String[] values = line.split("\t");
                for (int i = 0; i < FIELDS.length && i < values.length; i++) {
                    reply.append('<').append(FIELDS[i]).append('>').append(values[i])
                            .append("</").append(FIELDS[i]).append('>');
                }
                reply.append("<br>");
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("ShareServer: http://localhost:18080/get_sharetitlelist.asp from " + data);
    }
}
