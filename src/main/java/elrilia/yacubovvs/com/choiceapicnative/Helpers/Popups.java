/*
 * Drives the game's overlay popups, each an included layout already in the activity's view tree.
 * Each show_ method looks the layout up in MainActivity, fills its views from activity.gameData,
 * wires its close and action listeners, and makes it visible. Most close handlers hide the layout
 * and then call gameData.checkAchives. State is shared through the activity and its gameData,
 * whose preferences object stores counters, flags and the cached leaderboard places. Rank,
 * winner-list and new-level work is started as AsyncTasks, and the egg popup applies its score and
 * life reward as well as showing it.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;
import elrilia.yacubovvs.com.choiceapicnative.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The constructor reads from activity.gameData.preferences, so an instance can only be built once
 * the activity's gameData exists.
 */
public class Popups {

    /**
     * Root views of the popups, each assigned the first time its show_ method runs and null before
     * that. This is why the No-Lives timer checks popup_nolives for null before reading its
     * visibility.
     */
    public View popup_youwin;
    public View popup_gameend;
    public View popup_nolives;
    public View popup_newday;
    public View popup_exit;
    public View popup_rate;
    public View popup_userrating;
    public View popup_newegg;
    public View popup_eggslist;
    public View popup_achivelist;
    public View popup_share;
    public View popup_newachive;
    public View popup_addlevel;

    /**
     * Kept as a field so the rating-change listener inside show_YouWin can fire the continue
     * action through callOnClick before it opens the rating popup.
     */
    public TextView popupContinueBtn_youwin;
    /**
     * Assigned again on every show_addLevel call. There the four slots are reset to the add icon
     * with padding, and their title labels are shown again.
     */
    public ImageView popup_addlevel_addedimg1;
    public ImageView popup_addlevel_addedimg2;
    public ImageView popup_addlevel_addedimg3;
    public ImageView popup_addlevel_addedimg4;
    public TextView popup_addlevel_imgtitle1;
    public TextView popup_addlevel_imgtitle2;
    public TextView popup_addlevel_imgtitle3;
    public TextView popup_addlevel_imgtitle4;

    public View popup_achivelist_btn;
    public View popup_achivelist_close;

    /**
     * Filled by init_congratulations. getRandomCongratulation draws an index over the whole array,
     * so the array length alone sets the range of choices.
     */
    String[] rightAnswers_congrutalation;
    /**
     * Star count picked in the rate popup, where 0 means none is picked yet. Because it is a
     * field, it keeps the last choice if the popup is shown again. The rate button does nothing
     * while it is 0.
     */
    int user_set_rate = 0;
    /**
     * Rating tab codes: 1 is all time, 2 is week, 3 is day. The value survives between openings,
     * so the rating popup reopens on the last tab used.
     */
    int current_tab_userRating = 1;

    /**
     * Tab buttons of the rating popup, looked up again on each show_UserRating. The tab listener
     * reads them to reset all three backgrounds before it highlights one.
     */
    public TextView btn_alltime, btn_week, btn_day;
    MainActivity activity;
    /**
     * Gate the network tasks started from show_UserRating and show_Exit. Both start true, and no
     * method of this class clears them.
     */
    public boolean needToUpadate_userRating = true;
    public boolean needToUpadate_userPlace = true;


    /**
     * Place-label slots written by onUserPlaceUpdate, which skips any slot that is null. The
     * rating popup binds only the active tab's slot to its single place label. The exit popup
     * binds all three slots to its own labels, and onUserPlace_closePopup unbinds them all.
     */
    TextView view_userPlace_allTime = null;
    TextView view_userPlace_week = null;
    TextView view_userPlace_day = null;
    /**
     * Cached leaderboard places, shown as "-" until known. The constructor replaces them with the
     * values stored under the matching preference keys.
     */
    String userPlace_allTime = "-";
    String userPlace_week = "-";
    String userPlace_day = "-";


    /**
     * Winner rows for each rating tab. userRating_updateTable picks one list by
     * current_tab_userRating and wraps it in a new adapter.
     */
    List<WinnerTable_element> dataset_userRating_allTime = new ArrayList<>();
    List<WinnerTable_element> dataset_userRating_week = new ArrayList<>();
    List<WinnerTable_element> dataset_userRating_day = new ArrayList<>();


    /**
     * Loads the congratulation phrases first, then the three cached places, each defaulting to "-"
     * when the key was never stored.
     */
    public Popups(MainActivity activity){
        this.activity = activity;
        init_congratulations();
        userPlace_allTime = activity.gameData.preferences.getString("userPlace_allTime","-");
        userPlace_week = activity.gameData.preferences.getString("userPlace_week","-");
        userPlace_day = activity.gameData.preferences.getString("userPlace_day","-");
    }

    /**
     * Sets every index from 0 to 38 of a 39-slot array. Adding a phrase means raising the size as
     * well, or the new index assignment throws ArrayIndexOutOfBoundsException.
     */
    void init_congratulations(){
        rightAnswers_congrutalation = new String[39];
        rightAnswers_congrutalation[0] = "Правильно!";
        rightAnswers_congrutalation[1] = "Абсолютно верно!";
        rightAnswers_congrutalation[2] = "Восхитительно!";
        rightAnswers_congrutalation[3] = "У Вас опять получилось!";
        rightAnswers_congrutalation[4] = "Вы молодец, правильно!";
        rightAnswers_congrutalation[5] = "Уровень пройден!";
        rightAnswers_congrutalation[6] = "Поздравляем!";
        rightAnswers_congrutalation[7] = "Победа!";
        rightAnswers_congrutalation[8] = "Вы быстро справились с этим уровнем";
        rightAnswers_congrutalation[9] = "Правильно, Вам кто-то подсказывал?";
        rightAnswers_congrutalation[10] = "Гениально!";
        rightAnswers_congrutalation[11] = "Невероятно, Вы прошли!";
        rightAnswers_congrutalation[12] = "Вперед! У Вас хорошо получается!";
        rightAnswers_congrutalation[13] = "Отлично.";
        rightAnswers_congrutalation[14] = "Все верно";
        rightAnswers_congrutalation[15] = "Очень хорошо";
        rightAnswers_congrutalation[16] = "Хороший темп";
        rightAnswers_congrutalation[17] = "Превосходно";
        rightAnswers_congrutalation[18] = "Умопомрачительно";
        rightAnswers_congrutalation[19] = "Выше всяких похвал";
        rightAnswers_congrutalation[20] = "Неимоверно";
        rightAnswers_congrutalation[21] = "Круто, очень круто!";
        rightAnswers_congrutalation[22] = "Не может быть!";
        rightAnswers_congrutalation[23] = "Новый бастион взят";
        rightAnswers_congrutalation[24] = "Сможете повторить?";
        rightAnswers_congrutalation[25] = "Чистая победа!";
        rightAnswers_congrutalation[26] = "Грандиозно!";
        rightAnswers_congrutalation[27] = "Эпохально!";
        rightAnswers_congrutalation[28] = "Страна должна знать таких героев!";
        rightAnswers_congrutalation[29] = "Вау, еще раз!";
        rightAnswers_congrutalation[30] = "Вы сегодня в ударе!";
        rightAnswers_congrutalation[31] = "Вы - гений!";
        rightAnswers_congrutalation[32] = "Значете что это? Это победа!";
        rightAnswers_congrutalation[33] = "Я бы так не смог!";
        rightAnswers_congrutalation[34] = "Это талант!";
        rightAnswers_congrutalation[35] = "Красивое решение!";
        rightAnswers_congrutalation[36] = "Победа разума над буквами!";
        rightAnswers_congrutalation[37] = "Вы - повелитель знаний!";
        rightAnswers_congrutalation[38] = "О, владыка разума!";
    }

    /**
     * Builds a new Random on each call. nextInt(length) returns an index from 0 to length-1, so
     * each of the 39 phrases is equally likely.
     */
    String getRandomCongratulation(){
        Random random = new Random();
        return rightAnswers_congrutalation[random.nextInt(rightAnswers_congrutalation.length)];
    }

    /**
     * Fills the win popup: the rating-change row, a random title, the score gained, the
     * description and the right answer's image. It also counts the level as passed and wires the
     * continue listeners. It shows the layout first and queues gameData.nextLevel 50 ms later, so
     * the next level loads while the popup is already on screen.
     */
    public void show_YouWin(String description, final int scoreGot){
        final View layout = activity.findViewById(R.id.include_popup_youwin);
        popup_youwin = layout;

        ImageView youwin_image = (ImageView) activity.findViewById(R.id.popup_youwin_image);
        popupContinueBtn_youwin = (TextView) activity.findViewById(R.id.popup_youwin_continue);
        TextView popup_youwin_scoregot = (TextView) activity.findViewById(R.id.popup_youwin_scoreGot);
        TextView popup_youwin_description = (TextView) activity.findViewById(R.id.popup_youwin_description);
        TextView popup_youwin_title = (TextView) activity.findViewById(R.id.popup_youwin_title);

        LinearLayout popup_youwin_ratelayout = (LinearLayout) popup_youwin.findViewById(R.id.popup_youwin_ratelayout);
        TextView popup_youwin_dayrate_desc    = (TextView) popup_youwin.findViewById(R.id.popup_youwin_dayrate_desc);
        TextView popup_youwin_weekrate_desc   = (TextView) popup_youwin.findViewById(R.id.popup_youwin_weekrate_desc);
        TextView popup_youwin_totalrate_desc  = (TextView) popup_youwin.findViewById(R.id.popup_youwin_totalrate_desc);
        ImageView popup_youwin_dayrate_img    = (ImageView) popup_youwin.findViewById(R.id.popup_youwin_dayrate_img);
        ImageView popup_youwin_weekrate_img   = (ImageView) popup_youwin.findViewById(R.id.popup_youwin_weekrate_img);
        ImageView popup_youwin_totalrate_img  = (ImageView) popup_youwin.findViewById(R.id.popup_youwin_totalrate_img);
        TextView popup_youwin_title_ratechange = (TextView) popup_youwin.findViewById(R.id.popup_youwin_ratechange_title);

        // The whole rating-change section, row and title alike, is hidden only when all three
        // deltas are zero. Otherwise each delta below shows or hides its own label and arrow.
        if(activity.gameData.delta_day_rate == 0 && activity.gameData.delta_week_rate == 0 && activity.gameData.delta_total_rate == 0){
            popup_youwin_ratelayout.setVisibility(View.GONE);
            popup_youwin_title_ratechange.setVisibility(View.GONE);
        }
        else{
            popup_youwin_ratelayout.setVisibility(View.VISIBLE);
            popup_youwin_title_ratechange.setVisibility(View.VISIBLE);
        }
        // A positive delta gets an explicit "+", because Java string concatenation adds no sign to
        // positive ints. For example, a day delta of 5 shows "день +5" with an up arrow, and -3
        // shows "день -3" with a down arrow.
        if(activity.gameData.delta_day_rate != 0)
        {
            if(activity.gameData.delta_day_rate > 0) {
                popup_youwin_dayrate_desc.setText("день +" + activity.gameData.delta_day_rate);
                popup_youwin_dayrate_img.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            }
            else{
                popup_youwin_dayrate_desc.setText("день " + activity.gameData.delta_day_rate);
                popup_youwin_dayrate_img.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
            }
            popup_youwin_dayrate_desc.setVisibility(View.VISIBLE);
            popup_youwin_dayrate_img.setVisibility(View.VISIBLE);
            // Reset after display, so the same change is not shown again on the next win unless
            // gameData records a new one.
            activity.gameData.delta_day_rate = 0;
        }
        else{
            popup_youwin_dayrate_desc.setVisibility(View.GONE);
            popup_youwin_dayrate_img.setVisibility(View.GONE);
        }

        if(activity.gameData.delta_week_rate != 0) {
            if(activity.gameData.delta_week_rate > 0) {
                popup_youwin_weekrate_desc.setText("неделя +" + activity.gameData.delta_week_rate);
                popup_youwin_weekrate_img.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            }
            else{
                popup_youwin_weekrate_desc.setText("неделя " + activity.gameData.delta_week_rate);
                popup_youwin_weekrate_img.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
            }
            popup_youwin_weekrate_desc.setVisibility(View.VISIBLE);
            popup_youwin_weekrate_img.setVisibility(View.VISIBLE);
            activity.gameData.delta_week_rate = 0;
        }
        else{
            popup_youwin_weekrate_desc.setVisibility(View.GONE);
            popup_youwin_weekrate_img.setVisibility(View.GONE);
        }

        if(activity.gameData.delta_total_rate != 0) {
            if(activity.gameData.delta_total_rate > 0) {
                popup_youwin_totalrate_desc.setText("общий +" + activity.gameData.delta_total_rate);
                popup_youwin_totalrate_img.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            }
            else{
                popup_youwin_totalrate_desc.setText("общий " + activity.gameData.delta_total_rate);
                popup_youwin_totalrate_img.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
            }

            popup_youwin_totalrate_desc.setVisibility(View.VISIBLE);
            popup_youwin_totalrate_img.setVisibility(View.VISIBLE);
            activity.gameData.delta_total_rate = 0;
        }
        else{
            popup_youwin_totalrate_desc.setVisibility(View.GONE);
            popup_youwin_totalrate_img.setVisibility(View.GONE);
        }

        // Both pass counters go up by one on every call and are written to preferences right away.
        // The rate and ads checks in the continue listener read the new levelsPassed value.
        activity.gameData.levelsPassed++;
        activity.gameData.preferences.putInt("levelsPassed",activity.gameData.levelsPassed);


        activity.gameData.levelsPassedNoError++;
        activity.gameData.preferences.putInt("levelsPassedNoError",activity.gameData.levelsPassedNoError);

        // Shared by the continue button and the popup backdrop. It only acts once the next level
        // reports levelLoaded. Until then it sets activity.needToCloseYouWin and leaves the popup
        // open.
        View.OnClickListener youwin_continue_event = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity.gameData.level.levelLoaded == true) {
                    activity.needToCloseYouWin = false;
                    layout.setVisibility(View.GONE);
                    // When the end-game flag is set, the end-game popup takes priority and no
                    // achievement, rate or ad check runs on this click.
                    if(activity.gameData.need_toShow_endGame) show_EndGame();
                    else{
                        // The rate popup and ads are considered only when checkAchives returns
                        // false.
                        if(activity.gameData.checkAchives() == false) {

                            //Показываем рейтинг
                            if((activity.gameData.levelsPassed - 20) % 50 == 0) {
                                show_Rate();
                            }
                            else if(activity.gameData.levelsPassed > 10 && (activity.gameData.levelsPassed % activity.gameData.SHOW_ADS_EVERY_LEVELS) == 0)
                                activity.showInLevelAds();
                        }
                    }

                    // Set after the end-game check above, so it cannot change what this click has
                    // already done. It marks that the current level index has reached the last
                    // slot of the levels array.
                    if(activity.gameData.currentLevel >= activity.gameData.levels_array_Length-1) activity.gameData.need_toShow_endGame = true;
                }
                else{
                    activity.needToCloseYouWin = true;
                }

            }
        };

        // Used by the rating-change row and its title. It first runs the continue action so the
        // win popup closes and the level flow continues, then opens the user rating popup.
        View.OnClickListener youwin_show_user_rating_event = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupContinueBtn_youwin.callOnClick();
                show_UserRating();
            }
        };

        // The backdrop gets the same listener as the button, so tapping outside the content also
        // continues.
        popupContinueBtn_youwin.setOnClickListener(youwin_continue_event);
        layout.setOnClickListener(youwin_continue_event);
        popup_youwin_ratelayout.setOnClickListener(youwin_show_user_rating_event);
        popup_youwin_title_ratechange.setOnClickListener(youwin_show_user_rating_event);

        popup_youwin_title.setText(getRandomCongratulation());
        popup_youwin_scoregot.setText(scoreGot + "");
        popup_youwin_description.setText(description);
        Bitmap to_show;
        // right_answer values 1 to 4 pick the matching level image. Any other value also falls
        // back to image4.
        to_show = activity.gameData.level.right_answer == 1?activity.gameData.level.image1:
                    activity.gameData.level.right_answer == 2?activity.gameData.level.image2:
                    activity.gameData.level.right_answer == 3?activity.gameData.level.image3:
                    activity.gameData.level.right_answer == 4?activity.gameData.level.image4:activity.gameData.level.image4;
        youwin_image.setImageBitmap(to_show);


        ViewGroup.LayoutParams params = youwin_image.getLayoutParams();
        // The image height is set to three quarters of the screen width in pixels. For example, a
        // 1080 px wide screen gives a height of 810.
        params.height = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.75);
        youwin_image.setLayoutParams(params);


        // The flag is cleared each time the popup opens. It is only set again by the continue
        // listener once the last level index is reached.
        activity.gameData.need_toShow_endGame = false;
        layout.setVisibility(View.VISIBLE);


        // new Handler() binds to the calling thread's Looper, so this method must run on the UI
        // thread for nextLevel to run there too.
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        activity.gameData.nextLevel();
                    }
                }, 50);


    }

    /**
     * need_click_on_buttonnum is the answer button the player tried without lives. It is kept as
     * answer so a successful restore can replay that answer check.
     */
    public void show_NoLives(int need_click_on_buttonnum){
        final int answer = need_click_on_buttonnum;
        final View layout = activity.findViewById(R.id.include_popup_noLives);
        popup_nolives = layout;
        View.OnClickListener noLives_close_event = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();
            }
        };

        layout.setOnClickListener(noLives_close_event);

        TextView popup_nolifes_btn = (TextView)activity.findViewById(R.id.popup_nolifes_btn);
        TextView popup_nolifes_close = (TextView)activity.findViewById(R.id.popup_nolifes_close);
        TextView popup_nolifes_timeToAutoRestore = (TextView) activity.findViewById(R.id.popup_nolifes_timeToAutoRestore);

        popup_nolifes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showRestoreLivesAds returns whether the restore went ahead. Only on true are
                // LIVES_ON_RESTORE lives added, saved and shown. The popup then closes, and the
                // pending answer is checked as if the player had just tapped it. On false the
                // no-internet popup opens instead.
                if(activity.showRestoreLivesAds()) {
                    activity.gameData.lives = activity.gameData.lives + activity.gameData.LIVES_ON_RESTORE;
                    activity.gameData.preferences.putInt("lives",activity.gameData.lives);
                    activity.updateUI_lives();
                    noLives_close_event.onClick(v);
                    activity.onAnswerImageSelect_checkAnswer(answer);
                }
                else{
                    show_NoInternet();
                }
            }
        });

        popup_nolifes_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noLives_close_event.onClick(v);
            }
        });

        // Shows the countdown at once, so the label is not stale for the first second.
        nolives_updateTimer(popup_nolifes_timeToAutoRestore);

        final Handler nolives_timer_handler = new Handler();
        // Reposts itself every 1000 ms while the no-lives popup is visible. The first tick after
        // the popup is hidden ends the loop without reposting.
        nolives_timer_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup_nolives != null && popup_nolives.getVisibility() == View.VISIBLE) {
                    nolives_updateTimer(popup_nolifes_timeToAutoRestore);
                    nolives_timer_handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Formats the time from DateHelper's current date to the end of that day as HH:MM:SS. Each
     * part gets a leading "0" and keeps its last two chars. For example, 3725 s left gives hours
     * 1, minutes 2 and seconds 3725-120-3600=5, so "01:02:05". For 12 hours, "012" is cut to "12".
     */
    public void nolives_updateTimer(TextView timeToAutoRestore){
        Date own_currenttime = DateHelper.getCurrentDate();
        long seconds_left = (DateHelper.getEndOfDay(own_currenttime).getTime() - own_currenttime.getTime()) /1000;
        long minutes = seconds_left/60;
        int hours = (int)(minutes/60);
        int minutes_int = (int) (minutes - hours*60);
        String hours_str = "0"+hours;
        String minutes_str = "0"+minutes_int;
        String seconds_str = "0"+(int)(seconds_left - minutes_int*60 - hours*60*60);
        timeToAutoRestore.setText(hours_str.substring(hours_str.length() -2,hours_str.length())+":"+minutes_str.substring(minutes_str.length() -2,minutes_str.length()) +":"+seconds_str.substring(seconds_str.length() -2,seconds_str.length()));
    }

    /**
     * Only displays the lives and score passed in. Closing refreshes the activity's score display
     * and then checks achievements. The button, close label and backdrop all close.
     */
    public void show_NewDay(int lives, int score){
        final View layout = activity.findViewById(R.id.include_popup_newday);
        popup_newday = layout;
        TextView newday_btn = (TextView)activity.findViewById(R.id.popup_newday_btn);
        TextView newday_close = (TextView)activity.findViewById(R.id.popup_newday_close);
        TextView newday_score = (TextView)activity.findViewById(R.id.popup_newday_score);
        TextView newday_lives = (TextView)activity.findViewById(R.id.popup_newday_lives);

        newday_score.setText(score+"");
        newday_lives.setText(lives + "");

        View.OnClickListener close_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.updateUI_score();
                activity.gameData.checkAchives();
            }
        };

        newday_btn.setOnClickListener(close_click);
        newday_close.setOnClickListener(close_click);
        layout.setOnClickListener(close_click);

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once once the player has rated, a flag that the rate button itself sets and
     * stores.
     */
    public void show_Rate(){
        if(activity.gameData.isRated == true)
            return;
        final View layout = activity.findViewById(R.id.include_popup_rate);
        popup_rate = layout;
        TextView popup_rate_btn = (TextView)activity.findViewById(R.id.popup_rate_btn);
        TextView popup_rate_close = (TextView)activity.findViewById(R.id.popup_rate_close);
        final TextView popuprateLabel = (TextView)activity.findViewById(R.id.popup_rate_rateLabel);

        final ImageView star1 = (ImageView)activity.findViewById(R.id.popup_rate_star1);
        final ImageView star2 = (ImageView)activity.findViewById(R.id.popup_rate_star2);
        final ImageView star3 = (ImageView)activity.findViewById(R.id.popup_rate_star3);
        final ImageView star4 = (ImageView)activity.findViewById(R.id.popup_rate_star4);
        final ImageView star5 = (ImageView)activity.findViewById(R.id.popup_rate_star5);


        View.OnClickListener close_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();
            }
        };

        layout.setOnClickListener(close_click);
        popup_rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No action until a star is picked. Ratings 1 to 3 open an email chooser with the
                // rating in the subject. Ratings 4 and 5 open the app's store listing. Both paths
                // mark the game rated, store the flag and close the popup.
                if(user_set_rate != 0){
                    if (user_set_rate < 4) {
                       // Subject and body are passed through Uri.encode so spaces and Cyrillic
                       // text are valid inside the mailto URI.
                       String mailTo = "mailto:feedback@mail.example?subject=" +
                               Uri.encode("4 картинки 1 слово. Моя оценка - "+user_set_rate) +
                               "&body=" + Uri.encode("Мой комментарий:");
                       Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                       emailIntent.setData(Uri.parse(mailTo));
                       activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
                       activity.gameData.isRated = true;
                       activity.gameData.preferences.putBoolean("isRated",true);
                       close_click.onClick(v);
                    }
                    else if( user_set_rate >= 4){
                        // The package name is the listing id, so the market: URI opens this app's
                        // own page.
                        String app_url = activity.getPackageName();
                        // If no app handles the market: scheme, ActivityNotFoundException is
                        // caught and the same page is opened over https instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_url)));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_url)));
                        }
                        activity.gameData.isRated = true;
                        activity.gameData.preferences.putBoolean("isRated",true);
                        close_click.onClick(v);
                    }
                }

            }
        });
        popup_rate_close.setOnClickListener(close_click);

        // Maps the tapped star's id to a rating from 1 to 5, then lights every star up to that
        // rating. For example, tapping star 3 sets rating 3, makes stars 1 to 3 active and stars 4
        // and 5 inactive, and shows the label for 3.
        View.OnClickListener starActive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v.getId() == R.id.popup_rate_star1)
                    user_set_rate = 1;
                else if (v.getId() == R.id.popup_rate_star2)
                    user_set_rate = 2;
                else if (v.getId() == R.id.popup_rate_star3)
                    user_set_rate = 3;
                else if (v.getId() == R.id.popup_rate_star4)
                    user_set_rate = 4;
                else if (v.getId() == R.id.popup_rate_star5)
                    user_set_rate = 5;

                if(user_set_rate > 0) star1.setImageResource(R.drawable.star_active); else star1.setImageResource(R.drawable.star_notavtive);
                if(user_set_rate > 1) star2.setImageResource(R.drawable.star_active); else star2.setImageResource(R.drawable.star_notavtive);
                if(user_set_rate > 2) star3.setImageResource(R.drawable.star_active); else star3.setImageResource(R.drawable.star_notavtive);
                if(user_set_rate > 3) star4.setImageResource(R.drawable.star_active); else star4.setImageResource(R.drawable.star_notavtive);
                if(user_set_rate > 4) star5.setImageResource(R.drawable.star_active); else star5.setImageResource(R.drawable.star_notavtive);

                if(user_set_rate == 1) popuprateLabel.setText("Ужасно!");
                else if(user_set_rate == 2) popuprateLabel.setText("Очень плохо");
                else if(user_set_rate == 3) popuprateLabel.setText("Плохо");
                else if(user_set_rate == 4) popuprateLabel.setText("Хорошо");
                else if(user_set_rate == 5) popuprateLabel.setText("Отлично!");
            }
        };

        star1.setOnClickListener(starActive);
        star2.setOnClickListener(starActive);
        star3.setOnClickListener(starActive);
        star4.setOnClickListener(starActive);
        star5.setOnClickListener(starActive);

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the leaderboard popup. It restores the username, wires the tab buttons and restores
     * the last tab's highlight and place label. It may start the winners download and the place
     * update, both gated by the needToUpadate flags.
     */
    public void show_UserRating(){
        final View layout = activity.findViewById(R.id.include_popup_userrating);
        popup_userrating = layout;
        TextView popup_userrating_btn = (TextView)activity.findViewById(R.id.popup_userrating_btn);
        LinearLayout popup_gameend_mainframe = (LinearLayout)activity.findViewById(R.id.popup_gameend_mainframe);
        TextView popup_userrating_close = (TextView)activity.findViewById(R.id.popup_userrating_close);

        btn_alltime = (TextView)activity.findViewById(R.id.popup_userrating_alltime);
        btn_week = (TextView)activity.findViewById(R.id.popup_userrating_week);
        btn_day = (TextView)activity.findViewById(R.id.popup_userrating_day);

        final RecyclerView popup_userrating_winnerslist = (RecyclerView)activity.findViewById(R.id.popup_userrating_winnerslist);
        final TextView winner1_txt = (TextView)activity.findViewById(R.id.popup_userrating_winner1);
        final TextView winner2_txt = (TextView)activity.findViewById(R.id.popup_userrating_winner2);
        final TextView winner3_txt = (TextView)activity.findViewById(R.id.popup_userrating_winner3);

        final EditText edit_userName = (EditText)activity.findViewById(R.id.popup_userrating_editName);

        final ProgressBar progressbar = (ProgressBar)activity.findViewById(R.id.popup_userrating_progressbar);
        final TextView popup_userrating_userPlace = (TextView)activity.findViewById(R.id.popup_userrating_userPlace);

        // Unbinds the place slots first, so a late place result is not written into the hidden
        // popup. It then saves the edited name to gameData and preferences, so whatever is in the
        // field on close becomes the stored name.
        View.OnClickListener close_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserPlace_closePopup();
                layout.setVisibility(View.GONE);
                activity.gameData.userName = edit_userName.getText().toString();
                activity.gameData.preferences.putString("userName",activity.gameData.userName);
                activity.gameData.checkAchives();
            }
        };

        layout.setOnClickListener(close_click);

        // Reloads the name from preferences, defaulting to empty, so the field always starts from
        // the last saved value.
        activity.gameData.userName = activity.gameData.preferences.getString("userName","");
        edit_userName.setText(activity.gameData.userName);

        ViewGroup.LayoutParams params = popup_gameend_mainframe.getLayoutParams();
        popup_gameend_mainframe.setLayoutParams(params);


        // Switching tabs clears all three highlights, then highlights the tapped tab. It records
        // the tab code and rebinds the place slot to that tab. It then refreshes the place label
        // and rebuilds the winners table from that tab's list.
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable active_btn = activity.getResources().getDrawable(R.drawable.active_btn_area);
                Drawable notactive_btn = activity.getResources().getDrawable(R.drawable.popup_frame_area);

                btn_alltime.setBackgroundDrawable(notactive_btn);
                btn_day.setBackgroundDrawable(notactive_btn);
                btn_week.setBackgroundDrawable(notactive_btn);

                if(v.getId() == R.id.popup_userrating_alltime){
                    btn_alltime.setBackgroundDrawable(active_btn);
                    current_tab_userRating = 1;
                    view_userPlace_allTime = popup_userrating_userPlace;
                    view_userPlace_week    = null;
                    view_userPlace_day     = null;
                }
                else if(v.getId() == R.id.popup_userrating_day) {
                    btn_day.setBackgroundDrawable(active_btn);
                    current_tab_userRating = 3;
                    view_userPlace_allTime = null;
                    view_userPlace_week    = null;
                    view_userPlace_day     = popup_userrating_userPlace;
                }
                else if(v.getId() == R.id.popup_userrating_week) {
                    btn_week.setBackgroundDrawable(active_btn);
                    current_tab_userRating = 2;
                    view_userPlace_allTime = null;
                    view_userPlace_week    = popup_userrating_userPlace;
                    view_userPlace_day     = null;
                }
                onUserPlaceUpdate();
                userRating_updateTable(popup_userrating_winnerslist,winner1_txt,winner2_txt,winner3_txt);
            }
        };

        btn_alltime.setOnClickListener(tabClick);
        btn_day.setOnClickListener(tabClick);
        btn_week.setOnClickListener(tabClick);


        // setHasFixedSize tells RecyclerView that content changes will not resize the list itself,
        // which lets it skip some layout passes.
        popup_userrating_winnerslist.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        popup_userrating_winnerslist.setLayoutManager(layoutManager);
        progressbar.setVisibility(View.GONE);
        // Passes the list, this instance, the top-three labels and the progress bar to
        // UpdateWinnersList. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead
        // of queuing behind them.
        if(needToUpadate_userRating){
            UpdateWinnersList loadingWinners = new UpdateWinnersList(popup_userrating_winnerslist,Popups.this,winner1_txt,winner2_txt,winner3_txt,progressbar);
            loadingWinners.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Unlike a tab click, this step does not clear the other tabs' backgrounds. It highlights
        // the remembered tab and binds its place slot, so the label shows the cached place before
        // any update arrives.
        Drawable active_btn = activity.getResources().getDrawable(R.drawable.active_btn_area);
        if(current_tab_userRating == 1){
            btn_alltime.setBackgroundDrawable(active_btn);
            view_userPlace_allTime = popup_userrating_userPlace;
            view_userPlace_week    = null;
            view_userPlace_day     = null;
        }
        else if(current_tab_userRating == 2) {
            btn_week.setBackgroundDrawable(active_btn);
            view_userPlace_allTime = null;
            view_userPlace_week    = popup_userrating_userPlace;
            view_userPlace_day     = null;
        }
        else if(current_tab_userRating == 3) {
            btn_day.setBackgroundDrawable(active_btn);
            view_userPlace_allTime = null;
            view_userPlace_week    = null;
            view_userPlace_day     = popup_userrating_userPlace;
        }
        onUserPlaceUpdate();

        popup_userrating_btn.setOnClickListener(close_click);
        popup_userrating_close.setOnClickListener(close_click);

        // Sends total, week and day scores as strings along with the week and day hashes. The
        // result is expected to reach the place slots through onUserPlaceUpdate.
        if(needToUpadate_userPlace) {
            UpdateUserPlace postTask = new UpdateUserPlace(activity, activity.gameData.score + "", activity.gameData.currentweek_score + "", activity.gameData.currentday_score + "", activity.gameData.currentweek_hash, activity.gameData.currentday_hash);
            postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts GetWinnersList with the user, week and day hashes. It returns true at once, before
     * the task has finished.
     */
    public Boolean userRating_LoadList(){
        GetWinnersList postTask = new GetWinnersList(activity, activity.gameData.userHash, activity.gameData.currentweek_hash, activity.gameData.currentday_hash);
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * Picks the list for current_tab_userRating, sets a new adapter over it and fills the three
     * top labels from its first three entries. A shorter list shows "-" in the missing places. For
     * example, a week list of two rows fills winners 1 and 2 and leaves winner 3 as "-".
     */
    public void userRating_updateTable(RecyclerView popup_userrating_winnerslist,TextView popup_userrating_winner1,TextView popup_userrating_winner2,TextView popup_userrating_winner3){
        if(current_tab_userRating == 1){
            Userrating_winnersTable_adapter mAdapter = new Userrating_winnersTable_adapter(dataset_userRating_allTime);
            popup_userrating_winnerslist.setAdapter(mAdapter);

            if(dataset_userRating_allTime.size() >0) popup_userrating_winner1.setText(dataset_userRating_allTime.get(0).name); else popup_userrating_winner1.setText("-");
            if(dataset_userRating_allTime.size() >1) popup_userrating_winner2.setText(dataset_userRating_allTime.get(1).name); else popup_userrating_winner2.setText("-");
            if(dataset_userRating_allTime.size() >2) popup_userrating_winner3.setText(dataset_userRating_allTime.get(2).name); else popup_userrating_winner3.setText("-");

        }
        else if(current_tab_userRating == 2){
            Userrating_winnersTable_adapter mAdapter = new Userrating_winnersTable_adapter(dataset_userRating_week);
            popup_userrating_winnerslist.setAdapter(mAdapter);

            if(dataset_userRating_week.size() >0) popup_userrating_winner1.setText(dataset_userRating_week.get(0).name); else popup_userrating_winner1.setText("-");
            if(dataset_userRating_week.size() >1) popup_userrating_winner2.setText(dataset_userRating_week.get(1).name); else popup_userrating_winner2.setText("-");
            if(dataset_userRating_week.size() >2) popup_userrating_winner3.setText(dataset_userRating_week.get(2).name); else popup_userrating_winner3.setText("-");
        }
        else if(current_tab_userRating == 3){
            Userrating_winnersTable_adapter mAdapter = new Userrating_winnersTable_adapter(dataset_userRating_day);
            popup_userrating_winnerslist.setAdapter(mAdapter);

            if(dataset_userRating_day.size() >0) popup_userrating_winner1.setText(dataset_userRating_day.get(0).name); else popup_userrating_winner1.setText("-");
            if(dataset_userRating_day.size() >1) popup_userrating_winner2.setText(dataset_userRating_day.get(1).name); else popup_userrating_winner2.setText("-");
            if(dataset_userRating_day.size() >2) popup_userrating_winner3.setText(dataset_userRating_day.get(2).name); else popup_userrating_winner3.setText("-");
        }
    }

    /**
     * Needs show_Exit to have run, since popup_exit is only assigned there. It also unbinds the
     * place slots so later updates stop writing to the exit labels.
     */
    public void hide_Exit(){
        popup_exit.setVisibility(View.GONE);
        onUserPlace_closePopup();
    }

    /**
     * Exit confirmation popup. It binds all three place slots to its own labels, so
     * onUserPlaceUpdate fills day, week and total places together.
     */
    public void show_Exit(){
        final View exit_layout = activity.findViewById(R.id.include_popup_exit);
        popup_exit = exit_layout;
        View.OnClickListener closeExit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide_Exit();
            }
        };

        exit_layout.setOnClickListener(closeExit);

        TextView exit_btn_yes = (TextView)activity.findViewById(R.id.popup_exit_btn_yes);
        TextView exit_btn_no = (TextView)activity.findViewById(R.id.popup_exit_btn_no);
        TextView exit_close = (TextView)activity.findViewById(R.id.popup_exit_close);

        TextView view_exit_ratingall = (TextView)activity.findViewById(R.id.popup_exit_ratingall);
        TextView view_exit_ratingweek = (TextView)activity.findViewById(R.id.popup_exit_ratingweek);
        TextView view_exit_ratingday = (TextView)activity.findViewById(R.id.popup_exit_ratingday);

        view_userPlace_allTime = view_exit_ratingall;
        view_userPlace_week = view_exit_ratingweek;
        view_userPlace_day = view_exit_ratingday;
        onUserPlaceUpdate();


        //Cancel exit
        exit_btn_no.setOnClickListener(closeExit);

        //Confirm exit
        exit_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the popup and unbinds the place slots before finishing the activity.
                closeExit.onClick(v);
                activity.finish();
            }
        });

        exit_close.setOnClickListener(closeExit);

        // Same place-update task as in the rating popup, gated by the same flag.
        if(needToUpadate_userPlace) {
            UpdateUserPlace postTask = new UpdateUserPlace(activity, activity.gameData.score + "", activity.gameData.currentweek_score + "", activity.gameData.currentday_score + "", activity.gameData.currentweek_hash, activity.gameData.currentday_hash);
            postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        exit_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Closing clears need_toShow_endGame, so a later continue in the win popup does not show the
     * end-game popup again while the flag stays false.
     */
    public void show_EndGame(){
        final View layout = activity.findViewById(R.id.include_popup_gameend);
        popup_gameend = layout;

        View.OnClickListener close_save_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.need_toShow_endGame = false;
                activity.gameData.checkAchives();
            }
        };
        layout.setOnClickListener(close_save_click);


        TextView popup_gameend_btn = (TextView)activity.findViewById(R.id.popup_gameend_btn);
        TextView popup_gameend_close = (TextView)activity.findViewById(R.id.popup_gameend_close);

        popup_gameend_btn.setOnClickListener(close_save_click);
        popup_gameend_close.setOnClickListener(close_save_click);

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Writes each cached place string into its bound label. Slots left null by the current popup
     * are skipped, so calling it with no popup open does nothing.
     */
    public void onUserPlaceUpdate(){
        if(view_userPlace_allTime !=null)
            view_userPlace_allTime.setText(userPlace_allTime);

        if(view_userPlace_week !=null)
            view_userPlace_week.setText(userPlace_week);

        if(view_userPlace_day !=null)
            view_userPlace_day.setText(userPlace_day);
    }

    /**
     * Detaches all place labels. Called when the rating or exit popup closes, so updates stop
     * reaching views that are no longer shown.
     */
    public void onUserPlace_closePopup(){
        view_userPlace_allTime = null;
        view_userPlace_week = null;
        view_userPlace_day = null;
    }

    /**
     * Shown when showing a restore ad fails. Button, close label and backdrop all hide it and then
     * check achievements.
     */
    public void show_NoInternet(){
        final View layout = activity.findViewById(R.id.include_popup_nointernet);
        popup_newday = layout;
        TextView popup_nointernet_btn = (TextView)activity.findViewById(R.id.popup_nointernet_btn);
        TextView popup_nointernet_close = (TextView)activity.findViewById(R.id.popup_nointernet_close);

        View.OnClickListener close_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();
            }
        };

        popup_nointernet_btn.setOnClickListener(close_click);
        popup_nointernet_close.setOnClickListener(close_click);

        layout.setOnClickListener(close_click);

        layout.setVisibility(View.VISIBLE);
    }

    //New Egg event
    public void show_NewEgg(){
        // Eggs.currentImage holds the found egg's drawable id. Android resource ids are never 0,
        // so 0 means there is nothing to show and the popup is skipped.
        if(Eggs.currentImage == 0) return;
        final View layout = activity.findViewById(R.id.include_popup_newegg);

        ImageView popup_newegg_image = (ImageView)layout.findViewById(R.id.popup_newegg_image);
        Button popups_newegg_alleggs = (Button) layout.findViewById(R.id.popups_newegg_alleggs);
        TextView popup_newegg_tofind = (TextView)layout.findViewById(R.id.popup_newegg_tofind);

        popup_newegg_image.setImageResource(Eggs.currentImage);
        popup_newegg = layout;

        View.OnClickListener close_get_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();
            }
        };
        layout.setOnClickListener(close_get_click);


        popups_newegg_alleggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                show_EggsList();
            }
        });


        TextView popup_newegg_continue = (TextView)activity.findViewById(R.id.popup_newegg_continue);
        TextView popup_newegg_close2 = (TextView)activity.findViewById(R.id.popup_newegg_close2);
        TextView popup_newegg_scoreGot = (TextView)activity.findViewById(R.id.popup_newegg_scoreGot);
        TextView popup_newegg_scoreLives = (TextView)activity.findViewById(R.id.popup_newegg_scoreLives);

        // These displayed values are the reward granted at the end of this method.
        popup_newegg_scoreGot.setText(""+activity.gameData.SCORE_ON_NEW_EGG);
        popup_newegg_scoreLives.setText(""+activity.gameData.LIVES_ON_NEW_EGG);

        // The six found flags are read from preferences under egg_enabled_1 to egg_enabled_6, with
        // false for keys never stored.
        boolean eggs_enabled_array[] = {false, false, false, false, false, false};
        eggs_enabled_array[0] = activity.gameData.preferences.getBoolean("egg_enabled_1", false);
        eggs_enabled_array[1] = activity.gameData.preferences.getBoolean("egg_enabled_2", false);
        eggs_enabled_array[2] = activity.gameData.preferences.getBoolean("egg_enabled_3", false);
        eggs_enabled_array[3] = activity.gameData.preferences.getBoolean("egg_enabled_4", false);
        eggs_enabled_array[4] = activity.gameData.preferences.getBoolean("egg_enabled_5", false);
        eggs_enabled_array[5] = activity.gameData.preferences.getBoolean("egg_enabled_6", false);
        // The switch key counts the found eggs, and the text states how many of six are left. For
        // example, two found gives "4 картинки" left. With all six found, the line is hidden.
        switch(
                (eggs_enabled_array[0] == true? 1: 0)+
                (eggs_enabled_array[1] == true? 1: 0)+
                (eggs_enabled_array[2] == true? 1: 0)+
                (eggs_enabled_array[3] == true? 1: 0)+
                (eggs_enabled_array[4] == true? 1: 0)+
                (eggs_enabled_array[5] == true? 1: 0)
        ){
            case 0: popup_newegg_tofind.setText("Осталось найти 6 картинок"); break;
            case 1: popup_newegg_tofind.setText("Осталось найти 5 картинок"); break;
            case 2: popup_newegg_tofind.setText("Осталось найти 4 картинки"); break;
            case 3: popup_newegg_tofind.setText("Осталось найти 3 картинки"); break;
            case 4: popup_newegg_tofind.setText("Осталось найти 2 картинки"); break;
            case 5: popup_newegg_tofind.setText("Осталось найти 1 картинку"); break;
            //Все яйца собраны!
            case 6: popup_newegg_tofind.setVisibility(View.GONE); break;
        }

        popup_newegg_continue.setOnClickListener(close_get_click);
        popup_newegg_close2.setOnClickListener(close_get_click);

        layout.setVisibility(View.VISIBLE);

        // Applied each time the popup is shown. Score and lives rise by the constants shown above
        // and are saved, and the same score is added to the day and week totals.
        activity.gameData.score += activity.gameData.SCORE_ON_NEW_EGG;
        activity.gameData.lives += activity.gameData.LIVES_ON_NEW_EGG;
        activity.gameData.preferences.putInt("score",activity.gameData.score);
        activity.gameData.preferences.putInt("lives",activity.gameData.lives);
        activity.gameData.addCurrentDay_score(activity.gameData.SCORE_ON_NEW_EGG);
        activity.gameData.addCurrentWeek_score(activity.gameData.SCORE_ON_NEW_EGG);


        // Refreshes the activity's lives and score displays so they match the new totals right
        // away.
        activity.updateUI_lives();
        activity.updateUI_score();
    }

    /**
     * Shows all six egg slots, each with its normal image when found and its off image when not,
     * plus a found-of-six count built from the same flags.
     */
    public void show_EggsList(){
        final View layout = activity.findViewById(R.id.include_popup_eggslist);
        popup_eggslist = layout;
        TextView popup_eggslist_btn = (TextView)activity.findViewById(R.id.popup_eggslist_btn);
        TextView popup_eggslist_close = (TextView)activity.findViewById(R.id.popup_eggslist_close);
        TextView popup_eggslist_foundeggs = (TextView)activity.findViewById(R.id.egg_totalfound);

        ImageView egg_img_1 = (ImageView)activity.findViewById(R.id.egg_img_1);
        ImageView egg_img_2 = (ImageView)activity.findViewById(R.id.egg_img_2);
        ImageView egg_img_3 = (ImageView)activity.findViewById(R.id.egg_img_3);
        ImageView egg_img_4 = (ImageView)activity.findViewById(R.id.egg_img_4);
        ImageView egg_img_5 = (ImageView)activity.findViewById(R.id.egg_img_5);
        ImageView egg_img_6 = (ImageView)activity.findViewById(R.id.egg_img_6);

        boolean eggs_enabled_array[] = {false, false, false, false, false, false};
        eggs_enabled_array[0] = activity.gameData.preferences.getBoolean("egg_enabled_1", false);
        eggs_enabled_array[1] = activity.gameData.preferences.getBoolean("egg_enabled_2", false);
        eggs_enabled_array[2] = activity.gameData.preferences.getBoolean("egg_enabled_3", false);
        eggs_enabled_array[3] = activity.gameData.preferences.getBoolean("egg_enabled_4", false);
        eggs_enabled_array[4] = activity.gameData.preferences.getBoolean("egg_enabled_5", false);
        eggs_enabled_array[5] = activity.gameData.preferences.getBoolean("egg_enabled_6", false);

        if(eggs_enabled_array[0]) egg_img_1.setImageResource(R.drawable.egg_1); else egg_img_1.setImageResource(R.drawable.egg_1_off);
        if(eggs_enabled_array[1]) egg_img_2.setImageResource(R.drawable.egg_2); else egg_img_2.setImageResource(R.drawable.egg_2_off);
        if(eggs_enabled_array[2]) egg_img_3.setImageResource(R.drawable.egg_3); else egg_img_3.setImageResource(R.drawable.egg_3_off);
        if(eggs_enabled_array[3]) egg_img_4.setImageResource(R.drawable.egg_4); else egg_img_4.setImageResource(R.drawable.egg_4_off);
        if(eggs_enabled_array[4]) egg_img_5.setImageResource(R.drawable.egg_5); else egg_img_5.setImageResource(R.drawable.egg_5_off);
        if(eggs_enabled_array[5]) egg_img_6.setImageResource(R.drawable.egg_6); else egg_img_6.setImageResource(R.drawable.egg_6_off);


        View.OnClickListener close_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();
            }
        };

        // Sums the six flags. For example, eggs 1, 2 and 5 found gives "Найдено 3 из 6".
        popup_eggslist_foundeggs.setText("Найдено " + ((eggs_enabled_array[0] == true? 1: 0)+
                (eggs_enabled_array[1] == true? 1: 0)+
                (eggs_enabled_array[2] == true? 1: 0)+
                (eggs_enabled_array[3] == true? 1: 0)+
                (eggs_enabled_array[4] == true? 1: 0)+
                (eggs_enabled_array[5] == true? 1: 0)) + " из 6");

        popup_eggslist_btn.setOnClickListener(close_click);
        popup_eggslist_close.setOnClickListener(close_click);

        layout.setOnClickListener(close_click);

        layout.setVisibility(View.VISIBLE);
    }



    /**
     * One achievement entry: title, description, life and score reward, index num and whether it
     * has an action button. It is an inner class so it can reach activity.gameData.
     */
    public class AchiveElement{
        String description;
        boolean isActive;
        int getScore;
        int getLives;
        boolean hasButton;
        int num;
        String title;

        /**
         * The arguments come in the order title, description, lives, score, num, hasButton. Lives
         * comes before score, unlike the order the popups display them.
         */
        public AchiveElement(String title, String description, int getLives, int getScore, int num, boolean hasButton){
            this.description = description;
            this.getScore = getScore;
            this.getLives = getLives;
            this.isActive = true;
            this.hasButton = hasButton;
            this.title = title;
            this.num = num;
        }

        /**
         * Earned state comes from preferences, not from the field of the same name. It uses the
         * key "isActive_achive_" plus num, for example "isActive_achive_4", with false when
         * absent.
         */
        public boolean isActive(){
            return activity.gameData.preferences.getBoolean("isActive_achive_"+num,false);
        }

        /**
         * Maps num 0 to 12 to drawables achive_1 to achive_13, or to their _off forms while not
         * earned. Any other num gives achive_1 when earned, through the final return, and
         * achive_1_off when not.
         */
        public int getResourseImage(){
            if(isActive()) {
                switch (num) {
                    case 0:
                        return R.drawable.achive_1;
                    case 1:
                        return R.drawable.achive_2;
                    case 2:
                        return R.drawable.achive_3;
                    case 3:
                        return R.drawable.achive_4;
                    case 4:
                        return R.drawable.achive_5;
                    case 5:
                        return R.drawable.achive_6;
                    case 6:
                        return R.drawable.achive_7;
                    case 7:
                        return R.drawable.achive_8;
                    case 8:
                        return R.drawable.achive_9;
                    case 9:
                        return R.drawable.achive_10;
                    case 10:
                        return R.drawable.achive_11;
                    case 11:
                        return R.drawable.achive_12;
                    case 12:
                        return R.drawable.achive_13;
                }
            }
            else{
                switch (num) {
                    case 0:
                        return R.drawable.achive_1_off;
                    case 1:
                        return R.drawable.achive_2_off;
                    case 2:
                        return R.drawable.achive_3_off;
                    case 3:
                        return R.drawable.achive_4_off;
                    case 4:
                        return R.drawable.achive_5_off;
                    case 5:
                        return R.drawable.achive_6_off;
                    case 6:
                        return R.drawable.achive_7_off;
                    case 7:
                        return R.drawable.achive_8_off;
                    case 8:
                        return R.drawable.achive_9_off;
                    case 9:
                        return R.drawable.achive_10_off;
                    case 10:
                        return R.drawable.achive_11_off;
                    case 11:
                        return R.drawable.achive_12_off;
                    case 12:
                        return R.drawable.achive_13_off;
                    default:
                        return R.drawable.achive_1_off;
                }
            }
            return R.drawable.achive_1;
        }
    }

    /**
     * Builds a new list of 13 entries on each call, with num equal to the list index from 0 to 12.
     * getAchiveReward and show_AchiveList both rely on that index-to-num match. Only nums 6, 7 and
     * 11 have buttons.
     */
    public List<AchiveElement> getAchiveList(){
        List<AchiveElement> achives = new ArrayList<>();
        achives.add(new AchiveElement("Новичок","Пройдены первые 10 уровней",3,200,0,false));
        achives.add(new AchiveElement("Умный","Пройдены 100 уровней",3,300,1,false));
        achives.add(new AchiveElement("Постоялец","Вы находитесь в игре 10 дней",2,500,2,false));
        achives.add(new AchiveElement("Экономный","Вы собрали 50 жизней",2,500,3,false));
        achives.add(new AchiveElement("Эрудит","Пройдены больше 200 уровней",5,1000,4,false));
        achives.add(new AchiveElement("Гений","Пройдены 10 уровней без ошибок",2,250,5,false));
        achives.add(new AchiveElement("Помошник","Предложили свой уровень для игры",3,400,6,true));
        achives.add(new AchiveElement("Соратник","Поделились ссылкой на игру с друзьями",5,500,7,true));

        achives.add(new AchiveElement("Победитель","Пройдена вся игра",7,1000,8,false));
        achives.add(new AchiveElement("Знаменитость","Вы попали в топ 5 за неделю",2,300,9,false));
        achives.add(new AchiveElement("Известный","Вы попали в топ 3 по рейтингу за день",2,250,10,false));
        achives.add(new AchiveElement("Секретный агент","Нашли все секретные картинки",5,500,11,true));
        achives.add(new AchiveElement("Супермэн","Вы попали в топ 10 игроков по общему рейтингу",10,2000,12,false));
        return achives;
    }

    public void hide_AchiveList(){
    }

    /**
     * Shows the list and then fills the 13 achievement rows, each row a sub-layout found by index.
     * It sets each row's texts, icon, button visibility and a progress suffix from
     * gameData.achivesProgress.
     */
    public void show_AchiveList(){
        final View layout = activity.findViewById(R.id.include_popup_achivelist);
        popup_achivelist = layout;

        TextView popup_achivelist_btn = (TextView)activity.findViewById(R.id.popup_achivelist_btn);
        TextView popup_achivelist_close = (TextView)activity.findViewById(R.id.popup_achivelist_close);

        View.OnClickListener close_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();

            }
        };

        popup_achivelist_btn.setOnClickListener(close_click);
        popup_achivelist_close.setOnClickListener(close_click);

        layout.setOnClickListener(close_click);

        layout.setVisibility(View.VISIBLE);

        List<AchiveElement> achives = getAchiveList();
        for( int i = 0; i < achives.size(); i++ ){
            final AchiveElement element = achives.get(i);
            // Starts at row 1 and is then replaced by the row matching index i, from
            // achive_element_1 to achive_element_13. An index beyond 12 would overwrite row 1.
            ConstraintLayout achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_1);

            switch (i) {
                case 0:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_1);
                    break;
                case 1:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_2);
                    break;
                case 2:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_3);
                    break;
                case 3:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_4);
                    break;
                case 4:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_5);
                    break;
                case 5:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_6);
                    break;
                case 6:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_7);
                    break;
                case 7:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_8);
                    break;
                case 8:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_9);
                    break;
                case 9:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_10);
                    break;
                case 10:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_11);
                    break;
                case 11:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_12);
                    break;
                case 12:
                    achive_element_getted = (ConstraintLayout) layout.findViewById(R.id.achive_element_13);
                    break;
            }

            TextView achive_element_description = (TextView) achive_element_getted.findViewById(R.id.achive_element_description);
            TextView achive_element_getlives = (TextView) achive_element_getted.findViewById(R.id.achive_element_getlives);
            TextView achive_element_getscore = (TextView) achive_element_getted.findViewById(R.id.achive_element_getscore);
            TextView achive_element_title = (TextView) achive_element_getted.findViewById(R.id.achive_element_title);
            ImageView achive_icon = (ImageView)achive_element_getted.findViewById(R.id.achive_icon);
            Button achive_element_btn = (Button) achive_element_getted.findViewById(R.id.achive_element_btn);

            // Only rows whose entry has hasButton true show the action button. The others hide it,
            // since their click handler does nothing.
            if(!element.hasButton)
                achive_element_btn.setVisibility(View.GONE);
            else
                achive_element_btn.setVisibility(View.VISIBLE);


            achive_element_description.setText(element.description);
            achive_element_getlives.setText(element.getLives+"");
            achive_element_getscore.setText(element.getScore+"");
            achive_icon.setImageResource(element.getResourseImage());

            // achivesProgress gets the row index and earned state. Its returned text is added
            // after the title with a space.
            String achievePrefix = activity.gameData.achivesProgress(i,element.isActive());
            achive_element_title.setText(element.title + " " + achievePrefix);

            // Routes by num: 11 opens the egg list, 7 opens the share popup, 6 opens the add-level
            // popup. Other nums ignore the click.
            achive_element_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(element.num == 11){
                        show_EggsList();
                    }
                    else if (element.num == 7){
                        show_share();
                    }
                    else if (element.num == 6){
                        show_addLevel();
                    }
                }
            });
        }
    }


    /**
     * Opens the system chooser to share plain text with a subject and the game's store link.
     */
    private void shareGameLink(){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET makes the chosen share activity be dropped from this
        // task when the task is reset from the launcher.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Отличная игра 4 картинки 1 лишняя");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.choisepic");
        activity.startActivity(Intent.createChooser(sharingIntent, "Поделиться ссылкой"));
    }

    /**
     * Share popup. Using the share option sends the link, then records and saves user_shareLink.
     */
    public void show_share(){
        final View layout = activity.findViewById(R.id.include_popup_share);
        popup_share = layout;

        TextView popup_share_close2 = (TextView)activity.findViewById(R.id.popup_share_close2);
        final TextView popup_share_continue = (TextView)activity.findViewById(R.id.popup_share_continue);

        final LinearLayout shareClickOther = (LinearLayout) activity.findViewById(R.id.popup_share_othershare);
        shareClickOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After sharing, it closes through the continue button's listener. That listener
                // runs checkAchives after the flag is stored, so the flag is in place before
                // achievements are checked.
                shareGameLink();
                activity.gameData.user_shareLink = true;
                activity.gameData.preferences.putBoolean("user_shareLink",true);
                popup_share_continue.callOnClick();
            }
        });

        View.OnClickListener close_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();

            }
        };

        popup_share_close2.setOnClickListener(close_click);
        popup_share_continue.setOnClickListener(close_click);
        layout.setOnClickListener(close_click);
        layout.setVisibility(View.VISIBLE);
    }



    /**
     * Looks the entry up by list index through activity.popups. This matches the achievement
     * number because getAchiveList puts num i at index i. Values outside 0 to 12 throw
     * IndexOutOfBoundsException.
     */
    public AchiveElement getAchiveReward(int num_achive){
        return activity.popups.getAchiveList().get(num_achive);
    }

    /**
     * Shows a newly earned achievement's score and life reward, description and earned-state
     * image. Unlike show_NewEgg, it only displays the rewards and does not add them. Continue,
     * close and backdrop hide it and check achievements.
     */
    public void show_newAchive(AchiveElement achiveElement){
        final View layout = activity.findViewById(R.id.include_popup_newachive);
        popup_newachive = layout;

        TextView popup_newachive_continue = (TextView)activity.findViewById(R.id.popup_newachive_continue);
        TextView popup_newachive_close2 = (TextView)activity.findViewById(R.id.popup_newachive_close2);
        Button popups_newachive_alleachives = (Button) activity.findViewById(R.id.popups_newachive_alleachives);
        TextView popup_newachive_description = (TextView)activity.findViewById(R.id.popup_newachive_description);

        TextView popup_newachive_scoreGot = (TextView)activity.findViewById(R.id.popup_newachive_scoreGot);
        TextView popup_newachive_scoreLives = (TextView)activity.findViewById(R.id.popup_newachive_scoreLives);
        ImageView popup_achive_image = (ImageView) activity.findViewById(R.id.popup_achive_image);


        LinearLayout shareClickAchive     = (LinearLayout) activity.findViewById(R.id.shareClickAchive);

        popup_newachive_scoreGot.setText(""+achiveElement.getScore);
        popup_newachive_scoreLives.setText(""+achiveElement.getLives);
        popup_newachive_description.setText(achiveElement.description);

        shareClickAchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });




        View.OnClickListener close_get_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();

            }
        };

        // Hides this popup before opening the achievement list, so the two overlays are not
        // stacked.
        popups_newachive_alleachives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                show_AchiveList();
            }
        });

        popup_achive_image.setImageResource(achiveElement.getResourseImage());



        popup_newachive_continue.setOnClickListener(close_get_click);
        popup_newachive_close2.setOnClickListener(close_get_click);
        layout.setOnClickListener(close_get_click);


        layout.setVisibility(View.VISIBLE);

    }

    /**
     * Form for proposing a level made of four photos and a text saying which one does not belong.
     * Each opening resets the slots, titles, description and the activity's four chosen bitmaps,
     * so every submission needs four fresh picks.
     */
    public void show_addLevel() {
        final View layout = activity.findViewById(R.id.include_popup_addlevel);
        popup_addlevel = layout;

        TextView popup_addlevel_close2 = (TextView)activity.findViewById(R.id.popup_addlevel_close2);
        TextView popup_addlevel_continue = (TextView)activity.findViewById(R.id.popup_addlevel_continue);


        popup_addlevel_addedimg1 = (ImageView)activity.findViewById(R.id.popup_addlevel_addedimg1);
        popup_addlevel_addedimg2 = (ImageView)activity.findViewById(R.id.popup_addlevel_addedimg2);
        popup_addlevel_addedimg3 = (ImageView)activity.findViewById(R.id.popup_addlevel_addedimg3);
        popup_addlevel_addedimg4 = (ImageView)activity.findViewById(R.id.popup_addlevel_addedimg4);

        popup_addlevel_imgtitle1 = (TextView)activity.findViewById(R.id.popup_addlevel_imgtitle1);
        popup_addlevel_imgtitle2 = (TextView)activity.findViewById(R.id.popup_addlevel_imgtitle2);
        popup_addlevel_imgtitle3 = (TextView)activity.findViewById(R.id.popup_addlevel_imgtitle3);
        popup_addlevel_imgtitle4 = (TextView)activity.findViewById(R.id.popup_addlevel_imgtitle4);

        final EditText popup_addlevel_userDescription = (EditText)activity.findViewById(R.id.popup_addlevel_userDescription);

        // Passes the tapped slot's view id to activity.AddPhoto_newLevel, so that one handler
        // serves all four slots.
        View.OnClickListener imgClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.AddPhoto_newLevel(v.getId());
            }
        };

        popup_addlevel_addedimg1.setOnClickListener(imgClick);
        popup_addlevel_addedimg2.setOnClickListener(imgClick);
        popup_addlevel_addedimg3.setOnClickListener(imgClick);
        popup_addlevel_addedimg4.setOnClickListener(imgClick);

        View.OnClickListener close_get_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                activity.gameData.checkAchives();
            }
        };
        popup_addlevel_userDescription.setText("");
        popup_addlevel_close2.setOnClickListener(close_get_click);
        layout.setOnClickListener(close_get_click);
        popup_addlevel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs all four activity bitmaps to be non-null and a description that
                // is not blank after trim. Each failed check shows a cancelable dialog with one OK
                // button and leaves the form open.
                if(activity.addLevel_bitmap1 != null && activity.addLevel_bitmap2 != null && activity.addLevel_bitmap3 != null && activity.addLevel_bitmap4 != null){
                    if(popup_addlevel_userDescription.getText().toString().trim().equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Ошибка!")
                                .setMessage("Напишите в описании какая картинка лишняя и почему")
                                .setCancelable(true)
                                .setNegativeButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else {
                        // Sends the four bitmaps, the user hash, the trimmed description and this
                        // instance to AddNewLevel. execute() uses AsyncTask's default serial
                        // executor, unlike the THREAD_POOL_EXECUTOR used for the rating tasks.
                        AddNewLevel task = new AddNewLevel(activity.addLevel_bitmap1, activity.addLevel_bitmap2, activity.addLevel_bitmap3, activity.addLevel_bitmap4, activity.gameData.userHash, popup_addlevel_userDescription.getText().toString().trim(), Popups.this);
                        task.execute();
                    }
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Ошибка!")
                            .setMessage("Выберите все 4 картинки")
                            .setCancelable(true)
                            .setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        // Puts every slot back to the add icon, with padding of ImageHelper.getpixels(30,
        // activity) on each side around it.
        popup_addlevel_addedimg1.setImageResource(R.drawable.ic_add_black_24dp);
        popup_addlevel_addedimg2.setImageResource(R.drawable.ic_add_black_24dp);
        popup_addlevel_addedimg3.setImageResource(R.drawable.ic_add_black_24dp);
        popup_addlevel_addedimg4.setImageResource(R.drawable.ic_add_black_24dp);

        popup_addlevel_addedimg1.setPadding(ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity));
        popup_addlevel_addedimg2.setPadding(ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity));
        popup_addlevel_addedimg3.setPadding(ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity));
        popup_addlevel_addedimg4.setPadding(ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity), ImageHelper.getpixels(30,activity));

        popup_addlevel_imgtitle1.setVisibility(View.VISIBLE);
        popup_addlevel_imgtitle2.setVisibility(View.VISIBLE);
        popup_addlevel_imgtitle3.setVisibility(View.VISIBLE);
        popup_addlevel_imgtitle4.setVisibility(View.VISIBLE);

        // Cleared last, so the continue check rejects the form until the user picks all four
        // images again.
        activity.addLevel_bitmap1 = null;
        activity.addLevel_bitmap2 = null;
        activity.addLevel_bitmap3 = null;
        activity.addLevel_bitmap4 = null;

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the place update with the current total, week and day scores. It does not check
     * needToUpadate_userPlace, so it always sends.
     */
    public void updateUserPlace(){

        UpdateUserPlace postTask = new UpdateUserPlace(activity, activity.gameData.score + "", activity.gameData.currentweek_score + "", activity.gameData.currentday_score + "", activity.gameData.currentweek_hash, activity.gameData.currentday_hash);
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
