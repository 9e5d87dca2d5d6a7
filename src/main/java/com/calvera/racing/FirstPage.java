/*
 * Full-screen splash that shows one image and opens RacingCarActivity two seconds after each
 * resume. A main-thread Handler holds at most one pending launch. onResume replaces it and onStop
 * removes it, so leaving the screen before the delay ends means no launch happens.
 */
package com.calvera.racing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solbelor.racingcarcross.jd.R;

public class FirstPage extends Activity {

    private Handler handler = new Handler();
    private ImageView splashImage;

    public void startRacingActivity() {
        Intent intent = new Intent(this, RacingCarActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the race does not return
        // here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.first_page);
        setupImage();
    }

    private void setupImage() {
        splashImage = (ImageView) findViewById(R.id.first_page_image);
        splashImage.setBackgroundResource(R.drawable.first1);
    }

    private Runnable launchRunnable = new Runnable() {
        public void run() {
            startRacingActivity();
        }
    };

    private void scheduleLaunch() {
        // 2000 ms delay, measured from this resume.
        handler.postDelayed(launchRunnable, 2000);
    }

    private void cancelLaunch() {
        handler.removeCallbacks(launchRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scheduled on every resume, so the countdown restarts when the user comes back. A launch
        // still pending from a resume without a stop is dropped first.
        cancelLaunch();
        scheduleLaunch();
    }

    @Override
    public void onStop() {
        cancelLaunch();
        super.onStop();
    }

}
