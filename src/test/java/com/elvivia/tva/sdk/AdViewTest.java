/*
 * Places AdView into a host activity in each AdViewLayout, using the ads parsed from the fixture's
 * vast.xml. place() builds a fresh root each time, sets the layout, loads the ads and idles the
 * main looper once. The tests check tile counts and the player a tapped tile opens, and that a
 * full-height video banner never gets a negative video height. They also check that, after a
 * playback error, the banner plays the ad whose title it then shows.
 */
package com.elvivia.tva.sdk;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivia.tva.AdServerFixture;
import com.elvivia.tva.R;
import com.elvivia.tva.activities.AdViewActivity;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.utils.AppPreferences;
import com.elvivia.tva.utils.DeviceUtils;
import com.elvivia.tva.vast.VASTParser;
import com.elvivia.tva.vast.VideoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdView placed in a host screen, in each of its layouts. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private AdServerFixture server;

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Replaces the host's content with a new root holding one full-width AdView, sets its layout
     * before loadAds, and idles once so posted work runs before assertions.
     */
    static AdView place(AppCompatActivity host, AdView.AdViewLayout layout, List<VideoData> videos, int height) {
        LinearLayout root = new LinearLayout(host);
        host.setContentView(root);
        AdView view = new AdView(host);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setAdViewLayout(layout);
        view.loadAds(videos, null);
        AdServerFixture.idle();
        return view;
    }

    @Test
    public void showsEachLayout() throws Exception {
        server = new AdServerFixture().start();
        List<VideoData> videos = VASTParser.fillVideoDataFromVast(VASTParser.createVastFromString(server.file("vast.xml")));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        AdView wall = place(host, AdView.AdViewLayout.DISCOVER_WALL, videos, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView tiles = wall.findViewById(R.id.rvAds);
        // The fixture's VAST holds two ads, so the wall shows two tiles.
        assertEquals(2, tiles.getChildCount());
        // Set before the tap, so the tap's request goes to a track/ path the fixture answers with
        // 200.
        wall.setAdUnitUrl(server.base() + "/track/child-adunit");
        tiles.getChildAt(1).performClick();
        // Pops the intent the tap started, so a later call would not see it again.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("index", -1));
        assertTrue(server.await("track/child-adunit"));

        AdView carousel = place(host, AdView.AdViewLayout.CAROUSEL, videos, ViewGroup.LayoutParams.WRAP_CONTENT);
        assertEquals(2, ((RecyclerView) carousel.findViewById(R.id.rvAds)).getChildCount());

        AdView banner = place(host, AdView.AdViewLayout.VIDEO_FEED, videos, 900);
        // The banner shows one of the two ads, so either title passes.
        String title = ((TextView) banner.findViewById(R.id.tv_title)).getText().toString();
        assertTrue(title, title.equals("Trail Co") || title.equals("Night Bus"));

        AdView feed = place(host, AdView.AdViewLayout.CONTENT_FEED, videos, 900);
        // The content feed's pager holds one page per ad.
        assertEquals(2, ((ViewPager) feed.findViewById(R.id.viewpager_content_feed)).getAdapter().getCount());
    }

    @Test
    public void aMatchParentHighVideoBannerKeepsItsVideoArea() throws Exception {
        server = new AdServerFixture().start();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // 250 dp converted to pixels at the test device's density.
        int narrow = DeviceUtils.dpToPx(250, host);
        // header only and full width; header and footer, header only, footer only at 250 dp wide;
        // header and footer at 180 dp wide, too narrow for the header
        String[][] bars = {{"true", "false"}, {"true", "true"}, {"true", "false"}, {"false", "true"}, {"true", "true"}};
        // Each width pairs with the bars row of the same index: full width, then three rows at 250
        // dp, then 180 dp.
        int[] widths = {ViewGroup.LayoutParams.MATCH_PARENT, narrow, narrow, narrow, DeviceUtils.dpToPx(180, host)};
        for (int i = 0; i < bars.length; i++) {
            LinearLayout root = new LinearLayout(host);
            host.setContentView(root);
            AdView view = new AdView(host, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.displayHeader, bars[i][0]).addAttribute(R.attr.displayFooter, bars[i][1]).build());
            // A match_parent height is the case under test; the view must derive its video height
            // from it.
            root.addView(view, new LinearLayout.LayoutParams(widths[i], ViewGroup.LayoutParams.MATCH_PARENT));
            view.setAdViewLayout(AdView.AdViewLayout.VIDEO_FEED);
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so this requires the layout to
            // have computed an explicit pixel height.
            int height = view.findViewById(R.id.video_container).getLayoutParams().height;
            assertTrue(i + ": " + height, height >= 0);
        }
    }

    @Test
    public void aBannerWhoseVideoFailsAfterItStartedPlaysTheAdItShowsNext() throws Exception {
        server = new AdServerFixture().start();
        // With caching off the player's URL is the ad's own videoUrl, which the final assertion
        // compares against.
        new AppPreferences(RuntimeEnvironment.getApplication()).setVideoCaching(false);
        List<VideoData> videos = VASTParser.fillVideoDataFromVast(VASTParser.createVastFromString(server.file("vast.xml")));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdView banner = place(host, AdView.AdViewLayout.VIDEO_FEED, videos, 900);
        VideoPlayer player = banner.findViewById(R.id.video_player);
        TextView title = banner.findViewById(R.id.tv_title);
        // Same steps as FullScreenVideoActivityTest.ready: 4000 ms of media registered, then a
        // prepared player handed to the view's listener.
        MediaPlayer mp = new MediaPlayer();
        String url = shadowOf(player).getVideoURIString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        mp.setDataSource(url);
        mp.prepare();
        shadowOf(player).getOnPreparedListener().onPrepared(mp);
        // Playback is started before the error, so the failure happens to an ad that had begun
        // playing.
        banner.findViewById(R.id.icon_play).performClick();

        // Playback breaks off; the banner moves on to a random ad until it shows the other one.
        String first = title.getText().toString();
        // Sends up to 50 errors, stopping once the title changes; each error may pick the same ad
        // again.
        for (int i = 0; i < 50 && title.getText().toString().equals(first); i++)
            shadowOf(player).getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        String shown = title.getText().toString();
        // The first title belongs to the ad at index 0, the other to index 1; the player must hold
        // that ad's URL.
        assertEquals(shown, videos.get(shown.equals("Trail Co") ? 0 : 1).videoUrl, shadowOf(player).getVideoURIString());
    }
}
