/*
 * Collects the device's properties with a key taken from the system properties, prints them, and
 * hands them to a DataSender that posts them to the endpoint also taken from the system
 * properties. The sender's taskComplete sets the flag that isSent returns, so a runner can poll it
 * to learn when the sending has ended.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import info.lanmebex.deviceatlas.deviceinfo.DataCollector;
import info.lanmebex.deviceatlas.deviceinfo.DataSender;
import info.lanmebex.deviceatlas.deviceinfo.DataSenderCallback;
import info.lanmebex.deviceatlas.deviceinfo.HandleDataCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's Activity that collects its device's properties, prints them and sends them to the
 * collector endpoint. The key, endpoint, user and password come from system properties.
 */
public class ExampleActivity extends Activity {

    /**
     * Volatile because taskComplete writes it from a callback, while a poller may read it through
     * isSent from another thread.
     */
    private volatile boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataCollector collector = new DataCollector(this, System.getProperty("key"));

        DataSender sender = new DataSender(this, new DataSenderCallback() {
            @Override
            public void statusUpdate(String status) {
                System.out.println(status);
            }

            @Override
            public void taskComplete() {
                sent = true;
            }
        });
        sender.setDataCollectorEndpoint(System.getProperty("endpoint"));
        // Authentication is set only when a user is given, and the password may still be null
        // then.
        if (System.getProperty("user") != null) {
            sender.setAuthentication(System.getProperty("user"), System.getProperty("password"));
        }
        collector.registerCallback(sender);

        collector.registerCallback(new HandleDataCallback() {
            @Override
            public void handleData(JSONObject data) {
                try {
                    // Indents by two spaces; if that throws, the compact form is printed instead.
                    System.out.println(data.toString(2));
                } catch (JSONException e) {
                    System.out.println(data);
                }
            }
        });

        // Runs after both callbacks are registered. In DataCollectorTest, a collection started
        // before any registration delivers nothing.
        collector.collectStats();
    }

    public boolean isSent() {
        return sent;
    }
}
