/*
 * Checks where the app's start lands: with no stored member it shows LoginIntro, and with a stored
 * member made on the stub server it reaches MainActivity with that member loaded.
 */
package com.selvidex.belgium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvidex.belgium.core.activities.LoginIntro;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.misc.AppData;

import org.junit.Test;

/**
 * The app's start (PermiActivity) against the stub server.
 */
public class StartTest extends AppTestCase {

    @Test
    public void noStoredUserLandsOnLoginIntro() throws Exception {
        assertTrue(AppStart.launch() instanceof LoginIntro);
    }

    @Test
    public void storedUserIsLoadedAndLandsOnMainActivity() throws Exception {
        // newMember signs Lotte up as a woman, and signIn stores her id and waits for the start's
        // replies before the screen is checked.
        assertTrue(signIn(newMember("Lotte", "1")) instanceof MainActivity);
        assertEquals("Lotte", AppData.getUserData().getUsername());
    }
}
