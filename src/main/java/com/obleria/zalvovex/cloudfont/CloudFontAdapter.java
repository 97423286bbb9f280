/*
 * Abstract list adapter over cloud fonts: subclasses supply createView and bindView, and
 * applyTypeface renders a font's sample. The constructor reads network permission, starts a system
 * font scan and, when autoLoad is on, fetches recommended fonts for the locale. Each fetch asks
 * CloudFontLoader for a list on a worker thread and posts the result to the adapter's handler.
 * There it replaces fontList and hasItems, hands a copy to CloudFontCatalog.dispatch with a
 * DownloadListener, queues a refresh and reports the count or failure to the ResultCallback.
 * fetchFonts serves only adapters built with autoLoad off, while fetchAllFonts runs in either
 * mode.
 */
package com.obleria.zalvovex.cloudfont;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obleria.zalvovex.fonts.connectivity.CtaPermission;
import com.obleria.zalvovex.fonts.utils.FontFileRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An abstract class that provide to use the List View for CloudFontFile.
 */
public abstract class CloudFontAdapter extends BaseAdapter {

    /**
     * Passed to createView and bindView from getView and getDropDownView.
     */
    private Context context;
    /**
     * Gates getCount, getItem and getItemId; it is set only inside load results, so the list reads
     * as empty until a load returns a non-empty list.
     */
    protected boolean hasItems;

    private ResultCallback loadListener;

    /**
     * Locale sent to CloudFontLoader; setLocale rejects null and empty values before storing one
     * here.
     */
    private String locale = "current";

    /**
     * Cleared and refilled in place by each load, and returned live by getFonts.
     */
    private List<CloudFontFile> fontList = new ArrayList<CloudFontFile>();

    /**
     * Keyed by font name, not by file, so two items with the same name share the first typeface
     * created.
     */
    private Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * When true, the constructor and each setLocale call fetch recommended fonts; when false,
     * nothing loads until fetchFonts or fetchAllFonts is called.
     */
    private boolean autoLoad = true;

    protected FontFileRegistry fontRegistry = null;

    /**
     * Read from CtaPermission once at construction; when false, fetchRecommendedFonts and
     * fetchFonts report onFailure(null) instead of loading.
     */
    boolean enabled = true;

    /**
     * Loader callbacks arrive on a worker thread, so each load's result is posted to this handler
     * and changes the list on the UI thread; list refreshes are posted as message 1.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 1:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used for downloads started by the recommended-font load; it refreshes the list only when
     * onResult arrives and ignores progress and per-file results.
     */
    private DownloadListener defaultListener = new DownloadListener() {
        @Override
        public void onProgress(int fileIndex, long transferredBytes, long totalBytes, int overallPercent) {

        }

        @Override
        public void onFileResult(int fileIndex, int resultCode, String description) {

        }

        @Override
        public void onResult(int fileIndex) {
            notifyDataSetChanged();
        }
    };

    /**
     * Creates a new instance of the Cloud Font Adapter
     * @param context the context used to create and bind views
     */
    public CloudFontAdapter(Context context, boolean autoLoad, ResultCallback loadListener) {
        this.context = context;
        hasItems = false;
        this.autoLoad = autoLoad;
        enabled = CtaPermission.getInstance(context).isNetworkAllowed();
        // Starts the system font scan on its own thread and returns without waiting for it.
        initFontRegistry();
        // The listener is set before setLocale because, with autoLoad, setLocale starts a fetch
        // that can call loadListener.onFailure immediately when network access is disabled.
        setLoadListener(loadListener);
        setLocale(locale);
    }

    public CloudFontAdapter(Context context, ResultCallback loadListener) {
        // Defaults autoLoad to true, so construction starts a load at once.
        this(context, true, loadListener);
    }

    private void initFontRegistry(){
        fontRegistry = FontFileRegistry.getInstance();
        Thread fontScanThread = new Thread(){
            @Override
            public void run() {
                fontRegistry.scanSystemFonts();
            }
        };
        fontScanThread.start();
    }

    /**
     * Returns the number of elements in the array.
     */
    @Override
    public int getCount() {
        if (hasItems) {
            return fontList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the object at a specific index.
     */
    @Override
    public Object getItem(int position) {
        if (hasItems) {
            return fontList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the ID of the item.
     */
    @Override
    public long getItemId(int position) {
        if (hasItems) {
            // The position doubles as the id.
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views skip createView and are only rebound.
        if (convertView == null) {
            convertView = createView(context, parent);
        }

        final CloudFontFile file = (CloudFontFile)getItem(position);
        // With no items getItem returns null, and the view is returned unbound.
        if (file != null) {
            if (file instanceof CloudFontFile) {
                bindView(convertView, file, context, position);
            } else {
                throw new ClassCastException(file.getClass().getName() + ": Class is not a CloudFontFile ");
            }
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Unlike getView, this returns null while there are no items.
        if (hasItems) {
            if (convertView == null) {
                convertView = createDropDownView(context, parent);
            }

            final CloudFontFile file = (CloudFontFile)getItem(position);
            if (file instanceof CloudFontFile) {
                bindView(convertView, file, context, position);
            } else {
                throw new ClassCastException(file.getClass().getName() + ": Class is not a CloudFontFile ");
            }

            return convertView;
        } else {
            return null;
        }
    }

    /**
     * User needs to override this method to create a drop-down View.
     * If this method is not overridden, createView() is used.
     */
    protected View createDropDownView(final Context context, final ViewGroup parent) {
        return createView(context, parent);
    }

    /**
     * User needs to override this method to create a View.
     */
    public abstract View createView(Context context, final ViewGroup parent);

    /**
     * User needs to override this method to bind a View and the CloudFontFile object on the View.
     */
    public abstract void bindView(View view, CloudFontFile item, Context context, int position);

    /**
     * Apply the sample font of a CloudFontFile to a TextView, caching the typeface by font name.
     * @param textView A TextView object
     * @param item A CloudFontFile object
     */
    public void applyTypeface(TextView textView, CloudFontFile item) {
        if (textView == null) {
            throw new RuntimeException("TextView must not be null.");
        }

        if (textView instanceof TextView) {
            String fontName = item.getName();
            File file = item.getSampleFile();
            // getSampleFile logs an error for a missing file; the view then keeps whatever
            // typeface it had.
            if (file == null || !file.exists()) {
                return;
            }

            // Cache hit: a name already loaded reuses its Typeface without reading the file again.
            if (typefaceCache.containsKey(fontName)) {
                Typeface typeface = typefaceCache.get(fontName);
                try {
                    textView.setTypeface(typeface);
                } catch (Exception e) {
                    // A failing typeface is dropped from the cache so the next call reads the file
                    // again.
                    typefaceCache.remove(fontName);

                    // fall back to the default font when the typeface file is bad
                    textView.setTypeface(Typeface.DEFAULT);

                    CloudFontLog.errorWithCause(item.getSampleFile().getName() + " does not exist", e);
                }
            } else {
                try {
                    // createFromFile reads the sample file; on success the typeface is cached
                    // under the font name before being applied.
                    Typeface newTypeface = Typeface.createFromFile(item.getSampleFile());
                    typefaceCache.put(fontName, newTypeface);
                    textView.setTypeface(newTypeface);
                } catch (Exception e) {
                    typefaceCache.remove(fontName);

                    // fall back to the default font when the typeface file is bad
                    textView.setTypeface(Typeface.DEFAULT);

                    CloudFontLog.errorWithCause(item.getSampleFile().getName() + " does not exist", e);
                }

            }
        } else {
            throw new ClassCastException(textView.getClass().getName() + ": Class is not a TextView ");
        }
    }

    public void setLocale(String locale) {
        if (locale == null) {
            throw new RuntimeException("locale must not be null.");
        }
        if ("".equals(locale)) {
            throw new RuntimeException("locale must not be ''.");
        }
        // The locale is written to the error log on each call.
        CloudFontLog.error(locale);
        this.locale = locale;

        // With autoLoad, each locale change starts a new fetch whose result replaces fontList when
        // it arrives.
        if (autoLoad) {
            fetchRecommendedFonts();
        }
    }


    /**
     * The synchronized lock only covers starting the request. The callback runs later on the
     * loader thread and posts the replacement of fontList to the UI thread.
     */
    private synchronized void fetchRecommendedFonts() {
        // This check runs synchronously, so onFailure(null) reaches the listener on the caller's
        // thread before this method returns.
        if (!enabled) {
            if (loadListener != null) {
                loadListener.onFailure(null);//No Network
            }
            return;
        }
        CloudFontLoader.getInstance().findFonts(context, locale,
                new FontListCallback(){

                    @Override
                    public void onFontsLoaded(final List<CloudFontFile> fonts,
                                              final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A non-null list, even an empty one, replaces the current list;
                                // an empty result sets hasItems false so getCount returns 0.
                                if (fonts != null) {
                                    fontList.clear();
                                    fontList.addAll(fonts);

                                    if (fontList.size() > 0) {
                                        hasItems = true;

                                        Collections.sort(fontList, new Comparator<CloudFontFile>(){

                                            @Override
                                            public int compare(CloudFontFile lhs,
                                                               CloudFontFile rhs) {
                                                return compareFiles(lhs, rhs);
                                            }

                                            public int compareFiles(CloudFontFile o1, CloudFontFile o2) {
                                                // Orders by the recommend strings with
                                                // String.compareTo, so they compare character by
                                                // character and "10" sorts before "9".
                                                return o1.getRecommend().compareTo(o2.getRecommend());
                                            }
                                        });

                                        // Downloads get a copy, so a later reload that clears
                                        // fontList does not change the list being dispatched.
                                        final List<CloudFontFile> downloadFonts = new ArrayList<CloudFontFile>();
                                        downloadFonts.addAll(fontList);

                                        dispatchFonts(downloadFonts, defaultListener);

                                    } else {
                                        hasItems = false;
                                    }

                                    // The refresh is queued as a message, so onSuccess below runs
                                    // before notifyDataSetChanged does.
                                    handler.sendEmptyMessage(1);
                                    if(loadListener != null){
                                        loadListener.onSuccess(fontList.size());
                                    }
                                } else if (e != null && fontList.isEmpty()) {
                                    if (loadListener != null){
                                        handler.sendEmptyMessage(1);
                                        loadListener.onFailure(e);
                                    }
                                    CloudFontLog.errorWithCause(e.toString(), e);
                                }
                            }
                        });
                    }

                });

    }

    /**
     * Manual loading for adapters built with autoLoad false; with autoLoad true it returns at once
     * without calling any listener. Results go through the same replace, refresh and dispatch
     * steps as the recommended load, but are sorted by name and downloads report to the caller's
     * DownloadListener.
     */
    public synchronized void fetchFonts(final DownloadListener listener){

        if (!enabled) {
            if (loadListener != null) {
                loadListener.onFailure(null);//No Network
            }
            return;
        }
        if (autoLoad) {
            return;
        }

        CloudFontLoader.getInstance().findFonts(context, locale,
                new FontListCallback(){

                    @Override
                    public void onFontsLoaded(final List<CloudFontFile> fonts,
                                              final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (fonts != null) {
                                    fontList.clear();
                                    fontList.addAll(fonts);

                                    if (fontList.size() > 0) {
                                        hasItems = true;

                                        Collections.sort(fontList, new Comparator<CloudFontFile>(){

                                            @Override
                                            public int compare(CloudFontFile lhs,
                                                               CloudFontFile rhs) {
                                                return compareFiles(lhs, rhs);
                                            }

                                            public int compareFiles(CloudFontFile o1, CloudFontFile o2) {
                                                // Case-insensitive name order using the default
                                                // locale's lowercasing; for example, "arial" sorts
                                                // before "Basic".
                                                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                                            }
                                        });

                                        final List<CloudFontFile> downloadFonts = new ArrayList<CloudFontFile>();
                                        downloadFonts.addAll(fontList);

                                        dispatchFonts(downloadFonts, listener);

                                    } else {
                                        hasItems = false;
                                    }

                                    handler.sendEmptyMessage(1);
                                    if(loadListener != null){
                                        loadListener.onSuccess(fontList.size());
                                    }
                                } else if (e != null && fontList.isEmpty()) {
                                    if (loadListener != null){
                                        handler.sendEmptyMessage(1);
                                        loadListener.onFailure(e);
                                    }
                                }
                            }
                        });
                    }

                });

    }

    /**
     * Loads regardless of network permission and autoLoad, keeps the loader's order without
     * sorting, and dispatches downloads to the caller's listener.
     */
    public synchronized void fetchAllFonts(final DownloadListener listener){
        CloudFontLoader.getInstance().findFonts(context, locale,
                new FontListCallback(){

                    @Override
                    public void onFontsLoaded(final List<CloudFontFile> fonts,
                                              final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (fonts != null) {
                                    fontList.clear();
                                    fontList.addAll(fonts);

                                    if (fontList.size() > 0) {
                                        hasItems = true;

                                        final List<CloudFontFile> downloadFonts = new ArrayList<CloudFontFile>();
                                        downloadFonts.addAll(fontList);

                                        dispatchFonts(downloadFonts, listener);

                                    } else {
                                        hasItems = false;
                                    }

                                    if(loadListener != null){
                                        loadListener.onSuccess(fontList.size());
                                    }
                                    handler.sendEmptyMessage(1);
                                } else {
                                    if (loadListener != null){
                                        loadListener.onFailure(e);
                                    }
                                }
                            }
                        });
                    }

                });

    }

    /**
     * CloudFontCatalog.dispatch receives each load's copy together with the listener that reports
     * progress and results.
     */
    private void dispatchFonts(final List<CloudFontFile> fontFiles, final DownloadListener listener){
        CloudFontCatalog.dispatch(fontFiles, listener);
    }

    /**
     * Sets a listener of for the load operation.
     * @param listener the listener notified of load results
     */
    public void setLoadListener(ResultCallback listener) {
        this.loadListener = listener;
    }


    /**
     * Getter of font list in this Adapter holder
     * Caution: listener should be careful for the whole list changed, make some change on each element
     * that's ok, but to change the list itself is not.
     * @return return font list in this Adapter holder
     */
    public List<CloudFontFile> getFonts() {
        // Returns the live list, which a reload clears and refills on the UI thread.
        return fontList;
    }
}
