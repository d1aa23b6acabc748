/*
 * Robolectric tests that run DataSender against a local CollectorServer on a free port and check
 * the ordered status lines it reports and the bodies the server kept. Data reaches the sender
 * either from a DataCollector it is registered with or straight through handleData, and each test
 * then pumps the UI until the Steps callback records "done". Each server is stopped after its
 * test.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import static info.lanmebex.deviceatlas.deviceinfo.DataCollectorTest.collect;
import static info.lanmebex.deviceatlas.deviceinfo.DataCollectorTest.newActivity;
import static info.lanmebex.deviceatlas.deviceinfo.DataCollectorTest.runUiUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CollectorServer;

@RunWith(RobolectricTestRunner.class)
public class DataSenderTest {

    /**
     * Stays null in the test that sends null data, which starts no server.
     */
    private CollectorServer server;
    private final Activity activity = newActivity();

    /**
     * Records the sender's steps; the last one is "done" once the task is complete.
     */
    private static class Steps implements DataSenderCallback {
        /**
         * Status lines in the order they arrived; send waits until "done" is among them.
         */
        final List<String> lines = new ArrayList<>();

        @Override
        public void statusUpdate(String status) {
            lines.add(status);
        }

        @Override
        public void taskComplete() {
            lines.add("done");
        }
    }

    @After
    public void stopServer() {
        // Guards the one test that never creates a server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Reads the port back from the server, because port 0 lets it take any free one, so this must
     * run after the server exists.
     */
    private String endpoint(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /**
     * Returns the live list, so the caller sees every line up to and including "done".
     */
    private List<String> send(DataSender sender, Steps steps, JSONObject data) throws Exception {
        sender.handleData(data);
        runUiUntil(20000, () -> steps.lines.contains("done"));
        return steps.lines;
    }

    @Test
    public void postsTheCollectedDataOnceToTheSameUrl() throws Exception {
        server = new CollectorServer(0, null);
        String url = endpoint("/collector/");
        Steps steps = new Steps();
        DataSender sender = new DataSender(activity, steps);
        sender.setDataCollectorEndpoint(url);
        DataCollector collector = new DataCollector(activity, "key");
        // With the sender registered, collect alone leads to the POST, without handleData being
        // called here.
        collector.registerCallback(sender);

        JSONObject data = collect(collector);
        runUiUntil(20000, () -> steps.lines.contains("done"));

        String body = data.toString();
        assertEquals(Arrays.asList(body), server.getBodies());
        // The count is UTF-8 bytes of the JSON text; for {"a":1} it would be "7 bytes sent".
        assertEquals(Arrays.asList("Sending data to: 1 URLs", "POST " + url,
            body.getBytes("UTF-8").length + " bytes sent", "HTTP response code: 200", "done"),
            steps.lines);

        // A new sender for the same URL still skips, so the already-sent mark outlives the first
        // DataSender instance.
        Steps againSteps = new Steps();
        DataSender again = new DataSender(activity, againSteps);
        again.setDataCollectorEndpoint(url);
        assertEquals(Arrays.asList("Sending data to: 1 URLs",
            "Skipping as data already sent to url " + url, "done"),
            send(again, againSteps, data));
        assertEquals(1, server.getBodies().size());
    }

    @Test
    public void answerOtherThan2xxIsNotFlaggedSoTheNextSendGoesOut() throws Exception {
        server = new CollectorServer(0, null);
        JSONObject data = new JSONObject("{\"info\":{\"version\":\"1\"}}");
        // The server only handles /collector/, so /elsewhere/ gets 404; if that round were marked
        // as sent, the second round's line before "done" would be the skip message instead.
        for (int i = 0; i < 2; i++) {
            Steps steps = new Steps();
            DataSender sender = new DataSender(activity, steps);
            sender.setDataCollectorEndpoint(endpoint("/elsewhere/"));

            List<String> lines = send(sender, steps, data);

            assertEquals("HTTP response code: 404", lines.get(lines.size() - 2));
        }
    }

    @Test
    public void nullDataIsReportedAndNotSent() throws Exception {
        Steps steps = new Steps();

        assertEquals(Arrays.asList("Data to send is null.", "done"),
            send(new DataSender(activity, steps), steps, null));
    }

    @Test
    public void credentialsAreGivenToAServerThatAsksForThem() throws Exception {
        // Requests lacking these Basic credentials would get 401.
        server = new CollectorServer(0, "collector:s3cret");
        Steps steps = new Steps();
        DataSender sender = new DataSender(activity, steps);
        sender.setDataCollectorEndpoint(endpoint("/collector/"));
        sender.setAuthentication("collector", "s3cret");

        List<String> lines = send(sender, steps, new JSONObject("{\"a\":1}"));

        // Passing the lines as the message shows every step if the check fails.
        assertTrue(lines.toString(), lines.contains("HTTP response code: 200"));
        assertEquals(Arrays.asList("{\"a\":1}"), server.getBodies());
    }
}
