package com.norvofen.union;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvofen.server.SdkServer;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the SDK server stand-in behind the JVM's HTTP proxy setting, config overrides,
 * and waiting for results that arrive from the SDK's background threads.
 */
public final class SdkTestSupport {
    private static SdkServer server;

    private SdkTestSupport() {
    }

    public static synchronized SdkServer server() throws Exception {
        if (server == null) {
            server = new SdkServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    /** Overrides one config value for this test; forgetConfig drops the overrides. */
    public static void config(String key, String value) throws Exception {
        PropertyUtil.getConfig(RuntimeEnvironment.getApplication(), key, "");
        ((Properties) configField().get(null)).setProperty(key, value);
    }

    public static void forgetConfig() throws Exception {
        configField().set(null, null);
    }

    private static Field configField() throws Exception {
        Field f = PropertyUtil.class.getDeclaredField("sConfig");
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until cond holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static int sentCount() {
        return UnityPlayer.received().size();
    }

    /** Waits for the game's next message after the first {@code before} ones and returns it. */
    public static JSONObject nextResult(int before) throws Exception {
        waitFor(() -> sentCount() > before);
        List<String[]> sent = UnityPlayer.received();
        return new JSONObject(sent.get(before)[2]);
    }
}
