/*
 * Wraps scene.db, whose tables are made by initTable rather than onCreate, so callers check
 * isDataExist and call initTable before reading. Queries bind sId as a parameter and map rows into
 * SignScene or Scene objects, newest insert first, returning null rather than an empty list.
 * homedate keeps one cached text blob per sId; updateHomeDate changes an existing row only, and
 * new rows are added by the caller.
 */
package com.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地库：首页/分类缓存 homedate，已安装的场景 signSceneTable，多场景模板组 sceneGroupTempletTable
 */
public class SceneDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "scene.db";
    /**
     * The names isDataExist looks for in the schema.
     */
    private static final String[] TABLES = {"homedate", "signSceneTable", "sceneGroupTempletTable"};

    public SceneDao(Context context) {
        // Version 1 with an empty onUpgrade, so raising the number would run no schema change.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 表由 initTable 建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //三张表是否都已建好
    public boolean isDataExist() {
        int count = 0;
        for (String table : TABLES) {
            // sqlite_master lists the schema; a row of type table with this name means the table
            // exists. Each cursor is closed before the next query.
            Cursor cursor = getReadableDatabase().rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table});
            if (cursor.moveToFirst()) {
                count++;
            }
            cursor.close();
        }
        // A partial schema, such as two of the three tables, also gives false.
        return count == TABLES.length;
    }

    /**
     * Every statement uses create if not exists, so calling this again keeps existing tables and
     * rows. The two scene tables differ only in that signSceneTable has sourceType and
     * sceneGroupTempletTable has scene.
     */
    public void initTable() {
        SQLiteDatabase db = getWritableDatabase();
        // sId is the primary key here, so homedate holds at most one row per id; the other two
        // tables have no key and can repeat an id.
        db.execSQL("create table if not exists homedate (sId text primary key, info text)");
        db.execSQL("create table if not exists signSceneTable (sId text, scenePlistPath text, sceneResourceFolderPath text, width integer, sourceType integer, height integer, sceneName text, sceneThumbnailPath text, videoPreviewUrl text, youtubePreviewUrl text, frame_rate integer, fpsLength integer)");
        db.execSQL("create table if not exists sceneGroupTempletTable (sId text, scenePlistPath text, sceneResourceFolderPath text, width integer, height integer, sceneName text, sceneThumbnailPath text, videoPreviewUrl text, youtubePreviewUrl text, scene text, frame_rate integer, fpsLength integer)");
    }

    /**
     * Runs a raw statement with no bound arguments, so any values must already be in the string.
     */
    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    //缓存的接口数据，没有时为 null
    public String getHomeDate(String sId) {
        Cursor cursor = getReadableDatabase().rawQuery("select info from homedate where sId=?", new String[]{sId});
        // Only the first row is read; the primary key allows no more than one.
        String info = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return info;
    }

    //更新已有的缓存行，没有这一行时为 false（调用方再插入）
    public boolean updateHomeDate(String sId, ContentValues values) {
        // update returns the number of rows changed; 0 means no row has this sId.
        return getWritableDatabase().update("homedate", values, "sId=?", new String[]{sId}) > 0;
    }

    //没有记录时为 null；同一 id 装过多次时最新的在前
    public List<SignScene> getSignScene(String sId) {
        // rowid grows with each insert, which is why descending rowid gives newest first; only
        // five of the table's columns are loaded.
        Cursor cursor = getReadableDatabase().rawQuery("select sId, scenePlistPath, sceneResourceFolderPath, width, height from signSceneTable where sId=? order by rowid desc", new String[]{sId});
        List<SignScene> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            SignScene signScene = new SignScene();
            signScene.sId = cursor.getString(0);
            signScene.scenePlistPath = cursor.getString(1);
            signScene.sceneResourceFolderPath = cursor.getString(2);
            signScene.width = cursor.getInt(3);
            signScene.height = cursor.getInt(4);
            list.add(signScene);
        }
        cursor.close();
        // Callers must test for null, not for an empty list.
        return list.isEmpty() ? null : list;
    }

    //没有记录时为 null；同一 id 装过多次时最新的在前
    public List<Scene> getScene(String sId) {
        // fpsLength is loaded into total_frames; width, height and the other columns are not read.
        Cursor cursor = getReadableDatabase().rawQuery("select sId, scenePlistPath, sceneResourceFolderPath, scene, fpsLength from sceneGroupTempletTable where sId=? order by rowid desc", new String[]{sId});
        List<Scene> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Scene scene = new Scene();
            scene.sId = cursor.getString(0);
            scene.scenePlistPath = cursor.getString(1);
            scene.sceneResourceFolderPath = cursor.getString(2);
            scene.scene = cursor.getString(3);
            scene.total_frames = cursor.getInt(4);
            list.add(scene);
        }
        cursor.close();
        return list.isEmpty() ? null : list;
    }
}
