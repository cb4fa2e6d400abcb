package elrilia.yacubovvs.com.choiceapicnative;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GameServerStandIn;

/**
 * Starts the game: the game server stand-in on loopback, then MainActivity created, started,
 * resumed and made visible under Robolectric, its Android host here. Prints the main screen.
 * Not part of the test suite: README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        // The server is started before the activity. The value it returns is printed as is.
        System.out.println("Game server stand-in: " + GameServerStandIn.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // currentLevel is a 0-based index, printed from 1.
        System.out.println("Level: " + (activity.gameData.currentLevel + 1));
        System.out.println(((TextView) activity.findViewById(R.id.main_lives)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.main_score)).getText());
        // The popups are siblings of include_popup_newday, so its parent holds all of them.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.include_popup_newday).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // getResourceEntryName cannot name NO_ID, so views without an id are skipped along
            // with hidden ones.
            if (child.getId() == View.NO_ID || child.getVisibility() != View.VISIBLE) continue;
            String name = activity.getResources().getResourceEntryName(child.getId());
            // 14 is the length of "include_popup_", so "include_popup_newday" prints "newday".
            if (name.startsWith("include_popup_")) System.out.println("Open popup: " + name.substring(14));
        }
    }
}
