/*
 * Plain data holder with public fields; nothing here sets or checks them.
 */
package com.obleria.zalvovex.fonts.bean;

/**
 * A font file to apply: its path and name.
 */
public class FontInfo {
    public String fontPath;
    public String fontName;
}
