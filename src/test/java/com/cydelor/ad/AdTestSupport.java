/*
 * Shared scaffolding for the ad SDK tests. String builders produce the JSON replies. server starts
 * a MockWebServer that answers by path prefix and writes its URL into the app's meta-data.
 * resetSdk clears cached state by reflection and reruns setup, and waitFor drives the Robolectric
 * main looper. useConfig chains these in the order a test needs: reset, key, server, init, then
 * wait until the new api code is saved.
 */
package com.cydelor.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cydelor.ad.init.AdSdkSetup;
import com.cydelor.ad.server.ApiClient;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Test scaffolding: a local ad server, a fresh SDK state, and waiting on the main looper. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /** Wraps a slot list as the server's config reply. */
    public static String config(String slots) {
        // For example, config(slot(1, true, 0, info(3, 1, "k", false, 0))) yields
        // {"code":200,"data":[{"slotId":1,...}]}.
        return "{\"code\":200,\"data\":[" + slots + "]}";
    }

    public static String slot(int slotId, boolean enable, int waitTime, String infos) {
        // showPeriod is always 0 here. Only enable, waitTime and the ad levels vary between tests.
        return "{\"slotId\":" + slotId + ",\"enable\":" + enable + ",\"showPeriod\":0,\"waitTime\":" + waitTime
                + ",\"adInfoList\":[" + infos + "]}";
    }

    public static String info(int channel, int adType, String key, boolean sync, int limit) {
        // cache is always 0. The key is placed between quotes as given.
        return "{\"channelId\":" + channel + ",\"adTypeId\":" + adType + ",\"advertiseKey\":\"" + key
                + "\",\"cache\":0,\"sync\":" + sync + ",\"limit\":" + limit + "}";
    }

    /** A server on 127.0.0.1 answering the SDK's four calls; the app's setting points at it. */
    public static MockWebServer server(Context context, final String apiCode, final String config) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Each prefix gets a fixed body, and the config body is the same whatever query
                // the request carries. Any other path gets a 404.
                String body = path.startsWith("/ad/apicode") ? "{\"code\":200,\"data\":\"" + apiCode + "\"}"
                        : path.startsWith("/ad/config") ? config
                        : path.startsWith("/ad/switch") ? "{\"code\":200,\"data\":[]}"
                        : path.startsWith("/ad/error") ? "{\"code\":200,\"data\":\"ok\"}" : null;
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // Port 0 lets the system choose a free port, so parallel or repeated servers do not clash.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The base URL is written into the shadow package's application meta-data under
        // ApiClient.META_BASE_URL, where the SDK reads its server address. It has to be set before
        // init runs.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(ApiClient.META_BASE_URL, server.url("/").toString());
        return server;
    }

    /** Gives the SDK a fresh state and the config from a local server; the server is returned. */
    public static MockWebServer useConfig(android.app.Application app, String config) throws Exception {
        resetSdk(app);
        AdSdk.getInstance().putAdvertiseKey(9, "test-admob-app");
        // nanoTime makes each code differ from any code an earlier test saved. A matching saved
        // code therefore proves this init fetched from this server.
        final String code = "code-" + System.nanoTime();
        MockWebServer server = server(app, code, config);
        AdSdk.getInstance().init(app);
        waitFor(() -> code.equals(com.cydelor.ad.util.AdLimiter.getSavedApiCode(app)));
        return server;
    }

    /** Forgets what an earlier test left in the SDK's process-wide state. */
    public static void resetSdk(Context context) throws Exception {
        // The names must match the fields of AdSdk and AdSwitchManager, or getDeclaredField throws
        // NoSuchFieldException. switchCache is static, so it is set on null.
        for (String name : new String[]{"adConfig", "cachedAdConfig"}) {
            Field f = AdSdk.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(AdSdk.getInstance(), null);
        }
        Field f = AdSwitchManager.class.getDeclaredField("switchCache");
        f.setAccessible(true);
        f.set(null, null);
        // Setup runs again on the cleared state, so later init calls start as on a fresh launch.
        AdSdkSetup.setup(context);
    }

    public static void offline(Context context) {
        // A null active network makes the SDK's connectivity checks see no network, so init falls
        // back to local config.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before the first pass, so a condition that is already true
        // returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass advances the main looper's clock by 50 ms, running any work posted to it.
            // The short sleep gives background threads time to post results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
