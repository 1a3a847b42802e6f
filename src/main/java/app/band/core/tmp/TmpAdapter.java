/*
 * Turns a list of stored temperature readings into list rows, each showing the reading's time and
 * its value in °C and °F. A date header row appears whenever a reading falls on a different day
 * from the row above it. The adapter keeps the caller's list by reference, so after the caller
 * changes or replaces that list it must call refresh.
 */
package app.band.core.tmp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.band.R;
import com.pelberen.band.data.TmpModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of TmpActivity's list: one stored temperature reading each, with its time, °C and °F, under
 * a day header.
 */
public class TmpAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<TmpModel> list;
    /**
     * Both formats use the default time zone, so the row times and day headers follow the phone's
     * zone.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The pattern gives at most one decimal and drops a trailing zero: 36.0 prints "36" and 36.25
     * prints "36.2" under DecimalFormat's default half-even rounding.
     */
    public DecimalFormat df = new DecimalFormat("#.#");

    public TmpAdapter(Context context, List<TmpModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Rebinds every row after the caller has replaced or changed list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView tmp_c = holder.itemView.findViewById(R.id.tmp_c);
        TextView tmp_f = holder.itemView.findViewById(R.id.tmp_f);
        TextView time = holder.itemView.findViewById(R.id.time);
        View day = holder.itemView.findViewById(R.id.day);
        TmpModel model = list.get(position);
        tmp_c.setText(df.format(model.getTmp()) + "°C");
        tmp_f.setText(df.format(model.getTmpF()) + "°F");
        time.setText(timeFormat.format(new Date(model.getRecvTime())));

        // As in BpmAdapter: a day header on the first row and wherever the day differs from the
        // previous row's.
        String temp = dayFormat.format(new Date(model.getRecvTime()));
        // The check only compares a row with the one directly above it, so a header appears at
        // every change of day. For example, readings at 23:50 and 00:10 on the next day give the
        // second row its own header.
        if (position == 0 || !dayFormat.format(new Date(list.get(position - 1).getRecvTime())).equals(temp)) {
            day.setVisibility(View.VISIBLE);
            TextView dayTv = day.findViewById(R.id.day_tv);
            dayTv.setText(temp);
        } else {
            // Holders are recycled, so a view that showed a header for an earlier row must hide it
            // again here.
            day.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_tmp, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass. It caches no views, so
        // onBindViewHolder looks each one up by id on every bind.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }
}
