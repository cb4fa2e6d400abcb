/*
 * Posts the player's total, week and day scores with the given period hashes to the server on a
 * background thread, then asks for the player's places for those scores. Back on the main thread
 * it parses the three places and works out how far each has moved since the places held before. It
 * then stores the new places as ints and as strings and tells Popups to refresh. A non-success
 * answer, or any place that is not an integer, leaves every stored place as it was.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.os.AsyncTask;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;

/**
 * Sends the player's score to the server, then reads the player's places for all time, the week
 * and the day. The places and their change since the last known ones are kept in GameData, Popups
 * and Preferences.
 */
class UpdateUserPlace extends AsyncTask<Void, Void, String> {
    MainActivity activity;
    String totalScore;
    String weekScore;
    String dayScore;
    String weekHash;
    String dayHash;

    public UpdateUserPlace(MainActivity act, String _totalScore, String _weekScore, String _dayScore, String _weekHash, String _dayHash){
        activity = act;
        totalScore = _totalScore;
        weekScore = _weekScore;
        dayScore = _dayScore;
        weekHash = _weekHash;
        dayHash = _dayHash;
    }

    @Override
    protected String doInBackground(Void... params) {
        GameData gameData = activity.gameData;
        // The post and the place lookup run in this order on the same background thread. Only
        // getUserPlace's answer reaches onPostExecute, so nothing here sees the post's outcome.
        APIConnector.postScore(gameData.userHash, gameData.userName, totalScore, gameData.userToken, dayScore, weekScore, dayHash, weekHash);
        return APIConnector.getUserPlace(totalScore, weekScore, dayScore, weekHash, dayHash);
    }

    @Override
    protected void onPostExecute(String response) {
        // JSONParser returns "" for an empty or non-JSON answer, so a failed request also stops
        // here.
        if (!JSONParser.getElementOfJSON(response, "status").equals("success")) return;
        String data = JSONParser.getElementOfJSON(response, "data");
        int total, week, day;
        try {
            // All three places are parsed before anything is written, so one bad value leaves all
            // of them unchanged.
            total = Integer.parseInt(JSONParser.getElementOfJSON(data, "place_total"));
            week = Integer.parseInt(JSONParser.getElementOfJSON(data, "place_week"));
            day = Integer.parseInt(JSONParser.getElementOfJSON(data, "place_day"));
        } catch (NumberFormatException e) {
            return;
        }

        GameData gameData = activity.gameData;
        // A rise in the table is a smaller place: moving from 7th to 4th gives +3.
        if (gameData.placeTotal != 0) gameData.delta_total_rate = gameData.placeTotal - total;
        // A stored place of 0 means none is known yet, as before the first answer, so that delta
        // keeps its old value.
        if (gameData.placeWeek != 0) gameData.delta_week_rate = gameData.placeWeek - week;
        if (gameData.placeDay != 0) gameData.delta_day_rate = gameData.placeDay - day;
        gameData.placeTotal = total;
        gameData.placeWeek = week;
        gameData.placeDay = day;
        gameData.preferences.putInt("placeTotal", total);
        gameData.preferences.putInt("placeWeek", week);
        gameData.preferences.putInt("placeDay", day);

        Popups popups = activity.popups;
        popups.userPlace_allTime = total + "";
        popups.userPlace_week = week + "";
        popups.userPlace_day = day + "";
        gameData.preferences.putString("userPlace_allTime", popups.userPlace_allTime);
        gameData.preferences.putString("userPlace_week", popups.userPlace_week);
        gameData.preferences.putString("userPlace_day", popups.userPlace_day);
        popups.onUserPlaceUpdate();
    }
}
