/*
 * Fetches the leaderboard in the background and fills the popups' all-time, week and day rating
 * lists from it. doInBackground calls APIConnector with the user, week and day hashes and works on
 * the response only when its status is success. It caches the raw response in preferences and
 * builds one WinnerTable_element per entry, taking the rank from the entry's position.
 * onPostExecute runs on the UI thread and re-clicks the button of the selected tab so it redraws
 * from the new lists, or clears needToUpadate_userRating when loading failed.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.os.AsyncTask;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class GetWinnersList extends AsyncTask<String, Void, Boolean> {
    MainActivity activity ;
    String hash ;
    String week_hash ;
    String day_hash ;
    /**
     * Stores the three hashes that doInBackground passes unchanged to APIConnector.getWinnersList;
     * the task's own varargs are not read.
     */
    public GetWinnersList(MainActivity act, String h, String wh, String dh){
        activity = act;
        hash = h;
        week_hash = wh;
        day_hash = dh;
    }

    @Override
    protected Boolean doInBackground(String... p) {

        String winners = APIConnector.getWinnersList(hash, week_hash, day_hash);
        if (JSONParser.getElementOfJSON(winners, "status").equals("success")){
            // The raw response is cached before parsing, so it stays stored even when a later
            // JSONException makes the task report failure.
            activity.gameData.preferences.putString("winnerListsJSON", winners);

            // New lists replace the old ones, so entries from an earlier fetch are dropped; if
            // parsing fails part-way, the lists keep only what was added before the failure.
            activity.popups.dataset_userRating_allTime = new ArrayList<WinnerTable_element>();
            activity.popups.dataset_userRating_week = new ArrayList<WinnerTable_element>();
            activity.popups.dataset_userRating_day = new ArrayList<WinnerTable_element>();

            String data = JSONParser.getElementOfJSON(winners, "data");
            String top_total = JSONParser.getElementOfJSON(data, "top_total");
            String top_week = JSONParser.getElementOfJSON(data, "top_week");
            String top_day = JSONParser.getElementOfJSON(data, "top_day");
            try {
                JSONArray ja_top_total = new JSONArray(top_total);
                JSONArray ja_top_week = new JSONArray(top_week);
                JSONArray ja_top_day = new JSONArray(top_day);
                String el_name;
                String el_score;
                String el_isUser;
                for (int i = 0; i< ja_top_total.length(); i++){
                    el_name = JSONParser.getElementOfJSON(ja_top_total.get(i).toString(), "name");
                    el_score = JSONParser.getElementOfJSON(ja_top_total.get(i).toString(), "score");
                    el_isUser = JSONParser.getElementOfJSON(ja_top_total.get(i).toString(), "isUser");
                    // Rank is the array position plus one, so the server's order decides the
                    // ranking: the third element becomes "3".
                    activity.popups.dataset_userRating_allTime.add(new WinnerTable_element(""+(i+1), el_name, el_score, el_isUser));
                }
                for (int i = 0; i< ja_top_week.length(); i++){
                    el_name = JSONParser.getElementOfJSON(ja_top_week.get(i).toString(), "name");
                    el_score = JSONParser.getElementOfJSON(ja_top_week.get(i).toString(), "score");
                    el_isUser = JSONParser.getElementOfJSON(ja_top_week.get(i).toString(), "isUser");
                    activity.popups.dataset_userRating_week.add(new WinnerTable_element(""+(i+1), el_name, el_score, el_isUser));
                }
                for (int i = 0; i< ja_top_day.length(); i++){
                    el_name = JSONParser.getElementOfJSON(ja_top_day.get(i).toString(), "name");
                    el_score = JSONParser.getElementOfJSON(ja_top_day.get(i).toString(), "score");
                    el_isUser = JSONParser.getElementOfJSON(ja_top_day.get(i).toString(), "isUser");
                    activity.popups.dataset_userRating_day.add(new WinnerTable_element(""+(i+1), el_name, el_score, el_isUser));
                }

            } catch (JSONException e) {
                return false;
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean res) {
        if (res){
            // Tab 1 is all time, 2 is week and 3 is day; any other value falls back to the
            // all-time button.
            if (activity.popups.current_tab_userRating == 1) activity.popups.btn_alltime.callOnClick();
            else if (activity.popups.current_tab_userRating == 2) activity.popups.btn_week.callOnClick();
            else if (activity.popups.current_tab_userRating == 3) activity.popups.btn_day.callOnClick();
            else activity.popups.btn_alltime.callOnClick();
        }else{
            activity.popups.needToUpadate_userRating = false;
        }
    }
}
