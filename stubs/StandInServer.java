// A stand-in, not the real thing: it replaces the smart-home cloud API and the secure-token server
// that the library calls, neither of which can be reached here. It is a plain sign-in service and
// an in-memory entity store on localhost, serving the API under /api/v1/ and the token server at
// /v1/token. Every token, code and id is made here from what the requests send.
//
//     java -cp "target/dependency/*" stubs/StandInServer.java PORT [APP_KEY APP_SECRET]

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
    record Reply(int status, Object body) {
    }

    static final Gson gson = new Gson();
    static final Set<String> families = Set.of("location", "group", "groupmember", "device", "smart", "smartcmd",
            "smarttrigger", "schedule");
    // The server's default executor answers one request at a time, so plain collections do.
    static final Set<String> tokens = new HashSet<>();
    static final Set<String> refreshTokens = new HashSet<>();
    static final Map<String, String> resetCodes = new HashMap<>(); // code -> email
    static final Map<String, String> passwords = new HashMap<>(); // email -> password
    static final Map<String, Map<String, JsonObject>> entities = new HashMap<>(); // "key family" -> id -> entity
    static final SecureRandom random = new SecureRandom();
    static int lastId;
    static String appKey;
    static String appSecret;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        appKey = args.length > 2 ? args[1] : "demo-app-key";
        appSecret = args.length > 2 ? args[2] : "demo-app-secret";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StandInServer::answer);
        server.start();
        System.out.println("stand-in on http://localhost:" + port + " with app key " + appKey + " and app secret " + appSecret);
    }

    static void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = envelope(400, "unreadable request: " + e.getMessage(), null);
        }
        byte[] body = gson.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status(), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
    }

    static Reply route(HttpExchange exchange, String body) {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/v1/token")) {
            Map<String, String> form = form(body);
            return "refresh_token".equals(form.get("grant_type")) && refreshTokens.contains(form.get("refresh_token"))
                    ? envelope(200, "refreshed", issue()) : envelope(400, "INVALID_REFRESH_TOKEN", null);
        }
        if (!path.startsWith("/api/v1/")) {
            return envelope(404, "no such endpoint", null);
        }
        String[] parts = path.substring("/api/v1/".length()).split("/");
        JsonObject sent = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (parts[0].equals("authen")) {
            return signIn(parts[parts.length - 1], exchange.getRequestHeaders(), sent);
        }
        return entity(parts, form(exchange.getRequestURI().getRawQuery()).get("key"), sent);
    }

    static Reply signIn(String action, Headers headers, JsonObject sent) {
        boolean appChecked = !action.equals("verifycode") && !action.equals("renewtoken");
        if (appChecked && !(appKey.equals(headers.getFirst("x-appkey")) && appSecret.equals(headers.getFirst("x-appsecret")))) {
            return envelope(401, "wrong or missing app key and secret", null);
        }
        String bearer = String.valueOf(headers.getFirst("Authorization"));
        if ((action.startsWith("bearer") || action.equals("renewtoken")) && !bearer.matches("Bearer .+")) {
            return envelope(401, "a bearer token is needed", null);
        }
        switch (action) {
            case "key":
            case "bearerauth":
            case "bearertoken":
                return envelope(200, "signed in", issue());
            case "renewtoken":
                return field(sent, "id") == null ? envelope(400, "id is needed", null) : envelope(200, "renewed", issue());
            case "tokenexchange": {
                String token = headers.getFirst("x-token");
                boolean accepted = "REFRESH_TOKEN".equals(headers.getFirst("x-granttype")) ? refreshTokens.contains(token)
                        : "CUSTOM_TOKEN".equals(headers.getFirst("x-granttype")) && token != null && !token.isEmpty();
                return accepted ? envelope(200, "exchanged", issue()) : envelope(401, "token not accepted", null);
            }
            case "forgotpassword": {
                String email = field(sent, "email");
                if (email == null) {
                    return envelope(400, "email is needed", null);
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                resetCodes.put(code, email);
                System.out.println("mail to " + email + ": your reset code is " + code);
                return envelope(200, "reset code sent", null);
            }
            case "resetpassword": {
                String code = field(sent, "code");
                String email = resetCodes.get(code);
                if (email == null) {
                    return envelope(400, "unknown reset code", null);
                }
                String newPassword = field(sent, "newpassword");
                if (newPassword == null) {
                    return envelope(200, "code is valid", null);
                }
                passwords.put(email, newPassword);
                resetCodes.remove(code);
                return envelope(200, "password set", null);
            }
            case "verifycode":
                return field(sent, "code") == null || field(sent, "verifyId") == null
                        ? envelope(400, "code and verifyId are needed", null) : envelope(200, "verified", null);
            default:
                return envelope(404, "no such endpoint", null);
        }
    }

    // Entities are kept apart by the key they were added with, and answered bare, not enveloped.
    static Reply entity(String[] parts, String key, JsonObject sent) {
        if (key == null || !tokens.contains(key)) {
            return envelope(401, "unknown key", null);
        }
        if (!families.contains(parts[0]) || parts.length < 2) {
            return envelope(404, "no such endpoint", null);
        }
        Map<String, JsonObject> stored = entities.computeIfAbsent(key + " " + parts[0], k -> new LinkedHashMap<>());
        if (parts[1].equals("add") && parts.length == 2) {
            sent.addProperty("id", String.valueOf(++lastId));
            stored.put(sent.get("id").getAsString(), sent);
            return new Reply(200, sent);
        }
        if (parts[1].equals(parts[0].equals("schedule") ? "getAll" : "get") && parts.length == 2) {
            return new Reply(200, stored.values());
        }
        if (parts[1].equals("get") && parts.length == 3) {
            JsonObject entity = stored.get(parts[2]);
            return entity == null ? envelope(404, "no " + parts[0] + " " + parts[2], null) : new Reply(200, entity);
        }
        return envelope(404, "no such endpoint", null);
    }

    // A new access token and refresh token, remembered so that later requests can present them.
    static Map<String, String> issue() {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.add(token);
        refreshTokens.add(refreshToken);
        return Map.of("token", token, "refreshToken", refreshToken);
    }

    static Reply envelope(int status, String message, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", status);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", gson.toJsonTree(data));
        }
        return new Reply(status, reply);
    }

    static String field(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() && !object.get(name).getAsString().isEmpty()
                ? object.get(name).getAsString() : null;
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            values.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }
}
