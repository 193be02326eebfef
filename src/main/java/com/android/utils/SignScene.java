/*
 * Plain holder for one signSceneTable row as filled by SceneDao.getSignScene.
 */
package com.android.utils;

//signSceneTable 的一行：单个场景
public class SignScene {
    public String sId;
    public String scenePlistPath;
    public String sceneResourceFolderPath;
    public int width;
    public int height;
}
