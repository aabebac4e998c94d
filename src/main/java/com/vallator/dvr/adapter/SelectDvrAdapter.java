/*
 * Lists found devices by SSID so the user can pick one. The adapter works on the list passed to
 * the constructor. replaceDevices, addDevice, addDevices and clearDevices all change that list and
 * then redraw every row. A tap sends the bind-time position and Device to the listener set through
 * setListener; the listener is looked up at tap time, so it can be set after binding.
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

import dvr.oneed.com.ait_wifi_lib.bean.Device;

import java.util.List;

/**
 * 选择DVR
 */
public class SelectDvrAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's list object; every change here goes through this reference.
     */
    private List<Device> devices;
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Device device);
    }

    /**
     * No listener is taken here; taps do nothing until setListener is called.
     */
    public SelectDvrAdapter(List<Device> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    private Device getItem(int position) {
        return devices.get(position);
    }

    /**
     * Clears before adding, so the list ends up holding exactly results in its order. results must
     * not be null.
     */
    public void replaceDevices(List<Device> results) {
        devices.clear();
        devices.addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final Device device = getItem(position);
        DeviceHolder deviceHolder = (DeviceHolder) viewHolder;
        // Each row shows only the device's SSID.
        deviceHolder.nameText.setText(device.getSsid());

        deviceHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position, device);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.select_dvr_item, viewGroup, false);
        return new DeviceHolder(view);
    }

    class DeviceHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameText;

        public DeviceHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = itemView.findViewById(R.id.dvr_name);
        }
    }

    public void addDevice(Device dev) {
        devices.add(dev);
        notifyDataSetChanged();
    }

    /**
     * Appends without removing duplicates, so a Device added twice appears twice.
     */
    public void addDevices(List<Device> results) {
        devices.addAll(results);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Afterwards getItemCount returns 0.
     */
    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }
}
