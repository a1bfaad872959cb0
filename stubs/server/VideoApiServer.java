// Stand-in for the video API server that api/CommonClassForAPI calls (outside code, not compiled into the app).
// GET /links?url=<page address> reads that page and answers the mp4 links found in it, SD from "sd_src":"..."
// and HD from "hd_src":"...", as {"links":[{"type":"mp4","quality":"SD","url":"..."}]}; a page with neither
// gets 404, a page that cannot be read 502. Listens on this machine only.
// Start: java stubs/server/VideoApiServer.java [port]   (the port of the app's video_api_url, 8090)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoApiServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/links", VideoApiServer::links);
        server.start();
        System.out.println("Video API listening on http://localhost:" + port + "/links?url=");
    }

    private static void links(HttpExchange exchange) throws IOException {
        int status = 404;
        String body = "{\"error\":\"no video found\"}";
        try (InputStream in = new URL(pageAddress(exchange.getRequestURI().getRawQuery())).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder links = new StringBuilder();
            for (String quality : new String[]{"SD", "HD"}) {
                // The address stays as the page's JSON wrote it (with \/ and \\u escapes), which is valid JSON.
                Matcher m = Pattern.compile("\"" + quality.toLowerCase() + "_src\":\"((?:[^\"\\\\]|\\\\.)+)\"").matcher(page);
                if (m.find()) {
                    links.append(links.length() > 0 ? "," : "")
                            .append("{\"type\":\"mp4\",\"quality\":\"").append(quality).append("\",\"url\":\"").append(m.group(1)).append("\"}");
                }
            }
            if (links.length() > 0) {
                status = 200;
                body = "{\"links\":[" + links + "]}";
            }
        } catch (IOException | RuntimeException e) {
            status = 502;
            body = "{\"error\":\"page not read\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String pageAddress(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
        }
        throw new IllegalArgumentException("no url parameter");
    }
}
