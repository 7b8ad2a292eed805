/*
 * Checks behaviour that network requests share, using LoginRequest: how parameters are packed,
 * falling back to the backup host, having no network, a success answer without a user id, and
 * non-OK answers. login builds a request whose callbacks put a status into codes, with 0 meaning
 * success. send starts the request and waits up to 15 seconds for that status. initWith
 * initialises SyvimexPlatform again with a chosen user server and backup host, so each fallback
 * case starts from a known configuration.
 */
package com.syvimex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.syvimex.HostTestCase;
import com.syvimex.engine.SyvimexPlatform;
import com.syvimex.engine.SyvimexRunConfig;
import com.syvimex.engine.controller.UserSession;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class RequestTest extends HostTestCase {

    /**
     * Capacity is 4; each send removes the one status it waits for.
     */
    private final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);

    private LoginRequest login(String username, String password) {
        return new LoginRequest(username, password) {
            @Override
            protected void onLoginSuccess(String username, String password, String uid, String displayName, String token, String userType) {
                codes.add(0);
            }

            @Override
            protected void onLoginFailed(int status, String msg) {
                codes.add(status);
            }
        };
    }

    private int send(NetworkRequest request) throws InterruptedException {
        request.connect();
        Integer code = codes.poll(15, TimeUnit.SECONDS);
        // Integer.MIN_VALUE marks a callback that never came within the wait, so it cannot be
        // confused with a status code.
        return code == null ? Integer.MIN_VALUE : code;
    }

    /**
     * Starts from the configuration read from the game's XML and overrides the user server and
     * backupHost. It also turns off the version check; the init callback ignores its status.
     */
    private void initWith(String userServer, String backupHost) {
        SyvimexRunConfig config = SyvimexRunConfig.initFromXML(game);
        config.servers.put("user", userServer);
        config.attributes.put("backupHost", backupHost);
        config.attributes.put("checkVersion", "false");
        SyvimexPlatform.init(config, new SyvimexPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int statusCode) {
            }
        });
    }

    @Test
    public void allParamsTravelEncodedInTheFieldA() throws Exception {
        server.registerAccount("keeper", "secret1", null);
        LoginRequest request = login("keeper", "secret1");
        assertEquals(0, send(request));
        // All parameters are folded into a single field named a. Its value is the Base64 of a
        // UTF-8 JSON object.
        assertEquals("[a]", request.getParamMap().keySet().toString());
        JSONObject sent = new JSONObject(new String(Base64.decode(request.getParamMap().get("a"), Base64.NO_WRAP), "UTF-8"));
        assertEquals("keeper", sent.getString("username"));
        // The password is sent in the form UserSession.encryptPassword produces, not as it was
        // typed.
        assertEquals(UserSession.encryptPassword("secret1"), sent.getString("password"));
        assertEquals("10001", sent.getString("app_id"));
    }

    @Test
    public void failedSyvimexAddressIsRetriedOnceOnTheBackupHost() throws Exception {
        // Port 1 refuses the first attempt, and the retry on the backup host reaches the server.
        // The server records exactly one login and refuses the unknown user.
        initWith("http://localhost:1/syvimex.com", "localhost:18090");
        assertEquals(NetworkCode.USERNAME_PASSWORD_ERROR, send(login("nobody", "secret1")));
        assertEquals(1, server.received("/api/usercenter/login").size());

        // When the backup host also refuses, the request ends with UNKNOWN_HOST_ERROR.
        initWith("http://localhost:1/syvimex.com", "localhost:1");
        assertEquals(NetworkCode.UNKNOWN_HOST_ERROR, send(login("nobody", "secret1")));

        // Without the syvimex.com part the address is not retried, so the server still holds only
        // the earlier login.
        initWith("http://localhost:1", "localhost:18090");
        assertEquals(NetworkCode.UNKNOWN_HOST_ERROR, send(login("nobody", "secret1")));
        assertEquals(1, server.received("/api/usercenter/login").size());
    }

    @Test
    public void noNetworkAnswersCodeOne() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails with NETWORK_NOT_AVAILABLE before anything is
        // sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkCode.NETWORK_NOT_AVAILABLE, send(login("nobody", "secret1")));
        assertTrue(server.received("/api/usercenter/login").isEmpty());
    }

    @Test
    public void successWithoutUserIdEndsTheLoginAsFailed() throws Exception {
        // A one-off HTTP server on a free port answers ret 0, but its data has no user id.
        HttpServer reply = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        reply.createContext("/", exchange -> {
            byte[] body = "{\"ret\":0,\"data\":{\"display_name\":\"keeper\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        reply.start();
        try {
            // Even though the answer reports success, the missing id must end the login in
            // onLoginFailed with PARSE_JSON_ERROR.
            assertEquals(NetworkCode.PARSE_JSON_ERROR, send(login("keeper", "secret1")
                    .setRequestAddress("http://localhost:" + reply.getAddress().getPort() + "/api/usercenter/login")));
        } finally {
            // Stopping in finally, with no delay, frees the port even when the assertion fails.
            reply.stop(0);
        }
    }

    @Test
    public void nonOkAnswersLeaveTheConnectionsFree() throws Exception {
        server.registerAccount("keeper", "secret1", null);
        // Two requests to a path the server does not serve must each fail with
        // UNKNOWN_SERVER_ERROR. A normal login afterwards must still succeed, so those failed
        // connections hold nothing up.
        for (int i = 0; i < 2; i++) {
            assertEquals(NetworkCode.UNKNOWN_SERVER_ERROR, send(login("keeper", "secret1")
                    .setRequestAddress(UserSession.getServerAddress("user") + "/api/usercenter/none")));
        }
        assertEquals(0, send(login("keeper", "secret1")));
    }
}
