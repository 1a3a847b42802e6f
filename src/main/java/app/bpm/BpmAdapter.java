/*
 * Shows a list of BpmModel readings in a RecyclerView, one row per model, with a rate, a sy/dy
 * pair, a clock time and a date header. Each bind looks up the row's views by id, hides any value
 * that is zero, and shows the date header only on the first row or where the day differs from the
 * row above. Rows of the same day must therefore sit next to each other in models. The list is
 * held by reference, and after the caller changes it, refresh redraws every row.
 */
package app.bpm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;


import com.pelberen.band.R;
import com.pelberen.band.model.BpmModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BpmAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<BpmModel> models;
    /**
     * Formats each row's time as 24-hour hours and minutes in the default time zone.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public BpmAdapter(Context context, List<BpmModel> models) {
        this.context = context;
        this.models = models;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (models == null) {
            return 0;
        }
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView tv_rate = holder.itemView.findViewById(R.id.rate);
        TextView tv_sy = holder.itemView.findViewById(R.id.sy);
        TextView time = holder.itemView.findViewById(R.id.time);
        BpmModel model = models.get(position);
        // INVISIBLE rather than GONE keeps the row's layout fixed when a reading has no rate.
        if (model.getRate() != 0) {
            tv_rate.setText(new StringBuilder("").append(model.getRate()).toString());
            tv_rate.setVisibility(View.VISIBLE);
        } else {
            tv_rate.setVisibility(View.INVISIBLE);
        }

        // Only sy is tested: when it is zero the whole sy/dy pair is hidden, and when it is
        // nonzero dy is shown after the slash even if dy is zero.
        if (model.getSy() != 0) {
            tv_sy.setText(new StringBuilder("").append(model.getSy()).append("/").append(model.getDy()).toString());
            tv_sy.setVisibility(View.VISIBLE);
        } else {
            tv_sy.setVisibility(View.INVISIBLE);
        }


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(model.getRecvTime());
        View day = holder.itemView.findViewById(R.id.day);
        // Builds a zero-padded year-month-day key, with one added because Calendar.MONTH counts
        // from 0.
        String dayKey = String.format(Locale.CHINA, "%d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        // Every branch sets the header's visibility, because a recycled row view keeps whatever
        // state its last bind left.
        if (position == 0) {
            day.setVisibility(View.VISIBLE);
            TextView dayTv = day.findViewById(R.id.day_tv);
            dayTv.setText(dayKey);
        } else {
            // Reuses the calendar for the previous row; dayKey already holds this row's key.
            calendar.setTimeInMillis(models.get(position - 1).getRecvTime());
            String previousDayKey = String.format(Locale.CHINA, "%d-%02d-%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            // For example, if rows 3 and 4 fall on the same day their keys match, so row 4 hides
            // its header and row 3's header depends only on row 2.
            if (!previousDayKey.equals(dayKey)) {
                day.setVisibility(View.VISIBLE);
                TextView dayTv = day.findViewById(R.id.day_tv);
                dayTv.setText(dayKey);
            } else {
                day.setVisibility(View.GONE);
            }
        }
        time.setText(timeFormat.format(new Date(model.getRecvTime())));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_bpm, parent, false);
        return new BpmViewHolder(itemView);
    }
}
