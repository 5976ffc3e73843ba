/*
 * Runs UniSauthLogin.startUniSauth against a local HttpServer that records each request and
 * answers with a status and body chosen per test. setUp starts that server on a free port, points
 * the gas3 URL at it, and sets the SAUTH_JSON body source and the JF_LOG_KEY property. signIn
 * stores the answer, clears realNameDoneCode and starts the flow with code 77. The assertions run
 * as soon as signIn returns, so they rely on startUniSauth sending its request and handling the
 * reply before it returns.
 */
package com.netease.ntunisdk.base.function;

import android.util.Base64;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UniSauthLoginTest {
    private HttpServer server;
    /**
     * Each entry is the path, the X-Signature header and the body joined by single spaces; tests
     * split with a limit of 3 so that spaces inside the JSON body stay in the third part.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * The handler reads status and answer when a request arrives, so signIn must set them before
     * it starts the flow.
     */
    private int status;
    private String answer;
    private SdkBase base;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SdkU3d.destroyInst();
        base = (SdkBase) SdkMgr.getInst();
        // Port 0 lets the system pick a free port; the real port is read back through getAddress
        // when the URL is built below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getFirst returns null for a missing header, and string concatenation then records
            // the text "null" in the entry.
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-Signature")
                    + " " + body);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The base ends in "/gas3/" and the first test expects the path "/gas3/uni_sauth", so the
        // flow appends its endpoint name to this base.
        base.setPropStr("UNISDK_JF_GAS3_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/gas3/");
        // aim_info is a JSON string nested inside the JSON, which is why the first test parses it
        // a second time; device.client_ip is the field the upload-disabled test expects to be
        // dropped.
        base.setPropStr("SAUTH_JSON", "{\"gas_token\":\"tok\",\"aim_info\":\"{\\\"country\\\":\\\"HK\\\"}\","
                + "\"device\":{\"client_ip\":\"10.0.0.2\",\"model\":\"x\"}}");
        base.setPropStr("JF_LOG_KEY", "secret");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Resetting realNameDoneCode to null means each assertion sees only the code set by this call;
     * 77 is the code expected back on success and on the 585 row.
     */
    private void signIn(int httpStatus, String body) {
        status = httpStatus;
        answer = body;
        base.realNameDoneCode = null;
        UniSauthLogin.startUniSauth(UnityPlayer.currentActivity, base, 77);
    }

    @Test
    public void goodSignInStoresLoginAndStartsTheRealNameStep() throws Exception {
        // The server clock is set 100 s ahead of the local one, so the stored timestamp difference
        // should be 100, with a tolerance of 2 for time that passes during the call.
        long serverTime = System.currentTimeMillis() / 1000L + 100;
        // NO_WRAP keeps the base64 text on one line so that it can sit inside the JSON string and
        // be compared verbatim with UNISDK_LOGIN_JSON.
        String login = Base64.encodeToString(("{\"server_time\":" + serverTime + "}").getBytes(), Base64.NO_WRAP);
        signIn(200, "{\"code\":200,\"unisdk_login_json\":\"" + login + "\"}");
        assertEquals(Integer.valueOf(77), base.realNameDoneCode);
        assertEquals(login, base.getPropStr("UNISDK_LOGIN_JSON"));
        assertEquals(1, base.getPropInt("LOGIN_STAT", 0));
        assertEquals(100, ApiRequestUtil.getTimestampDiff(), 2);

        String[] request = requests.get(0).split(" ", 3);
        assertEquals("/gas3/uni_sauth", request[0]);
        assertEquals(64, request[1].length());
        JSONObject sent = new JSONObject(request[2]);
        assertEquals("tok", sent.getString("sdk_token"));
        assertEquals("127.0.0.1", sent.getString("ip"));
        // The country from aim_info is not sent as given; the flow replaces it before posting.
        assertEquals("UNKNOWN_1", new JSONObject(sent.getString("aim_info")).getString("country"));
        assertEquals("10.0.0.2", sent.getJSONObject("device").getString("client_ip"));
        // The sdklog field is expected to mention the app's own package name.
        assertTrue(sent.getString("sdklog").contains("com.lanbeno.nshm"));
    }

    @Test
    public void localIpsAreLeftOutWhenUploadIsDisabled() throws Exception {
        // With this flag the top-level ip and device.client_ip are both removed, while other
        // device fields such as model still go out.
        base.setPropInt("DISABLE_UPLOAD_LOCAL_IP", 1);
        signIn(200, "{\"code\":200}");
        JSONObject sent = new JSONObject(requests.get(0).split(" ", 3)[2]);
        assertFalse(sent.has("ip"));
        assertFalse(sent.getJSONObject("device").has("client_ip"));
        assertEquals("x", sent.getJSONObject("device").getString("model"));
    }

    @Test
    public void failuresEndTheRealNameStepWithTheirCodes() {
        // http status, body, feature, expected done code, NT_ERROR_CODE, NT_ERROR_SUB_CODE
        Object[][] cases = {
                {585, "{\"code\":585,\"subcode\":1}", null, 77, "585", "1"},
                {200, "{\"code\":401,\"subcode\":32,\"account_region\":\"SG\"}", "ENABLE_CHANGE_LOCATION", 15, "401", "32"},
                {200, "{\"code\":401,\"subcode\":32}", null, 10, "401", "32"},
                {200, "{\"code\":405,\"subcode\":20,\"channel_msg\":{\"msg\":\"limit\"}}", null, 10, "405", "20"},
                {200, "{\"code\":403,\"subcode\":10,\"msg\":\"blocked\"}", null, 10, "403", "10"},
                {200, "{\"code\":404,\"subcode\":0,\"msg\":\"inactive\"}", null, 10, "404", "0"},
                {200, "{\"code\":450,\"subcode\":7,\"msg\":\"offline\"}", null, 10, "450", "7"},
                {500, "{\"code\":500,\"subcode\":3,\"popup\":1,\"msg\":\"busy\"}", null, 10, "500", "3"},
                {200, "not json", null, 10, "10", null},
                {204, "", null, 10, "10", null},
        };
        // NT_ERROR_SUB_CODE is cleared each round so that the two non-JSON rows are checked
        // against null rather than the previous row's subcode.
        for (Object[] c : cases) {
            base.setPropStr("NT_ERROR_SUB_CODE", null);
            // Only the row that names a feature turns ENABLE_CHANGE_LOCATION on; with
            // account_region in that reply, the done code is 15 instead of 10.
            base.setPropInt("ENABLE_CHANGE_LOCATION", c[2] == null ? 0 : 1);
            // SAUTH_JSON is set again each round because the flow can clear it (the last test sees
            // it null after a failure), and with it missing no request would go out.
            base.setPropStr("SAUTH_JSON", "{}");
            signIn((Integer) c[0], (String) c[1]);
            String row = (String) c[1];
            // The reply body serves as the assertion message, so a failure names its row.
            assertEquals(row, c[3], base.realNameDoneCode);
            assertEquals(row, c[4], base.getPropStr("NT_ERROR_CODE"));
            assertEquals(row, c[5], base.getPropStr("NT_ERROR_SUB_CODE"));
        }
        // Neither property is reset inside the loop, so these checks show only that some row set
        // them; PLAYER_REGION matches the account_region of the second row.
        assertEquals("1", base.getPropStr("UNI_SAUTH_FALLBACK"));
        assertEquals("SG", base.getPropStr("PLAYER_REGION"));
        // Every row, including the non-JSON and empty replies, reaches the server, so those
        // failures come from handling the reply rather than from skipping the request.
        assertEquals(cases.length, requests.size());
    }

    @Test
    public void missingSettingsEndWithoutARequest() {
        // An empty log key stops the flow before any request is made.
        base.setPropStr("JF_LOG_KEY", "");
        signIn(200, "{\"code\":200}");
        assertEquals("JF_LOG_KEY is empty", base.getPropStr("UNISDK_LOGIN_ERR_MSG"));
        base.setPropStr("JF_LOG_KEY", "secret");
        // Malformed SAUTH_JSON yields no post body, and the flow ends with that message.
        base.setPropStr("SAUTH_JSON", "{bad");
        signIn(200, "{\"code\":200}");
        assertEquals("uni_sauth post body is empty", base.getPropStr("UNISDK_LOGIN_ERR_MSG"));
        // An empty URL still ends the real-name step with code 10 and leaves SAUTH_JSON cleared.
        base.setPropStr("UNISDK_JF_GAS3_URL", "");
        signIn(200, "{\"code\":200}");
        assertEquals(Integer.valueOf(10), base.realNameDoneCode);
        assertNull(base.getPropStr("SAUTH_JSON"));
        // None of the three settings failures reached the server.
        assertTrue(requests.isEmpty());

        server.stop(0);                 // no answer at all
        // The port is read from the stopped server, and the URL has no "/gas3/" part, so nothing
        // answers there.
        base.setPropStr("UNISDK_JF_GAS3_URL", "http://127.0.0.1:" + server.getAddress().getPort());
        base.setPropStr("SAUTH_JSON", "{}");
        signIn(200, "");
        // A connection that gets no reply is reported with the same message as an unusable reply,
        // and the done code is again 10.
        assertEquals("uni_sauth result is invalid", base.getPropStr("UNISDK_LOGIN_ERR_MSG"));
        assertEquals(Integer.valueOf(10), base.realNameDoneCode);
    }
}
