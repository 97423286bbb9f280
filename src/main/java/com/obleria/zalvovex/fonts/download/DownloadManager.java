/*
 * The three start methods follow one pattern: look up a stored row and return if it is FINISHED;
 * hand a running callback the new holder, or cancel and restart it; otherwise build a new record
 * with paths under the external folder. They then create a callback, start an xUtils GET on the
 * shared executor, and track the record in both callbacks and downloadInfos. Callbacks write each
 * state back through update, so the row and the in-memory record change together. Lookups by
 * version id and by name are limited to the current language_country, while the constructor and
 * getFinishedDownloads read every locale.
 */
package com.obleria.zalvovex.fonts.download;

import android.content.Context;
import android.util.Log;

import com.obleria.zalvovex.fonts.service.ServiceEnvironment;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.utils.FontFileUtil;
import com.obleria.zalvovex.fonts.utils.LocaleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Singleton that runs font downloads through xUtils. It keeps an in-memory list of tasks, maps
 * each task to its running callback, and persists records in the "zalvovex" database.
 */
public final class DownloadManager {

    static {
        // Registered in the static initializer so DownloadState columns already map to integers
        // before the first database is opened.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    private static volatile DownloadManager instance;

    /**
     * One pool of 20 threads shared by every font request, so at most 20 font downloads run at
     * once. Image downloads do not use it.
     */
    private final Executor downloadExecutor = new PriorityExecutor(20, true);

    /**
     * Holds every record loaded at start-up plus each one started since; entries leave only
     * through deleteDownload, so stopped and finished tasks stay listed.
     */
    private final List<DownloadInfo> downloadInfos;
    /**
     * Lookups here often use a DownloadInfo read fresh from the database, so a match depends on
     * DownloadInfo's equality, not on object identity.
     */
    private final ConcurrentHashMap<DownloadInfo, DownloadCallback> callbacks;

    /**
     * Opened once in the constructor; every query and write in this class goes through it.
     */
    private final DbManager db;

    /**
     * Runs once, through getInstance, on the calling thread, so the first getInstance call opens
     * the database and loads every row.
     */
    private DownloadManager() {

        downloadInfos = new ArrayList<>();
        callbacks = new ConcurrentHashMap<>(5);

        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("zalvovex")
                .setDbVersion(2)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    // Carries rows across a schema change by reading them, dropping the table and
                    // saving them back through the current entity mapping.
                    @Override
                    public void onUpgrade(DbManager db,
                                          int oldVersion, int newVersion) {
                        try {
                            // Between dropTable and save the rows exist only in this list, so an
                            // exception from save leaves the table without them.
                            List<DownloadInfo> storedRows = db.selector(DownloadInfo.class).findAll();
                            // An empty table has nothing to carry over, so the old schema is left
                            // in place.
                            if (storedRows == null || storedRows.size() == 0) {
                                return;
                            }
                            db.dropTable(DownloadInfo.class);
                            // save creates the table again from the current DownloadInfo mapping
                            // before it inserts the rows.
                            db.save(storedRows);
                        } catch (DbException e) {
                            // Upgrade errors are only printed; opening the database still goes on.
                            e.printStackTrace();
                        }

                    }
                });

        // Opening the database runs the upgrade listener when the stored version is below 2.
        db = x.getDb(daoConfig);
        try {
            // No locale filter is used, so the in-memory list also holds records saved under other
            // languages.
            List<DownloadInfo> downloadInfoList = db.selector(DownloadInfo.class).findAll();
            if (downloadInfoList != null) {
                Iterator<DownloadInfo> iterator = downloadInfoList.iterator();
                // 恢复所有下载记录
                while (iterator.hasNext()) {
                    DownloadInfo downloadInfo = iterator.next();

                    // No request is running right after construction, so any state ordered before
                    // FINISHED is shown as WAITING. The change is made in memory only and the row
                    // is not updated.
                    if (downloadInfo.getState().value() < DownloadState.FINISHED.value()) {
                        downloadInfo.setState(DownloadState.WAITING);
                    }
                    // Every row joins the list, finished ones included, in the order findAll
                    // returns them.
                    downloadInfos.add(downloadInfo);
                }
            }

        } catch (DbException e) {
            // A read failure leaves the in-memory list empty instead of failing getInstance.
            LogUtil.e(e.getMessage(), e);
        }
    }


    /**
     * The unsynchronized first check relies on instance being volatile, so it never sees a
     * half-built manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) instance = new DownloadManager();
            }
        }
        return instance;
    }

    public void save(DownloadInfo data) throws DbException {
        // saveBindingId writes the generated id back into data, so later update calls hit the same
        // row.
        db.saveBindingId(data);
    }

    public void update(DownloadInfo entity) throws DbException {
        // Every callback event reaches this through saveState; the row is found by the entity's
        // id, so the entity must have been saved first.
        db.update(entity);
    }

    public DownloadInfo findByFontPath(String fontPath) {

        // Searches only the in-memory list, not the database. An entry without a font path never
        // matches.
        for (DownloadInfo downloadInfo : downloadInfos) {
            if (fontPath != null && fontPath.equals(downloadInfo.getFontPath())) {
                // The first match in list order wins, which means load order first and then start
                // order.
                return downloadInfo;
            }
        }

        return null;
    }

    //根据路径查询是否下载过
    public DownloadInfo queryByFontPath(String fontPath) {
        // A query that matches nothing returns null. This blank object is returned only when the
        // query throws.
        DownloadInfo info = new DownloadInfo();
        {

            try {
                // The path must match exactly, so the same file given as a relative path finds
                // nothing.
                info = db.selector(DownloadInfo.class)
                        .where("font_path", "=", fontPath)
                        .findFirst();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 开始下载。(单个下载)
     * 支持文件断点续传。
     *
     * @param context        任意上下文，不要求Activity Context
     * @param downloadInfo   需要下载的文件的详细信息对象downloadInfo
     * @param viewHolder     下载过程中需要回调的viewholer，
     * @throws DbException
     */

    public synchronized void startDownload(Context context,
                                           DownloadInfo downloadInfo,
                                           DownloadViewHolder viewHolder) throws DbException {

        // A record is identified by version id plus the current locale, so the same version under
        // another locale is a separate download.
        DownloadInfo temp = db.selector(DownloadInfo.class)
                .where("version_id", "=", downloadInfo.getVersionId())
                .and("locale", "=", LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry())
                .findFirst();
        // There is no row for this version and locale, so the caller's object becomes the new
        // record, provided it passes the checks below.
        if (temp == null) {//本地没下载过
            //判断是否是下载完成状态
            if (downloadInfo.getState() == DownloadState.FINISHED) {
                return;
            }
            // The version id and file name become path components under the external directory, so
            // separators, "." and ".." are refused before any path is built.
            if (!isPlainFileName(downloadInfo.getVersionId()) || !isPlainFileName(downloadInfo.getFileName())) {
                // These returns leave nothing saved and start no request, and the caller gets no
                // signal that anything was skipped.
                return;
            }
            // The name is the last URL segment. A null or empty URL gives null, which skips the
            // check below.
            String coverFileName = getFileNameFromUrl(downloadInfo.getCoverImgUrl());
            String detailFileName = getFileNameFromUrl(downloadInfo.getDetailImgUrl());
            // For example, a cover URL ending in "/img/a.png" gives "a.png", which passes.
            if ((coverFileName != null && !isPlainFileName(coverFileName))
                    || (detailFileName != null && !isPlainFileName(detailFileName))) {
                return;
            }
            // WAITING is set before the row is saved, so the stored row starts out as WAITING.
            downloadInfo.setState(DownloadState.WAITING);

            // This is the same string the lookup above used, so a later call for this version
            // finds the saved row.
            String locale = LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry();

            // Files go under <external path>/<language3>_<country3>/<versionId>/, with the cover,
            // detail image and font side by side.
            String dirPath = StorageUtil.getZalvoVexExternalPath(locale + File.separator + downloadInfo.getVersionId());
            //获得封面图路径
            downloadInfo.setCoverImgPath(dirPath + File.separator + coverFileName);
            //获得大图路径
            downloadInfo.setDetailImgPath(dirPath + File.separator + detailFileName);
            //获得字体保存路径
            downloadInfo.setFontSavePath(dirPath + File.separator + downloadInfo.getFileName());
            //设置语言
            downloadInfo.setLocale(locale);

            // 保存下载的实体
            try {
                db.saveBindingId(downloadInfo);
            } catch (DbException e1) {
                // A failed save is only logged; the download still starts.
                e1.printStackTrace();
            }

            //下载大小图片
            downloadImage(downloadInfo.getCoverImgUrl(), downloadInfo.getCoverImgPath());
            // Image downloads run on their own and are never awaited. Each is skipped when its
            // file already exists.
            downloadImage(downloadInfo.getDetailImgUrl(), downloadInfo.getDetailImgPath());

        } else {
            // A stored FINISHED row ends the call, and the caller's holder receives no events.
            if (temp.getState() == DownloadState.FINISHED) {
                return;
            }
            // This only marks the caller's object, which is replaced by the stored row just below.
            downloadInfo.setState(DownloadState.STOPPED);
            // 已经在下载的情况下
            DownloadCallback callback = callbacks.get(temp);
            // A request is already running for this record. If it accepts the new holder it keeps
            // going; otherwise it is cancelled and restarted.
            if (callback != null) {
                // A running request still needs a holder to switch to, so one is made for the
                // stored row.
                if (viewHolder == null) {
                    viewHolder = new ViewDownloadCallback(null, temp);
                }
                if (callback.switchViewHolder(viewHolder)) { // 不需要重新下载
                    return;
                }
                // After cancel the old callback refuses all switches, and its map entry is
                // replaced by the put further down, because the key is equal.
                callback.cancel(); // 需要重新下载
            }
            // From here on the stored row is used, so its saved paths, id and auto-resume flags
            // drive the request.
            downloadInfo = temp;
        }

        //根据环境选择下载的地址
        String fileUrl = ServiceEnvironment.getInstance(context).isRomSupported() ? downloadInfo.getApkUrl() : downloadInfo.getFontUrl();
        //如果没有viewHolder,新建一个
        if (viewHolder == null) {
            viewHolder = new ViewDownloadCallback(null, downloadInfo);
        } else {
            // The caller's holder is bound to the record that is actually started, which after the
            // else branch is the stored row.
            viewHolder.setDownloadInfo(downloadInfo);
        }

        DownloadCallback callback = new DownloadCallback(viewHolder);
        // This must happen before get, because the first event's saveState writes through the
        // manager.
        callback.setDownloadManager(this);
        // The holder is attached before the request starts, so events from the request reach it.
        callback.switchViewHolder(viewHolder);
        // 开启下载任务
        RequestParams params = new RequestParams(fileUrl);
        params.setAutoResume(downloadInfo.isAutoResume());// 设置是否断点续传
        params.setAutoRename(downloadInfo.isAutoRename());
        // For a new record this is the font save path built above; for a stored row it is the path
        // saved in that row.
        params.setSaveFilePath(downloadInfo.getFontSavePath());//设置保存路径
        params.setExecutor(downloadExecutor);
        // With cancel-fast set, a cancel from stopDownload or a restart ends the transfer at once
        // instead of after the current read.
        params.setCancelFast(true);

        // get queues the request on downloadExecutor and returns without waiting; events arrive
        // later through the callback.
        Callback.Cancelable cancelable = x.http().get(params, callback);
        // The cancelable is stored only after get returns, so stopDownload can reach the request
        // only through this callback.
        callback.setCancelable(cancelable);
        //以下载信息为key保存回调
        callbacks.put(downloadInfo, callback);
        //在下载列表中添加下载实体
        if (downloadInfos.contains(downloadInfo)) {
            // The list uses equality, so this swaps the old equal entry for this instance at the
            // same position, keeping order.
            int index = downloadInfos.indexOf(downloadInfo);
            downloadInfos.remove(downloadInfo);
            downloadInfos.add(index, downloadInfo);
        } else {
            downloadInfos.add(downloadInfo);
        }
    }


    /**
     * 开始下载，,传入一个带有实现接口CommonCallback<File>的回调对象
     * 支持文件断点续传。
     *
     * @param context              任意上下文，不要求Activity Context
     * @param downloadInfo         需要下载的文件的详细信息对象downloadInfo
     * @param completeDownloadCallback 下载过程中需要回调的CommonCallback对象
     * @throws DbException
     */
    public synchronized void startDownloadWithCallback(Context context,
                                                       DownloadInfo downloadInfo,
                                                       CompleteDownloadCallback completeDownloadCallback,
                                                       int type) throws DbException, NullPointerException {

        // Same flow as startDownload, but the holder is always a new ViewDownloadCallback rather
        // than one from the caller.
        DownloadViewHolder viewHolder = null;
        DownloadInfo temp = db.selector(DownloadInfo.class)
                .where("version_id", "=", downloadInfo.getVersionId())
                .and("locale", "=", LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry())
                .findFirst();
        // For a new record, the row is saved and images are requested before the null-callback
        // check, so a null callback still leaves them behind.
        if (temp == null) {//在本地数据库没有找到
            //判断当前下载版本的字体状态是不是完成,若为完成则结束
            if (downloadInfo.getState() == DownloadState.FINISHED) {
                // As in startDownload, these early returns come before the null-callback check, so
                // a null callback is not reported in these cases.
                return;
            }
            if (!isPlainFileName(downloadInfo.getVersionId()) || !isPlainFileName(downloadInfo.getFileName())) {
                return;
            }
            String coverFileName = getFileNameFromUrl(downloadInfo.getCoverImgUrl());
            String detailFileName = getFileNameFromUrl(downloadInfo.getDetailImgUrl());
            if ((coverFileName != null && !isPlainFileName(coverFileName))
                    || (detailFileName != null && !isPlainFileName(detailFileName))) {
                return;
            }
            downloadInfo.setState(DownloadState.WAITING);

            String locale = LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry();

            String dirPath = StorageUtil.getZalvoVexExternalPath(locale + File.separator + downloadInfo.getVersionId());
            //获得封面图路径
            downloadInfo.setCoverImgPath(dirPath + File.separator + coverFileName);
            //获得大图路径
            downloadInfo.setDetailImgPath(dirPath + File.separator + detailFileName);
            //获得字体保存路径
            downloadInfo.setFontSavePath(dirPath + File.separator + downloadInfo.getFileName());
            //设置语言
            downloadInfo.setLocale(locale);

            // 保存下载的实体
            try {
                db.saveBindingId(downloadInfo);
            } catch (DbException e1) {
                e1.printStackTrace();
            }

            //下载大小图片
            downloadImage(downloadInfo.getCoverImgUrl(), downloadInfo.getCoverImgPath());
            downloadImage(downloadInfo.getDetailImgUrl(), downloadInfo.getDetailImgPath());

        } else {
            if (temp.getState() == DownloadState.FINISHED) {
                return;
            }
            downloadInfo.setState(DownloadState.STOPPED);
            // 已经在下载的情况下
            DownloadCallback callback = callbacks.get(temp);
            if (callback != null) {
                // Any holder the caller had is ignored; the running callback is offered a fresh
                // one bound to the stored row.
                viewHolder = new ViewDownloadCallback(null, temp);
                if (callback.switchViewHolder(viewHolder)) { // 不需要重新下载
                    return;
                }
                callback.cancel(); // 需要重新下载
            }
            downloadInfo = temp;
        }
        String fileUrl = ServiceEnvironment.getInstance(context).isRomSupported()
                ? downloadInfo.getApkUrl() : downloadInfo.getFontUrl();
        //如果没有viewHolder,新建一个
        if (viewHolder == null) {
            // Null here means no running callback was found; when one refused the switch, the
            // holder made for it is reused and rebound below.
            viewHolder = new ViewDownloadCallback(null, downloadInfo);
        } else {
            viewHolder.setDownloadInfo(downloadInfo);
        }

        //判断传入的callback是否空
        if (completeDownloadCallback != null) {//不为空

            // The caller's callback is used as it is, so it must not already belong to a request:
            // once its cancelable is set, switchViewHolder takes the running-request path.
            completeDownloadCallback.setDownloadManager(this);
            // The caller's callback is wired to this manager and the holder before the request
            // starts, as in startDownload.
            completeDownloadCallback.switchViewHolder(viewHolder);
            // 开启下载任务
            RequestParams params = new RequestParams(fileUrl);
            params.setAutoResume(downloadInfo.isAutoResume());// 设置是否断点续传
            params.setAutoRename(downloadInfo.isAutoRename());
            params.setSaveFilePath(downloadInfo.getFontSavePath());//设置保存路径
            params.setExecutor(downloadExecutor);
            params.setCancelFast(true);

            // The same CompleteDownloadCallback is both the xUtils callback and the tracked entry,
            // so stopDownload cancels it directly.
            Callback.Cancelable cancelable = x.http().get(params, completeDownloadCallback);
            completeDownloadCallback.setCancelable(cancelable);
            //以下载信息为key保存回调
            callbacks.put(downloadInfo, completeDownloadCallback);
            //在下载列表中添加下载实体
            if (downloadInfos.contains(downloadInfo)) {
                int index = downloadInfos.indexOf(downloadInfo);
                downloadInfos.remove(downloadInfo);
                downloadInfos.add(index, downloadInfo);
            } else {
                downloadInfos.add(downloadInfo);
            }

        } else {//没有回调的话抛出空指针异常
            // Reached only after the database lookup, and for a new record after its row is saved.
            throw new NullPointerException("callback == null!");
        }
    }

    /**
     * 获取已下载完成且未删除的
     */
    public List<DownloadInfo> getFinishedDownloads() {
        // Covers all locales; getFinishedDownloadsForLocale narrows to the current one. An error
        // or no rows gives an empty list, never null.
        List<DownloadInfo> downloadInfoList = null;
        try {
            downloadInfoList = db.selector(DownloadInfo.class)
                    .where("state", "=", DownloadState.FINISHED)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (downloadInfoList == null) {
            downloadInfoList = new ArrayList<>();
        }
        return downloadInfoList;
    }

    /**
     * 开始下载。(单个下载)
     * 支持文件断点续传。
     *
     * @param fontUrl          下载的字体文件地址
     * @param fontName         字体名称
     * @param fileName         字体文件名称
     * @param fontId           字体ID
     * @param localFontPath    本地字体路径
     * @param isAutoRename     是否以默认名保存
     * @param isAutoResume     是否点存续传
     * @param viewHolder     下载过程中需要回调的viewholer，
     * @throws DbException
     */

    public synchronized void startLocalFontDownload(String fontUrl,
                                                    String fontName,
                                                    String fileName,
                                                    String fontId,
                                                    String localFontPath,
                                                    boolean isAutoResume,
                                                    boolean isAutoRename,
                                                    DownloadViewHolder viewHolder) throws DbException {

        DownloadInfo downloadInfo = null;

        // A relative path is resolved against the process working directory.
        File file = new File(localFontPath);
        // Normalized to an absolute path so the font_path lookup matches what is stored for the
        // same file.
        localFontPath = file.getAbsolutePath();
        // Rows are matched by font name plus absolute path, not by version id or locale, so rows
        // made by startDownload match only when both of those fields agree.
        DownloadInfo temp = db.selector(DownloadInfo.class)
                .where("font_name", "=", fontName)
                .and("font_path", "=", localFontPath)
                .findFirst();
        if (temp == null) {
            // No version id, locale or image paths are set, and no images are fetched for a local
            // font.
            downloadInfo = new DownloadInfo();
            downloadInfo.setFontId(fontId);
            downloadInfo.setFontUrl(fontUrl);
            downloadInfo.setFontName(fontName);
            downloadInfo.setFileName(fileName);
            downloadInfo.setFontPath(localFontPath);
            downloadInfo.setAutoRename(isAutoRename);
            downloadInfo.setAutoResume(isAutoResume);

            // Unlike the other start methods, a failed save here is thrown to the caller and no
            // request starts. New records from here get no locale.
            db.saveBindingId(downloadInfo);
        } else {
            if (temp.getState() == DownloadState.FINISHED) {
                return;
            }

            // Set on the stored row in memory only; the database keeps its old state until the
            // callback updates it.
            temp.setState(DownloadState.WAITING);
            // 已经在下载的情况下
            DownloadCallback existingCallback = callbacks.get(temp);
            if (existingCallback != null) {
                if (viewHolder == null) {
                    viewHolder = new ViewDownloadCallback(null, temp);
                }
                if (existingCallback.switchViewHolder(viewHolder)) { // 不需要重新下载
                    return;
                }
                existingCallback.cancel(); // 需要重新下载
            }
            downloadInfo = temp;
        }
        //如果没有viewHolder,新建一个
        if (viewHolder == null) {
            viewHolder = new ViewDownloadCallback(null, downloadInfo);
        } else {
            viewHolder.setDownloadInfo(downloadInfo);
        }

        DownloadCallback callback = new DownloadCallback(viewHolder);
        callback.setDownloadManager(this);
        callback.switchViewHolder(viewHolder);
        // 开启下载任务
        RequestParams params = new RequestParams(fontUrl);
        // The caller's resume and rename flags apply only to a new record; a stored row keeps its
        // own flags.
        params.setAutoResume(downloadInfo.isAutoResume());// 设置是否断点续传
        params.setAutoRename(downloadInfo.isAutoRename());
        // Local fonts are written straight to their font path, not to a font save path.
        params.setSaveFilePath(downloadInfo.getFontPath());//设置保存路径
        params.setExecutor(downloadExecutor);
        params.setCancelFast(true);

        Callback.Cancelable cancelable = x.http().get(params, callback);
        callback.setCancelable(cancelable);
        //以下载信息为key保存回调
        callbacks.put(downloadInfo, callback);
        //在下载列表中添加下载实体
        if (downloadInfos.contains(downloadInfo)) {
            int index = downloadInfos.indexOf(downloadInfo);
            downloadInfos.remove(downloadInfo);
            downloadInfos.add(index, downloadInfo);
        } else {
            downloadInfos.add(downloadInfo);
        }
    }


    /**
     *
     * @param downloadInfo 下载任务的详细信息
     */
    public void stopDownload(DownloadInfo downloadInfo) {
        // A tracked callback is itself the Cancelable. Cancelling leaves its entry in callbacks.
        Callback.Cancelable cancelable = callbacks.get(downloadInfo);
        if (cancelable != null) {
            // cancel sets the callback's flag and cancels its request; the STOPPED state is then
            // stored by its onCancelled.
            cancelable.cancel();
        } else {
            Log.d("yiqifont", "stopDownload -> cancelable = null");
            // With no running request the state is written directly, so an idle task still ends up
            // STOPPED in the database.
            downloadInfo.setState(DownloadState.STOPPED);
            try {
                // A failed write is only printed; the caller's object stays STOPPED in memory
                // either way.
                db.update(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    //根据下载信息获取回调
    public DownloadCallback getCallback(DownloadInfo downloadInfo) {
        // Entries are never removed, so a non-null result does not mean a download is still
        // running.
        return callbacks.get(downloadInfo);
    }

    //删除下载记录
    public void deleteDownload(DownloadInfo downloadInfo) {
        try {
            // The row is removed before stopping, then the task leaves the in-memory list.
            db.delete(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // With a running callback this cancels it; with none, the STOPPED update targets the row
        // already deleted above and finds no row.
        stopDownload(downloadInfo);
        // Removal uses equality, like the other list operations; the callbacks entry is left in
        // place.
        downloadInfos.remove(downloadInfo);
    }

    /**
     * 根据id查找是否下载,如果下载不管当前是什么状态,返回一个信息类
     *
     * @param versionId 下载版本字体id
     * @return 当前下载记录
     */
    public DownloadInfo findByVersionId(String versionId) {
        // Returns the record in any state for the current locale. Null means no row or a query
        // error.
        DownloadInfo downloadInfo = null;
        try {
            downloadInfo = db.selector(DownloadInfo.class)
                    .where("version_id", "=", versionId)
                    .and("locale", "=", LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry())
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downloadInfo;

    }

    /**
     * The locale must match exactly, so records saved without a locale, such as those from
     * startLocalFontDownload, never appear here.
     */
    public List<DownloadInfo> getFinishedDownloadsForLocale() {
        List<DownloadInfo> downloadInfoList = null;
        try {
            downloadInfoList = db.selector(DownloadInfo.class)
                    .where("locale", "=", LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry())
                    .and("state", "=", DownloadState.FINISHED).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (downloadInfoList == null) {
            downloadInfoList = new ArrayList<>();
        }
        return downloadInfoList;
    }

    /**
     * 根据字体名称或文件名，在数据库中寻找是否已经下载
     *
     * @param fontNameOrFileName 字体名称或者文件名
     * @return 数据库查询到的实体对象
     */
    public DownloadInfo findByFontNameOrFileName(String fontNameOrFileName) {
        DownloadInfo downloadInfo = null;
        // A null argument is joined into the pattern "%null", so it matches only names that end in
        // "null".
        try {
            // "%" + name matches by suffix, so "Bold" also finds "Sans Bold". Any % or _ in the
            // input acts as a wildcard. The font name is tried before the file name.
            downloadInfo = db.selector(DownloadInfo.class)
                    .where("font_name", "like", "%" + fontNameOrFileName)
                    .and("locale", "=", LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry())
                    .findFirst();
            if (downloadInfo == null) {
                downloadInfo = db.selector(DownloadInfo.class)
                        .where("file_name", "like", "%" + fontNameOrFileName)
                        .and("locale", "=", LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry())
                        .findFirst();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downloadInfo;
    }

    /**
     * 从链接地址获取名字的方式
     *
     * @param url 下载地址url
     * @return
     */
    private String getFileNameFromUrl(String url) {
        if (url != null && url.length() > 0) {
            return url.substring(url.lastIndexOf("/") + 1, url.length());
        }
        return null;
    }

    /**
     * 判断名称是否为单一的路径组成部分（不含目录分隔符，也不是"."或".."）
     */
    private static boolean isPlainFileName(String name) {
        // Checks both '/' and the platform separator, so the name cannot leave its directory.
        return name != null
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    //下载网络图片
    public void downloadImage(String url, String path) {

        File temp = new File(path);
        // An existing file counts as done, so it is never re-fetched. The callback ignores all
        // results, so a failure goes unreported.
        if (!temp.exists()) {
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(path);
            x.http().get(params, new Callback.CommonCallback<File>() {

                @Override
                public void onSuccess(File result) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    // 保存H5的json文件
    public void saveH5Json(final String jsonCache, final String id) {

        // Each call starts a new thread; nothing waits for it and no failure is reported back.
        new Thread() {
            @Override
            public void run() {
                // Checked on the worker thread, so a bad id is dropped silently after the method
                // has returned.
                if (!isPlainFileName(id)) {
                    return;
                }
                String h5Path = StorageUtil.getH5storagePath(id);
                // Written as <H5 path for id>/<id>.json, so id "42" gives ".../42.json".
                String fileName = h5Path + File.separator + id + ".json";
                FontFileUtil.writeTextFile(jsonCache, fileName);
            }
        }.start();
    }

    /**
     *  将从云端的json文件解析到downloadInfo，并返回
     *
     * @param jsonObject json文件对象
     * @return  downloadInfo对象
     */
    public DownloadInfo parseDownloadInfo(JSONObject jsonObject, Context context) throws JSONException {
        // Every key below is required: a missing one throws JSONException. Count and size fields
        // that are not whole numbers throw NumberFormatException.
        DownloadInfo downloadInfo = new DownloadInfo();
        // The server's "id" becomes the version id, which the start methods combine with the
        // locale to find rows.
        downloadInfo.setVersionId(getJsonString(jsonObject, "id"));
        downloadInfo.setFontId(getJsonString(jsonObject, "font_id"));
        downloadInfo.setFontDes(getJsonString(jsonObject, "content"));
        downloadInfo.setFontName(getJsonString(jsonObject, "font_name"));
        downloadInfo.setFontUrl(getJsonString(jsonObject, "file_url"));
        // Both URLs are kept; the start methods use apk_url on a supported ROM and file_url
        // otherwise.
        downloadInfo.setApkUrl(getJsonString(jsonObject, "apk_url"));

        if (ServiceEnvironment.getInstance(context).isRomSupported()) {
            // On a supported ROM the APK is saved, so every ".ttf" in the name is replaced:
            // "abc.ttf" becomes "abc.apk".
            downloadInfo.setFileName(getJsonString(jsonObject, "file_name").replace(".ttf", ".apk"));
        } else {
            downloadInfo.setFileName(getJsonString(jsonObject, "file_name"));
        }
        downloadInfo.setDownloadCount(Long.parseLong(getJsonString(jsonObject, "download")));
        downloadInfo.setFontCode(getJsonString(jsonObject, "code"));
        downloadInfo.setVersionDes(getJsonString(jsonObject, "version"));
        downloadInfo.setCoverImgUrl(getJsonString(jsonObject, "cover_index"));
        downloadInfo.setDetailImgUrl(getJsonString(jsonObject, "cover_detail"));
        downloadInfo.setFileLength(Long.parseLong(getJsonString(jsonObject, "file_size")));
        downloadInfo.setStarCount(Integer.parseInt(getJsonString(jsonObject, "star")));
        downloadInfo.setGoodCount(Long.parseLong(getJsonString(jsonObject, "good")));
        downloadInfo.setCommentCount(Long.parseLong(getJsonString(jsonObject, "comment_count")));
        downloadInfo.setUpdatelog(getJsonString(jsonObject, "updatelog"));
        // For a new record startDownload replaces this with the locale at start time.
        downloadInfo.setLocale(LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry());

        // Resume on and rename off keep a partial file at its fixed save path, so a later start
        // can resume it.
        downloadInfo.setAutoRename(false);
        downloadInfo.setAutoResume(true);
        return downloadInfo;
    }

    private String getJsonString(JSONObject jsonObject, String tag) throws JSONException {
        // Android's JSONObject.getString also converts numbers to text, so "download": 12 gives
        // "12" for the parsing above.
        return jsonObject.getString(tag);
    }

}
