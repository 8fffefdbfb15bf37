/*
 * Checks that VASTParser turns VAST XML into a VAST object and then into a list of VideoData for
 * playback. Each VideoData carries the ad's media URL, title, brand, icon, click-through and
 * tracking URLs. Text that does not parse as VAST yields null. fillVideoDataFromVast drops ads
 * that have no media file and ignores tracking events outside TRACKING_EVENTS_TYPE.
 */
package com.elvivia.tva.vast;

import com.elvivia.tva.AdServerFixture;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VASTParserTest {
    @Test
    public void parsesAdsWithTheirTrackingEvents() throws Exception {
        String xml = new String(Files.readAllBytes(new File(AdServerFixture.DATA, "vast.xml").toPath()), "UTF-8").replace(AdServerFixture.STAND_IN, "http://h");
        VAST vast = VASTParser.createVastFromString(xml);
        assertEquals(2, vast.getAds().size());
        List<VideoData> videos = VASTParser.fillVideoDataFromVast(vast);
        VideoData first = videos.get(0);
        assertEquals("http://h/elvivia/video1.mp4", first.videoUrl);
        assertEquals("Mountain trip", first.getAdTitle());
        assertEquals("Trail Co", first.getBrandName());
        assertEquals("http://h/elvivia/thumb.png", first.getIconUrl());
        assertEquals("http://h/elvivia/landing.html", first.videoClickThrough);
        assertEquals("Learn more", first.actionName);
        // isWebview is set per ad: 1 for the first ad and 0 for the second.
        assertEquals(1, first.isWebview);
        assertEquals(0, videos.get(1).isWebview);
        assertEquals("[http://h/elvivia/track/impression1]", first.impressionEvents.toString());
        assertEquals("[http://h/elvivia/track/click1]", first.videoClickTracking.toString());
        // The first ad's map holds a list for every TRACKING_EVENTS_TYPE value, so its size equals
        // the enum's length.
        assertEquals(TRACKING_EVENTS_TYPE.values().length, first.timeTrackingEvents.size());
        assertEquals("http://h/elvivia/track/thirdQuartile1", first.timeTrackingEvents.get(TRACKING_EVENTS_TYPE.thirdQuartile).get(0));
    }

    @Test
    public void textThatIsNotVastGivesNull() {
        assertNull(VASTParser.createVastFromString("<html><body>error</body></html>"));
        assertNull(VASTParser.createVastFromString("not xml"));
    }

    @Test
    public void adsWithoutMediaAndUnknownEventsAreLeftOut() {
        VAST vast = VASTParser.createVastFromString("<VAST><Ad><InLine><AdTitle>x</AdTitle></InLine></Ad>"
                + "<Ad><InLine><MediaFile>http://v</MediaFile><Tracking event=\"creativeView\">http://t</Tracking></InLine></Ad></VAST>");
        List<VideoData> videos = VASTParser.fillVideoDataFromVast(vast);
        assertEquals(1, videos.size());
        // The first ad has a title but no MediaFile, so only one video remains. That video's
        // creativeView tracking event gets no key in the map, which leaves the map empty.
        assertEquals(0, videos.get(0).timeTrackingEvents.size());
    }
}
