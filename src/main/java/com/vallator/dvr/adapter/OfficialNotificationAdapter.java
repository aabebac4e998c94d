/*
 * Lists notifications, one row each, with the title, summary and time taken from the Notification.
 * The list passed to the constructor is used directly, and addNotification and addNotifications
 * append to it and redraw every row. A tap on a row hands the Notification itself, not its
 * position, to the optional click listener.
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vallator.dvr.R;
import com.vallator.dvr.model.Notification;

import java.util.List;

public class OfficialNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list object; appends go into the same list.
     */
    private List<Notification> notificationList;
    private Context context;
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Notification notify);
    }

    /**
     * The listener is fixed here because no setter exists; a null listener means taps do nothing.
     */
    public OfficialNotificationAdapter(List<Notification> notificationList,
                                       Context context, OnItemClickListener listener) {
        this.notificationList = notificationList;
        this.context = context;
        this.clickListener = listener;
    }

    private Notification getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The Notification is captured as final so the click handler reports the item bound to
        // this row.
        final Notification notification = getItem(position);
        NotificationHolder notificationHolder = (NotificationHolder) holder;
        notificationHolder.titleView.setText(notification.getTitle());
        notificationHolder.summaryView.setText(notification.getSummary());
        notificationHolder.timeView.setText(notification.getTime());

        notificationHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, notification);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent's context rather than the stored one.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycle_item_notification, viewGroup, false);
        return new NotificationHolder(view);
    }

    class NotificationHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView summaryView;
        TextView timeView;
        View rootView;

        public NotificationHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_title);
            summaryView = itemView.findViewById(R.id.tv_intro);
            timeView = itemView.findViewById(R.id.tv_time);
        }


    }

    /**
     * 添加一条通知
     */
    public void addNotification(Notification notify) {
        notificationList.add(notify);
        // notifyDataSetChanged redraws every row, even though only one was appended at the end.
        notifyDataSetChanged();
    }

    /**
     * 添加多条通知
     */
    public void addNotifications(List<Notification> data) {
        // data must not be null, because addAll throws NullPointerException for a null collection.
        notificationList.addAll(data);
        notifyDataSetChanged();
    }
}
