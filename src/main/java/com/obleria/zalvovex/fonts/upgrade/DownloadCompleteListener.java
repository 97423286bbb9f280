package com.obleria.zalvovex.fonts.upgrade;

/**
 * Listener type for finished upgrade downloads.
 */
public interface DownloadCompleteListener {
}
