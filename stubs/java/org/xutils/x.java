package org.xutils;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement of xUtils 3's entry point x, written from the app's callers: the
 * application, the databases, http downloads, image binding and view injection.
 */
public final class x {

    private static Application app;
    private static final Map<String, DbManager> databases = new HashMap<>();
    private static final HttpManager httpManager = new HttpManager();
    private static final ImageManager imageManager = new ImageManager();
    private static final ViewInjector viewInjector = new ViewInjector();

    private x() {
    }

    public static Application app() {
        return app;
    }

    /** One DbManager per database name, opened (and upgraded) on first use. */
    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        synchronized (databases) {
            DbManager db = databases.get(daoConfig.getDbName());
            if (db == null) {
                db = new DbManager(daoConfig);
                databases.put(daoConfig.getDbName(), db);
            }
            return db;
        }
    }

    public static HttpManager http() {
        return httpManager;
    }

    public static ImageManager image() {
        return imageManager;
    }

    public static ViewInjector view() {
        return viewInjector;
    }

    public static final class Ext {
        private Ext() {
        }

        /** Binds xUtils to the application; databases of an earlier application are forgotten. */
        public static void init(Application app) {
            synchronized (databases) {
                if (x.app != app) {
                    databases.clear();
                }
                x.app = app;
            }
        }
    }
}
