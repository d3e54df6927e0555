/*
 * Builds one row per SearchModel found in a transmitter search. Each row shows the upper-cased
 * data tag, a signal bar icon banded by RSSI and an optional locked marker. It also shows the
 * packet count and the packets per second since the search's start time. The activity is held
 * weakly and cast to FindTransmittersActivity when a row's menu button is clicked, which opens a
 * popup menu for that row's model.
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
import com.landezo.b24.activities.FindTransmittersActivity;
import com.landezo.b24.data.SearchModel;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FoundTransmitterAdapter extends BaseAdapter {
    private Context context;
    private List<SearchModel> transmitters;
    private WeakReference<Activity> activityRef;
    private boolean showLocked;
    /**
     * Start of the search; each rate is measured from this moment to the getView call that shows
     * it.
     */
    private Date startTime;

    public FoundTransmitterAdapter(Context _context, List<SearchModel> _transmitters,
                                   Activity activity, boolean _showLocked, Date _startTime) {
        context = _context;
        transmitters = _transmitters;
        activityRef = new WeakReference<>(activity);
        showLocked = _showLocked;
        startTime = _startTime;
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
                    R.layout.found_transmitter_adapter, parent, false);
        }

        TextView tag = convertView.findViewById(R.id.found_transmitter_tag);
        TextView info = convertView.findViewById(R.id.found_transmitter_info);
        ImageView locked = convertView.findViewById(R.id.found_transmitter_locked);
        ImageView strength = convertView.findViewById(R.id.found_transmitter_strength);

        final SearchModel model = transmitters.get(position);

        // Data of at least six characters whose prefix matches "Locked" ignoring case, such as
        // "LOCKED 3", shows the marker only when showLocked is set; the length check keeps
        // substring in range.
        if (showLocked && model.getData().length() > 5
                && model.getData().substring(0, 6).equalsIgnoreCase("Locked")) {
            locked.setVisibility(View.VISIBLE);
        } else {
            locked.setVisibility(View.GONE);
        }

        // Each band excludes its bound: -70 gives three bars, -80 gives two, and anything at or
        // below -85 shows one bar.
        if (model.getRssi() > -70) {
            strength.setImageResource(R.drawable.ic_signal_wifi_4_bar_black_24dp);
        } else if (model.getRssi() > -80) {
            strength.setImageResource(R.drawable.ic_signal_wifi_3_bar_black_24dp);
        } else if (model.getRssi() > -85) {
            strength.setImageResource(R.drawable.ic_signal_wifi_2_bar_black_24dp);
        } else {
            strength.setImageResource(R.drawable.ic_signal_wifi_1_bar_black_24dp);
        }

        tag.setText(model.getDataTag().toUpperCase());

        Date now = new Date();
        long millis = now.getTime() - startTime.getTime();
        // Packets per second: 50 packets after 10000 ms gives 50 / 10000 * 1000 = 5.0.
        float frequency = (float) model.getPackets() / millis * 1000;

        // Locale.UK keeps the number formatting fixed whatever the device locale.
        info.setText(String.format(Locale.UK, activityRef.get()
                .getString(R.string.found_transmitter_info), model.getPackets(), frequency));

        // The listener is replaced on every call, so a recycled row's button opens the menu for
        // the model it shows now.
        convertView.findViewById(R.id.found_transmitter_menu)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((FindTransmittersActivity) activityRef.get())
                                .showPopupMenu(view, model);
                    }
                });

        return convertView;
    }
}
