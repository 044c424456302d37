/*
 * Checks the galnetro requests end to end against a JDK HttpServer on a free localhost port. The
 * server records each incoming request as a Hit and answers with the next queued status and body
 * pair. send() resets both shared collections, queues the pairs and runs the request through
 * IoTApiHandler, which returns only after the callbacks ran. Each test then asserts on the
 * recorded hits and on what its callbacks collected.
 */
package galnetro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rogo.iot.module.rogocloudapi.api.IoTApiHandler;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartSchedule;

/**
 * Sends each request for real to a recording server on this machine and checks what arrived and
 * what reached the callbacks.
 */
class RequestsTest {
    /**
     * The extra name field shows that a reply is parsed into the caller's subclass, not into the
     * IoTLocation base.
     */
    public static class Home extends IoTLocation {
        String name;
    }

    /**
     * Room, Lamp and Plan add nothing; their bases alone decide the family path the tests expect.
     */
    public static class Room extends IoTGroup {
    }

    public static class Lamp extends IoTDevice {
    }

    public static class Plan extends IoTSmartSchedule {
    }

    record Hit(String method, String uri, Headers headers, String body) {
        String line() {
            return method + " " + uri;
        }

        /**
         * Gives the first value of each named header, joined by spaces. String.valueOf turns a
         * missing header into null, so asking for x-appkey and x-appsecret on a request without
         * them gives "null null".
         */
        String headers(String... names) {
            return Arrays.stream(names).map(headers::getFirst).map(String::valueOf).collect(Collectors.joining(" "));
        }
    }

    /**
     * Written on the server's thread and read on the test thread. The handler records the hit
     * before it replies, so the hit is in the list by the time callHttpRequest returns.
     */
    static final List<Hit> hits = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each server call takes the next pair in order, so a request that makes two calls, as in the
     * refresh test, needs two pairs queued.
     */
    static final Queue<String[]> replies = new ConcurrentLinkedQueue<>();

    // Set before ApiUrls loads, which the first request does.
    @BeforeAll
    static void startServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(new Hit(exchange.getRequestMethod(), exchange.getRequestURI().toString(), exchange.getRequestHeaders(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String[] reply = replies.remove();
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String root = "http://localhost:" + server.getAddress().getPort();
        // The trailing slash is needed because Endpoints appends paths without a leading one.
        System.setProperty("galnetro.baseUrl", root + "/api/v1/");
        // The refresh test expects its token call at /v1/token, under this value.
        System.setProperty("galnetro.secureTokenUrl", root + "/v1/token");
    }

    /** Queues the replies as status, body pairs, sends the request and hands back the first hit. */
    static Hit send(IoTHttpRequest request, String... replyPairs) {
        // Both collections are static and shared by all tests, so stale hits and unused replies
        // from an earlier send are dropped first.
        hits.clear();
        replies.clear();
        // Steps two at a time: "400", "bad", "200", "renewed" becomes the pairs (400, bad) and
        // (200, renewed). An odd count fails on the missing body.
        for (int i = 0; i < replyPairs.length; i += 2) {
            replies.add(new String[] {replyPairs[i], replyPairs[i + 1]});
        }
        IoTApiHandler.instance().callHttpRequest(request);
        return hits.get(0);
    }

    @Test
    void addPostsTheBodyAndParsesTheReplyIntoTheSubclass() {
        Object[] got = new Object[1];
        Hit hit = send(new AddEntityRequest("TOKEN", "{\"name\":\"Home\"}", Home.class, result -> got[0] = result),
                "200", "{\"id\":\"7\",\"name\":\"Home\"}");
        // The token travels as the key query parameter, and the JSON string is posted unchanged.
        assertEquals("POST /api/v1/location/add?key=TOKEN", hit.line());
        assertEquals("application/json {\"name\":\"Home\"}", hit.headers("Content-Type") + " " + hit.body);
        assertEquals("7 Home", ((Home) got[0]).id + " " + ((Home) got[0]).name);
    }

    @Test
    void listParsesAnArrayOfTheSubclassAndSchedulesUseGetAll() {
        Object[] got = new Object[1];
        Hit hit = send(new ListEntityRequest("TOKEN", Home.class, result -> got[0] = result),
                "200", "[{\"id\":\"1\",\"name\":\"A\"}]");
        assertEquals("GET /api/v1/location/get?key=TOKEN", hit.line());
        assertEquals("A", ((Home) ((ArrayList<?>) got[0]).get(0)).name);
        hit = send(new ListEntityRequest("TOKEN", Plan.class, result -> got[0] = result), "200", "[]");
        // Schedules are listed through getAll, while locations use get.
        assertEquals("GET /api/v1/schedule/getAll?key=TOKEN", hit.line());
    }

    @Test
    void getPutsTheIdInTheFamilysPath() {
        // Map.of gives no fixed order, which does not matter because each family is sent and
        // checked on its own.
        Map<Class<?>, String> families = Map.of(Home.class, "location", Room.class, "group", Lamp.class, "device");
        families.forEach((type, family) -> {
            Object[] got = new Object[1];
            Hit hit = send(new GetEntityRequest("TOKEN", "ID9", type, result -> got[0] = result),
                    "200", "{\"id\":\"ID9\"}");
            assertEquals("GET /api/v1/" + family + "/get/ID9?key=TOKEN", hit.line());
            assertEquals(type, got[0].getClass());
            // Gson leaves out null fields, so a Home with no name serializes to just its id.
            assertEquals("{\"id\":\"ID9\"}", new Gson().toJson(got[0]));
        });
    }

    @Test
    void appKeyAndBearerRequestsSendTheirCredentialsAsHeaders() {
        List<String> got = new ArrayList<>();
        Hit hit = send(new AppKeyRequest("AK", "AS") {
            public void onResult(String response) {
                got.add(response);
            }
        }, "200", "app");
        // The app key request sends the key and secret but no Authorization header, hence the
        // trailing null. The bearer requests below add "Bearer" and their token.
        assertEquals("GET /api/v1/authen/app/key AK AS null", hit.line() + " " + hit.headers("x-appkey", "x-appsecret", "Authorization"));
        hit = send(new BearerAuthRequest("BT", "AK", "AS") {
            public void onResult(String response) {
                got.add(response);
            }
        }, "200", "auth");
        assertEquals("GET /api/v1/authen/user/bearerauth AK AS Bearer BT", hit.line() + " " + hit.headers("x-appkey", "x-appsecret", "Authorization"));
        hit = send(new BearerTokenRequest("FT", "AK", "AS") {
            public void onResult(String response) {
                got.add(response);
            }
        }, "200", "token");
        assertEquals("GET /api/v1/authen/user/bearertoken AK AS Bearer FT", hit.line() + " " + hit.headers("x-appkey", "x-appsecret", "Authorization"));
        assertEquals(List.of("app", "auth", "token"), got);
    }

    @Test
    void tokenExchangeSendsItsGrantTypeAndHandsOnTheEnvelope() {
        List<Object> got = new ArrayList<>();
        class Exchange extends TokenExchangeRequest {
            Exchange(boolean isFirebaseToken) {
                super("UT", "AK", "AS", isFirebaseToken);
            }

            protected void onParsed(BaseResponse response) {
                got.add(response.code + " " + response.data.get("token").getAsString());
            }

            public void onError(int errcode, String errMsg) {
                got.add(errcode);
            }
        }
        Hit hit = send(new Exchange(true), "200", "{\"code\":0,\"data\":{\"token\":\"NEW\"}}");
        assertEquals("POST /api/v1/authen/user/tokenexchange {}", hit.line() + " " + hit.body);
        // The true flag gives CUSTOM_TOKEN as grant type; false gives REFRESH_TOKEN, checked
        // below.
        assertEquals("UT CUSTOM_TOKEN AK AS", hit.headers("x-token", "x-granttype", "x-appkey", "x-appsecret"));
        // A reply that is not JSON ends in onError(-1), apart from any HTTP status.
        assertEquals("REFRESH_TOKEN", send(new Exchange(false), "200", "not json").headers("x-granttype"));
        // There is one entry per request: the parsed code and token, then the error code.
        assertEquals(List.of("0 NEW", -1), got);
    }

    @Test
    void forgotPasswordReportsTheMailOnlyOnAJsonReply() {
        int[] sent = {0};
        class Forgot extends ForgotPasswordRequest {
            Forgot(String email) {
                super("AK", "AS", email);
            }

            protected void onEmailSent() {
                sent[0]++;
            }
        }
        Hit hit = send(new Forgot("a@b.c"), "200", "{}");
        assertEquals("POST /api/v1/authen/user/forgotpassword {\"email\":\"a@b.c\"}", hit.line() + " " + hit.body);
        assertEquals("AK AS", hit.headers("x-appkey", "x-appsecret"));
        send(new Forgot("a@b.c"), "200", "sent");
        // The second reply, "sent", is not JSON, so onEmailSent ran for the first request only and
        // the count stays at 1.
        assertEquals(1, sent[0]);
        // A quote in the email is escaped, so the body stays JSON and carries the email as it was.
        assertEquals("\"a b\"@c", new JSONObject(send(new Forgot("\"a b\"@c"), "200", "{}").body).getString("email"));
    }

    @Test
    void resetPasswordSendsTheNewPasswordOnlyWhenGiven() {
        List<String> got = new ArrayList<>();
        class Reset extends ResetPasswordRequest {
            Reset(String newPassword) {
                super("AK", "AS", "C1", newPassword);
            }

            protected void onParsed(BaseResponse response) {
                got.add(response.message);
            }
        }
        Hit hit = send(new Reset("pw"), "200", "{\"message\":\"set\"}");
        assertEquals("POST /api/v1/authen/user/resetpassword AK AS", hit.line() + " " + hit.headers("x-appkey", "x-appsecret"));
        assertEquals("{\"code\":\"C1\", \"newpassword\":\"pw\"}", hit.body);
        // With no new password, the body holds only the code, and the reply still reaches
        // onParsed.
        assertEquals("{\"code\":\"C1\"}", send(new Reset(null), "200", "{\"message\":\"valid\"}").body);
        assertEquals(List.of("set", "valid"), got);
        // Parsing the body back shows that both the quote and the backslash were escaped.
        assertEquals("p\"w\\", new JSONObject(send(new Reset("p\"w\\"), "200", "{}").body).getString("newpassword"));
    }

    @Test
    void verifyCodeSendsNoAppKeyHeaders() {
        List<String> got = new ArrayList<>();
        Hit hit = send(new VerifyCodeRequest("C1", "V1") {
            public void onResult(String response) {
                got.add(response);
            }
        }, "200", "ok");
        // Unlike the other sign-in requests, this one sends no app key or secret header, so both
        // read back as null.
        assertEquals("POST /api/v1/authen/user/verifycode null null", hit.line() + " " + hit.headers("x-appkey", "x-appsecret"));
        assertEquals("{\"code\":\"C1\", \"verifyId\":\"V1\"}", hit.body);
        assertEquals(List.of("ok"), got);
        hit = send(new VerifyCodeRequest("C\"1", "V1") {
            public void onResult(String response) {
            }
        }, "200", "ok");
        assertEquals("C\"1", new JSONObject(hit.body).getString("code"));
    }

    @Test
    void refreshTokenRenewsOnceOnA400AndOtherwiseFails() {
        List<String> got = new ArrayList<>();
        class Refresh extends RefreshTokenRequest {
            Refresh(String userId) {
                super("FK", "API", "RT", "IDT", userId);
            }

            public void onResult(String response) {
                got.add(response);
            }

            protected void onFailure(int errcode, String errMsg) {
                got.add(errcode + " " + errMsg);
            }
        }
        // A 400 from the token server, with a user id given, leads to a second call, the renewal,
        // which takes the 200 pair.
        Hit hit = send(new Refresh("U1"), "400", "bad", "200", "renewed");
        assertEquals("POST /v1/token?key=FK application/x-www-form-urlencoded", hit.line() + " " + hit.headers("Content-Type"));
        // Compared as a set because the form pairs come out in HashMap order.
        assertEquals(Set.of("grant_type=refresh_token", "refresh_token=RT"), Set.of(hit.body.split("&")));
        Hit renewal = hits.get(1);
        // The renewal goes to the API base, with the API key and from=1 in the query and the ID
        // token as bearer.
        assertEquals("POST /api/v1/authen/user/renewtoken?key=API&from=1 Bearer IDT", renewal.line() + " " + renewal.headers("Authorization"));
        assertEquals("{\"id\":\"U1\"}", renewal.body);
        // A failed renewal ends in onFailure; a 400 without a user and any other status get no renewal.
        send(new Refresh("U1"), "400", "bad", "500", "down");
        assertEquals(2, hits.size());
        send(new Refresh(null), "400", "bad");
        send(new Refresh("U1"), "503", "busy");
        // Only the 503 call is counted here, because send() cleared the hits of the null-user case
        // before it.
        assertEquals(1, hits.size());
        // onFailure gets the renewal's status and body when a renewal was tried, otherwise the
        // token server's own.
        assertEquals(List.of("renewed", "500 down", "400 bad", "503 busy"), got);
    }

    @Test
    void aRequestThatCannotBeSentEndsInErrorMinusOne() {
        List<Integer> got = new ArrayList<>();
        // With no URL set, building the URL fails before anything is sent, so onError gets -1 and
        // onResult never runs.
        IoTApiHandler.instance().callHttpRequest(new IoTHttpRequest() {
            public void onResult(String response) {
                got.add(200);
            }

            public void onError(int errcode, String errMsg) {
                got.add(errcode);
            }
        });
        assertEquals(List.of(-1), got);
    }
}
