/*
 * Describes one downloadable font as a row of the xUtils "fontlist" table: catalogue fields
 * (names, price, counts, image and file links), download bookkeeping (state, progress, lengths,
 * MD5, resume and rename flags) and a locale. Each private field is tied to a SQL column by its
 * @Column name, and plain getters and setters move values in and out. The exception is two path
 * getters that fall back on each other. equals and hashCode rest on the numeric id alone, and the
 * class is Serializable so a whole record can go through Java serialization.
 */
package com.obleria.zalvovex.fonts.download;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * After creating the table, xUtils runs this SQL, so SQLite rejects a second row with the same
 * version_id and locale pair while allowing one version_id under several locales. Rows with a NULL
 * in either column are not limited, since SQLite treats NULLs in a unique index as distinct.
 */
@Table(name = "fontlist", onCreated = "CREATE UNIQUE INDEX download_index ON fontlist(version_id,locale)")
public class DownloadInfo implements Serializable {
    /**
     * Primary key and the only input to equals and hashCode, so it should hold its final value
     * before instances go into hash sets or maps; records still at the default 0 all compare
     * equal.
     */
    @Column(isId = true, name = "id")
    private long id;
    @Column(name = "apk_name")
    private String apk_name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Column(name = "version_id")
    private String version_id;
    public String getVersionId(){
        return version_id;
    }

    public void setVersionId(String versionId){
        this.version_id = versionId;
    }

    @Column(name = "font_id")
    private String font_id;
    public String getFontId(){
        return font_id;
    }
    public void setFontId(String fontId){
        this.font_id = fontId;
    }

    /**
     * New instances start as WAITING until setState or a stored value replaces it.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.WAITING;
    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state){
        this.state = state;
    }

    @Column(name = "font_des")
    private String font_des;
    public String getFontDes(){
        return font_des;
    }
    public void setFontDes(String fontDes){
        this.font_des = fontDes;
    }

    @Column(name = "font_version_id")
    private String font_version_id;
    //字体版本id
    public String getFontVersionId(){
        return font_version_id;
    }
    public void setFontVersionId(String fontVersionId){
        this.font_version_id = fontVersionId;
    }

    @Column(name = "price")
    private String price;

    public void setPrice(String currentPrice) {
        this.price = currentPrice;
    }

    public String getPrice() {
        return price;
    }

    @Column(name = "font_name")
    private String font_name;

    public void setFontName(String fontName) {
        this.font_name = fontName;
    }

    public String getFontName() {
        return font_name;
    }

    @Column(name = "file_name")
    private String file_name;
    public void setFileName(String fontFileName) {
        this.file_name = fontFileName;
    }

    public String getFileName() {
        return file_name;
    }

    @Column(name = "font_version")
    private String font_version;

    public String getFontVersion() {
        return font_version;
    }

    public void setFontVersion(String fontVersion) {
        this.font_version = fontVersion;
    }

    @Column(name = "font_url")
    private String font_url;

    public String getFontUrl() {
        return font_url;
    }

    public void setFontUrl(String fontUrl) {
        this.font_url = fontUrl;
    }

    @Column(name = "sample_path")
    private String sample_path;
    /**
     * Reads the sample_path column; setSampleUrl below writes the same field.
     */
    public String getSampleUrl(){
        return sample_path;
    }

    @Column(name = "fontSavePath")
    private String fontSavePath;
    /**
     * Prefers fontSavePath and falls back to font_path, so a record with only one path set still
     * yields it: fontSavePath null and font_path "/a.ttf" returns "/a.ttf". The last return is
     * reached only when both are null, so it returns null.
     */
    public String getFontSavePath() {
        if (fontSavePath != null){
            return fontSavePath;
        }
        if (font_path != null){
            return font_path;
        }
        return fontSavePath;
    }

    public void setFontSavePath(String fontSavePath) {
        this.fontSavePath = fontSavePath;
    }

    public void setSampleUrl(String sampleUrl){
        this.sample_path = sampleUrl;
    }

    @Column(name = "sub_path")
    private String sub_path;
    public String getSubUrl(){
        return sub_path;
    }

    public void setSubUrl(String subPath){
        this.sub_path = subPath;
    }

    @Column(name = "apk_path")
    private String apk_path;
    public String getApkUrl(){
        return apk_path;
    }

    public void setApkUrl(String apkPath){
        this.apk_path = apkPath;
    }

    @Column(name = "font_path")
    private String font_path;
    /**
     * Same fallback with the opposite priority. The two getters differ only when both fields are
     * set to different values: font_path "/x" and fontSavePath "/y" give "/x" here and "/y" from
     * getFontSavePath.
     */
    public String getFontPath() {

        if (font_path != null){
            return font_path;
        }
        if (fontSavePath != null){
            return fontSavePath;
        }
        return font_path;
    }

    /**
     * Sets only font_path; getFontSavePath keeps returning fontSavePath while that is non-null.
     */
    public void setFontPath(String downloadFilePath){
        this.font_path = downloadFilePath;
    }

    public String getApkName() {
        return apk_name;
    }

    public void setApkName(String apkName) {
        this.apk_name = apkName;
    }

    @Column(name = "progress")
    private int progress;

    public int getProgress(){
        return progress;
    }

    public void setProgress(int progress){
        this.progress = progress;
    }

    /**
     * fileLength and file_size are separate columns; setting one leaves the other unchanged.
     */
    @Column(name = "fileLength")
    private long fileLength;

    public long getFileLength(){
        return fileLength;
    }

    public void setFileLength(long fileLength){
        this.fileLength = fileLength;
    }

    @Column(name = "file_size")
    private long file_size;
    public long getFileSize() {
        return file_size;
    }

    public void setFileSize(long fileSize) {
        this.file_size = fileSize;
    }

    @Column(name = "file_md5")
    private String file_md5;

    public String getFileMD5() {
        return file_md5;
    }

    public void setFileMD5(String fileMD5) {
        this.file_md5 = fileMD5;
    }

    @Column(name = "font_domain")
    private String font_domain;

    public String getFontDomain() {
        return font_domain;
    }

    public void setFontDomain(String fontDomain) {
        this.font_domain = fontDomain;
    }

    /**
     * Stored as text, unlike the numeric download_count, good_count and comment_count, so
     * arithmetic on it needs parsing first.
     */
    @Column(name = "click_count")
    private String click_count;

    public String getClickCount() {
        return click_count;
    }

    public void setClickCount(String clickCount) {
        this.click_count = clickCount;
    }

    @Column(name = "recommend")
    private String recommend;
    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    @Column(name = "region")
    private String region;
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Both flags start false in new instances; this class only stores them and acts on neither.
     */
    @Column(name = "autoResume")
    private boolean autoResume;

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    @Column(name = "autoRename")
    private boolean autoRename;

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    @Column(name = "font_code")
    private String font_code;

    public String getFontCode() {
        return font_code;
    }

    public void setFontCode(String fontCode) {
        this.font_code = fontCode;
    }

    @Column(name = "download_count")
    private long download_count;

    public void setDownloadCount(long download_count) {
        this.download_count = download_count;
    }

    public long getDownloadCount() {
        return download_count;
    }
    @Column(name = "good_count")
    private long good_count;

    public void setGoodCount(long good_count) {
        this.good_count = good_count;
    }

    public long getGoodCount() {
        return good_count;
    }
    @Column(name = "star_count")
    private int star_count;

    public void setStarCount(int star_count) {
        this.star_count = star_count;
    }

    public int getStarCount() {
        return star_count;
    }

    @Column(name = "comment_count")
    private long comment_count;
    public void setCommentCount(long comment_count) {
        this.comment_count = comment_count;
    }

    public long getCommentCount() {
        return comment_count;
    }

    @Column(name = "version_des")
    private String version_des;
    public String getVersionDes(){
        return version_des;
    }
    public void setVersionDes(String version_des){
        this.version_des = version_des;
    }

@Column(name = "cover_img_url")
    private String cover_img_url;
    public String getCoverImgUrl(){
        return cover_img_url;
    }
    public void setCoverImgUrl(String url){
        this.cover_img_url = url;
    }

    @Column(name = "cover_img_path")
    private String cover_img_path;
    public String getCoverImgPath(){
        return cover_img_path;
    }
    public void setCoverImgPath(String path){
        this.cover_img_path= path;
    }

    @Column(name = "cover_img_name")
    private String cover_img_name;
    public String getCoverImgName(){
        return cover_img_name;
    }
    public void setCoverImgName(String name){
        this.cover_img_name= name;
    }

    @Column(name = "detail_img_url")
    private String detail_img_url;
    public String getDetailImgUrl(){
        return detail_img_url;
    }
    public void setDetailImgUrl(String url){
        this.detail_img_url = url;
    }
    @Column(name = "detail_img_path")
    private String detail_img_path;
    public String getDetailImgPath(){
        return detail_img_path;
    }
    public void setDetailImgPath(String path){
        this.detail_img_path = path;
    }
    @Column(name = "detail_img_name")
    private String detail_img_name;
    public String getDetailImgName(){
        return detail_img_name;
    }
    public void setDetailImgName(String name){
        this.detail_img_name = name;
    }

    @Column(name = "updatelog")
    private String updatelog;

    public void setUpdatelog(String log){
        updatelog = log;
    }

    public String getUpdatelog(){
        return updatelog;
    }

    /**
     * With version_id, forms the unique index declared on the table.
     */
    @Column(name = "locale")
    private String locale;


    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Compares id alone, ignoring every other column: two objects describing different fonts but
     * both with id 0 are equal, and two copies of one row stay equal even if their state or
     * progress differ. The instanceof check also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;

        DownloadInfo that = (DownloadInfo) o;

        if (id != that.id) return false;
        return true;

    }

    /**
     * Folds the 64-bit id into an int by XORing its high and low halves. For example, id 5 gives
     * 5, while id 0x100000001 gives 1 XOR 1 = 0; it depends only on id, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }




}
