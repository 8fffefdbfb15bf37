/*
 * Reads up to the first 8192 bytes of a file and names its encoding. A byte order mark decides
 * first. Otherwise the sample is strictly decoded as UTF-8, with a possibly cut final character
 * trimmed, and any decoding error gives GBK.
 */
package videodownload.player.free.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the text encoding of a local file: from its byte order mark, else UTF-8 when the start
 * decodes as UTF-8, else GBK.
 */
public class CharsetUtil {

    public static String getCharset(String filePath) {
        byte[] head = new byte[8192];
        int n;
        try (InputStream in = new FileInputStream(filePath)) {
            // An empty file makes read return -1, so n becomes 0. The empty sample then decodes
            // cleanly and gives UTF-8.
            n = Math.max(0, in.read(head));
        } catch (Exception e) {
            return "UTF-8";
        }
        if (n >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) return "UTF-8";
        if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) return "UTF-16LE";
        if (n >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) return "UTF-16BE";
        // A multi-byte character cut at the end of the sample is not an error.
        int end = n;
        while (end > 0 && end > n - 4 && (head[end - 1] & 0xC0) == 0x80) end--;
        // The loop has stripped up to three trailing continuation bytes (10xxxxxx), and this drops
        // the lead byte they belonged to. A sample ending E4 B8 loses both bytes. A complete final
        // character is dropped too, which only shortens the check.
        if (end > 0 && (head[end - 1] & 0xC0) == 0xC0) end--;
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(head, 0, end));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }
}
