package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent. */
public class ShareLinkContent {
    /**
     * The setters keep nothing, and the built content is empty.
     */
    public static class Builder {
        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setContentUrl(Uri url) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
