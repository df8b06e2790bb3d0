/*
 * Stand-in for the display ad server (an ad service, not rebuilt here): a small HTTP server on
 * 127.0.0.1 that answers the SDK's calls from the inventory file it is given and serves the media
 * files in the folder "media" beside that file. It prints each request it gets.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inventory: {"apps": {appId: {"placements": {placementId: {"type": ..., "ads": [{"ad": {...},
 * "offering": {...}}]}}}}}, where "${server}" stands for this server's address. POST /placements
 * {"appId"} lists an app's placements with their types; POST /ads {"appId", "placementId",
 * "params"} answers a placement's ads; GET /media/NAME sends a media file. An unknown app or
 * placement is answered 404 with {"error": message}.
 */
public class AdServer {
    private final HttpServer server;
    private final JSONObject apps;
    private final File mediaFolder;
    private final PrintStream log;

    public AdServer(File inventory, PrintStream log) throws IOException, JSONException {
        this.log = log;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String text = new String(Files.readAllBytes(inventory.toPath()), "UTF-8");
        apps = new JSONObject(text.replace("${server}", getUrl())).getJSONObject("apps");
        mediaFolder = new File(inventory.getAbsoluteFile().getParentFile(), "media");
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 400, error(e.getMessage()));
                }
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int b = in.read(); b != -1; b = in.read()) {
            body.write(b);
        }
        log.println("ad server: " + exchange.getRequestMethod() + " " + path + " " + body.toString("UTF-8"));
        if (path.startsWith("/media/")) {
            File file = new File(mediaFolder, path.substring("/media/".length()));
            boolean found = file.isFile() && file.getParentFile().equals(mediaFolder);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : error("no media file " + path));
            return;
        }
        JSONObject request = new JSONObject(body.toString("UTF-8"));
        JSONObject app = apps.optJSONObject(request.optString("appId"));
        if (app == null) {
            send(exchange, 404, error("unknown app " + request.optString("appId")));
            return;
        }
        JSONObject placements = app.getJSONObject("placements");
        if (path.equals("/placements")) {
            JSONArray list = new JSONArray();
            for (Iterator<String> ids = placements.keys(); ids.hasNext(); ) {
                String id = ids.next();
                list.put(new JSONObject().put("id", id).put("type", placements.getJSONObject(id).getString("type")));
            }
            send(exchange, 200, new JSONObject().put("placements", list).toString().getBytes("UTF-8"));
        } else if (path.equals("/ads") && placements.has(request.optString("placementId"))) {
            Object ads = placements.getJSONObject(request.getString("placementId")).opt("ads");
            send(exchange, 200, new JSONObject().put("ads", ads).toString().getBytes("UTF-8"));
        } else {
            send(exchange, 404, error("unknown placement " + request.optString("placementId")));
        }
    }

    private static byte[] error(String message) throws IOException {
        try {
            return new JSONObject().put("error", message).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
