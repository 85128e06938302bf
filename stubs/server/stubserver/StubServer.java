// Stand-in for the app's settings server and YouTube's video-info endpoint, on this machine:
// serves the files of a folder, and answers /get_video_info?video_id=ID with a stream map
// whose url serves ID.mp4 of that folder (404 for an id the folder lacks).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

public class StubServer {
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                byte[] body = null;
                if (path.equals("/get_video_info") && query.startsWith("video_id=")) {
                    String video = query.substring(9) + ".mp4";
                    String stream = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + video;
                    if (new File(folder, video).isFile()) {
                        String map = "itag=18&type=video/mp4&url=" + URLEncoder.encode(stream, "UTF-8");
                        body = ("status=ok&url_encoded_fmt_stream_map=" + URLEncoder.encode(map, "UTF-8")).getBytes("UTF-8");
                    }
                } else if (new File(folder, path).isFile()) {
                    body = Files.readAllBytes(new File(folder, path).toPath());
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[1]), new File(args[0]));
    }
}
