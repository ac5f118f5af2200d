/*
 * Binds a list of CallLog entries to call-history rows in a RecyclerView. onCreateViewHolder
 * inflates a row, attaches the click and long-click listeners passed to the constructor and finds
 * the row's views. onBindViewHolder then fills in the name, the formatted time, the avatar, a
 * direction icon and an audio or video icon. It also tags the row and its call button with the
 * CallLog so those shared listeners can read it. The adapter reads the caller's list directly, and
 * updateCallLogs replaces its contents in place.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.analytics.ChatSettingsStore2;
import com.norvador.whatsmock.models.CallLog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ReceiveCallEntity;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {
    /**
     * Held by reference, not copied: updateCallLogs clears and refills this same list, and
     * getItemCount treats null as zero rows.
     */
    private List<CallLog> callLogs;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public CallLogAdapter(List<CallLog> callLogs, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.callLogs = callLogs;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder viewHolder, int pos) {
        // Any exception while binding is printed and swallowed, so the row keeps whatever an
        // earlier binding left in its recycled views.
        try {
            Context context = viewHolder.itemView.getContext();
            CallLog log = callLogs.get(pos);
            viewHolder.nameView.setText(log.getUserName());

            // A null date shows the current time instead, and a formatting failure shows an empty
            // string (see formatCallTime).
            viewHolder.timeView.setText(formatCallTime(context, log.getCallDate()));

            // The placeholder gets a border of 2; the border is removed only when a profile
            // picture is loaded below.
            viewHolder.profileView.setBorderWidth(2);
            viewHolder.profileView.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));

            if(!TextUtils.isEmpty(log.getProfilePic())) {
                MediaFileManager.loadImage(log.getProfilePic(), null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(context),  viewHolder.profileView, true);
                viewHolder.profileView.setBorderWidth(0);
            }else{
                viewHolder.profileView.setImageResource(AvatarPlaceholder.getPlaceholderResource(context));
            }

            // 1 = outgoing, 2 = missed, 3 = incoming
            switch (log.getStatus()){
                // A status outside 1 to 3 sets no icon here, so a recycled row keeps the icon from
                // its previous binding.
                case 1:
                    viewHolder.statusButton.setImageResource(R.drawable.call_out);
                    break;
                case 2:
                    viewHolder.statusButton.setImageResource(R.drawable.call_missed);
                    break;
                case 3:
                    viewHolder.statusButton.setImageResource(R.drawable.call_inc);
                    break;
            }

            // Only VIDEO gets the camera icon; every other call type, null included, gets the
            // phone icon.
            if(log.getCallType() == ReceiveCallEntity.CallType.VIDEO){
                viewHolder.callButton.setImageResource(R.drawable.ic_videocam_black_24dp);
            }else{
                viewHolder.callButton.setImageResource(R.drawable.ic_reg_call_normal);
            }



            // Both views carry the same CallLog as their tag, so a listener on either can recover
            // the entry without knowing its position.
            viewHolder.itemView.setTag(log);
            viewHolder.callButton.setTag(log);

            // Extra bottom space appears only on the last row: with 5 logs, pos 4 shows it and
            // positions 0 to 3 hide it, which also resets recycled rows.
            if(pos == callLogs.size() - 1){
                viewHolder.bottomPadding.setVisibility(View.VISIBLE);
            }else{
                viewHolder.bottomPadding.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not applied. All rows
        // share the same two listeners, which tell rows apart by the CallLog tag set in
        // onBindViewHolder.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_call_log_list_item, null);
        itemView.setOnLongClickListener(longClickListener);
        itemView.setOnClickListener(clickListener);
        CallLogViewHolder viewHolder = new CallLogViewHolder(itemView, clickListener);
        return viewHolder;
    }

    /**
     * Turns a call date into display text with CommonUtils.formatConversationDate, using the
     * current time when the date is null and returning an empty string if formatting throws.
     */
    private String formatCallTime(Context context, Date time) {
        try {
            if(time == null) {
                Calendar currentTime = Calendar.getInstance();
                return CommonUtils.formatConversationDate(context, currentTime.getTime());
            }else{
                return CommonUtils.formatConversationDate(context, time);
            }
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return callLogs != null ? callLogs.size() : 0;
    }

    /**
     * When isGroup(context) is true, the divider is drawn at 20% opacity.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {
        CustomTextView nameView, timeView;
        CircleImageView profileView;
        ImageButton statusButton, callButton;
        RelativeLayout bottomPadding;
        View divider;

        public CallLogViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            nameView = (CustomTextView)itemView.findViewById(R.id.tvName);
            timeView = (CustomTextView) itemView.findViewById(R.id.tvCallTime);
            profileView = (CircleImageView)itemView.findViewById(R.id.civProfilePic);
            statusButton = (ImageButton)itemView.findViewById(R.id.ibCallStatus);
            callButton = (ImageButton)itemView.findViewById(R.id.ibCall);
            bottomPadding = (RelativeLayout)itemView.findViewById(R.id.rlDummyBottom);
            divider = itemView.findViewById(R.id.viewDivider);

            // Dark mode, as reported by ChatSettingsStore2, dims the divider to 20% opacity; a
            // failure reading the setting is printed and leaves the divider at full opacity.
            try {
                ChatSettingsStore2 chatSettingsStore2 = ChatSettingsStore2.getInstance();
                if (chatSettingsStore2.isDarkMode(itemView.getContext())) {
                    divider.setAlpha(0.2f);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the held list's contents in place and ignores a null argument. The RecyclerView
     * redraws only once the adapter is notified, which this method does not do. The argument must
     * be a different list object from the one held, since clear runs before addAll.
     */
    public void updateCallLogs(List<CallLog> callLogs) {
        if (callLogs != null) {
            this.callLogs.clear();
            this.callLogs.addAll(callLogs);
        }
    }
}
