/*
 * Stand-in for the MeltaTec API server, which can't be had here. It listens on 127.0.0.1, takes
 * PostAsyncTask's form POST (description, image as Base64 with line breaks, one or more email[]),
 * keeps each memory in its own folder (image.png, description.txt, emails.txt) and answers
 * {"result":"success"}. A request without a decodable image or without an address gets 400 and a
 * body without that word.
 * Run: java stubs/host/meltatec/stubs/ApiServer.java [port] [folder]
 */
package meltatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ApiServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "memories");
        HttpServer server = start(port, folder);
        System.out.println("API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api/meltatec, keeping memories in " + folder.getAbsolutePath());
    }

    /**
     * Port 0 takes a free port; getAddress().getPort() tells which.
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        final AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String description = null;
            byte[] image = null;
            List<String> emails = new ArrayList<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals < 0) continue;
                String name = URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8);
                String value = URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                if (name.equals("description")) {
                    description = value;
                } else if (name.equals("image")) {
                    image = decodeImage(value);
                } else if (name.equals("email[]")) {
                    emails.add(value);
                }
            }

            if (!exchange.getRequestMethod().equals("POST") || image == null || emails.isEmpty()) {
                answer(exchange, 400, "{\"result\":\"error\",\"message\":\"an image and at least one address are required\"}");
                return;
            }
            File memory = new File(folder, "memory-" + count.incrementAndGet());
            memory.mkdirs();
            Files.write(new File(memory, "image.png").toPath(), image);
            Files.writeString(new File(memory, "description.txt").toPath(), description == null ? "" : description);
            Files.write(new File(memory, "emails.txt").toPath(), emails);
            answer(exchange, 200, "{\"result\":\"success\"}");
        });
        server.start();
        return server;
    }

    /**
     * The image's bytes, or null when they are no Base64 or no picture.
     */
    private static byte[] decodeImage(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return ImageIO.read(new ByteArrayInputStream(bytes)) != null ? bytes : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
