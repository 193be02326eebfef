package com.android.utils;

//sceneGroupTempletTable 的一行：多场景模板组
public class Scene {
    public String sId;
    public String scenePlistPath;
    public String sceneResourceFolderPath;
    public String scene;        //场景 JSON 数组
    public int total_frames;    //fpsLength 列
}
