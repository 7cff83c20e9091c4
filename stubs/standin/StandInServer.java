package standin;

import com.mf.sdk.util.DeviceInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK server and the game server: one small HTTP server on 127.0.0.1:PORT.
 * The SDK endpoints check the request's sign and answer {"result", "data", "error"} from the
 * request; /game/api answers the game address, other /game/ paths a small page. It prints each
 * request and keeps the last parameters of each path.
 */
public class StandInServer {
    public static final int PORT = 8765;
    public static final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + path + " " + params);
        lastParams.put(path, params);
        String text;
        String type = "application/json";
        try {
            if (path.equals("/game/api")) {
                text = new JSONObject().put("azGameUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/game/index.html").toString();
            } else if (path.startsWith("/game/")) {
                text = "<html><body>H5 game page</body></html>";
                type = "text/html";
            } else {
                JSONObject result = sdkAnswer(path, params);
                text = result == null ? null : result.toString();
            }
        } catch (JSONException e) {
            text = null;
        }
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(text == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject sdkAnswer(String path, Map<String, String> params) throws JSONException {
        HashMap<String, Object> signed = new HashMap<String, Object>(params);
        String sign = (String) signed.remove("sign");
        if (sign == null || !sign.equals(DeviceInfo.Companion.signParams(signed))) {
            return fail("sign error");
        }
        switch (path) {
            case "/v1/system/init":
                return ok(new JSONObject().put("deviceId", params.get("deviceId")));
            case "/v1/user/userLoginByOtherSdk":
                String openId = params.get("userOpenId");
                if (openId == null || openId.isEmpty()) {
                    return fail("userOpenId is empty");
                }
                JSONObject userData = new JSONObject().put("uid", "uid_" + openId);
                return ok(new JSONObject().put("authToken", UUID.randomUUID().toString()).put("userData", userData));
            case "/v1/auth/setGameRoleInfo":
                return ok("");
            case "/v1/auth/createOrder":
                return ok(new JSONObject().put("orderNo", "SDK" + params.get("productOrderNo")));
            case "/v1/auth/jianchaLayLx":
                JSONArray payFast = new JSONArray().put(new JSONObject().put("showName", "Card").put("params", "31"));
                return ok(new JSONObject().put("payWay", "3").put("payFast", payFast));
            case "/v1/user/postGooglePlayVerify":
                String purchase = new String(Base64.getDecoder().decode(params.get("purchaseData")), StandardCharsets.UTF_8);
                String orderNum = params.get("orderNum");
                if (orderNum == null || orderNum.isEmpty() || !purchase.contains(orderNum) || params.get("signature").isEmpty()) {
                    return fail("purchase not verified");
                }
                return ok(new JSONObject().put("orderNum", orderNum));
            default:
                return null;
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("result", true).put("data", data).put("error", "");
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("result", false).put("data", "").put("error", error);
    }
}
