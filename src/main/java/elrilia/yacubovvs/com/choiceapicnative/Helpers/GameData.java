/*
 * Holds the player's persistent game state, loading each value from Preferences in the constructor
 * and writing values back as they change. Day and week score totals are tied to a hash from
 * DateHelper, so adding to them first resets the total when the period has changed. Level
 * navigation moves currentLevel, rebuilds LevelData and stores the new index. The achievement
 * methods check thirteen numbered conditions against the counters, grant each reward once, and
 * format progress text for the popups.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;

public class GameData {
    public MainActivity activity;
    /**
     * Created in the constructor before any field is loaded from it.
     */
    public Preferences preferences;

    public final int SCORE_ON_LEVEL = 50;
    public final int LIVES_ON_START = 10;
    public final int LIVES_ON_RESTORE = 10;
    public final int LIVES_ON_NEW_DAY = 5;
    public final int SCORE_ON_NEW_DAY = 150;
    public final int SHOW_ADS_EVERY_LEVELS = 30;
    public final int LIVES_ON_NEW_EGG = 2;
    public final int SCORE_ON_NEW_EGG = 200;

    public int delta_day_rate = 0;
    public int delta_week_rate = 0;
    public int delta_total_rate = 0;

    /**
     * Starts at LIVES_ON_START, but the constructor replaces it with the stored value, which also
     * defaults to LIVES_ON_START.
     */
    public int lives = LIVES_ON_START;
    public int score = 0;


    public int score_onday = 0;
    public int score_ondweek = 0;

    /**
     * Running score for the week named by currentweek_hash; addCurrentWeek_score zeroes it once
     * that hash no longer matches the current week.
     */
    public int currentweek_score = 0 ;
    public int currentday_score = 0;

    public String currentweek_hash = "";
    public String currentday_hash = "";

    public boolean sound = true;
    public String userName = "";
    public String currentDay = "";
    public String currentWeek = "";
    public LevelData level;
    public int currentLevel = 0;
    /**
     * Not persisted, so after each launch the first wrap past the last level only sets it, and
     * only a later wrap shows the end-game popup.
     */
    public boolean need_toShow_endGame;



    public String userHash = "";
    public int levelsPassed = 0;
    public int levelsPassedNoError = 0;
    public int daysInGame = 0;
    public boolean isRated = false;
    public String userToken ="";
    public boolean tokenSent = false;
    public boolean user_createLevel = false;
    public boolean user_shareLink = false;


    /**
     * Number of levels; index levels_array_Length - 1 is the last one before nextLevel wraps to 0.
     * While it is 0, achievement 8 cannot be met.
     */
    int levels_array_Length = 0;


    /**
     * Leaderboard places read from preferences; achievements 9, 10 and 12 treat 0 as no place, so
     * only places from 1 up count.
     */
    int placeTotal;
    int placeWeek;
    int placeDay;


    /**
     * The hash check comes before the add so points earned in a new week start from zero instead
     * of joining last week's total. Example: the stored hash is last week's and currentweek_score
     * is 300; adding 20 resets it to 0, saves the new hash, then saves 20.
     */
    public void addCurrentWeek_score(int score){
        if (!currentweek_hash.equals(DateHelper.getCurrentWeekHash())){
            currentweek_score = 0;
            currentweek_hash = DateHelper.getCurrentWeekHash();
            preferences.putString("currentweek_hash",currentweek_hash);
        }
        currentweek_score += score;
        preferences.putInt("currentweek_score", currentweek_score);
    }

    /**
     * Same rollover as the weekly method but keyed by the day hash; calling it with 0 changes
     * nothing unless the day has changed.
     */
    public void addCurrentDay_score(int score){
        if (!currentday_hash.equals(DateHelper.getCurrentDayHash())){
            currentday_score = 0;
            currentday_hash = DateHelper.getCurrentDayHash();
            preferences.putString("currentday_hash",currentday_hash);
        }
        currentday_score += score;
        preferences.putInt("currentday_score", currentday_score);
    }


    public GameData(MainActivity act){
        activity = act;
        preferences = new Preferences(activity);

        // Each key falls back to the value its field starts with, so a first launch leaves the
        // fields at their initial values.
        userName = preferences.getString("userName", "");
        score = preferences.getInt("score",0);
        score_onday = preferences.getInt("score_onday",0);
        score_ondweek = preferences.getInt("score_ondweek",0);
        lives = preferences.getInt("lives", LIVES_ON_START);
        sound = preferences.getBoolean("sound",true);
        currentLevel = preferences.getInt("currentLevel", 0);
        levelsPassed = preferences.getInt("levelsPassed", 0);
        daysInGame = preferences.getInt("daysInGame", 0);
        isRated = preferences.getBoolean("isRated", false);
        userToken = preferences.getString("userToken", "");
        levelsPassedNoError = preferences.getInt("levelsPassedNoError", 0);
        currentweek_score = preferences.getInt("currentweek_score",0);
        currentday_score = preferences.getInt("currentday_score",0);
        currentweek_hash = preferences.getString("currentweek_hash","");
        currentday_hash = preferences.getString("currentday_hash","");
        placeTotal = preferences.getInt("placeTotal", 0);
        placeWeek = preferences.getInt("placeWeek", 0);
        placeDay = preferences.getInt("placeDay", 0);
        user_createLevel = preferences.getBoolean("user_createLevel", false);
        user_shareLink = preferences.getBoolean("user_shareLink", false);

        // Zero-point adds run the period rollover on launch, so day and week totals from an
        // earlier period are cleared and the new hashes saved.
        addCurrentWeek_score(0);
        addCurrentDay_score(0);
        // Runs last because LevelData receives this instance and so sees the fields loaded above.
        loadLevel(currentLevel);
    }


    /**
     * Replaces the current LevelData with one built for index i, then calls Eggs.run_egg. It does
     * not save the index; nextLevel and previousLevel do that after calling it.
     */
    public void loadLevel(int i){
        level = new LevelData(i,activity, this);

        Eggs.run_egg(activity);
    }

    public void nextLevel(){
        currentLevel++;
        // Past the last index the level wraps to 0; the first wrap since launch only arms
        // need_toShow_endGame, and each later wrap shows the end-game popup. Example: with 40
        // levels, moving from 39 to 40 wraps to 0.
        if (activity.gameData.currentLevel > activity.gameData.levels_array_Length-1){
            currentLevel = 0;
            if (need_toShow_endGame) activity.popups.show_EndGame();
            else need_toShow_endGame = true;
        }

        activity.popups.updateUserPlace();

        loadLevel(currentLevel);
        // Saved after loading so the stored index matches the level now shown.
        preferences.putInt("currentLevel", currentLevel);
    }

    public void previousLevel(){
        currentLevel--;
        // Going back from level 0 stays at 0 rather than moving to the last level.
        if (currentLevel < 0) currentLevel = 0;
        if (activity.gameData.currentLevel > activity.gameData.levels_array_Length-1){
            currentLevel = 0;
            if (need_toShow_endGame) activity.popups.show_EndGame();
            else  need_toShow_endGame = true;
        }
        loadLevel(currentLevel);
        preferences.putInt("currentLevel", currentLevel);
    }

    /**
     * Walks achievements 0 to 12 in order, grants only the first one that is not yet stored as
     * active and whose condition holds, and returns true. Example: if 0 and 2 both qualify, this
     * call grants 0 and the next call grants 2.
     */
    public boolean checkAchives(){
        for (int i = 0; i<13; i++){
            if (!activity.gameData.preferences.getBoolean("isActive_achive_"+i,false)){
                if (checkAchives_checkNum(i)){
                    Popups.AchiveElement newAchive = activity.popups.getAchiveReward(i);

                    // Storing the active flag before adding rewards keeps a later call from
                    // granting the same achievement twice.
                    activity.gameData.preferences.putBoolean("isActive_achive_"+i,true);
                    newAchive.isActive = true;
                    activity.popups.show_newAchive(newAchive);

                    // Reward points also go into the day and week totals, so the period scores
                    // include them.
                    activity.gameData.score = activity.gameData.score + newAchive.getScore;
                    activity.gameData.lives = activity.gameData.lives + newAchive.getLives;
                    activity.gameData.preferences.putInt("score",activity.gameData.score);
                    activity.gameData.preferences.putInt("lives",activity.gameData.lives);
                    activity.gameData.addCurrentDay_score(newAchive.getScore);
                    activity.gameData.addCurrentWeek_score(newAchive.getScore);

                    activity.updateUI_lives();
                    activity.updateUI_score();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether achievement i's condition holds for the current counters; unknown indexes
     * return false. Achievements 9, 10 and 12 need a place of 1 to 5, 1 to 3 and 1 to 5.
     */
    public boolean checkAchives_checkNum(int i){
        if (i==0){if (levelsPassed>= 10){return true;}}
        else if (i==1){if (levelsPassed>= 100){return true;}}
        else if (i==2){if (daysInGame>= 10){return true;}}
        else if (i==3){if (lives>= 50){return true;}}
        else if (i==4){if (levelsPassed>= 200){return true;}}
        else if (i==5){if (levelsPassedNoError>= 10){return true;}}
        else if (i==6){if (user_createLevel){return true;}}
        else if (i==7){if (user_shareLink){return true;}}
        else if (i==8){if ((levels_array_Length != 0)&&(levelsPassed>= levels_array_Length)){return true;}}
        else if (i==9){if ((placeWeek <= 5)&&(placeWeek != 0)){return true;}}
        else if (i==10){if ((placeDay <= 3)&&(placeDay != 0)){return true;}}
        else if (i==11){
            // Achievement 11 needs all six egg flags set; with five set, num is 5 and the method
            // returns false.
            boolean[] ar = new boolean[]{false,false,false,false,false,false};
            ar[0] = activity.gameData.preferences.getBoolean("egg_enabled_1",false);
            ar[1] = activity.gameData.preferences.getBoolean("egg_enabled_2",false);
            ar[2] = activity.gameData.preferences.getBoolean("egg_enabled_3",false);
            ar[3] = activity.gameData.preferences.getBoolean("egg_enabled_4",false);
            ar[4] = activity.gameData.preferences.getBoolean("egg_enabled_5",false);
            ar[5] = activity.gameData.preferences.getBoolean("egg_enabled_6",false);

            int num = 0;
            if (ar[0]) num++;
            if (ar[1]) num++;
            if (ar[2]) num++;
            if (ar[3]) num++;
            if (ar[4]) num++;
            if (ar[5]) num++;
            if (num>=6) return true;
        }
        else if (i==12){if ((placeTotal<=5)&&(placeTotal!=0)){return true;}}
        return false;
    }

    /**
     * Builds progress text for achievement i, showing the full fraction when need is true or the
     * goal is met. Example: levelsPassed 7 gives "(7/10)" when need is false and "(10/10)" when it
     * is true. Yes/no goals show (0/1) or (1/1), and an unknown index gives an empty string.
     */
    public String achivesProgress(int i, boolean need){
        if (i==0){if ((levelsPassed< 10)&&(!need)){return "("+levelsPassed+"/10)";}else return "(10/10)";}
        else if (i==1){if ((levelsPassed< 100)&&(!need)){return "("+levelsPassed+"/100)";}else return "(100/100)";}
        else if (i==2){if ((daysInGame< 10)&&(!need)){return "("+daysInGame+"/10)";}else return "(10/10)";}
        else if (i==3){if ((lives< 50)&&(!need)){return "("+lives+"/50)";}else return "(50/50)";}
        else if (i==4){if ((levelsPassed< 200)&&(!need)){return "("+levelsPassed+"/200)";}else return "(200/200)";}
        else if (i==5){if ((levelsPassedNoError< 10)&&(!need)){return "("+levelsPassedNoError+"/10)";}else return "(10/10)";}
        else if (i==6){if ((!user_createLevel)&&(!need)){return "(0/1)";}else return "(1/1)";}
        else if (i==7){if ((!user_shareLink)&&(!need)){return "(0/1)";}else return "(1/1)";}
        else if (i==8){if ((levelsPassed< levels_array_Length)&&(!need)){return "("+levelsPassed+"/"+levels_array_Length+")";}else return "("+levels_array_Length+"/"+levels_array_Length+")";}
        else if (i==9){if (((placeWeek> 5)||(placeWeek== 0))&&(!need)){return "(0/1)";}else return "(1/1)";}
        else if (i==10){if (((placeDay> 3)||(placeDay== 0))&&(!need)){return "(0/1)";}else return "(1/1)";}

        else if (i==11){
            boolean[] ar = new boolean[]{false,false,false,false,false,false};
            ar[0] = activity.gameData.preferences.getBoolean("egg_enabled_1",false);
            ar[1] = activity.gameData.preferences.getBoolean("egg_enabled_2",false);
            ar[2] = activity.gameData.preferences.getBoolean("egg_enabled_3",false);
            ar[3] = activity.gameData.preferences.getBoolean("egg_enabled_4",false);
            ar[4] = activity.gameData.preferences.getBoolean("egg_enabled_5",false);
            ar[5] = activity.gameData.preferences.getBoolean("egg_enabled_6",false);

            int num = 0;
            if (ar[0]) num++;
            if (ar[1]) num++;
            if (ar[2]) num++;
            if (ar[3]) num++;
            if (ar[4]) num++;
            if (ar[5]) num++;

            // Counts set egg flags the same way as checkAchives_checkNum, so three set gives
            // "(3/6)".
            if ((num<6)&&(!need)) return "("+num+"/6)";else return "(6/6)";
        }
        else if (i==12){if (((placeTotal> 5)||(placeTotal== 0))&&(!need)){return "(0/1)";}else return "(1/1)";}
        return "";
    }
}
