/*
 * Binds a list of alarms to RecyclerView rows, showing each alarm's time as HH:MM and its repeat
 * mask as a day label. Rows come from one layout wrapped in a plain AlarmViewHolder, so each bind
 * finds its views by id. Clicks go to the public listener field: the delete icon calls onProgress
 * and the row calls onComplete, both with the bound position.
 */
package app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import app.base.ProgressCallback;

import com.pelberen.band.R;
import com.pelberen.band.model.AlarmModel;

import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<AlarmModel> alarms;
    /**
     * Set from outside after construction; while it is null, both click handlers do nothing.
     */
    public ProgressCallback listener;

    public AlarmAdapter(Context context, List<AlarmModel> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows, so no bind is requested for it.
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false);


        return new AlarmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView tv_time = holder.itemView.findViewById(R.id.tv_alarm_time);
        TextView tv_detail = holder.itemView.findViewById(R.id.tv_alarm_detail);

        // The lambda captures position as it was at bind time, and the listener receives that
        // index.
        holder.itemView.findViewById(R.id.iv_alarm_delete).setOnClickListener(view -> {
            if (listener != null) {
                listener.onProgress(position);
            }
        });

        int alarmTime = alarms.get(position).getTime();
        // The time is read as a minute count: 450 gives 450 / 60 = 7 and 450 % 60 = 30, shown as
        // 07:30.
        tv_time.setText(String.format("%02d:%02d", alarmTime / 60, alarmTime % 60));
        byte repeat = alarms.get(position).getRepeat();
        String details = "";
        // Repeat is a weekday bit mask: bit 0 is Sunday, bits 1..6 are Monday..Saturday.
        if (repeat == 62) {
            details = context.getString(R.string.workday);
        } else if (repeat == 127) {
            details = context.getString(R.string.everyday);
        } else if (repeat == 65) {
            details = context.getString(R.string.weekend);
        } else {
            // Any other mask lists its days with no separator, Monday first and Sunday last; for
            // example 3 gives Monday then Sunday, and 0 leaves the label empty.
            if ((repeat & (1 << 1)) != 0)
                details = new StringBuilder(details).append(context.getString(R.string.monday)).toString();
            if ((repeat & (1 << 2)) != 0)
                details = new StringBuilder(details).append(context.getString(R.string.tuesday)).toString();
            if ((repeat & (1 << 3)) != 0)
                details = new StringBuilder(details).append(context.getString(R.string.wednesday)).toString();
            if ((repeat & (1 << 4)) != 0)
                details = new StringBuilder(details).append(context.getString(R.string.thursday)).toString();
            if ((repeat & (1 << 5)) != 0)
                details = new StringBuilder(details).append(context.getString(R.string.friday)).toString();
            if ((repeat & (1 << 6)) != 0)
                details = new StringBuilder(details).append(context.getString(R.string.saturday)).toString();
            if ((repeat & 1) != 0)
                details = new StringBuilder(details).append(context.getString(R.string.sunday)).toString();
        }
        tv_detail.setText(details);


        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onComplete(position);
            }
        });
    }
}
