/*
 * Plain holder that keeps only the row view; BpmAdapter finds each child by id on every bind.
 */
package app.bpm;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BpmViewHolder extends RecyclerView.ViewHolder {
    public BpmViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
