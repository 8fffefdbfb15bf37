package com.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for MoPub's UrlHandler: "about:" URLs are ignored, others open in a browser. */
public class UrlHandler {

    public void handleUrl(Context context, String url) {
        if (url == null || url.startsWith("about:")) return;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static class Builder {
        /**
         * The actions are ignored in this stub, so every URL other than "about:" opens in a
         * browser; in MoPub they limit which URLs the handler acts on.
         */
        public Builder withSupportedUrlActions(UrlAction... actions) {
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler();
        }
    }
}
