package videodownload.player.free.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class which enqueues new download.
 */

public class DownloadEnqueuer {


    /**
     * Request describing a download to enqueue.
     */
    public static class DownloadRequest {

        /**
         * Creates a request for the specified URI. Only http and https URIs are accepted,
         * any other scheme marks the request as invalid.
         *
         * @param uri the HTTP URI to download.
         */
        public DownloadRequest(Uri uri) {
            // A null URI throws. A scheme other than exactly "http" or "https", including a
            // missing one, only sets invalid and leaves mUri null. The match is case-sensitive, so
            // "HTTP" counts as invalid.
            if (uri == null) {
                throw new NullPointerException();
            }
            String scheme = uri.getScheme();
            Log.e("DownloadManager", "Request: uri=" + uri);
            Log.e("DownloadManager", "Request:scheme= " + scheme);

            if ((scheme == null) || (!scheme.equals("http") && !scheme.equals("https"))) {
                this.invalid = true;
            } else {
                this.invalid = false;
                mUri = uri;
            }
        }


        /**
         * Set the destination to a publicly accessible directory.
         *
         * @param dirType Environment constant for the directory type in the external filesystem
         * @param subPath Additional path segments to append to the destination path
         * @return this object
         */
        public DownloadRequest setDestinationInPublicDir(String dirType, String subPath) {
            setDestinationPath(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return this;
        }

        /**
         * Assembles the destination URI from a base directory and a sub path.
         *
         * @param base    The base directory
         * @param subPath Additional path segments appended to base
         */
        private void setDestinationPath(File base, String subPath) {
            // A null subPath throws here, so mDestinationUri is never built from a null segment.
            if (subPath == null) {
                throw new NullPointerException("subPath cannot be null");
            }
            mDestinationUri = Uri.withAppendedPath(Uri.fromFile(base), subPath);
        }


        /**
         * Set the title of this download.
         *
         * @param title the title
         * @return this object
         */
        public DownloadRequest setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }


        /**
         * Set the MIME content type of this download.
         *
         * @param mimeType the MIME content type string
         * @return this object
         */
        public DownloadRequest setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }


        /**
         * Control whether the download is visible in the downloads UI.
         * Defaults to true.
         *
         * @param visibleInDownloadsUi whether to show a visible download entry
         * @return this object
         */
        public DownloadRequest setVisibleInDownloadsUi(boolean visibleInDownloadsUi) {
            mVisibleInDownloadsUi = visibleInDownloadsUi;
            return this;
        }


        /**
         * @return ContentValues to be passed to ContentResolver.insert()
         */
        ContentValues toContentValues(String packageName) {
            // Only a valid request has mUri set. An invalid one must not reach this method,
            // because the uri column is filled from mUri.
            ContentValues values = new ContentValues();
            assert mUri != null;
            values.put("uri", mUri.toString());
            values.put("is_public_api", true);
            values.put("notificationpackage", packageName);

            // hint is written only together with destination 4, so the two values must change
            // together.
            if (mDestinationUri != null) {
                values.put("destination", 4);
                values.put("hint", mDestinationUri.toString());
            } else {
                values.put("destination", 2);
            }

            if (!mRequestHeaders.isEmpty()) {
                putHeaders(values);
            }

            putIfNonNull(values, "title", mTitle);
            putIfNonNull(values, "description", mDescription);
            putIfNonNull(values, "mimetype", mMimeType);

            values.put("visibility",
                    mNotificationVisibility ? 0 : 2);
            values.put("allowed_network_types", mAllowedNetworkTypes);
            values.put("allow_roaming", mRoamingAllowed);


            values.put("is_visible_in_downloads_ui", mVisibleInDownloadsUi);


            return values;
        }

        /**
         * Headers are numbered from 0 in list order, and each is stored as "name: value". For
         * example, a second header (Referer, x) becomes http_header_1 = "Referer: x".
         */
        private void putHeaders(ContentValues values) {
            int i = 0;
            for (Pair<String, String> header : mRequestHeaders) {
                String joined = header.first + ": " + header.second;
                values.put("http_header_" + i, joined);
                i++;
            }
        }


        /**
         * Null fields are left out rather than stored as null. Non-null ones are stored through
         * toString, so any CharSequence styling is dropped.
         */
        private void putIfNonNull(ContentValues values, String key, Object value) {
            if (value != null) {
                values.put(key, value.toString());
            }
        }

        private List<Pair<String, String>> mRequestHeaders = new ArrayList<>();
        public boolean invalid;

        private Uri mUri;
        private Uri mDestinationUri;

        private CharSequence mTitle;
        private CharSequence mDescription;
        private String mMimeType;


        private boolean mNotificationVisibility = true;


        private boolean mRoamingAllowed = true;
        /**
         * ~0 is -1, with every bit set, so every network-type flag is on.
         */
        private int mAllowedNetworkTypes = ~0; // default to all network types allowed

        private boolean mVisibleInDownloadsUi = true;
    }


    private Uri contentUri = DownloadsContract.DownloadsTable.CONTENT_URI;
    private String packageName;

    private ContentResolver resolver;


    private static final Set<String> numericColumns = new HashSet<>(Arrays.asList(
            "_id",
            "total_size",
            "status",
            "reason",
            "bytes_so_far",
            "last_modified_timestamp"));


    private static final String[] queryColumns = {
            "_id",
            "mediaprovider_uri",
            "title",
            "description",
            "uri",
            "media_type",
            "total_size",
            "local_uri",
            "status",
            "reason",
            "bytes_so_far",
            "last_modified_timestamp"
    };

    private static final String[] downloadColumns = {
            "_id",
            "mediaprovider_uri",
            "title",
            "description",
            "uri",
            "mimetype",
            "total_bytes",
            "status",
            "current_bytes",
            "lastmod",
            "destination",
            "hint",
            "_data",
    };

    public DownloadEnqueuer(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }


    /**
     * Returns the id from the last segment of the inserted row's URI; for example, .../42 gives
     * 42. A null insert result throws NullPointerException, and a non-numeric segment throws
     * NumberFormatException. The request's invalid flag is not checked here.
     */
    public long enqueue(DownloadRequest request) {
        ContentValues values = request.toContentValues(packageName);
        Uri downloadUri = resolver.insert(DownloadsContract.CONTENT_URI, values);
        return Long.parseLong(downloadUri.getLastPathSegment());

    }


}
