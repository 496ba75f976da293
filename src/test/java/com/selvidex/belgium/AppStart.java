package com.selvidex.belgium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvidex.belgium.core.activities.PermiActivity;
import com.selvidex.belgium.core.misc.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command: starts the app as its host does, from PermiActivity against the stub server
 * on loopback (or the server -Dbelgium.api names), and prints the screen it reaches and what that
 * screen shows, and the signed-in user's name. -Dstart.user=ID starts as that stored user. Run
 * only by name (-Dtest=AppStart): its name is not one of a test, so the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = null;
        if (System.getProperty("belgium.api") == null) {
            server = StubServer.start(0);
            AppData.api = server.url();
        }
        try {
            String user = System.getProperty("start.user");
            if (user != null) {
                storeUser(user);
            }
            Activity screen = launch();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println("Shows: " + texts(screen.getWindow().getDecorView()));
            if (AppData.getUserData() != null) {
                System.out.println("Signed in as: " + AppData.getUserData().getUsername());
            }
        } finally {
            if (server != null) server.stop();
        }
    }

    /** Stores the signed-in user as the app's sign-in does. */
    static void storeUser(String userId) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppData.sp_user_info, 0).edit().putString(AppData.sp_user_id, userId).commit();
    }

    /**
     * Starts PermiActivity and follows each screen it starts, waiting for the server's replies,
     * until a screen stays; returns that screen.
     */
    static Activity launch() throws InterruptedException {
        Activity current = Robolectric.buildActivity(PermiActivity.class).setup().get();
        for (int quiet = 0; quiet < 40; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            try {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** The texts of the visible views under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
