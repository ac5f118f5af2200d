/*
 * Shows scheduled incoming calls in a RecyclerView: each row gets the caller name, the scheduled
 * time as a 12-hour clock with seconds, and a voice or video label with a matching icon. Rows
 * share the click and long-click listeners given to the constructor and carry their
 * ReceiveCallSchedule as a tag, so the listeners can read the entry. updateSchedules refills the
 * held list in place.
 */
package com.norvador.whatsmock.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.models.ReceiveCallSchedule;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallScheduleAdapter extends RecyclerView.Adapter<CallScheduleAdapter.CallScheduleViewHolder> {
    /**
     * Held by reference; getItemCount treats null as zero rows, and updateSchedules clears and
     * refills this same list.
     */
    private List<ReceiveCallSchedule> scheduleList;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * The pattern gives 12-hour time with an AM/PM marker, e.g. 14:05:09 shows as 02:05:09 PM in
     * an English locale. The locale is fixed when the adapter is created.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

    public CallScheduleAdapter(List<ReceiveCallSchedule> scheduleList, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.scheduleList = scheduleList;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onBindViewHolder(CallScheduleViewHolder viewHolder, int pos) {
        // Exceptions are printed and swallowed, so a failed bind leaves the row as an earlier
        // binding left it.
        try {
            ReceiveCallSchedule schedule = scheduleList.get(pos);
            viewHolder.nameView.setText(schedule.getUserName());

            // getFromId() is read as epoch milliseconds by new Date(long).
            viewHolder.timeView.setText(timeFormat.format(new Date(schedule.getScheduledTime())));
            // Only AUDIO is labelled a voice call; any other type, null included, is shown as a
            // video call.
            if(schedule.getCallType() == ReceiveCallEntity.CallType.AUDIO){
                viewHolder.callTypeText.setText(R.string.voice_call);
                viewHolder.callTypeIcon.setImageResource(R.drawable.ic_call_black_24dp);
            }else{
                viewHolder.callTypeText.setText(R.string.video_call);
                viewHolder.callTypeIcon.setImageResource(R.drawable.ic_videocam_black_24dp);
            }

            // The tag lets the shared listeners find which schedule was tapped.
            viewHolder.itemView.setTag(schedule);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public CallScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are not applied.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_call_schedule_list_item, null);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        CallScheduleViewHolder viewHolder = new CallScheduleViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return scheduleList != null ? scheduleList.size() : 0;
    }

    class CallScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, timeView;
        TextView callTypeText;
        ImageView callTypeIcon;

        public CallScheduleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            callTypeText = (TextView)itemView.findViewById(R.id.tvCall);
            callTypeIcon = (ImageView)itemView.findViewById(R.id.ivCallType);
        }
    }

    /**
     * Replaces the held list's contents in place and ignores null. The adapter must still be
     * notified for the rows to change, and the argument must be a different list from the held
     * one, because clear runs first.
     */
    public void updateSchedules(List<ReceiveCallSchedule> scheduleList) {
        if (scheduleList != null) {
            this.scheduleList.clear();
            this.scheduleList.addAll(scheduleList);
        }
    }
}
