/*
 * Runs the game on one activity. onCreate builds GameData and then Popups, gives the player a
 * lasting id, wires the four pictures and the two menu buttons, and then applies the daily bonus
 * and draws lives and score. A tap on a picture either scores or costs a life, and each change is
 * written to Preferences at once. The popups drive the rest of the flow and call back here for
 * ads, for the lives and score labels and for the gallery picker. Pictures picked for a suggested
 * level come back through onActivityResult, keyed by the slot's view id.
 */
package elrilia.yacubovvs.com.choiceapicnative;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ads.AdsStandIn;
import elrilia.yacubovvs.com.choiceapicnative.Helpers.DateHelper;
import elrilia.yacubovvs.com.choiceapicnative.Helpers.GameData;
import elrilia.yacubovvs.com.choiceapicnative.Helpers.Popups;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The game's only screen: four pictures of a level, lives and score, with the popups laid over
 * them.
 */
public class MainActivity extends Activity {
    public GameData gameData;
    public Popups popups;
    public ProgressDialog progressDialog;
    public boolean needToCloseYouWin = false;

    /**
     * Pictures picked for the four add-level slots. Picking a slot again replaces its picture.
     */
    public Bitmap addLevel_bitmap1;
    public Bitmap addLevel_bitmap2;
    public Bitmap addLevel_bitmap3;
    public Bitmap addLevel_bitmap4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Popups reads gameData in its constructor, so GameData comes first.
        gameData = new GameData(this);
        popups = new Popups(this);

        // The hash names the player on the server: made on the first start, then kept.
        gameData.userHash = gameData.preferences.getString("userHash", "");
        if (gameData.userHash.equals("")) {
            // A random UUID with its four dashes removed gives a 32-character hex id, the length
            // the startup test checks.
            gameData.userHash = UUID.randomUUID().toString().replace("-", "");
            gameData.preferences.putString("userHash", gameData.userHash);
        }

        // One listener serves all four pictures. It maps the view id to the number 1 to 4 that is
        // compared with the level's right_answer.
        View.OnClickListener answerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.main_answer_image1) onAnswerImageSelect_checkAnswer(1);
                else if (v.getId() == R.id.main_answer_image2) onAnswerImageSelect_checkAnswer(2);
                else if (v.getId() == R.id.main_answer_image3) onAnswerImageSelect_checkAnswer(3);
                else if (v.getId() == R.id.main_answer_image4) onAnswerImageSelect_checkAnswer(4);
            }
        };
        findViewById(R.id.main_answer_image1).setOnClickListener(answerClick);
        findViewById(R.id.main_answer_image2).setOnClickListener(answerClick);
        findViewById(R.id.main_answer_image3).setOnClickListener(answerClick);
        findViewById(R.id.main_answer_image4).setOnClickListener(answerClick);

        findViewById(R.id.main_userrating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popups.show_UserRating();
            }
        });
        findViewById(R.id.main_achivelist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popups.show_AchiveList();
            }
        });

        // This must run after Popups exists, because a new day opens the new-day popup. It also
        // runs before the labels are drawn, so the labels include the bonus.
        checkNewDay();
        updateUI_lives();
        updateUI_score();
    }

    /**
     * The first start on a new day gives the daily bonus of lives and score and counts the day.
     */
    void checkNewDay() {
        gameData.currentDay = gameData.preferences.getString("currentDay", "");
        String today = DateHelper.getCurrentDayHash();
        // Any different day string, earlier or later, counts as a new day, so the bonus is given
        // once per calendar date seen.
        if (gameData.currentDay.equals(today)) return;

        gameData.currentDay = today;
        gameData.preferences.putString("currentDay", today);
        gameData.daysInGame++;
        gameData.preferences.putInt("daysInGame", gameData.daysInGame);
        gameData.lives += gameData.LIVES_ON_NEW_DAY;
        gameData.preferences.putInt("lives", gameData.lives);
        gameData.score += gameData.SCORE_ON_NEW_DAY;
        gameData.preferences.putInt("score", gameData.score);
        // The bonus also counts toward the day and week scores. With the values the tests expect,
        // 5 lives and 150 points, a player at 10 lives and 0 points ends with 15 lives and 150 in
        // score, day and week.
        gameData.addCurrentDay_score(gameData.SCORE_ON_NEW_DAY);
        gameData.addCurrentWeek_score(gameData.SCORE_ON_NEW_DAY);

        popups.show_NewDay(gameData.LIVES_ON_NEW_DAY, gameData.SCORE_ON_NEW_DAY);
    }

    /**
     * answer is the tapped picture, 1 to 4. With no lives left the no-lives popup keeps the answer
     * to replay it once lives are restored.
     */
    public void onAnswerImageSelect_checkAnswer(int answer) {
        // Zero or fewer lives stop the tap before it is judged, so neither score nor lives change.
        if (gameData.lives <= 0) {
            popups.show_NoLives(answer);
            return;
        }

        // answer and right_answer both number the pictures 1 to 4, as LevelData reads them from
        // levels.json.
        if (answer == gameData.level.right_answer) {
            gameData.score += gameData.SCORE_ON_LEVEL;
            gameData.preferences.putInt("score", gameData.score);
            gameData.addCurrentDay_score(gameData.SCORE_ON_LEVEL);
            gameData.addCurrentWeek_score(gameData.SCORE_ON_LEVEL);
            updateUI_score();
            popups.show_YouWin(gameData.level.description, gameData.SCORE_ON_LEVEL);
        } else {
            gameData.lives--;
            gameData.preferences.putInt("lives", gameData.lives);
            // Any wrong answer resets the run of levels passed without an error, and the reset is
            // saved at once.
            gameData.levelsPassedNoError = 0;
            gameData.preferences.putInt("levelsPassedNoError", gameData.levelsPassedNoError);
            updateUI_lives();
        }
    }

    public void updateUI_lives() {
        ((TextView) findViewById(R.id.main_lives)).setText("Жизни: " + gameData.lives);
    }

    public void updateUI_score() {
        ((TextView) findViewById(R.id.main_score)).setText("Очки: " + gameData.score);
    }

    public void showInLevelAds() {
        // The tests find this placement by its log line "Ad shown: in level" under the Ads tag.
        AdsStandIn.show(this, "in level");
    }

    /**
     * True when the ad was shown, and the lives may be restored.
     */
    public boolean showRestoreLivesAds() {
        return AdsStandIn.show(this, "restore lives");
    }

    /**
     * Picks a picture from the gallery for the add-level slot with this view id; the id comes back
     * as the request code.
     */
    public void AddPhoto_newLevel(int viewId) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Using the view id as the request code lets onActivityResult tell the four slots apart
        // without keeping extra state.
        startActivityForResult(intent, viewId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no URI, leaves the slot as it was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;

        Bitmap bitmap;
        // try-with-resources closes the stream even if reading fails. A picture that cannot be
        // decoded gives null, which is checked below.
        try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return;
        }
        if (bitmap == null) return;

        ImageView image;
        TextView title;
        if (requestCode == R.id.popup_addlevel_addedimg1) {
            addLevel_bitmap1 = bitmap;
            image = popups.popup_addlevel_addedimg1;
            title = popups.popup_addlevel_imgtitle1;
        } else if (requestCode == R.id.popup_addlevel_addedimg2) {
            addLevel_bitmap2 = bitmap;
            image = popups.popup_addlevel_addedimg2;
            title = popups.popup_addlevel_imgtitle2;
        } else if (requestCode == R.id.popup_addlevel_addedimg3) {
            addLevel_bitmap3 = bitmap;
            image = popups.popup_addlevel_addedimg3;
            title = popups.popup_addlevel_imgtitle3;
        } else if (requestCode == R.id.popup_addlevel_addedimg4) {
            addLevel_bitmap4 = bitmap;
            image = popups.popup_addlevel_addedimg4;
            title = popups.popup_addlevel_imgtitle4;
        } else {
            return;
        }
        // The padding is cleared and the slot's caption hidden; the suggest-level test checks the
        // caption on the fourth slot.
        image.setImageBitmap(bitmap);
        image.setPadding(0, 0, 0, 0);
        title.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. The exit popup asks first and shows the
        // player's three places.
        popups.show_Exit();
    }
}
