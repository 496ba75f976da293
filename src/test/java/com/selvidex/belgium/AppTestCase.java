package com.selvidex.belgium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: a stub server on loopback for each test with the app pointed at it,
 * members made through the server, sign-in as the app's start does it, and waiting for the
 * server's replies (Volley hands them to the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The app's session state is static: each test starts signed out, as the app does
        AppData.setUserData(null);
        AppData.setTotalCreitd(0);
        AppData.setChat(0);
        AppData.setUnreadCount(0);
        AppData.setRadar(0);
        AppData.setKm(50);
        AppData.setTempDialogId(null);
        AppData.setChatdata(null);
        AppData.setChatList(null);
        AppData.remain_swipes = 20;
        server = StubServer.start(0);
        AppData.api = server.url();
    }

    /**
     * Cancels the requests still under way and stops the queue's threads: their replies would
     * come to the main looper, which the next test shares, and reach its screens and statics.
     */
    @After
    public void stopServer() throws Exception {
        RequestQueue requests = queue();
        if (requests != null) {
            requests.cancelAll(request -> true);
            requests.stop();
        }
        server.stop();
    }

    /** The app's Volley queue, null while the app has sent nothing. */
    private static RequestQueue queue() throws ReflectiveOperationException {
        Field queue = AppController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(AppController.getInstance());
    }

    /** Posts a form (key, value, key, value ...) to the server as the app does; adds lang and web_key. */
    protected JSONObject post(String endpoint, String... form) throws Exception {
        StringBuilder body = new StringBuilder("lang=en&web_key=" + URLEncoder.encode(AppData.WEB_KEY, "UTF-8"));
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppData.api + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Signs a member up through register_user.php (gender "1" female, "2" male); returns its id. */
    protected String newMember(String name, String gender, String... more) throws Exception {
        String[] form = {"username", name, "email", name.toLowerCase() + "@example.org", "password", "secret123",
                "gender", gender, "orientation", "1", "interests", gender.equals("1") ? "2" : "1",
                "birthdate", "1995-05-20", "latitude", "50.85", "longitude", "4.35", "hometown", "Brussels"};
        String[] all = new String[form.length + more.length];
        System.arraycopy(form, 0, all, 0, form.length);
        System.arraycopy(more, 0, all, form.length, more.length);
        return post("register_user.php", all).getJSONObject("Responsedata").getString("user_id");
    }

    /**
     * Starts the app with userId stored as the signed-in member; returns the screen it lands on once
     * the start's requests have had their replies.
     */
    protected Activity signIn(String userId) throws Exception {
        AppStart.storeUser(userId);
        Activity screen = AppStart.launch();
        waitForReplies();
        return screen;
    }

    /** Gives the phone a last known position (its GPS had a fix there). */
    protected static void locatedAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Shows the last item of grid, as a fling to its bottom does. */
    protected static void toBottom(GridView grid) {
        grid.setSelection(grid.getCount() - 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /** Reaches the bottom of grid offline, then again online. */
    protected static void toBottomOfflineThenOnline(GridView grid) {
        NetworkStateChangeReceiver.isConnected = false;
        try {
            toBottom(grid);
        } finally {
            NetworkStateChangeReceiver.isConnected = true;
        }
        toBottom(grid);
    }

    /** Starts activity with intent set up and returns it. */
    protected <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until every request the app has sent has had its reply handled. */
    protected void waitForReplies() throws Exception {
        RequestQueue requests = queue();
        if (requests == null) {
            return;
        }
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> underWay = (Set<?>) current.get(requests);
        waitFor(() -> {
            synchronized (underWay) {
                return underWay.isEmpty();
            }
        });
    }

    /** Runs the main looper until condition holds (at most 10 s), so that the server's replies arrive. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
