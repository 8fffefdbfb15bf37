/*
 * Hashes the key's UTF-8 bytes with MD5 and writes each byte as two lowercase hex digits, 32
 * characters in all; if hashing throws, the key's hashCode in decimal is returned instead.
 */
package videodownload.player.free.cache;

import java.security.MessageDigest;

/**
 * Turns a path or URL into a file name for the disk cache: its MD5 in hex.
 */
public class CacheKeyUtil {

    public static String toKey(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
