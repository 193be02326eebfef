/*
 * Keeps every music player started by the engine in a static list so they can be paused,
 * re-volumed or destroyed together; musicvolume holds the last volume set and replaces the JSON
 * volume of each new track.
 */
package com.ralvarex.video.music;

import java.util.ArrayList;
import java.util.List;

public class MusicUtil {
    static List<MusicPlayUtil> mList = new ArrayList<>();
    public static String musicStatusChange(String json) {
        try {
            MusicModel model = new MusicModel();
            model.valueFromJson(json);
            // The JSON volume is replaced by the last value passed to setVolume, which is 0 if
            // setVolume was never called.
            model.audioVolume = musicvolume;
            MusicPlayUtil util = new MusicPlayUtil();
            util.play(model);
            mList.add(util);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the same string whatever happened, even if parsing or playback failed.
        return " YES Playe ";
    }

    /**
     * Stops and releases each player, then empties the list so later tracks start from an empty
     * list.
     */
    public static void distory() {
        try {
            for(int i = 0; i < mList.size(); i++) {
                mList.get(i).distoryMusic();

            }
            mList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void  pause() {
        try {
            for(int i = 0; i < mList.size(); i++) {
                mList.get(i).pause();

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    static float musicvolume;
    public static void setVolume(float volume) {
        try {
            musicvolume = volume;
            for(int i = 0; i < mList.size(); i++) {
                mList.get(i).setVolume(volume);

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
