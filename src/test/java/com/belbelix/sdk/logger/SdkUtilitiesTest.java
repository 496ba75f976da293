/*
 * Tests three SDK utilities under Robolectric. The first stores and reads layout templates in the
 * app's cache directory. The second is ServerLoggingChannel's level filter, its meta enrichment
 * and its posting to a local ad server. The third is StringUtils.join.
 */
package com.belbelix.sdk.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.json2view.DynamicLayoutTemplate;
import com.belbelix.sdk.json2view.DynamicLayoutTemplateStorage;
import com.belbelix.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubadserver.StubAdServer;

/** J12 (layout template cache), J13 (logging to the ad server), J14 (string joining). */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilitiesTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void j12_templateCache() throws Exception {
        DynamicLayoutTemplate template = new DynamicLayoutTemplate.Builder(
                new JSONObject("{\"widget\":\"TextView\",\"properties\":[{\"name\":\"text\",\"value\":\"Brussels é\"}]}")).build();
        DynamicLayoutTemplateStorage.store(context, "abc", template);
        // Stored per key as templates/<key>.template under the cache dir, holding Base64 of the
        // template's JSON.
        File file = new File(context.getCacheDir(), "templates/abc.template");
        assertEquals(template.asJson().toString(), new String(android.util.Base64.decode(
                Files.readAllBytes(file.toPath()), android.util.Base64.DEFAULT), StandardCharsets.UTF_8));
        // Retrieving rebuilds an equal template; an unknown key gives null.
        assertEquals(template, DynamicLayoutTemplateStorage.retrieve(context, "abc"));
        assertNull(DynamicLayoutTemplateStorage.retrieve(context, "missing"));
        // Overwriting the file with text that is not Base64 makes retrieve return null rather than
        // throw.
        try (FileWriter out = new FileWriter(file)) {
            out.write("not base64 *");
        }
        assertNull(DynamicLayoutTemplateStorage.retrieve(context, "abc"));
    }

    @Test
    public void j13_loggingChannel() throws Exception {
        // A builder with nothing set builds no channel.
        assertNull(new ServerLoggingChannel.Builder().build());
        List<LogEvent> sent = new ArrayList<>();
        // The sink only collects events, so nothing goes over the network.
        LogEventSink sink = new LogEventSink(new LogEventSink.Builder()) {
            @Override
            public void send(LogEvent event) {
                sent.add(event);
            }
        };
        // WARN threshold, plus an enricher that adds "app=1" to each event.
        ServerLoggingChannel channel = new ServerLoggingChannel(Level.WARN, event -> event.addExtraMeta("app=1"), sink);
        // DEBUG is below WARN and is dropped.
        channel.log(Level.DEBUG, "quiet", null);
        channel.log(Level.ERROR, "m", new IllegalStateException("boom"), "x");
        assertEquals(1, sent.size());
        // Metas come in order: the enricher's first, then extra arguments, then the throwable's
        // toString.
        assertEquals(Arrays.asList("ERROR", "m", Arrays.asList("app=1", "x", "java.lang.IllegalStateException: boom")),
                Arrays.asList(sent.get(0).level, sent.get(0).message, sent.get(0).metas));

        StubAdServer server = StubAdServer.start(0);
        try {
            Belbelix.adServer = server.url();
            // Code 7 is set on the first builder; newBuilder carries it over.
            ServerLoggingChannel posting = new ServerLoggingChannel.Builder().setLevel(Level.INFO).setCode(7).build();
            // a rebuilt channel keeps its sink's code
            posting.newBuilder().setLevel(Level.INFO).setMessage("report").build().log(Level.INFO, "hello", null);
            // Posting is asynchronous, so this polls up to 200 × 20 ms, about 4 seconds.
            for (int i = 0; i < 200 && server.logs().isEmpty(); i++) {
                Thread.sleep(20);
            }
            JSONObject log = server.logs().get(0);
            assertEquals("INFO hello 7 report", log.getString("level") + " " + log.getString("message") + " "
                    + log.getInt("code") + " " + log.getString("report"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void j14_join() {
        // The separator goes only between items. An empty list gives an empty string, and a single
        // item gets no separator.
        assertEquals("a, b", StringUtils.join(", ", Arrays.asList("a", "b")));
        assertEquals("", StringUtils.join(", ", Collections.<String>emptyList()));
        assertEquals("a", StringUtils.join("-", Collections.singletonList("a")));
    }
}
