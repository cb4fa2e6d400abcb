/*
 * Sometimes shows a collectible egg image sliding across the main screen and unlocks that egg when
 * it is tapped. run_egg decides whether an egg appears and picks one of six. set_egg_animation
 * shows it on the top or bottom ImageView with a slide animation, wires the tap handler, and
 * schedules hiding after 13 seconds. The static fields are shared across calls: animationIsShowing
 * blocks a second egg while one is up, egg_num names the egg a tap unlocks, and wasClicked lets a
 * tap count once. The Handler binds to the calling thread, so calls belong on the UI thread.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import elrilia.yacubovvs.com.choiceapicnative.MainActivity;
import elrilia.yacubovvs.com.choiceapicnative.R;

public class Eggs {
    static boolean animationIsShowing=false;
    static int egg_num;
    static int currentImage;
    static boolean wasClicked=false;

    static void run_egg(final MainActivity mainActivity){
        if (animationIsShowing){
            return;
        }

        int levelNumber = 0;

        if (mainActivity.gameData==null)
            return;

        levelNumber = mainActivity.gameData.currentLevel;

        // на 4-м уровне яйцо появляется всегда, на остальных — с шансом 1 из 15
        if ((levelNumber!=4) && (((int)(Math.random()*15))!=3)){
                 return;
        }

        // A value from 0 to 5 maps to egg_1..egg_6. Eggs 4 and 6 use the top view; eggs 1, 5 and 6
        // slide left to right.
        int name_egg_num = (int) (Math.random() * 6);

        // egg_num is assigned after set_egg_animation returns. That is enough because the click
        // listener reads it only on a later tap.
        egg_num=0;
        if (name_egg_num == 0) {
             set_egg_animation(mainActivity,R.drawable.egg_1,false,true);
             egg_num=1;
        }
        if (name_egg_num == 1) {
             set_egg_animation(mainActivity,R.drawable.egg_2,false,false);
             egg_num=2;
        }
        if (name_egg_num == 2) {
             set_egg_animation(mainActivity,R.drawable.egg_3,false,false);
             egg_num=3;
        }
        if (name_egg_num == 3) {
             set_egg_animation(mainActivity,R.drawable.egg_4,true,false);
             egg_num=4;
        }
        if (name_egg_num == 4) {
             set_egg_animation(mainActivity,R.drawable.egg_5,false,true);
             egg_num=5;
        }
        if (name_egg_num == 5) {
             set_egg_animation(mainActivity,R.drawable.egg_6,true,true);
             egg_num=6;
        }
    }

    static void set_egg_animation(final MainActivity mainActivity,int image_id,boolean dir,boolean slide_left_right){
        // This is reset so the new egg can be tapped even if the previous one was.
        wasClicked=false;

        animationIsShowing=true;
        currentImage=image_id;

        final ImageView egg_img;

        if (dir){
            egg_img = (ImageView) mainActivity.findViewById(R.id.egg_img_top);
            mainActivity.findViewById(R.id.egg_img_bottom).setVisibility(View.GONE);
        } else {
            egg_img = (ImageView) mainActivity.findViewById(R.id.egg_img_bottom);
            mainActivity.findViewById(R.id.egg_img_top).setVisibility(View.GONE);
        }
        // Only the chosen view is shown; the other was hidden above.
        egg_img.setVisibility(View.VISIBLE);
        egg_img.setImageResource(image_id);

        egg_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wasClicked){
                    return;
                }
                // The unlock key is "egg_enabled_" plus egg_num, so egg_3 sets egg_enabled_3.
                mainActivity.gameData.preferences.putBoolean("egg_enabled_"+egg_num,true);
                mainActivity.popups.show_NewEgg();
                egg_img.setVisibility(View.GONE);
                wasClicked=true;
            }
        });

        Animation a_l_r;

        if (slide_left_right){
            a_l_r = AnimationUtils.loadAnimation(mainActivity, R.anim.egg_slide_left_right);
        } else {
            a_l_r = AnimationUtils.loadAnimation(mainActivity, R.anim.egg_slide_right_left);
        }

        egg_img.setAnimation(a_l_r);


        Runnable resetanimationIsShowing = new Runnable() {
            public void run() {
                egg_img.setVisibility(View.GONE);
                animationIsShowing =false;
            }
        };
        Handler mHandler = new Handler();
        // After 13000 ms the view is hidden and animationIsShowing is cleared, tapped or not. A
        // tap hides the egg sooner but leaves the flag set, so no new egg starts until this timer
        // fires.
        mHandler.postDelayed(resetanimationIsShowing,13000);
    }
}
