package org.xutils.image;

import android.widget.ImageView;

/**
 * Small working replacement of xUtils 3's ImageOptions: how x.image().bind shows an image. The
 * loader decodes whole bitmaps, so gif and crop settings are kept but change nothing.
 */
public class ImageOptions {

    ImageView.ScaleType placeholderScaleType;
    ImageView.ScaleType imageScaleType;
    boolean useMemCache;
    boolean ignoreGif;
    boolean crop;

    public ImageView.ScaleType getPlaceholderScaleType() {
        return placeholderScaleType;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public boolean isUseMemCache() {
        return useMemCache;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setPlaceholderScaleType(ImageView.ScaleType scaleType) {
            options.placeholderScaleType = scaleType;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public Builder setIgnoreGif(boolean ignoreGif) {
            options.ignoreGif = ignoreGif;
            return this;
        }

        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
