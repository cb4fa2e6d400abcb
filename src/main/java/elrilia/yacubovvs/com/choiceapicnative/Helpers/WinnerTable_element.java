package elrilia.yacubovvs.com.choiceapicnative.Helpers;

/**
 * One row of a leaderboard table. isUser is "1" for the player's own row.
 */
public class WinnerTable_element {
    public String place;
    public String name;
    public String score;
    public String isUser;

    /**
     * All four values stay text as received, place and score included.
     */
    public WinnerTable_element(String place, String name, String score, String isUser){
        this.place = place;
        this.name = name;
        this.score = score;
        this.isUser = isUser;
    }
}
