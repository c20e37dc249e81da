/*
 * Replacement for Twitter's API (api.twitter.com), which can't be had: the OAuth 1.0a handshake that
 * TwitterAuthActivity runs with google-oauth-client, and the two REST calls twitter4j makes for
 * TwitterManager. Plain JDK HTTP server started in-process on 127.0.0.1 and a free port:
 *   oauth/request_token, oauth/authorize, oauth/access_token   (system property twitter.oauth.url = <base>oauth/)
 *   1.1/account/settings.json, 1.1/statuses/update.json        (twitter4j.restBaseURL = <base>1.1/)
 * Tokens, verifiers and each user's statuses are kept in memory. Signatures are not checked; the
 * tokens are: the REST calls need an access token this server issued (oauth_token in the
 * Authorization header), else 401.
 */
package com.belrovia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the three OAuth 1.0a handshake steps and two REST calls from one synchronized handler, so
 * the token maps, users and status counter are only touched under the instance lock. A request
 * token must first pass authorize, which stores its verifier, before access_token accepts it; that
 * swap deletes the temporary token and issues the access token the REST paths require.
 */
public final class TwitterServer {
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    /** temporary token -> {secret, callback, verifier}; guarded by this. */
    private final Map<String, String[]> temporary = new HashMap<>();
    /** access token -> its user; guarded by this. */
    private final Map<String, User> users = new HashMap<>();
    private long lastStatusId;

    private static final class User {
        final String screenName;
        final String secret;
        final List<String> statuses = new ArrayList<>();
        User(String screenName, String secret) { this.screenName = screenName; this.secret = secret; }
    }

    private TwitterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TwitterServer start() {
        try {
            return new TwitterServer();
        } catch (IOException e) {
            throw new IllegalStateException("twitter stub could not start", e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The statuses posted with this access token, oldest first. */
    public synchronized List<String> statuses(String accessToken) {
        User user = users.get(accessToken);
        return user == null ? List.of() : new ArrayList<>(user.statuses);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> oauth = authorization(ex);
        String token = oauth.get("oauth_token");
        if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
            String temp = fresh();
            String secret = fresh();
            temporary.put(temp, new String[] {secret, oauth.get("oauth_callback"), null});
            send(ex, 200, "oauth_token=" + temp + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") && temporary.containsKey(query(ex).get("oauth_token"))) {
            // Unlike Twitter, which shows a sign-in and consent page first, this stub approves at
            // once and redirects straight to the stored callback with a new verifier.
            String temp = query(ex).get("oauth_token");
            String[] t = temporary.get(temp);
            t[2] = fresh();
            ex.getResponseHeaders().set("Location", t[1] + "?oauth_token=" + temp + "&oauth_verifier=" + t[2]);
            send(ex, 302, "");
        } else if (path.equals("/oauth/access_token") && temporary.containsKey(token)
                && temporary.get(token)[2] != null && temporary.get(token)[2].equals(oauth.get("oauth_verifier"))) {
            temporary.remove(token);
            String access = fresh();
            User user = new User("user" + (users.size() + 1), fresh());
            users.put(access, user);
            send(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + user.secret);
        } else if (path.startsWith("/oauth/")) {
            send(ex, 401, "invalid or expired token");
        } else if (!users.containsKey(token)) {
            send(ex, 401, "{\"errors\": [{\"code\": 89, \"message\": \"Invalid or expired token.\"}]}");
        } else if (path.equals("/1.1/account/settings.json")) {
            send(ex, 200, "{\"screen_name\": \"" + users.get(token).screenName + "\", \"language\": \"en\", "
                    + "\"allow_dms_from\": \"following\", \"sleep_time\": {\"enabled\": false, \"start_time\": null, \"end_time\": null}}");
        } else if (path.equals("/1.1/statuses/update.json") && ex.getRequestMethod().equals("POST")) {
            String status = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("status");
            User user = users.get(token);
            // Any text is stored, including a repeat of an earlier status, whereas Twitter rejects
            // duplicate and over-long statuses.
            user.statuses.add(status);
            send(ex, 200, "{\"id\": " + ++lastStatusId + ", \"text\": " + BackendServer.Json.quote(status)
                    + ", \"user\": {\"screen_name\": \"" + user.screenName + "\"}}");
        } else {
            send(ex, 404, "{\"errors\": [{\"code\": 34, \"message\": \"Sorry, that page does not exist.\"}]}");
        }
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The oauth_* values of the Authorization header ("OAuth k="v", ..."), decoded. */
    private static Map<String, String> authorization(HttpExchange ex) {
        Map<String, String> values = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = PARAM.matcher(header == null ? "" : header);
        while (m.find()) {
            values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        BackendServer.send(ex, code, body.startsWith("{") ? "application/json; charset=utf-8"
                : "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }
}
