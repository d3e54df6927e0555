/*
 * Supplies one row per drawable resource id in a list, setting it as the image of the icon view in
 * a recycled or newly inflated icon_adapter layout. getItem returns the id itself and getItemId
 * returns the position.
 */
package com.landezo.b24.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landezo.app.R;

import java.util.List;

public class IconAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> icons;

    public IconAdapter(Context _context, List<Integer> _icons) {
        context = _context;
        icons = _icons;
    }

    @Override
    public int getCount() { return icons.size(); }

    @Override
    public Object getItem(int position) { return icons.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.icon_adapter, parent, false);
        }

        ImageView icon = convertView.findViewById(R.id.icon);
        // The image is set on every call, so a recycled row never keeps the previous icon.
        icon.setImageResource(icons.get(position));

        return convertView;
    }
}
