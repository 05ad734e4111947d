// A stand-in for the book service (http://www.bookservice.example/) used by AnReader's tests and
// run. It refuses every activation and profile request: each POST to /mrpc/registerVRPPC.asp gets
// "Err=99". Any other GET serves the file of that path under FOLDER, or 404.
// Run: java stubs/BookService.java FOLDER (listens on port 80)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BookService
{
    public static void main(String[] args) throws IOException
    {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", exchange -> handle(exchange, root));
        server.start();
        System.out.println("BookService on port 80 serving " + root);
    }

    static void handle(HttpExchange exchange, Path root) throws IOException
    {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        if (method.equals("POST") && path.equals("/mrpc/registerVRPPC.asp"))
        {
            send(exchange, 200, "Err=99".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        Path file = root.resolve("." + path).normalize();
        if (!method.equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file))
        {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        // A length of -1 sends "Content-Length: 0"; 0 would mean chunked.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody())
        {
            os.write(body);
        }
        exchange.close();
    }
}
