package caltavik.fr.livecamera;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebServerTest {
    @BeforeAll
    static void start() throws Exception {
        // Shares the one host with CameraManagerTest; the calls below need the panel on
        // config.port.
        CameraManagerTest.start();
    }

    static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + CameraManager.config.port + path))
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static void post(String path, String body) throws Exception {
        // The token is added with "&" or "?", depending on whether the path already has a query.
        HttpResponse<String> r = call("POST", path + (path.contains("?") ? "&" : "?") + "token=" + CameraManager.config.token, body);
        assertEquals(200, r.statusCode());
        // One tick so the change is applied before the caller asserts.
        CameraManagerTest.ticks(1);
    }

    @Test
    void requestsWithoutTheTokenAreRefused() throws Exception {
        // None of the refused calls may alter the state, even after a tick.
        String before = CameraManager.stateJson(null);
        assertEquals(403, call("POST", "/api/capture?name=intrus", "").statusCode());
        assertEquals(403, call("POST", "/api/capture?name=intrus&token=wrong", "").statusCode());
        assertEquals(403, call("GET", "/", "").statusCode());
        CameraManagerTest.ticks(1);
        assertEquals(before, CameraManager.stateJson(null));
    }

    @Test
    void stateNamesOperatorAndPlayers() throws Exception {
        // An empty name is accepted before Steve is set back as operator.
        post("/api/operator?name=", "");
        post("/api/operator?name=Steve", "");
        JsonObject state = JsonParser.parseString(call("GET", "/api/state?token=" + CameraManager.config.token, "").body()).getAsJsonObject();
        assertEquals("Steve", state.get("operator").getAsString());
        // Players come in the order given to Launcher.start.
        assertEquals("[\"Steve\",\"Alex\"]", state.get("players").toString());
        assertTrue(call("GET", "/?token=" + CameraManager.config.token, "").body().contains("<script>"));
    }

    @Test
    void captureSettingsActiveAndDelete() throws Exception {
        // "Web+Cam" decodes to "Web Cam", whose id is "web-cam"; append adds a second key.
        post("/api/capture?name=Web+Cam", "");
        post("/api/capture?name=Web+Cam&append=true", "");
        assertEquals(2, CameraManagerTest.cam("web-cam").keys.size());
        // An empty name gets id "cam-" plus the camera count after adding.
        post("/api/capture?name=", "");
        assertNotNull(CameraManagerTest.cam("cam-" + CameraManager.data.cams.size()));

        // A partial body changes only the fields it names, so the keys are kept.
        post("/api/cam", "{\"id\":\"web-cam\",\"duration\":3}");
        assertEquals(3, CameraManagerTest.cam("web-cam").duration);
        assertEquals(2, CameraManagerTest.cam("web-cam").keys.size());

        post("/api/active?id=web-cam", "");
        assertEquals("web-cam", CameraManager.data.active);
        // An empty id clears the active camera, as deleting that camera does below.
        post("/api/active?id=", "");
        assertNull(CameraManager.data.active);
        post("/api/active?id=web-cam", "");
        post("/api/delete?id=web-cam", "");
        assertNull(CameraManagerTest.cam("web-cam"));
        assertNull(CameraManager.data.active);
    }
}
