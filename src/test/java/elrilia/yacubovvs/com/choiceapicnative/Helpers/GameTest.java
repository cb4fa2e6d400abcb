/*
 * Plays the game end to end. Each test seeds the shared-preferences file, builds MainActivity
 * under Robolectric, drives it with taps or direct calls, and checks labels, popup visibility,
 * saved values and started intents. GameServerStandIn is started once for the class, and the tests
 * rely on the leaders posted then, so scores posted in one test can still be on the leaderboard in
 * later tests. Background tasks that talk to the server deliver their results only while the main
 * looper is run, which waitFor does. Delayed popup work is released with idleFor.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;
import elrilia.yacubovvs.com.choiceapicnative.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.GameServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's features, each run through MainActivity under Robolectric against the game server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Set by start and read by the helpers below, so each test calls start first.
     */
    MainActivity activity;

    /** Five leaders keep every player here out of the top five, and so from the place achievements. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Each leader posts one score as total, day and week under today's hashes, with an empty
        // token.
        GameServerStandIn.start();
        for (int i = 1; i <= 5; i++) {
            APIConnector.postScore("leader-" + i, "Лидер " + i, "1000000", "", "1000000", "1000000",
                    DateHelper.getCurrentDayHash(), DateHelper.getCurrentWeekHash());
        }
    }

    /** Saves the given key and value pairs, then starts the game; "today" stands for today's day. */
    MainActivity start(Object... saved) {
        // Writes to the same "gameData" file that Preferences opens, and commits before the
        // activity is built so that onCreate sees the values.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("gameData", Context.MODE_PRIVATE).edit();
        // Arguments alternate key and value; an odd count throws when saved[i + 1] is read.
        for (int i = 0; i < saved.length; i += 2) {
            String key = (String) saved[i];
            Object value = saved[i + 1];
            // "today" is replaced before the type checks, so it is saved as a String.
            if (value.equals("today")) value = DateHelper.getCurrentDayHash();
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else editor.putString(key, (String) value);
        }
        editor.commit();
        // setup() creates, starts, resumes and shows the activity, so the new-day check and the
        // labels are done when it returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        // performClick returns true only when a click listener ran, so this also checks that the
        // view is wired.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Runs the main looper while background tasks talk to the server, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten seconds of wall time, checked before each round.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // AsyncTask results reach onPostExecute through the main looper, which only moves when
            // it is idled here. The sleep gives the background thread time to reach the server.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Taps the right picture, then lets the next level load as the win popup does. */
    void win() {
        activity.onAnswerImageSelect_checkAnswer(activity.gameData.level.right_answer);
        // 100 ms of looper time lets the win popup's delayed work run, including loading the next
        // level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void startShowsTheSavedLevelLivesAndScore() {
        // Saving today's day skips the bonus, so lives keep their start value of 10. Level index 2
        // has right_answer 4.
        start("currentDay", "today", "currentLevel", 2, "score", 300);

        assertEquals(2, activity.gameData.currentLevel);
        assertEquals(4, activity.gameData.level.right_answer);
        ImageView picture = (ImageView) activity.findViewById(R.id.main_answer_image4);
        assertSame(activity.gameData.level.image4, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals("Жизни: 10", text(R.id.main_lives));
        assertEquals("Очки: 300", text(R.id.main_score));
        assertFalse(shown(R.id.include_popup_newday));
        assertEquals(32, activity.gameData.userHash.length());
    }

    @Test
    public void firstStartOfADayGivesTheDailyBonusOnce() {
        // An old day triggers the bonus: lives 10 + 5, score 0 + 150, the same 150 in day and
        // week, and days 3 + 1.
        start("currentDay", "2000-01-01", "daysInGame", 3);

        assertTrue(shown(R.id.include_popup_newday));
        assertEquals("5", text(R.id.popup_newday_lives));
        assertEquals("150", text(R.id.popup_newday_score));
        assertEquals("Жизни: 15", text(R.id.main_lives));
        assertEquals(150, activity.gameData.score);
        assertEquals(150, activity.gameData.currentday_score);
        assertEquals(150, activity.gameData.currentweek_score);
        assertEquals(4, activity.gameData.daysInGame);
        click(R.id.popup_newday_btn);
        assertFalse(shown(R.id.include_popup_newday));

        String hash = activity.gameData.userHash;
        // A second start in the same test reuses the saved values, so there is no second bonus and
        // the user hash is kept.
        start();
        assertFalse(shown(R.id.include_popup_newday));
        assertEquals(15, activity.gameData.lives);
        assertEquals(hash, activity.gameData.userHash);
    }

    @Test
    public void rightAnswerScoresAndContinuesOnTheNextLevel() {
        // On level 0 the right picture is the third, and the win raises the streak from 3 to 4.
        start("currentDay", "today", "levelsPassedNoError", 3);
        activity.findViewById(R.id.main_answer_image3).performClick();

        assertTrue(shown(R.id.include_popup_youwin));
        assertEquals("Лишняя синяя картинка: остальные три красные.", text(R.id.popup_youwin_description));
        assertEquals("50", text(R.id.popup_youwin_scoreGot));
        ImageView shownPicture = (ImageView) activity.findViewById(R.id.popup_youwin_image);
        assertSame(activity.gameData.level.image3, ((BitmapDrawable) shownPicture.getDrawable()).getBitmap());
        assertEquals("Очки: 50", text(R.id.main_score));
        assertEquals(50, activity.gameData.currentday_score);
        assertEquals(50, activity.gameData.currentweek_score);
        assertEquals(4, activity.gameData.levelsPassedNoError);

        // Lets the win popup's delayed work finish before Continue is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(R.id.popup_youwin_continue);
        assertFalse(shown(R.id.include_popup_youwin));
        // Continue shows level 1, whose right answer is picture 2.
        assertEquals(1, activity.gameData.currentLevel);
        assertEquals(2, activity.gameData.level.right_answer);
    }

    @Test
    public void wrongAnswerCostsALifeAndTheStreak() {
        start("currentDay", "today", "levelsPassedNoError", 3);
        // Picture 1 is wrong on level 0: one life is lost and saved, the streak is reset and the
        // level stays the same.
        activity.findViewById(R.id.main_answer_image1).performClick();

        assertFalse(shown(R.id.include_popup_youwin));
        assertEquals("Жизни: 9", text(R.id.main_lives));
        assertEquals(0, activity.gameData.levelsPassedNoError);
        assertEquals(0, activity.gameData.currentLevel);
        assertEquals(9, activity.gameData.preferences.getInt("lives", 0));
    }

    @Test
    public void passingTheLastLevelWrapsToTheFirstAndEndsTheGame() {
        // Index 4 is the last level, so the win wraps the saved level to 0 before Continue is
        // tapped. Continue then opens the game-end popup, and closing it clears
        // need_toShow_endGame.
        start("currentDay", "today", "currentLevel", 4);
        win();
        assertEquals(0, activity.gameData.currentLevel);
        assertEquals(0, activity.gameData.preferences.getInt("currentLevel", -1));

        click(R.id.popup_youwin_continue);
        assertTrue(shown(R.id.include_popup_gameend));
        click(R.id.popup_gameend_btn);
        assertFalse(shown(R.id.include_popup_gameend));
        assertFalse(activity.gameData.need_toShow_endGame);
    }

    @Test
    public void noLivesOffersAnAdThatRestoresLivesAndReplaysTheAnswer() {
        // With 0 lives the tap opens the no-lives popup instead of being judged, and its timer
        // reads HH:MM:SS.
        start("currentDay", "today", "lives", 0);
        activity.onAnswerImageSelect_checkAnswer(3);

        assertTrue(shown(R.id.include_popup_noLives));
        assertFalse(shown(R.id.include_popup_youwin));
        assertTrue(text(R.id.popup_nolifes_timeToAutoRestore).matches("\\d\\d:[0-5]\\d:[0-5]\\d"));

        // The button shows the restore-lives ad. Lives are then saved as 10, and the kept answer
        // 3, which is right on level 0, is replayed into a win.
        click(R.id.popup_nolifes_btn);
        assertFalse(shown(R.id.include_popup_noLives));
        assertEquals(10, activity.gameData.preferences.getInt("lives", 0));
        assertEquals("Жизни: 10", text(R.id.main_lives));
        assertTrue(shown(R.id.include_popup_youwin));
    }

    @Test
    public void noLivesWithoutNetworkShowsNoInternet() {
        start("currentDay", "today", "lives", 0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the button opens the no-internet popup instead, and lives stay at
        // 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onAnswerImageSelect_checkAnswer(3);
        click(R.id.popup_nolifes_btn);

        assertTrue(shown(R.id.include_popup_nointernet));
        assertEquals(0, activity.gameData.lives);
    }

    @Test
    public void rateAfterTwentyLevelsSendsLowMarksByMailAndHighOnesToTheStore() {
        // Achievements 0 and 8 are preset as active, so that the twentieth win leads to the rate
        // popup.
        start("currentDay", "today", "levelsPassed", 19, "isActive_achive_0", true, "isActive_achive_8", true);
        win();
        click(R.id.popup_youwin_continue);
        assertTrue(shown(R.id.include_popup_rate));

        // Sending with no star chosen keeps the popup open.
        click(R.id.popup_rate_btn);
        assertTrue(shown(R.id.include_popup_rate));
        // Two stars count as a low mark. Sending opens a chooser around a mailto intent, closes
        // the popup and saves isRated.
        click(R.id.popup_rate_star2);
        assertEquals("Очень плохо", text(R.id.popup_rate_rateLabel));
        click(R.id.popup_rate_btn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        assertFalse(shown(R.id.include_popup_rate));
        assertTrue(activity.gameData.preferences.getBoolean("isRated", false));

        // Once rated, the popup does not open again. Clearing isRated in memory lets it reopen for
        // the five-star path, which opens the store page.
        activity.popups.show_Rate();
        assertFalse(shown(R.id.include_popup_rate));
        activity.gameData.isRated = false;
        activity.popups.show_Rate();
        click(R.id.popup_rate_star5);
        assertEquals("Отлично!", text(R.id.popup_rate_rateLabel));
        click(R.id.popup_rate_btn);
        assertEquals("market://details?id=elrilia.yacubovvs.com.choiceapicnative",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void everyThirtyLevelsShowsAnAd() {
        // At 29 passed levels the next win is the thirtieth, which shows the in-level ad and no
        // rate popup. The log is cleared first so only this ad counts.
        start("currentDay", "today", "levelsPassed", 29, "isActive_achive_0", true, "isActive_achive_8", true);
        ShadowLog.clear();
        win();
        click(R.id.popup_youwin_continue);

        assertFalse(shown(R.id.include_popup_rate));
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("Ad shown: in level")));
    }

    @Test
    public void leaderboardShowsTheServersTopListsAndMarksThePlayer() throws Exception {
        start("currentDay", "today", "userName", "Игрок");
        // The rivals post under the activity's own day and week hashes, so they land in the same
        // tables as the player.
        String week = activity.gameData.currentweek_hash;
        String day = activity.gameData.currentday_hash;
        APIConnector.postScore("rival-1", "Чемпион", "3000000", "", "3000000", "3000000", day, week);
        // This rival's day score sits under an old day hash, so it ranks second all time but must
        // be absent from today's table.
        APIConnector.postScore("rival-2", "Вчерашний", "2000000", "", "900", "2000000", "2000-01-01", week);
        APIConnector.postScore(activity.gameData.userHash, "Игрок", "150", "", "150", "150", day, week);

        // Opening the leaderboard starts the download while the tab is first drawn from the lists
        // held so far, so the test waits for the refreshed second place.
        click(R.id.main_userrating);
        waitFor(() -> text(R.id.popup_userrating_winner2).equals("Вчерашний"));
        assertEquals("Чемпион", text(R.id.popup_userrating_winner1));
        RecyclerView table = (RecyclerView) activity.findViewById(R.id.popup_userrating_winnerslist);
        // A RecyclerView creates rows only after measure and layout, and the large height lets
        // every row be laid out at once.
        table.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 1000, 100000);
        int marked = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            boolean isPlayer = ((TextView) row.findViewById(R.id.winners_row_name)).getText().toString().equals("Игрок");
            // A marked row has a non-zero background color, and exactly one row, the player's, may
            // have it.
            if (((ColorDrawable) row.getBackground()).getColor() != 0) marked++;
            assertEquals(isPlayer, ((ColorDrawable) row.getBackground()).getColor() != 0);
        }
        assertEquals(1, marked);
        waitFor(() -> !text(R.id.popup_userrating_userPlace).equals("-"));

        // The day tab redraws from the lists already held, without a new wait.
        click(R.id.popup_userrating_day);
        assertEquals("Чемпион", text(R.id.popup_userrating_winner1));
        assertFalse(activity.popups.dataset_userRating_day.stream().anyMatch(e -> e.name.equals("Вчерашний")));
        assertEquals(activity.popups.userPlace_day, text(R.id.popup_userrating_userPlace));

        ((EditText) activity.findViewById(R.id.popup_userrating_editName)).setText("Новое имя");
        // Closing the popup saves the edited name.
        click(R.id.popup_userrating_close);
        assertFalse(shown(R.id.include_popup_userrating));
        assertEquals("Новое имя", activity.gameData.preferences.getString("userName", ""));
    }

    @Test
    public void leaderboardKeepsItsListsOnAnErrorAnswer() throws Exception {
        start("currentDay", "today");
        click(R.id.main_userrating);
        waitFor(() -> !activity.popups.dataset_userRating_allTime.isEmpty());
        click(R.id.popup_userrating_close);

        // An empty user hash gets an error answer from the server, as suggestedLevelErrors also
        // relies on.
        activity.gameData.userHash = "";
        java.util.List<WinnerTable_element> before = activity.popups.dataset_userRating_allTime;
        click(R.id.main_userrating);
        waitFor(() -> !activity.popups.needToUpadate_userRating);
        // After the error the all-time list is still the same object, not replaced even by an
        // empty one.
        assertSame(before, activity.popups.dataset_userRating_allTime);
    }

    @Test
    public void placesAreReadAfterEachLevelAndTheirChangeShownOnTheNextWin() throws Exception {
        start("currentDay", "today");
        // A rival at 75 sits between the player's 50 after one win and 100 after two, so the
        // second win must improve the total place.
        APIConnector.postScore("rival-between", "Сосед", "75", "", "75", "75",
                activity.gameData.currentday_hash, activity.gameData.currentweek_hash);
        win();
        // Places stay 0 until the first answer, so this waits for UpdateUserPlace to store them.
        waitFor(() -> activity.gameData.placeTotal != 0);
        int placeTotal = activity.gameData.placeTotal;
        assertEquals(placeTotal, activity.gameData.preferences.getInt("placeTotal", 0));
        assertEquals(placeTotal + "", activity.gameData.preferences.getString("userPlace_allTime", ""));

        click(R.id.popup_youwin_continue);
        win();
        // The popup shows the change stored by the previous answer. None exists yet when the
        // second win's popup opens, so no rank row shows until the third win.
        assertFalse(shown(R.id.popup_youwin_ratelayout));
        waitFor(() -> activity.gameData.placeTotal < placeTotal);
        int delta = placeTotal - activity.gameData.placeTotal;
        assertEquals(delta, activity.gameData.delta_total_rate);

        click(R.id.popup_youwin_continue);
        win();
        assertTrue(shown(R.id.popup_youwin_ratelayout));
        // A rise is printed with a plus sign and equals the old place minus the new one.
        assertEquals("общий +" + delta, text(R.id.popup_youwin_totalrate_desc));
        assertTrue(text(R.id.popup_youwin_dayrate_desc).startsWith("день +"));
        assertTrue(shown(R.id.popup_youwin_totalrate_img));

        click(R.id.popup_youwin_continue);
        // The exit popup shows the three places that the last UpdateUserPlace answer stored.
        activity.onBackPressed();
        assertTrue(shown(R.id.include_popup_exit));
        assertEquals(activity.popups.userPlace_allTime, text(R.id.popup_exit_ratingall));
        assertEquals(activity.popups.userPlace_week, text(R.id.popup_exit_ratingweek));
        assertEquals(activity.popups.userPlace_day, text(R.id.popup_exit_ratingday));
    }

    @Test
    public void backAsksBeforeLeaving() {
        start("currentDay", "today");
        activity.onBackPressed();
        assertTrue(shown(R.id.include_popup_exit));
        click(R.id.popup_exit_btn_no);
        assertFalse(shown(R.id.include_popup_exit));
        // No keeps the activity running, and Yes finishes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(R.id.popup_exit_btn_yes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secretPictureOnLevelFiveIsRewardedAndListed() {
        // Eggs.animationIsShowing is static, so it is cleared before the game starts.
        Eggs.animationIsShowing = false;
        // Level index 3 is the fifth level, and a win there shows the secret picture either at the
        // top or at the bottom.
        start("currentDay", "today", "currentLevel", 3);
        win();
        View egg = shown(R.id.egg_img_top) ? activity.findViewById(R.id.egg_img_top) : activity.findViewById(R.id.egg_img_bottom);
        assertEquals(View.VISIBLE, egg.getVisibility());
        int score = activity.gameData.score;

        click(R.id.popup_youwin_continue);
        egg.performClick();
        assertTrue(shown(R.id.include_popup_newegg));
        // Finding it gives 200 points and 2 lives (10 + 2 = 12) and saves the found flag for the
        // number in Eggs.egg_num.
        assertEquals(score + 200, activity.gameData.score);
        assertEquals(12, activity.gameData.lives);
        assertTrue(activity.gameData.preferences.getBoolean("egg_enabled_" + Eggs.egg_num, false));
        assertEquals("Осталось найти 5 картинок", text(R.id.popup_newegg_tofind));

        click(R.id.popups_newegg_alleggs);
        assertTrue(shown(R.id.include_popup_eggslist));
        assertEquals("Найдено 1 из 6", text(R.id.egg_totalfound));
    }

    int iconOf(int entry, int viewId) {
        // getCreatedFromResId tells which drawable resource an ImageView shows, so the on and off
        // icons can be told apart.
        return shadowOf(((ImageView) activity.findViewById(entry).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void achievementIsGrantedOnceAndListed() {
        // With 10 passed levels saved, the next win makes 11. Achievement 0 is then granted once
        // with 200 points and 3 lives (50 + 200 and 10 + 3), while achievement 8 is preset as
        // active.
        start("currentDay", "today", "levelsPassed", 10, "isActive_achive_8", true);
        win();
        click(R.id.popup_youwin_continue);

        assertTrue(shown(R.id.include_popup_newachive));
        assertEquals("Пройдены первые 10 уровней", text(R.id.popup_newachive_description));
        assertEquals(50 + 200, activity.gameData.score);
        assertEquals(13, activity.gameData.lives);
        assertEquals("Очки: 250", text(R.id.main_score));
        click(R.id.popup_newachive_continue);
        assertFalse(shown(R.id.include_popup_newachive));

        click(R.id.main_achivelist);
        assertTrue(shown(R.id.include_popup_achivelist));
        View first = activity.findViewById(R.id.achive_element_1);
        assertEquals("Новичок (10/10)", ((TextView) first.findViewById(R.id.achive_element_title)).getText().toString());
        // A granted achievement shows its full icon and full progress. One not yet reached shows
        // the _off icon and hides its action button.
        assertEquals(R.drawable.achive_1, iconOf(R.id.achive_element_1, R.id.achive_icon));
        View second = activity.findViewById(R.id.achive_element_2);
        assertEquals("Умный (11/100)", ((TextView) second.findViewById(R.id.achive_element_title)).getText().toString());
        assertEquals(R.drawable.achive_2_off, iconOf(R.id.achive_element_2, R.id.achive_icon));
        assertEquals(View.GONE, second.findViewById(R.id.achive_element_btn).getVisibility());

        // The twelfth entry's button opens the list of secret pictures.
        activity.findViewById(R.id.achive_element_12).findViewById(R.id.achive_element_btn).performClick();
        assertTrue(shown(R.id.include_popup_eggslist));
    }

    @Test
    public void sharingTheLinkGrantsAnAchievement() {
        start("currentDay", "today");
        click(R.id.main_achivelist);
        // The eighth entry's button opens the share popup. Sharing through other apps sends an
        // https link in a chooser and grants the share achievement.
        activity.findViewById(R.id.achive_element_8).findViewById(R.id.achive_element_btn).performClick();
        assertTrue(shown(R.id.include_popup_share));
        click(R.id.popup_share_othershare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
        assertFalse(shown(R.id.include_popup_share));
        assertTrue(shown(R.id.include_popup_newachive));
        assertEquals("Поделились ссылкой на игру с друзьями", text(R.id.popup_newachive_description));
    }

    /** Opens the suggest-a-level form from the achievements and picks a picture for each slot. */
    void suggestLevel(String description) {
        click(R.id.main_achivelist);
        activity.findViewById(R.id.achive_element_7).findViewById(R.id.achive_element_btn).performClick();
        assertTrue(shown(R.id.include_popup_addlevel));
        int[] slots = {R.id.popup_addlevel_addedimg1, R.id.popup_addlevel_addedimg2, R.id.popup_addlevel_addedimg3, R.id.popup_addlevel_addedimg4};
        for (int slot : slots) {
            // Each slot tap starts a gallery pick. The result is fed back with a local PNG, which
            // onActivityResult decodes into that slot.
            click(slot);
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
            Uri picture = Uri.fromFile(new File("src/main/assets/red.png"));
            shadowOf(activity).receiveResult(picker.intent, MainActivity.RESULT_OK, new Intent().setData(picture));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.popup_addlevel_imgtitle4).getVisibility());
        ((EditText) activity.findViewById(R.id.popup_addlevel_userDescription)).setText(description);
        click(R.id.popup_addlevel_continue);
    }

    @Test
    public void suggestedLevelIsUploadedAndThankedWithAnAchievement() throws Exception {
        start("currentDay", "today");
        suggestLevel("Лишняя синяя");
        // The upload runs in the background, and progressDialog returns to null once its answer
        // has been handled.
        waitFor(() -> activity.progressDialog == null);

        AlertDialog thanks = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Спасибо!", shadowOf(thanks).getTitle().toString());
        assertFalse(shown(R.id.include_popup_addlevel));
        // Dismissing the thanks dialog grants the suggest-level achievement once the looper runs.
        thanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.gameData.preferences.getBoolean("user_createLevel", false));
        assertEquals("Предложили свой уровень для игры", text(R.id.popup_newachive_description));
    }

    @Test
    public void suggestedLevelErrors() throws Exception {
        start("currentDay", "today");
        click(R.id.main_achivelist);
        activity.findViewById(R.id.achive_element_7).findViewById(R.id.achive_element_btn).performClick();
        // Continue with no pictures chosen is refused with a dialog before anything is sent.
        click(R.id.popup_addlevel_continue);
        assertEquals("Выберите все 4 картинки", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A description of only spaces counts as empty.
        suggestLevel("  ");
        assertEquals("Напишите в описании какая картинка лишняя и почему", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With an empty user hash the server rejects the upload: an error dialog shows, the form
        // stays open and no achievement is given.
        activity.gameData.userHash = "";
        ((EditText) activity.findViewById(R.id.popup_addlevel_userDescription)).setText("Лишняя синяя");
        click(R.id.popup_addlevel_continue);
        waitFor(() -> activity.progressDialog == null);
        assertEquals("Ошибка!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shown(R.id.include_popup_addlevel));
        assertFalse(activity.gameData.user_createLevel);

        // A request that fails answers "", not what an earlier request was answered.
        assertEquals("", APIConnector.sendToTheServerSync("operation=addNewLevel", APIConnector.ServerURL.replace("api.php", "missing.php")));
    }
}
