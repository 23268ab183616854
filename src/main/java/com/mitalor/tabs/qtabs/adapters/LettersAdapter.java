/*
 * Lists label items as plain text rows, setting each row's title from the item's getText().
 */
package com.mitalor.tabs.qtabs.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.model.LabelItem;
import com.qtabs.tabs.qtabs.R;

import java.util.List;

public class LettersAdapter extends RecyclerView.Adapter<LettersAdapter.LetterViewHolder> {

    /**
     * Kept by reference; the item count given to RecyclerView is read from this list on every
     * call.
     */
    private List<LabelItem> letters;

    public LettersAdapter(List<LabelItem> labels) {

        this.letters = labels;

    }

    /**
     * Holds the single title view, looked up once when the row is inflated.
     */
    public static class LetterViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public LetterViewHolder(View itemView) {

            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);

        }
    }

    @NonNull
    @Override
    public LetterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passes the parent for layout parameters but doesn't attach to it, because RecyclerView
        // attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_letters, parent, false);
        return new LetterViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull LetterViewHolder holder, int position) {

        String letter = letters.get(position).getText();
        holder.titleView.setText(letter);

    }

    @Override
    public int getItemCount() {
        return this.letters.size();
    }
}
