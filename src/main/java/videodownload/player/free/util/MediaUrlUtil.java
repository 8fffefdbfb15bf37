/*
 * Classifies a path or URL as video or audio by its lower-cased extension, matched against two
 * fixed lists. Both checks share one parser, which cuts the string at the first '?' or '#' and
 * takes the text after the last dot.
 */
package videodownload.player.free.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells video and audio files from their extension; a URL's query and fragment are ignored.
 */
public class MediaUrlUtil {
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "webm", "3gp", "3gpp", "mkv", "mov",
            "flv", "avi", "wmv", "mpg", "mpeg", "ts", "rmvb", "rm", "ogv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "wma");

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO.contains(extension(path));
    }

    private static String extension(String path) {
        if (path == null) return "";
        int end = path.length();
        for (char c : new char[]{'?', '#'}) {
            int i = path.indexOf(c);
            // Of the two marks, the earlier one wins, so "a.mp4#x?y" is cut at '#'.
            if (i >= 0 && i < end) end = i;
        }
        String p = path.substring(0, end);
        int dot = p.lastIndexOf('.');
        return dot < 0 || dot < p.lastIndexOf('/') ? "" : p.substring(dot + 1).toLowerCase(Locale.US);
    }
}
