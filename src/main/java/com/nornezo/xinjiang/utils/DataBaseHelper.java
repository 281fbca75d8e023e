/*
 * Lazily creates one shared xUtils database handle behind a synchronized getter. The upgrade
 * listener calls upgradeToVersion3, which first renames the old entity tables and then uses
 * updateDb to add any columns the play-history table lacks. updateDb compares the table's column
 * names with PlayHistoryDO's declared fields.
 */
package com.nornezo.xinjiang.utils;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.xinjiang.MyApplication;
import com.nornezo.xinjiang.model.PlayHistoryDO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBaseHelper {

    /**
     * Created on the first getInstance call and reused afterwards, whatever context later callers
     * pass.
     */
    static DbUtils mDb = null;
    final static String DATABASE_NAME = "xUtils.db";
    final static int DATABASE_VERSION = 4;

    /**
     * A null context falls back to MyApplication.context. Only the first call's context is used to
     * create the database.
     */
    public static synchronized DbUtils getInstance(Context context) {
        if (context == null) {
            context = MyApplication.context;
        }
        if (mDb == null) {
            mDb = DbUtils.create(context, DATABASE_NAME, DATABASE_VERSION,
                    new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            MyLog.e("database = newVersion = " + newVersion + " oldVersion=" + oldVersion);
                            // An upgrade that crosses version 3 (e.g. 2 to 4) runs the
                            // migration. Any other pair changes nothing here.
                            if (oldVersion < 3 && newVersion >= 3) {
                                upgradeToVersion3(db);
                            }
                        }
                    });
        }
        // Reapplied on every call, not only when the handle is created.
        mDb.configAllowTransaction(true);
        return mDb;
    }

    private static void upgradeToVersion3(DbUtils db) {

        String[] sqls = {"ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadStoreSubDO RENAME TO tb_download_store_sub",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadStoreDO RENAME TO tb_download_store",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadingDO RENAME TO tb_downloading",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_CollectDO RENAME TO tb_collects",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_PlayHistoryDO RENAME TO tb_play_history"};

        // Each rename runs on its own, so a failing statement, such as an already renamed table,
        // is printed and the rest still run.
        for (String sql : sqls) {
            try {
                db.execNonQuery(sql);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // Runs after the renames because it queries the new name tb_play_history.
        updateDb(db, new PlayHistoryDO(), "tb_play_history");
    }

    // 为表中缺少的实体字段补充列
    private static void updateDb(DbUtils db, Object obj, String tableName) {
        try {
            // Nothing is added when DbUtils reports no table for the entity class.
            if (db.tableIsExist(obj.getClass())) {
                List<String> dbFildsList = new ArrayList<String>();
                String sql = "SELECT * FROM " + tableName;
                Cursor cursor = db.execQuery(sql);
                int colums = cursor.getColumnCount();
                for (int i = 0; i < colums; i++) {
                    dbFildsList.add(cursor.getColumnName(i));
                }
                cursor.close();
                // getDeclaredFields covers only the class itself, not inherited fields.
                Field[] fields = obj.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    String fname = fields[i].getName();
                    if (fname.equals("serialVersionUID")) {
                        continue;
                    }
                    // toString gives "int" for primitives but "class java.lang.String" for String,
                    // which is why those exact strings are compared.
                    String ftype = fields[i].getType().toString();
                    if (!isExist(dbFildsList, fname)) {
                        if (ftype.equals("class java.lang.String")) {
                            sql = "ALTER TABLE " + tableName + " ADD " + fname + " TEXT ";
                        } else if (ftype.equals("int") || ftype.equals("long") || ftype.equals("boolean")) {
                            sql = "ALTER TABLE " + tableName + " ADD " + fname + " INTEGER ";
                        } else {
                            continue;
                        }
                        db.execNonQuery(sql);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exact, case-sensitive comparison. A null list or null name returns false.
     */
    private static boolean isExist(List<String> filds, String fname) {
        if (filds == null || fname == null) {
            return false;
        }
        for (String fild : filds) {
            if (fild.equals(fname)) {
                return true;
            }
        }
        return false;
    }
}
