/*
 * Builds one row per LiveTransmitter, showing its upper-cased data tag, its description, a locked
 * marker and a signal bar icon chosen from its RSSI. Only the last row hides its filler view. Each
 * row's menu button calls showPopupMenu with that row's transmitter on the weakly held activity,
 * which must be a LinkedTransmittersActivity.
 */
package com.landezo.b24.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landezo.app.R;
import com.landezo.b24.activities.LinkedTransmittersActivity;
import com.landezo.b24.data.LiveTransmitter;

import java.lang.ref.WeakReference;
import java.util.List;

public class LinkedTransmitterAdapter extends BaseAdapter {
    private Context context;
    private List<LiveTransmitter> transmitters;
    /**
     * Held weakly so the adapter does not keep the activity alive; it is read only when a menu
     * button is clicked.
     */
    private WeakReference<Activity> activityRef;

    public LinkedTransmitterAdapter(Context _context, List<LiveTransmitter> _transmitters,
                                    Activity activity) {
        context = _context;
        transmitters = _transmitters;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getCount() { return transmitters.size(); }

    @Override
    public Object getItem(int position) { return transmitters.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.linked_transmitter_adapter, parent, false);
        }

        TextView tag = convertView.findViewById(R.id.linked_transmitter_tag);
        TextView description = convertView.findViewById(R.id.linked_transmitter_description);
        ImageView locked = convertView.findViewById(R.id.linked_transmitter_locked);
        ImageView strength = convertView.findViewById(R.id.linked_transmitter_strength);

        final LiveTransmitter transmitter = transmitters.get(position);

        // Same bands as the search list, plus a floor: above -70 gives four bars, above -80 three,
        // above -85 two, above -200 one, and -200 or lower zero. For example, -90 gives one bar
        // and -200 gives none.
        if (transmitter.getRssi() > -70) {
            strength.setImageResource(R.drawable.ic_signal_wifi_4_bar_black_24dp);
        } else if (transmitter.getRssi() > -80) {
            strength.setImageResource(R.drawable.ic_signal_wifi_3_bar_black_24dp);
        } else if (transmitter.getRssi() > -85) {
            strength.setImageResource(R.drawable.ic_signal_wifi_2_bar_black_24dp);
        } else if (transmitter.getRssi() > -200) {
            strength.setImageResource(R.drawable.ic_signal_wifi_1_bar_black_24dp);
        } else {
            strength.setImageResource(R.drawable.ic_signal_wifi_0_bar_black_24dp);
        }

        tag.setText(transmitter.getDataTag().toUpperCase());
        if (transmitter.isLocked()) {
            locked.setVisibility(View.VISIBLE);
        } else {
            locked.setVisibility(View.GONE);
        }
        description.setText(transmitter.getDescription());

        // Only the last row hides its filler, and INVISIBLE keeps the filler's space. The else
        // branch shows it again on recycled rows that are no longer last.
        if (position == transmitters.size() - 1) {
            convertView.findViewById(R.id.filler).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.filler).setVisibility(View.VISIBLE);
        }

        // Set again on every bind, so the click uses the transmitter now at this position, not one
        // from an earlier use of the row.
        convertView.findViewById(R.id.linked_transmitter_menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((LinkedTransmittersActivity) activityRef.get())
                                .showPopupMenu(view, transmitter);
                    }
                });

        return convertView;
    }
}
