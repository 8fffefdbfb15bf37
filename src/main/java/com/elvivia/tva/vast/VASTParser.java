/*
 * Works in two steps. createVastFromString parses the text with the platform DOM parser and keeps
 * every Ad element; fillVideoDataFromVast then reads each Ad into a VideoData. Values come from
 * text and texts, which search all descendants by tag name, trim the text and drop empty results,
 * so texts returns every non-empty match and text returns the first one. Parse failures and
 * unknown tracking events are logged rather than thrown.
 */
package com.elvivia.tva.vast;

import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.utils.DebugLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the VAST the ad server sends. Per InLine Ad: AdTitle, Advertiser (brand name),
 * Impression, the Linear creative's MediaFile, Tracking events, ClickThrough and ClickTracking,
 * the Icon's StaticResource (thumbnail), and the Extension fields ActionName and IsWebview.
 */
public class VASTParser {
    private static final String TAG = "VASTParser";

    /** @return the parsed document, or null when the text is not a VAST document. */
    public static VAST createVastFromString(String xml) {
        try {
            // The text is handed to the parser as UTF-8 bytes; any exception, from encoding or
            // from parsing, lands in the catch and yields null.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            // A well-formed document whose root is not VAST yields null, the same result as a
            // parse failure.
            if (!"VAST".equals(root.getTagName())) return null;
            List<Element> ads = new ArrayList<>();
            // getElementsByTagName searches the whole tree, so Ad elements nested anywhere under
            // the root are collected, in document order.
            NodeList list = root.getElementsByTagName("Ad");
            for (int i = 0; i < list.getLength(); i++) ads.add((Element) list.item(i));
            return new VAST(ads);
        } catch (Exception e) {
            DebugLog.error(TAG, "VAST parse failed: " + e.getMessage());
            return null;
        }
    }

    /** One VideoData per Ad that has a media file, in document order; null for a null VAST. */
    public static ArrayList<VideoData> fillVideoDataFromVast(VAST vast) {
        if (vast == null) return null;
        ArrayList<VideoData> videos = new ArrayList<>();
        for (Element ad : vast.getAds()) {
            VideoData video = new VideoData();
            video.videoUrl = text(ad, "MediaFile");
            // An Ad without a non-empty MediaFile is skipped entirely, so the result can be
            // shorter than the Ad list, or empty.
            if (video.videoUrl == null) continue;
            video.adTitle = text(ad, "AdTitle");
            video.brandName = text(ad, "Advertiser");
            // Lookups search all descendants, so the first non-empty StaticResource anywhere in
            // the Ad is taken, whatever element it sits in; the same holds for the other tags.
            video.iconUrl = text(ad, "StaticResource");
            video.videoClickThrough = text(ad, "ClickThrough");
            video.actionName = text(ad, "ActionName");
            String webview = text(ad, "IsWebview");
            // Only 1, or true in any case, sets isWebview to 1; a missing, empty or other value
            // gives 0.
            video.isWebview = "1".equals(webview) || "true".equalsIgnoreCase(webview) ? 1 : 0;
            video.impressionEvents = texts(ad, "Impression");
            video.videoClickTracking = texts(ad, "ClickTracking");
            NodeList tracking = ad.getElementsByTagName("Tracking");
            for (int i = 0; i < tracking.getLength(); i++) {
                Element event = (Element) tracking.item(i);
                String url = event.getTextContent().trim();
                try {
                    // valueOf needs the exact constant name, so a Tracking element with an
                    // unlisted event, or with no event attribute, throws IllegalArgumentException
                    // and is logged and skipped.
                    TRACKING_EVENTS_TYPE type = TRACKING_EVENTS_TYPE.valueOf(event.getAttribute("event"));
                    // The list for an event is created even when its URL is empty, so the key can
                    // exist with an empty list; several Tracking elements for the same event share
                    // one list.
                    if (!video.timeTrackingEvents.containsKey(type)) video.timeTrackingEvents.put(type, new Vector<String>());
                    if (!url.isEmpty()) video.timeTrackingEvents.get(type).add(url);
                } catch (IllegalArgumentException e) {
                    DebugLog.debug(TAG, "tracking event not used: " + event.getAttribute("event"));
                }
            }
            videos.add(video);
        }
        return videos;
    }

    private static String text(Element parent, String tag) {
        List<String> all = texts(parent, tag);
        // null, not an empty string, marks a missing value; fillVideoDataFromVast relies on this
        // when it checks MediaFile.
        return all.isEmpty() ? null : all.get(0);
    }

    private static ArrayList<String> texts(Element parent, String tag) {
        ArrayList<String> out = new ArrayList<>();
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            // getTextContent joins all nested text, including CDATA sections, before the trim.
            String value = list.item(i).getTextContent().trim();
            if (!value.isEmpty()) out.add(value);
        }
        return out;
    }
}
