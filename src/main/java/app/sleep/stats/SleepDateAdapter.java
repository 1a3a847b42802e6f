/*
 * Lists date labels for SleepActivity and keeps one selected row: selectedPosition survives
 * recycling, while selectedView points at the marker now shown, so a click can hide it, show its
 * own marker and ask the activity to show that day.
 */
package app.sleep.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.band.R;
import com.pelberen.band.sleep.SleepActivity;

import java.util.List;

public class SleepDateAdapter extends RecyclerView.Adapter {
    public View selectedView = null;
    public int selectedPosition = -1;
    public List<String> items;
    public Context context;

    public SleepDateAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout params of the item layout are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.sleep_calendar_item, null, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView textView = holder.itemView.findViewById(R.id.item_value);
        final View imageView = holder.itemView.findViewById(R.id.item_select);
        textView.setText(items.get(position));
        // A recycled holder shows the marker only for the selected date.
        imageView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Keeps selectedView pointing at the marker of the selected row whenever that row is
        // rebound.
        if (position == selectedPosition) {
            selectedView = imageView;
        }
        // position is the value captured at bind time. The context must be a SleepActivity, or the
        // cast fails on click.
        textView.setOnClickListener((view) -> {
            if (selectedView != null) {
                selectedView.setVisibility(View.GONE);
            }

            imageView.setVisibility(View.VISIBLE);
            selectedView = imageView;
            selectedPosition = position;
            ((SleepActivity)context).showDay(position);
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
