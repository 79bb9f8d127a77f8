/*
 * ORMLite open helper that creates the appinfo table from the AppListInfo annotations on first
 * open. It caches one DAO for that table. SecureApplicationService gets the helper through
 * OpenHelperManager and releases it in onDestroy.
 */
package com.app.applocker.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.applocker.model.AppListInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper of the app-lock database (the table of AppListInfo rows).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "applocker.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<AppListInfo, Integer> appInfoDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The checked SQLException is rethrown unchecked because this override cannot declare
            // it.
            TableUtils.createTable(connectionSource, AppListInfo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            // An upgrade drops the table and recreates it empty, so every stored app row and lock
            // flag is gone afterwards. The true argument makes the drop ignore errors such as a
            // missing table.
            TableUtils.dropTable(connectionSource, AppListInfo.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<AppListInfo, Integer> getAppInfoDao() throws SQLException {
        // The DAO is created on the first call and the same one is returned afterwards.
        if (appInfoDao == null) {
            appInfoDao = getDao(AppListInfo.class);
        }
        return appInfoDao;
    }
}
