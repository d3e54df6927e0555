/*
 * Supplies rows for an AdapterView from a list of AddTileItem objects, each row showing the item's
 * title, its description and, when it has one, an icon. getView fills either a recycled view or a
 * newly inflated add_tile_adapter layout from the item at the given position. The list is held by
 * reference, so the caller's later changes show after notifyDataSetChanged.
 */
package com.landezo.b24.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landezo.app.R;
import com.landezo.b24.data.AddTileItem;

import java.util.List;

public class AddTileAdapter extends BaseAdapter {
    private Context context;
    private List<AddTileItem> items;

    public AddTileAdapter(Context _context, List<AddTileItem> _items) {
        context = _context;
        items = _items;
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) { return items.get(position); }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when there is no recycled row; reused rows are set again below.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.add_tile_adapter, parent, false);
        }

        TextView type = convertView.findViewById(R.id.add_tile_type);
        TextView description = convertView.findViewById(R.id.add_tile_description);
        ImageView icon = convertView.findViewById(R.id.add_tile_icon);

        // Title and description are written on every call, so a recycled row keeps no text from
        // the item it showed before.
        final AddTileItem item = items.get(position);
        type.setText(item.getTitle());
        description.setText(item.getDescription());

        // -1 means the tile has no icon, and a recycled row's icon is cleared
        if (item.getIcon() != -1) {
            icon.setImageResource(item.getIcon());
        } else {
            icon.setImageDrawable(null);
        }

        return convertView;
    }
}
