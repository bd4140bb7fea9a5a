package solnovik.photocallerscreen;

import android.content.Context;
import android.graphics.Bitmap;

import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves the theme images on 127.0.0.1 and points Ion at it as its proxy, so the app's URLs stay
 * as they are: a gif for .gif paths, a PNG of a colour of its own for the rest; paths in failing
 * break off.
 */
public class ThemeServer {
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, 0, 0, 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
    public final Set<String> failing = new HashSet<String>();
    public final Set<String> requested = new HashSet<String>();

    public ThemeServer(Context context) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            requested.add(url);
            if (failing.contains(url)) {
                exchange.sendResponseHeaders(200, 100);
                exchange.close();
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            image.eraseColor(0xff000000 | url.hashCode());
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            byte[] body = url.endsWith(".gif") ? GIF : png.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Ion.getDefault(context).configure().proxy("127.0.0.1", server.getAddress().getPort());
    }
}
