/*
 * Animates a circular progress ring on the splash screen, then opens the projects screen. The
 * background pass sleeps twenty steps of 100 ms, publishing 5 to 100 percent. Each published value
 * is redrawn on the UI thread, and on completion ProjectsActivity starts with fromSplash set and
 * the splash activity finishes, provided the weakly held activity still exists.
 */
package com.landezo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;

import com.landezo.b24.activities.ProjectsActivity;

import java.lang.ref.WeakReference;

public class SplashTask extends AsyncTask<Void, Integer, Void> {
    // A WeakReference is used so it doesn't interfere with garbage collection
    private final WeakReference<Activity> activityRef;

    public SplashTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return animateProgress(voids);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        drawProgress(progress);
    }

    @Override
    protected void onPostExecute(Void unused) {
        launchProjects(unused);
    }

    protected Void animateProgress(Void... voids) {
        for (int i = 1; i <= 20; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Returning here still leads to onPostExecute and the launch unless the task was
                // cancelled; in that case AsyncTask calls onCancelled instead.
                return null;
            }
            // Gives 5 at i=1 and 100 at i=20 exactly, since 100 divides evenly by 20.
            int currentProgress = i*100/20;
            publishProgress(currentProgress);
            // Cancellation is checked after publishing, so one more step can still be drawn.
            if (isCancelled()) break;
        }
        return null;
    }

    protected void launchProjects(Void unused) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // Launch projects activity
            Intent myIntent = new Intent(activity, ProjectsActivity.class);
            myIntent.putExtra("fromSplash", true);
            activity.startActivity(myIntent);
            activity.finish();
        }
    }

    protected void drawProgress(Integer... progress) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // The white arc sweeps progress times 3.6 degrees from angle 0: 25 percent gives 90,
            // and the grey arc starts there and covers the other 270.
            ShapeDrawable part1 = new ShapeDrawable(new ArcShape(0, (int) Math.round(progress[0] * 360. / 100.)));
            part1.setIntrinsicHeight(150);
            part1.setIntrinsicWidth(150);
            part1.getPaint().setColor(Color.parseColor("#DEFFFFFF"));

            ShapeDrawable part2 = new ShapeDrawable(new ArcShape((int) Math.round(progress[0] * 360. / 100.), 360 - (int) Math.round(progress[0] * 360. / 100.)));
            part2.setIntrinsicHeight(150);
            part2.setIntrinsicWidth(150);
            // LayerDrawable insets later layers by earlier layers' padding, so the circle is drawn
            // 40 pixels in and the arcs show as a ring.
            part2.setPadding(40, 40, 40, 40);
            part2.getPaint().setColor(Color.parseColor("#FF989898"));

            ShapeDrawable filledCircle = new ShapeDrawable(new OvalShape());
            filledCircle.setIntrinsicHeight(150);
            filledCircle.setIntrinsicWidth(150);
            // One particular app tag gets a dark grey centre; any other tag gets black.
            if(((LandezoApp) activity.getApplication()).getAppTag().equals("mantracourt"))
                filledCircle.getPaint().setColor(Color.parseColor("#FF343434"));
            else
                filledCircle.getPaint().setColor(Color.parseColor("#FF000000"));

            Drawable[] drawables = new Drawable[]{part1, part2, filledCircle};
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            activity.findViewById(R.id.counter_image).setBackground(layerDrawable);
        }
    }
}
