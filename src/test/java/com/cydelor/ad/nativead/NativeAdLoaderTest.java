/*
 * Runs the native ad loader against slot configs installed through the shared test support, and
 * checks which ad or error each load yields. It also covers how a loaded ad is bound into a view
 * holder, that a second loadAd runs again, how cached ads pass to a later loader, and how ads
 * compare. Each test installs its config with useConfig, then calls load, which blocks until the
 * listener reports a result. Results land in the shared fields loaded, error and loadedCount,
 * which tests reset between loads.
 */
package com.cydelor.ad.nativead;

import static com.cydelor.ad.AdTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLimiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written only by the listener set in load; waitFor polls loaded and error, so a test must
     * null them before waiting on another load, or the wait ends at once on the old value.
     */
    private Ad loaded;
    private AdLoadError error;
    private int loadedCount;

    /**
     * The listener is set before loadAd so no callback can be missed, and the loader is returned
     * so a test can render, reload or destroy it; clicks and shows are ignored.
     */
    private NativeAdLoader load(int slot) throws Exception {
        NativeAdLoader loader = new NativeAdLoader(app, slot);
        loader.setListener(new AdListener() {
            public void onLoaded(Ad ad) { loaded = ad; loadedCount++; }
            public void onError(AdLoadError e) { error = e; }
            public void onClicked(Ad ad) { }
            public void onShown(Ad ad) { }
        });
        loader.loadAd();
        waitFor(() -> loaded != null || error != null);
        return loader;
    }

    @Test
    public void skippedSyncEntriesLetTheWaterfallGoOn() throws Exception {
        useConfig(app, config(slot(557, true, 300, info(1, 1, "fb", true, 1) + "," + info(3, 1, "", true, 0)
                + "," + info(7, 1, "557001", false, 0)))).shutdown();
        // Recorded before load so the first entry is already held back when the load reaches it;
        // the test then expects the later TargetNativeAd entry to fill with no error.
        AdLimiter.recordShow(app, 557, AdSdk.getInstance().getAdInfos(557)[0]); // over its limit of 1
        load(557);
        assertNull(error);
        assertTrue(loaded instanceof TargetNativeAd);
    }

    @Test
    public void reportsNoConfigAndNoFill() throws Exception {
        useConfig(app, config(slot(557, true, 0, info(1, 1, "", false, 0)))).shutdown();
        // Slot 999 is not in the config, so NO_CONFIG is expected; error is cleared afterwards
        // because the next wait would otherwise end at once on it.
        load(999);
        assertSame(AdLoadError.NO_CONFIG, error);
        error = null;
        load(557);
        assertSame(AdLoadError.NO_FILL, error);
    }

    @Test
    public void renderAdBindsTheAdIntoTheHolder() throws Exception {
        useConfig(app, config(slot(557, true, 0, info(1, 1, "fb557", false, 0)))).shutdown();
        NativeAdLoader loader = load(557);
        // A set-up Activity gives the holder's views a real activity context and content view.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TextView title = new TextView(activity);
        title.setId(View.generateViewId());
        root.addView(title);
        // The holder maps only the title id, and the test expects renderAd to fill that title and
        // register exactly one click view.
        NativeAdViewHolder holder = new NativeAdViewHolder.Builder(root).title(title.getId()).build();
        loader.renderAd(holder);
        // The title is filled asynchronously, so the test polls until its text is non-empty.
        waitFor(() -> title.getText().length() > 0);
        assertEquals(((BaseNativeAd) loaded).getTitle(), title.getText().toString());
        assertEquals(1, holder.clickViews.size());
        loader.destroy();
    }

    @Test
    public void aSecondLoadAdRacesTheSyncEntriesAgain() throws Exception {
        // Both sync entries fail, so each load goes on to myTarget after them.
        useConfig(app, config(slot(563, true, 100, info(1, 1, "", true, 0) + "," + info(3, 1, "", true, 0)
                + "," + info(7, 1, "563001", false, 0)))).shutdown();
        NativeAdLoader loader = load(563);
        assertTrue(loaded instanceof TargetNativeAd);
        // Only loaded is cleared; error is still null from the first load, so the wait ends on the
        // second load's outcome.
        loaded = null;
        loader.loadAd();
        waitFor(() -> loaded != null || error != null);
        assertNull(error);
        assertTrue(loaded instanceof TargetNativeAd);
    }

    @Test
    public void aNewLoaderTakesOnlyTheFirstOfTheCachedSyncAds() throws Exception {
        String infos = info(7, 1, "564001", true, 0) + "," + info(7, 1, "564002", true, 0);
        // Every entry's cache value in the config text is changed from 0 to 3600.
        useConfig(app, config(slot(564, true, 100, infos.replace("\"cache\":0", "\"cache\":3600")))).shutdown();
        AdItem.AdInfo[] infoList = AdSdk.getInstance().getAdInfos(564);
        load(564).destroy(); // both fill; the made ads stay cached for the slot's next loader
        // The test relies on make returning the ads cached for these infos, so first is the
        // instance the next loader is expected to deliver.
        BaseNativeAd first = NativeAdFactory.make(app, infoList[0]), second = NativeAdFactory.make(app, infoList[1]);
        waitFor(second::isAdLoaded);
        // Reset so that only the second loader's deliveries count: one is expected even though two
        // ads are cached.
        loadedCount = 0;
        load(564);
        assertEquals(1, loadedCount);
        assertSame(first, loaded);
    }

    @Test
    public void adsOfOneChannelAndPlacementAreEqual() throws Exception {
        // The two slots' keys are parsed apart, so they are equal strings but not one object.
        useConfig(app, config(slot(565, true, 0, info(7, 1, "565001", false, 0)) + ","
                + slot(566, true, 0, info(7, 1, "565001", false, 0)))).shutdown();
        // Both slots hold the same entry, so equality is expected to go by content and not by
        // identity.
        BaseNativeAd a = NativeAdFactory.make(app, AdSdk.getInstance().getAdInfos(565)[0]);
        BaseNativeAd b = NativeAdFactory.make(app, AdSdk.getInstance().getAdInfos(566)[0]);
        assertNotSame(a, b);
        assertEquals(a, b);
    }
}
