/*
 * Each fixture owns one set-up Activity whose content is a ViewableView container, plus a proxy
 * callback that logs every callback call into events. model writes image, video and script files
 * into the ad cache directory and registers the video's length with the shadow media player. show
 * builds an ad through the registry, and start attaches it, wires a surface texture into the video
 * frame and starts it twice. play advances the main looper in 100 ms steps, drawing frames, and
 * tests read the log with saw.
 */
package com.elderix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAsset;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.CallToActionAsset;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.model.type.AdType;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.ui.view.ad.ViewIds;
import com.elderix.sdk.ui.view.base.AdViewController;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.ui.view.base.AdViewRegistry;
import com.elderix.sdk.util.CacheDirectory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows ads of the library from local files in an Activity, the way a host app does, and records
 * what the ad callback receives. It also stands in for the display, which Robolectric has not:
 * it gives the video frame its surface texture and draws frames.
 */
public class ElderixFixture {
    /**
     * Used both as the video asset's length and as the shadow player's duration, so the two agree.
     */
    public static final int VIDEO_MS = 4000;
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ViewableView container = new ViewableView(activity);
    public final List<String> events = new ArrayList<>();
    /**
     * Object methods are answered without logging, so the callback can be compared, hashed and
     * printed. Any other call is logged as its name plus Arrays.toString of its arguments; for
     * example onProgress with 2500 and 4000 becomes "onProgress[2500, 4000]". The handler returns
     * null, so each callback method must return void or an object, since null cannot stand for a
     * primitive result.
     */
    public final AdViewFactory.ViewCallback callback = (AdViewFactory.ViewCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{AdViewFactory.ViewCallback.class}, (proxy, m, args) -> {
                if (m.getDeclaringClass() == Object.class) {
                    // equals is identity, hashCode is 0, and toString gives "callback".
                    return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "callback";
                }
                events.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    /**
     * Set in start only when the video frame is a TextureView; play draws frames only after that.
     */
    private SurfaceTexture texture;

    public ElderixFixture() {
        // Set here, so views created by any ad are found through container.findViewById.
        activity.setContentView(container);
    }

    /** An ad of the type with every asset, its files written to the ad folder. */
    public AdModel model(AdType type) throws Exception {
        // File names are appended directly to this path, so it has to end with a separator.
        String dir = CacheDirectory.getInstance(activity).getPath();
        try (FileOutputStream out = new FileOutputStream(dir + "image.png")) {
            // A 64 by 36 PNG, while the image asset below declares 640 by 360.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(dir + "ad.mp4")) {
            // The video file only has to exist; its length and playback come from the MediaInfo
            // registered below.
            out.write(new byte[16]);
        }
        try (FileOutputStream out = new FileOutputStream(dir + "vpaid.js")) {
            out.write("function getVPAIDAd(){return null;}".getBytes());
        }
        // Registers VIDEO_MS as the duration for that path, with no preparation delay, for any
        // MediaPlayer opened on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "ad.mp4"), new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        ImageAsset image = new ImageAsset("image.png", 640, 360);
        // Every type gets every asset, and one image asset serves as cover, image, end card and
        // action button, so each factory can take what it needs.
        return new AdModel(7, type).addAsset(AdAssetType.VIDEO, new VideoAsset("ad.mp4", 640, 360, VIDEO_MS))
                .addAsset(AdAssetType.COVER, image).addAsset(AdAssetType.IMAGE1, image).addAsset(AdAssetType.ENDCARD1, image)
                .addAsset(AdAssetType.ACTION_BUTTON, image).addAsset(AdAssetType.CALL_TO_ACTION, new CallToActionAsset("Learn more"))
                .addAsset(AdAssetType.VPAID, new VpaidAsset("vpaid.js"))
                .addAsset(AdAssetType.TAG, new AdAsset(AdAsset.AssetKind.TEXT, "<html><body>Web ad</body></html>"));
    }

    /** Creates the ad through the registry, attaches it to the screen and starts it. */
    public AdViewController show(AdType type) throws Exception {
        // The factory is looked up by type and creates a SPLASH ad wired to this fixture's
        // callback.
        AdViewController ad = (AdViewController) AdViewRegistry.getFactory(type)
                .create(activity, AdFormat.SPLASH, model(type), callback);
        start(ad);
        return ad;
    }

    /** Attaches the ad to the screen and starts it. */
    public void start(AdViewController ad) throws Exception {
        // Attached before onStart, so the video frame exists when it is looked up below.
        ad.attachView(container);
        ad.onStart();
        View frame = container.findViewById(ViewIds.VIDEO_FRAME_ID);
        if (frame instanceof TextureView) {
            // The frame is given a SurfaceTexture by setting TextureView's private mSurface field
            // by reflection, so the frame reports its surface as present. Its listener is then
            // told the surface is available at 640 by 360.
            texture = new SurfaceTexture(0);
            Field surface = TextureView.class.getDeclaredField("mSurface");
            surface.setAccessible(true);
            surface.set(frame, texture);
            ((TextureView) frame).getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
        }
        // 100 ms lets work posted by the first start run before the second start.
        play(100);
        // Ads that only prepare on the first start play on the next one.
        ad.onStart();
        play(100);
    }

    /** Lets the given time pass, drawing a video frame every 100 ms. */
    public void play(long ms) {
        View frame = container.findViewById(ViewIds.VIDEO_FRAME_ID);
        // Time advances in whole 100 ms steps, rounded up: 150 ms runs two steps, or 200 ms, and 0
        // runs none.
        for (long t = 0; t < ms; t += 100) {
            // The frame is looked up once per call, and frames are drawn only after start has set
            // the texture.
            if (texture != null && frame instanceof TextureView) {
                ((TextureView) frame).getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Matches by prefix, so "onProgress" matches logged entries with arguments, and a name also
     * matches any longer name that starts with it.
     */
    public boolean saw(String event) {
        for (String e : events) {
            if (e.startsWith(event)) return true;
        }
        return false;
    }
}
