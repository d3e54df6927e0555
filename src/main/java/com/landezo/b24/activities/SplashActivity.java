/*
 * Shows the splash layout and, when the app tag exactly matches one brand, shows the bottom logo
 * and swaps in another top logo and background. It then starts SplashTask with this activity. The
 * comparison here is case-sensitive, unlike the brand check in ProjectsActivity.
 */
package com.landezo.b24.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.app.SplashTask;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        String brand = ((LandezoApp) getApplication()).getAppTag();

        if(brand.equals("mantracourt")) {
            findViewById(R.id.splash_bottom_logo).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.splash_top_logo)).setImageResource(R.mipmap.mantracourt_logo_main_rev);
            findViewById(R.id.splash_root).setBackground(getResources().getDrawable(R.drawable.splash_background));
        }

        // Started last, after the branding has been applied to the views.
        new SplashTask(this).execute();
    }
}
