/*
 * Stand-in for the speech server, which is not rebuilt here. "java stubs/SpeechServer.java PORT"
 * answers GET /api/speak?txt=... on 127.0.0.1 with the WAV that espeak-ng makes of the text.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class SpeechServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/speak", exchange -> {
            String text = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(4), "UTF-8");
            System.out.println("txt=" + text);
            Process espeak = new ProcessBuilder("espeak-ng", "--stdout").start();
            espeak.getOutputStream().write(text.getBytes("UTF-8"));
            espeak.getOutputStream().close();
            exchange.sendResponseHeaders(200, 0);
            InputStream in = espeak.getInputStream();
            for (int b; (b = in.read()) != -1;) {
                exchange.getResponseBody().write(b);
            }
            exchange.close();
        });
        server.start();
    }
}
