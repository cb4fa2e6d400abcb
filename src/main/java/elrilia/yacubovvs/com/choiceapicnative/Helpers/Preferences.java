/*
 * Wraps the private shared-preferences file "gameData" with typed getters that return the given
 * default for a missing key. Each put opens its own editor and commits one value synchronously, so
 * a read right after a put already sees it.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;

/**
 * The player's saved values. Every put is written to storage at once.
 */
public class Preferences {
    SharedPreferences sharedPreferences;

    public Preferences(MainActivity activity){
        // GameTest seeds its starting values into this same file name before it builds the
        // activity.
        sharedPreferences = activity.getSharedPreferences("gameData", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue){
        return sharedPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue){
        return sharedPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue){
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value){
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value){
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public void putBoolean(String key, boolean value){
        sharedPreferences.edit().putBoolean(key, value).commit();
    }
}
