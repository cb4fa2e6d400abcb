package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the progress bar, starts the leaderboard download and draws the current tab from the lists
 * held so far. GetWinnersList redraws the tab once the fresh lists arrive.
 */
class UpdateWinnersList extends AsyncTask<Void, Void, Boolean> {
    RecyclerView winnersList;
    Popups popups;
    TextView winner1;
    TextView winner2;
    TextView winner3;
    ProgressBar progressBar;

    public UpdateWinnersList(RecyclerView _winnersList, Popups _popups, TextView _winner1, TextView _winner2, TextView _winner3, ProgressBar _progressBar){
        winnersList = _winnersList;
        popups = _popups;
        winner1 = _winner1;
        winner2 = _winner2;
        winner3 = _winner3;
        progressBar = _progressBar;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the download starts.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Background thread, so no views may be touched here.
        return popups.userRating_LoadList();
    }

    @Override
    protected void onPostExecute(Boolean started) {
        // Runs whether or not the download started. It draws whatever lists Popups holds now,
        // possibly the earlier ones.
        popups.userRating_updateTable(winnersList, winner1, winner2, winner3);
        progressBar.setVisibility(View.GONE);
    }
}
