/*
 * ORMLite entity mapped to the appinfo table, with a generated integer id and columns for the
 * package, label, lock flag, version code, version name and type. Because equals and hashCode look
 * only at packageName, a freshly built entry and a stored row for the same package match in sets
 * and list lookups, whatever their id or lock state.
 */
package com.app.applocker.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One application of the app-lock list, stored with ORMLite. Two entries are the same app when
 * their package names match.
 */
@DatabaseTable(tableName = "appinfo")
public class AppListInfo {

    /**
     * A new object leaves the id null, and ORMLite fills it from the database when the row is
     * created.
     */
    @DatabaseField(generatedId = true)
    public Integer id;

    @DatabaseField(columnName = "package_name")
    public String packageName;

    @DatabaseField(columnName = "app_name")
    public String appName;

    /**
     * The column name islocked is the one SecureApplicationService filters on with eq("islocked",
     * true).
     */
    @DatabaseField(columnName = "islocked")
    public boolean isLocked;

    @DatabaseField(columnName = "version_code")
    public String versionCode;

    @DatabaseField(columnName = "version_name")
    public String versionName;

    @DatabaseField(columnName = "type")
    public int type;

    public AppListInfo() {
        // needed by ORMLite
    }

    public AppListInfo(String packageName, String appName, boolean isLocked, String versionCode,
                       String versionName, int type) {
        this.packageName = packageName;
        this.appName = appName;
        this.isLocked = isLocked;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.type = type;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppListInfo)) return false;
        String other = ((AppListInfo) o).packageName;
        // Two null package names count as equal, which is consistent with hashCode returning 0 for
        // null.
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
