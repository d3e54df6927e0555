/*
 * Builds one row per Project with its icon, its name shortened to 30 characters, its latest edit
 * date and the number of transmitters linked to it. That count comes from a new ProjectStore built
 * over the application on each bind. Rows put white oval backgrounds on their date and transmitter
 * tiles and hide the filler on the last row. Each row's menu button calls showProjectMenu on the
 * weakly held activity, which must be a ProjectsActivity. The context's application context must
 * be a LandezoApp, since it is cast before the store is built.
 */
package com.landezo.b24.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.activities.ProjectsActivity;
import com.landezo.b24.entities.Project;
import com.landezo.b24.service.ProjectStore;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.List;

public class ProjectAdapter extends BaseAdapter {
    private Context context;
    private List<Project> projects;
    private WeakReference<Activity> activityRef;

    public ProjectAdapter(Context _context, List<Project> _projects, Activity activity) {
        context = _context;
        projects = _projects;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public int getCount() { return projects.size(); }

    @Override
    public Object getItem(int position) { return projects.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.project_adapter, parent, false);
        }

        ImageView icon = convertView.findViewById(R.id.project_icon);
        TextView name = convertView.findViewById(R.id.project_name);
        TextView date = convertView.findViewById(R.id.project_date);
        TextView tx = convertView.findViewById(R.id.project_tx);
        ImageView dateTile = convertView.findViewById(R.id.project_date_icon);
        ImageView txTile = convertView.findViewById(R.id.project_tx_icon);

        final Project project = projects.get(position);
        // One white oval drawable is made on each bind and set on both the date tile and the
        // transmitter tile.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setShape(GradientDrawable.OVAL);
        background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        dateTile.setBackground(background);
        txTile.setBackground(background);

        // A negative icon means none; a recycled row then loses the previous project's icon and
        // background.
        if (project.getIcon() > -1) {
            // Any value of zero or more is used as a drawable resource id.
            icon.setImageResource(project.getIcon());

            GradientDrawable iconBackground = new GradientDrawable();
            iconBackground.setColor(Color.WHITE);
            iconBackground.setShape(GradientDrawable.OVAL);
            iconBackground.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            icon.setBackground(iconBackground);
        } else {
            icon.setImageDrawable(null);
            icon.setBackground(null);
        }

        String projectName = project.getName();
        // A 35-character name keeps its first 30 characters plus an ellipsis, 31 in all; names of
        // 30 characters or fewer are shown whole.
        if (projectName.length() > 30) {
            projectName = projectName.substring(0, 30) + "…";
        }
        name.setText(projectName);

        // A missing latest edit shows the not_available text; otherwise the date uses the default
        // locale's date format.
        String latestActivity = project.getLatestEdit() == null ?
                context.getString(R.string.not_available)
                : DateFormat.getDateInstance().format(project.getLatestEdit());
        date.setText(latestActivity);

        ProjectStore store = new ProjectStore((LandezoApp) context.getApplicationContext());
        String linkedTxMessage;
        // wide screens get the long label
        if (context.getResources().getDisplayMetrics().widthPixels > 1000) {
            // Above 1000 pixels wide, such as 1080, the linked_transmitters_number string is used;
            // 1000 or less takes linked_tx_number. Both receive the count of transmitters listed
            // for this project's id.
            linkedTxMessage = String.format(context.getResources()
                    .getString(R.string.linked_transmitters_number),
                    store.listTransmitters(project.getId()).size());
        } else {
            linkedTxMessage = String.format(context.getResources()
                    .getString(R.string.linked_tx_number),
                    store.listTransmitters(project.getId()).size());
        }
        tx.setText(linkedTxMessage);

        // Only the last row hides its filler; every other row sets it visible again, since rows
        // are recycled.
        if (position == projects.size() - 1) {
            convertView.findViewById(R.id.filler).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.filler).setVisibility(View.VISIBLE);
        }

        // Replaced on each bind, so the menu opens for the project this row shows now.
        convertView.findViewById(R.id.project_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ProjectsActivity) activityRef.get()).showProjectMenu(view, project);
                    }
                });
        return convertView;
    }
}
