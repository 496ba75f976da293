/*
 * Tests how AdUnitStorage keeps the handshake, do-not-disturb window and ad pool settings built
 * from server JSON. It also tests the parsing and validity rules of Handshake and DoNotDisturb.
 */
package com.belbelix.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbelix.sdk.network.parser.ResponseParsingException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: handshake, do-not-disturb window and ad pool settings from server JSON, kept by AdUnitStorage. */
@RunWith(RobolectricTestRunner.class)
public class AdUnitStorageTest {

    @Test
    public void j4_serverSettingsAppliedByTheStorage() throws Exception {
        AdUnitStorage storage = new AdUnitStorage();
        Handshake handshake = new Handshake.Builder(new JSONObject("{\"key\":\"abc\",\"ttl\":5}")).build();
        assertTrue(handshake.isValid());
        storage.setHandshake(handshake);
        // Setting null keeps the earlier handshake; only resetHandshake clears it.
        storage.setHandshake(null);
        assertTrue(storage.hasValidHandshake());
        assertEquals("abc", storage.getHandshakeKey());
        storage.resetHandshake();
        assertFalse(storage.hasValidHandshake());

        // an error starts the default window; a server window of {} lasts for ever
        assertFalse(storage.isDoNotDisturb());
        storage.setDoNotDisturbByErrorResponse();
        assertTrue(storage.isDoNotDisturb());
        // With a zero-minute window, a later error leaves do-not-disturb off.
        storage.setErrorDoNotDisturb(new DoNotDisturb.Builder(new JSONObject("{\"minutes\":0}")).build());
        storage.setDoNotDisturbByErrorResponse();
        assertFalse(storage.isDoNotDisturb());
        storage.setErrorDoNotDisturb(new DoNotDisturb.Builder(new JSONObject("{}")).build());
        storage.setDoNotDisturbByErrorResponse();
        assertTrue(storage.isDoNotDisturb());

        AdPoolSettings pool = new AdPoolSettings.Builder(new JSONObject("{\"capacity\":{\"min\":0,\"max\":3},\"ttl\":30}")).build();
        storage.setAdPoolSettings(pool);
        // A min of 0 is stored as null, while a max of 3 is kept.
        assertNull(storage.getAdPoolSettings().capacity.min);
        assertEquals(Integer.valueOf(3), storage.getAdPoolSettings().capacity.max);
        // ttl is read in seconds and kept in milliseconds: 30 × 1000 = 30000.
        assertEquals(Long.valueOf(30000L), storage.getAdPoolSettings().adUnitTtlMillis);
    }

    @Test
    public void handshakeRules() throws Exception {
        try {
            // ttl is required. Without it, the builder throws ResponseParsingException quoting the
            // JSON.
            new Handshake.Builder(new JSONObject("{\"key\":\"abc\"}"));
            fail();
        } catch (ResponseParsingException e) {
            assertEquals("Couldn't parse response: [{\"key\":\"abc\"}]", e.getMessage());
        }
        // A ttl of 0 gives a handshake that is not valid.
        assertFalse(new Handshake.Builder(new JSONObject("{\"key\":\"abc\",\"ttl\":0}")).build().isValid());
        assertFalse(new Handshake.Builder(new JSONObject("{\"key\":\"\",\"ttl\":5}")).build().isValid());
        // A builder given no JSON yields an inactive window; one given 5 minutes yields an active
        // one.
        assertFalse(new DoNotDisturb.Builder().build().isActive());
        assertTrue(new DoNotDisturb.Builder(new JSONObject("{\"minutes\":5}")).build().isActive());
    }
}
