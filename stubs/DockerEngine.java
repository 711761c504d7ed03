// A stand-in for the Docker Engine API, which cannot run here: it answers the container inspect and logs calls
// from FOLDER/ID.json (the Engine's inspect format) and FOLDER/ID.log (one stdout frame a line).
// Run: java stubs/DockerEngine.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DockerEngine {

  private static final Pattern PATH = Pattern.compile("(?:/v[\\d.]+)?/containers/([^/]+)/(json|logs)");

  public static void main(final String[] args) throws IOException {
    final Path folder = Path.of(args[1]);
    final HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", (exchange) -> answer(exchange, folder));
    server.start();
  }

  private static void answer(final HttpExchange exchange, final Path folder) throws IOException {
    final Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
    final String id = matcher.matches() ? matcher.group(1) : "";
    final Path inspect = folder.resolve(id + ".json");
    int status = 200;
    byte[] body;
    if (!Files.isRegularFile(inspect)) {
      status = 404;
      body = ("{\"message\":\"No such container: " + id + "\"}").getBytes();
    } else if (matcher.group(2).equals("json")) {
      body = Files.readAllBytes(inspect);
    } else {
      final ByteArrayOutputStream frames = new ByteArrayOutputStream();
      // The query, such as follow or tail, is ignored, and the response always ends after the
      // file's current contents, unlike the Engine, which keeps a followed log stream open for new
      // output.
      for (String line : Files.readString(folder.resolve(id + ".log")).split("(?<=\n)")) {
        final byte[] payload = line.getBytes();
        frames.write(ByteBuffer.allocate(8).put(0, (byte) 1).putInt(4, payload.length).array());
        frames.write(payload);
      }
      body = frames.toByteArray();
    }
    exchange.sendResponseHeaders(status, 0);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
