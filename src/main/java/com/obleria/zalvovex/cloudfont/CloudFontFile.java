/*
 * Serializable record for one cloud font. It holds names, version, download links, checksum and
 * size strings, locale, a recommendation value, and local File references for the font and its
 * sample. Equality and hashing use only the name. CloudFontAdapter sorts lists by getRecommend or
 * getName and renders getSampleFile.
 */
package com.obleria.zalvovex.cloudfont;

import java.io.File;
import java.io.Serializable;

public class CloudFontFile implements Serializable {
    /**
     * Fixed so serialized objects keep matching this class across compatible field changes,
     * instead of relying on a computed id.
     */
    private static final long serialVersionUID = -4479867031544052332L;

    private String mName;

    private String mFileName;

    /** The font object. */
    private File mFile;

    private File mSampleFile;

    private String mVersion;

    private String mApkName;

    private String mId;

    private String mURL;

    private String mSampleURL;

    private String mApkURL;

    private String mSubURL;

    private String mMD5;

    private String mSize;

    private String mLocale;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getApkName() {
        return mApkName;
    }

    public void setApkName(String mApkName) {
        this.mApkName = mApkName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        // Spaces are removed, not encoded: "My Font.ttf" becomes "MyFont.ttf"; a null argument
        // throws NullPointerException from replace.
        this.mURL = mURL.replace(" ", "");
    }

    public String getSampleURL() {
        return mSampleURL;
    }

    public void setSampleURL(String mSampleURL) {
        // Same space stripping as setURL, with the same non-null requirement.
        this.mSampleURL = mSampleURL.replace(" ", "");
    }

    public String getApkURL() {
        return mApkURL;
    }

    public void setApkURL(String mApkURL) {
        this.mApkURL = mApkURL;
    }

    public String getSubURL() {
        return mSubURL;
    }

    public void setSubURL(String mSubURL) {
        this.mSubURL = mSubURL;
    }

    public String getMD5() {
        return mMD5;
    }

    public void setMD5(String mMD5) {
        this.mMD5 = mMD5;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String mSize) {
        this.mSize = mSize;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String mLocale) {
        this.mLocale = mLocale;
    }

    public File getSampleFile() {
        // A missing file is only logged; the possibly null or nonexistent File is still returned,
        // so callers check it themselves, as applyTypeface does.
        if (mSampleFile == null || !mSampleFile.exists()){
            CloudFontLog.error("file(" + mName + ") does not exist");
        }
        return mSampleFile;
    }

    public void setSampleFile(File sampleFile) {
        this.mSampleFile = sampleFile;
    }

    public File getFile(){
        // Logs only, like getSampleFile; callers get the File as stored.
        if (mFile == null || !mFile.exists()){
            CloudFontLog.error("font does not exist");
        }
        return mFile;
    }

    public void setFile(File file){
        this.mFile = file;
    }

    public boolean exists(){
        // Requires setFile to have been called first, since this calls exists on the stored File.
        return mFile.exists();
    }
    public void delete(){
        // Deletes only an existing file; the result of File.delete is not checked.
        if (exists()) mFile.delete();
    }

    public String getRecommend() {
        return mRecommend;
    }

    public void setRecommend(String mRecommend) {
        this.mRecommend = mRecommend;
    }

    /**
     * String value that CloudFontAdapter uses to order recommended fonts lexicographically.
     */
    private String mRecommend;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o instanceof CloudFontFile) {
            final CloudFontFile other = (CloudFontFile)o;
            // Only names are compared, so two entries with the same name but different URLs or
            // versions are equal, and two null names are equal too.
            b = this.mName == null ? other.mName == null : this.mName.equals(other.mName);
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the name alone, with 0 for a null name.
        return mName == null ? 0 : mName.hashCode();
    }

}
