/*
 * Lazily builds one greenDAO DaoSession over the database file "my-db", using the application
 * instance as context. It returns that same session on every later call, so all DAOs taken from it
 * share one open writable database.
 */
package com.evrodor.yeemiao.model.db;

import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.model.db.greendao.DaoMaster;
import com.evrodor.yeemiao.model.db.greendao.DaoSession;

public class DBFactory {
    private static DaoSession sharedSession;
    private static DaoMaster.DevOpenHelper devOpenHelper;

    public static DaoSession sharedSessions() {
        if (devOpenHelper == null) {
            devOpenHelper = new DaoMaster.DevOpenHelper(YeemiaoApp.getInstance(), "my-db", null);
        }
        if (sharedSession == null) {
            DaoMaster daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
            sharedSession = daoMaster.newSession();
        }
        return sharedSession;
    }
}
