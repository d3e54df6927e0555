/*
 * Supplies one row per entry in a list of color resource ids, tinting the color_card CardView of a
 * recycled or newly inflated color_adapter layout with that color.
 */
package com.landezo.b24.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landezo.app.R;

import java.util.List;

public class ColorAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> colors;

    /**
     * Each element must be a color resource id, not an ARGB value, because getView resolves it
     * through the resources.
     */
    public ColorAdapter(Context _context, List<Integer> _colors) {
        context = _context;
        colors = _colors;
    }

    @Override
    public int getCount() { return colors.size(); }

    @Override
    public Object getItem(int position) { return colors.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.color_adapter, parent, false);
        }

        CardView color = convertView.findViewById(R.id.color_card);
        // Passing a null theme resolves the color without any theme.
        color.setCardBackgroundColor(ResourcesCompat.getColor(
                context.getResources(), colors.get(position), null));

        return convertView;
    }
}
