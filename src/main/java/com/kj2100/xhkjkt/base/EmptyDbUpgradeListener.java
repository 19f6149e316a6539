/*
 * Database upgrade listener that ignores version changes, so existing tables stay as they are.
 */
package com.kj2100.xhkjkt.base;

import org.xutils.DbManager;

final class EmptyDbUpgradeListener implements DbManager.DbUpgradeListener {
    // 数据库版本升级时不做处理
    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

    }
}
