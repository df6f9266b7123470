/*
 * Checks ApiClient directly. Requests that get no usable reply return null, login passes on the
 * server's refusal code and message, and requests name the user held in
 * ValnonorSDKAppService.userInfo at call time. The null cases point the static UConstants.BASE_URL
 * at a closed port, an unknown path and a throwaway HttpServer that answers HTML. The test
 * restores the old address in a finally block, since freshStart does not reset it and later tests
 * would otherwise miss PlatformServer.
 */
package com.valnonor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.valnonor.sdk.SdkTestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LoginResult;
import com.valnonor.sdk.domain.MainfragmentResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The rules every ApiClient request rests on: who asks, and null for a reply that cannot be used. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() {
        SdkTestSupport.freshStart();
    }

    @Test
    public void noUsableReplyGivesNull() throws Exception {
        // The SDK is initialized before ApiClient.getInstance is used.
        Activity activity = SdkTestSupport.initialized();
        ApiClient api = ApiClient.getInstance(activity);
        String server = UConstants.BASE_URL;
        try {
            noUsableReply(api, server);
        } finally {
            UConstants.BASE_URL = server;
        }
    }

    private void noUsableReply(ApiClient api, String server) throws Exception {
        // nothing listening
        int closedPort;
        // Port 0 binds a free port; closing the socket leaves that port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        UConstants.BASE_URL = "http://127.0.0.1:" + closedPort;
        // A refused connection gives null, both for a call without arguments and for one with a
        // password.
        assertNull(api.initSdk());
        assertNull(api.cancelAccount(SdkTestSupport.PASSWORD));

        // an error status
        UConstants.BASE_URL = server + "/missing";
        // Appending a path segment makes every request path unknown to PlatformServer.
        assertNull(api.getDealList("1"));

        // a reply that is not JSON, as a proxy or maintenance page gives
        HttpServer maintenance = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        maintenance.createContext("/", exchange -> {
            byte[] body = "<html>系统维护中</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        maintenance.start();
        try {
            UConstants.BASE_URL = "http://127.0.0.1:" + maintenance.getAddress().getPort();
            assertNull(api.getMainInfo());
        } finally {
            // Stops at once, without waiting for exchanges to finish.
            maintenance.stop(0);
        }
    }

    @Test
    public void loginRefusesWrongPasswordWithTheServerMessage() {
        ApiClient api = ApiClient.getInstance(SdkTestSupport.initialized());

        LoginResult refused = api.login(SdkTestSupport.USER, "wrong");
        // A refusal still gives a result object with code "0" and the server's message, not null.
        assertEquals("0", refused.getA());
        assertEquals("密码错误", refused.getB());

        LoginResult ok = api.login(SdkTestSupport.USER, SdkTestSupport.PASSWORD);
        assertEquals("1", ok.getA());
        assertEquals(SdkTestSupport.USER, ok.getC().getUsername());
        assertEquals("t1_test001", ok.getC().getTrumpetusername());
    }

    @Test
    public void requestsCarryTheLoggedInUser() {
        Activity activity = SdkTestSupport.loggedIn();
        ApiClient api = ApiClient.getInstance(activity);

        MainfragmentResult.UinfoBean first = api.getMainInfo().getC().getUinfo();
        assertEquals("小明", first.getNicename());
        assertEquals("100", first.getMoney());
        assertEquals(3, first.getWeidu());

        // the server answers for whoever the SDK now holds as logged in
        ValnonorSDKAppService.userInfo.username = "test002";
        assertEquals("小红", api.getMainInfo().getC().getUinfo().getNicename());

        ValnonorSDKAppService.userInfo = null;
        // With no logged-in user, the server's refusal code "0" comes back instead of an
        // exception.
        assertEquals("0", api.getMainInfo().getA());
    }
}
