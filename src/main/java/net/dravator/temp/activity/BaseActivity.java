/*
 * Gives the account screens a title bar whose back button finishes the screen. showLeftButton must
 * run after setContentView, since it finds tvTitle and btnBack in the current layout; btnBack
 * stays null until it runs, so subclasses may touch it only afterwards.
 */
package net.dravator.temp.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.dravator.d0264.R;

/**
 * The screens' title bar: a title and a back button that closes the screen.
 */
public class BaseActivity extends Activity {

    protected Button btnBack;

    public void showLeftButton(String title, int backgroundRes) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setBackgroundResource(backgroundRes);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishactivity(BaseActivity.this);
            }
        });
    }

    public static void finishactivity(Activity activity) {
        activity.finish();
    }
}
