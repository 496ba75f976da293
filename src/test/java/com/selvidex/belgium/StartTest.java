package com.selvidex.belgium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selvidex.belgium.core.activities.LoginIntro;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.misc.AppData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The app's start (PermiActivity) against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        AppData.api = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void noStoredUserLandsOnLoginIntro() throws Exception {
        assertTrue(AppStart.launch() instanceof LoginIntro);
    }

    @Test
    public void storedUserIsLoadedAndLandsOnMainActivity() throws Exception {
        String[][] fields = {{"username", "Lotte"}, {"email", "lotte@example.org"}, {"password", "secret123"},
                {"f_social_id", ""}, {"gender", "1"}, {"orientation", "1"}, {"interests", "1"}, {"birthdate", ""},
                {"profile_image", ""}, {"hometown", ""}, {"latitude", "0.0"}, {"longitude", "0.0"},
                {"device_id_android", ""}, {"device_status", "0"}, {"mopub_rule", "0"}, {"lang", "en"}, {"web_key", AppData.WEB_KEY}};
        StringBuilder form = new StringBuilder();
        for (String[] field : fields) {
            form.append(form.length() > 0 ? "&" : "").append(field[0]).append('=').append(URLEncoder.encode(field[1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppData.api + "register_user.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        String reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        AppStart.storeUser(new JSONObject(reply).getJSONObject("Responsedata").getString("user_id"));

        Activity screen = AppStart.launch();

        assertTrue(screen instanceof MainActivity);
        assertEquals("Lotte", AppData.getUserData().getUsername());
    }
}
