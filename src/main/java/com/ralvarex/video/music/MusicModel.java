/*
 * Holds one background-music request parsed from the engine's JSON: file path, key, volume from 0
 * to 1, loop flag and a frame range.
 */
package com.ralvarex.video.music;

import org.json.JSONObject;

public class MusicModel {
    public String audioFilePath;
    public String audioKey;
    public float audioVolume; //0~ 1
    public Boolean isAdd;
    public Boolean isLoop;
    public int startFps;
    public int endFps;
    /**
     * A missing or mistyped key throws and is caught, leaving that field and every later one
     * unchanged, which on a new instance means null for isAdd and isLoop.
     */
    public void valueFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            audioFilePath = jsonObject.getString("audioFilePath");
            audioKey = jsonObject.getString("audioKey");
            audioVolume = (float)jsonObject.getDouble("audioVolume");
            isAdd = jsonObject.getBoolean("isAdd");
            isLoop = jsonObject.getBoolean("isLoop");
            startFps = jsonObject.getInt("startFps");
            endFps = jsonObject.getInt("endFps");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
