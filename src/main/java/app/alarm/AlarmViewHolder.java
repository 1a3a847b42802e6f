/*
 * Holds one inflated alarm row; the adapter finds its child views by id.
 */
package app.alarm;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AlarmViewHolder extends RecyclerView.ViewHolder {
    public AlarmViewHolder(View view) {

        super(view);
    }
}
