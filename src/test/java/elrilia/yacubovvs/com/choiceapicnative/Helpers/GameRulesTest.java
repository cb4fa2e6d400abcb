/*
 * Checks GameData's rules on the instance that a real MainActivity builds under Robolectric, after
 * GameServerStandIn.start() so that startup can reach a server. Each test sets the fields a rule
 * reads, then checks the result, the saved preferences or a label. The last test needs no activity
 * and calls JSONParser on its own.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.widget.TextView;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GameServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game rests on: achievement thresholds and progress, the day and week rollover of
 * the period scores, the no-lives timer and reading the server's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    GameData gameData;

    @Before
    public void startGame() throws Exception {
        GameServerStandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gameData = activity.gameData;
    }

    @Test
    public void achievementThresholds() {
        // Achievement 0 turns on at 10 passed levels and achievement 2 at 10 days in game. In
        // both, 9 fails and 10 passes, so each threshold is inclusive.
        gameData.levelsPassed = 9;
        assertFalse(gameData.checkAchives_checkNum(0));
        gameData.levelsPassed = 10;
        assertTrue(gameData.checkAchives_checkNum(0));

        gameData.daysInGame = 9;
        assertFalse(gameData.checkAchives_checkNum(2));
        gameData.daysInGame = 10;
        assertTrue(gameData.checkAchives_checkNum(2));

        // With levels_array_Length at 0, achievement 8 must stay off.
        gameData.levels_array_Length = 0;
        assertFalse(gameData.checkAchives_checkNum(8));

        // Achievement 9 needs a known week place from 1 to 5. A place of 0 means none is known yet
        // and fails; 5 passes and 6 fails.
        gameData.placeWeek = 0;
        assertFalse(gameData.checkAchives_checkNum(9));
        gameData.placeWeek = 5;
        assertTrue(gameData.checkAchives_checkNum(9));
        gameData.placeWeek = 6;
        assertFalse(gameData.checkAchives_checkNum(9));

        // Achievement 11 is met only when all six egg_enabled_ keys are saved as true in
        // Preferences; five are not enough.
        for (int i = 1; i <= 5; i++) gameData.preferences.putBoolean("egg_enabled_" + i, true);
        assertFalse(gameData.checkAchives_checkNum(11));
        gameData.preferences.putBoolean("egg_enabled_6", true);
        assertTrue(gameData.checkAchives_checkNum(11));
        assertFalse(gameData.checkAchives_checkNum(13));
    }

    @Test
    public void achievementProgressLabels() {
        gameData.levelsPassed = 3;
        // Labels show current and target. Passing true shows the target as reached, so 3 passed
        // levels print (3/10), or (10/10) once reached.
        assertEquals("(3/10)", gameData.achivesProgress(0, false));
        assertEquals("(10/10)", gameData.achivesProgress(0, true));
        assertEquals("(3/5)", gameData.achivesProgress(8, false));
        gameData.placeDay = 4;
        assertEquals("(0/1)", gameData.achivesProgress(10, false));
        gameData.preferences.putBoolean("egg_enabled_2", true);
        assertEquals("(1/6)", gameData.achivesProgress(11, false));
        assertEquals("", gameData.achivesProgress(13, false));
    }

    @Test
    public void periodScoresStartAgainInANewDayOrWeek() {
        // A stale hash makes the next add start the period over. 500 saved under an old day plus
        // 50 today gives 50, and today's hash is saved.
        gameData.currentday_hash = "2000-01-01";
        gameData.currentday_score = 500;
        gameData.addCurrentDay_score(50);
        assertEquals(50, gameData.currentday_score);
        assertEquals(DateHelper.getCurrentDayHash(), gameData.preferences.getString("currentday_hash", ""));
        // A second add under the same hash accumulates, and the sum is saved at once: 50 + 50 =
        // 100.
        gameData.addCurrentDay_score(50);
        assertEquals(100, gameData.preferences.getInt("currentday_score", 0));

        gameData.currentweek_hash = "2000-w01";
        gameData.currentweek_score = 500;
        // Adding 0 is enough to roll over a stale week, which resets 500 to 0 and takes the
        // current week hash.
        gameData.addCurrentWeek_score(0);
        assertEquals(0, gameData.currentweek_score);
        assertEquals(DateHelper.getCurrentWeekHash(), gameData.currentweek_hash);
    }

    @Test
    public void noLivesTimerShowsTheTimeLeftToMidnight() {
        TextView label = new TextView(gameData.activity);
        gameData.activity.popups.nolives_updateTimer(label);
        // getEndOfDay gives 23:59:59.999 of the current day, so the expected value is the whole
        // seconds left to that moment, truncated.
        long left = (DateHelper.getEndOfDay(DateHelper.getCurrentDate()).getTime() - DateHelper.getCurrentDate().getTime()) / 1000;

        String[] parts = label.getText().toString().split(":");
        assertEquals(3, parts.length);
        for (String part : parts) assertEquals(2, part.length());
        long shown = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        // Two seconds of slack cover the clock moving between the label update and this reading.
        assertTrue(Math.abs(left - shown) <= 2);
    }

    @Test
    public void jsonElementsAndBadInput() {
        String answer = "{\"status\":\"success\",\"data\":{\"top_total\":[{\"name\":\"А\",\"score\":5}]},\"n\":3}";
        assertEquals("success", JSONParser.getElementOfJSON(answer, "status"));
        assertEquals("3", JSONParser.getElementOfJSON(answer, "n"));
        String top = JSONParser.getElementOfJSON(JSONParser.getElementOfJSON(answer, "data"), "top_total");
        assertTrue(top.startsWith("[{"));
        assertEquals("", JSONParser.getElementOfJSON(answer, "missing"));
        // Empty text, HTML, a JSON array and null all give "" instead of throwing.
        assertEquals("", JSONParser.getElementOfJSON("", "status"));
        assertEquals("", JSONParser.getElementOfJSON("<html>502</html>", "status"));
        assertEquals("", JSONParser.getElementOfJSON("[1,2]", "status"));
        assertEquals("", JSONParser.getElementOfJSON(null, "status"));
    }
}
