/*
 * Binds a list of WinnerTable_element rows to the winners_table_row layout of a RecyclerView. Each
 * holder looks up its three text views once. Each bind copies place, name and score and sets the
 * row's highlight. The adapter keeps the list it was given, so the list's size and contents at
 * bind time decide what is shown.
 */
package elrilia.yacubovvs.com.choiceapicnative.Helpers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elrilia.yacubovvs.com.choiceapicnative.R;

import java.util.List;

/**
 * Leaderboard rows: place, name and score. The player's own row is marked.
 */
public class Userrating_winnersTable_adapter extends RecyclerView.Adapter<Userrating_winnersTable_adapter.ViewHolder> {
    List<WinnerTable_element> dataset;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView place;
        TextView name;
        TextView score;

        public ViewHolder(View row){
            super(row);
            place = (TextView) row.findViewById(R.id.winners_row_place);
            name = (TextView) row.findViewById(R.id.winners_row_name);
            score = (TextView) row.findViewById(R.id.winners_row_score);
        }
    }

    public Userrating_winnersTable_adapter(List<WinnerTable_element> dataset){
        this.dataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.winners_table_row, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        WinnerTable_element element = dataset.get(position);
        holder.place.setText(element.place);
        holder.name.setText(element.name);
        holder.score.setText(element.score);

        // Only the exact string "1" marks the player's row. Background and typeface are set in
        // both branches because a recycled holder may still carry the previous row's look.
        boolean isUser = element.isUser.equals("1");
        holder.itemView.setBackgroundColor(isUser ? Color.parseColor("#FFE082") : Color.TRANSPARENT);
        holder.name.setTypeface(null, isUser ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount(){
        return dataset.size();
    }
}
