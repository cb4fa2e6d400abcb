package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.graphics.Bitmap;
import android.widget.ImageView;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;
import elrilia.yacubovvs.com.choiceapicnative.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One level from assets/levels.json: its four pictures, the number (1 to 4) of the odd one and
 * why it is odd. It loads at once and shows the pictures on the main screen. gameData is passed
 * in because activity.gameData is still null while GameData's constructor loads the first level.
 */
public class LevelData {
    public Bitmap image1;
    public Bitmap image2;
    public Bitmap image3;
    public Bitmap image4;
    public int right_answer;
    public String description = "";
    public boolean levelLoaded = false;

    /**
     * i must be 0 to length-1. Any other i throws inside the try.
     */
    public LevelData(int i, MainActivity activity, GameData gameData){
        try {
            JSONArray levels = new JSONArray(AssetsHelper.getAssetsTextAsString(activity, "levels.json"));
            // Set before the lookup, so the level count is known even when i is out of range.
            gameData.levels_array_Length = levels.length();
            JSONObject level = levels.getJSONObject(i);

            image1 = AssetsHelper.getBitmapFromAsset(activity, level.getString("image1"));
            image2 = AssetsHelper.getBitmapFromAsset(activity, level.getString("image2"));
            image3 = AssetsHelper.getBitmapFromAsset(activity, level.getString("image3"));
            image4 = AssetsHelper.getBitmapFromAsset(activity, level.getString("image4"));
            right_answer = level.getInt("right_answer");
            description = level.getString("description");
        } catch (JSONException e) {
            // On any JSON error the views keep their old pictures and levelLoaded stays false.
            // right_answer stays 0, which no tap from 1 to 4 matches.
            return;
        }

        ((ImageView) activity.findViewById(R.id.main_answer_image1)).setImageBitmap(image1);
        ((ImageView) activity.findViewById(R.id.main_answer_image2)).setImageBitmap(image2);
        ((ImageView) activity.findViewById(R.id.main_answer_image3)).setImageBitmap(image3);
        ((ImageView) activity.findViewById(R.id.main_answer_image4)).setImageBitmap(image4);
        // Set last, only once all four views show this level.
        levelLoaded = true;
    }
}
