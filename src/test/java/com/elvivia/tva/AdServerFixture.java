/*
 * Serves a local HTTP ad server for Robolectric tests and points the app at it. start() makes this
 * object the server's dispatcher and binds a free loopback port. It then writes base() into the
 * app's meta-data, reports a connected Wi-Fi network and binds a Binder that answers advertising
 * id calls. Every request passes through dispatch, which records its path in the shared paths list
 * before answering. await polls that list while idling the main looper, so work the app posts
 * there can run and send the requests. Tests call start() first and stop() in teardown.
 */
package com.elvivia.tva;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.elvivia.tva.utils.NetworkUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad server for tests: a MockWebServer on 127.0.0.1 serving the stand-in's files
 * (stubs/adserver/data/elvivia, the stand-in's address in them replaced by its own; videos and images as they are)
 * and 200 for every tracking ping; it records the paths asked for. start() points the app's
 * meta-data at it, puts the device on Wi-Fi and lets the advertising id service answer.
 */
public class AdServerFixture extends Dispatcher {
    /**
     * Relative path, resolved against the working directory: run elsewhere, text files fall
     * through to 404 and .mp4 or .png reads fail with 500.
     */
    public static final File DATA = new File("stubs/adserver/data/elvivia");
    /** The stand-in's own address, written in its files. */
    public static final String STAND_IN = "http://127.0.0.1:8090";
    /**
     * One server per fixture; its port is chosen by start(), so base() and file() belong after
     * that call.
     */
    public final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because dispatch adds from the server's threads while tests read on theirs;
     * iterating must hold the list's lock, as await does.
     */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Swapped into the placement reply by dispatch, so a test can turn it into another creative
     * without a second data file.
     */
    public String creativeType = "Video Full Screen";
    /** The file the placement names as its VAST. */
    public String vast = "vast.xml";

    public AdServerFixture start() throws Exception {
        server.setDispatcher(this);
        // Port 0 lets the system pick a free port; base() and file() read the chosen port back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Application app = RuntimeEnvironment.getApplication();
        // Points the SDK's ad-server meta-data at this server; only valid after start, once the
        // port is known.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(NetworkUtils.AD_SERVER_META, base());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code that checks connectivity sees an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Any bind to this component receives the inline Binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every call replies without an exception; code 1 gets the string "test-gaid", any
                // other code an int 0, and returning true marks the call handled.
                reply.writeNoException();
                if (code == 1) reply.writeString("test-gaid");
                else reply.writeInt(0);
                return true;
            }
        });
        return this;
    }

    /** The ad server's URL as the meta-data gives it. */
    public String base() {
        // With port 54321 this is the loopback origin on port 54321 followed by /elvivia.
        return "http://127.0.0.1:" + server.getPort() + "/elvivia";
    }

    public String file(String name) throws Exception {
        // Reads the file as UTF-8 and replaces every STAND_IN with this server's origin, so URLs
        // inside the VAST and JSON lead back here; a missing file throws.
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8).replace(STAND_IN, "http://127.0.0.1:" + server.getPort());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        // Recorded before any answer, so await also sees requests that end in 404 or 500.
        paths.add(path);
        try {
            // "/elvivia/image?requestParams=x" becomes "image"; the query is dropped only for
            // choosing the file.
            String name = path.replaceFirst("^/elvivia/", "").replaceFirst("\\?.*", "");
            // The placement reply: image.json with its creative type and VAST file name replaced
            // by creativeType and vast. With vast set to "vast.xml?fresh", the later request still
            // serves vast.xml once its query is stripped.
            if (name.equals("image"))
                return new MockResponse().setBody(file("image.json").replace("Video Full Screen", creativeType).replace("vast.xml", vast));
            // Binary files are sent byte for byte, skipping the text rewrite that would corrupt
            // them.
            if (name.endsWith(".mp4") || name.endsWith(".png"))
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File(DATA, name).toPath())));
            if (new File(DATA, name).isFile()) return new MockResponse().setBody(file(name));
        } catch (Exception e) {
            // Read failures, such as a missing .mp4, answer 500.
            return new MockResponse().setResponseCode(500);
        }
        // Anything else: paths under track/ are tracking pings and get an empty 200, all others
        // 404.
        return new MockResponse().setResponseCode(name(path).startsWith("track/") ? 200 : 404);
    }

    private static String name(String path) {
        return path.replaceFirst("^/elvivia/", "");
    }

    /** Runs the main looper until a request whose path starts with prefix has arrived. */
    public boolean await(String prefix) throws InterruptedException {
        // At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds, before giving up
        // with false.
        for (int i = 0; i < 1000; i++) {
            synchronized (paths) {
                // Matched against the full path, query included, so a prefix can name query text
                // such as "?timeSpentViewing=".
                for (String p : paths) if (p.startsWith("/elvivia/" + prefix)) return true;
            }
            // Idled outside the lock, so dispatch can keep adding paths meanwhile.
            idle();
            Thread.sleep(10);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() throws Exception {
        // Releases the port; each test's teardown calls it because every test starts its own
        // fixture.
        server.shutdown();
    }
}
