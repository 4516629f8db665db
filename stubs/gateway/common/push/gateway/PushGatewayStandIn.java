/*
 * Stand-in for the push gateway server, which can't be had here. It listens on 127.0.0.1 and
 * serves what PushGatewayAPI posts: register.php issues a token for a package and GCM
 * registration id, block.php keeps a message id blocked for a token it issued. Every answer is
 * HTTP 200 with {"meta":{"status":S,"msg":M}}.
 */
package common.push.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushGatewayStandIn {
  /** The fields of each register.php request, under the token issued for it. */
  public final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
  /** Each block.php request kept, as {token, message_id}. */
  public final List<String[]> blocks = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public PushGatewayStandIn() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/register.php", exchange -> serve(exchange, true));
    server.createContext("/block.php", exchange -> serve(exchange, false));
    server.start();
  }

  /** The address to give PushNotification.setApiPrefix. */
  public String address() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void serve(HttpExchange exchange, boolean register) throws IOException {
    String answer;
    try {
      JSONObject request = new JSONObject(
          new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      answer = (register ? register(request) : block(request)).toString();
    } catch (JSONException e) {
      answer = "{\"meta\":{\"status\":400,\"msg\":\"body is not JSON\"}}";
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private JSONObject register(JSONObject request) throws JSONException {
    for (String field : new String[] {"package_id", "gcm_token"}) {
      if (request.optString(field).isEmpty()) {
        return meta(400, field + " is missing");
      }
    }
    String token = UUID.randomUUID().toString();
    registrations.put(token, request);
    return meta(200, "registered").put("token", token);
  }

  private JSONObject block(JSONObject request) throws JSONException {
    String token = request.optString("token");
    String messageId = request.optString("message_id");
    if (!registrations.containsKey(token) || messageId.isEmpty()) {
      return meta(400, "unknown token or message_id missing");
    }
    blocks.add(new String[] {token, messageId});
    return meta(200, "blocked");
  }

  private static JSONObject meta(int status, String msg) throws JSONException {
    return new JSONObject().put("meta", new JSONObject().put("status", status).put("msg", msg));
  }
}
