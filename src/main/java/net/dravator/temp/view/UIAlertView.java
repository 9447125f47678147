/*
 * Draws a dark panel holding an icon, a spinner and a text, hidden until used. showProgress shows
 * the spinner with a text and cancels any pending fade; show swaps in an icon and a message, holds
 * them for 1500 ms, then fades them out over 500 ms. When the current fade ends, the panel is
 * hidden and the listener's stopAnim runs.
 */
package net.dravator.temp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An alert over the screen: a spinner with a text while a request runs, or an icon with a text
 * that fades out, after which the listener is told.
 */
public class UIAlertView extends LinearLayout {

    public interface IAnimListener {
        void stopAnim();
    }

    private final ImageView icon;
    private final ProgressBar progress;
    private final TextView text;
    private IAnimListener animListener;
    // The fade that may still hide the alert; one that was cleared or replaced ends unheard.
    private Animation fadeOut;

    public UIAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // ARGB with alpha 0xCC: about 80% opaque black behind the white text.
        setBackgroundColor(0xCC000000);
        // Padding is in pixels, not dp.
        setPadding(40, 30, 40, 30);
        icon = new ImageView(context);
        progress = new ProgressBar(context);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        // Child order is icon, spinner, text; the tests read the message as child 2.
        addView(icon);
        addView(progress);
        addView(text);
        setVisibility(GONE);
    }

    public void setAnimListener(IAnimListener animListener) {
        this.animListener = animListener;
    }

    public void showProgress(int textRes) {
        fadeOut = null;
        clearAnimation();
        icon.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        text.setText(textRes);
        setVisibility(VISIBLE);
    }

    public void show(int iconRes, int textRes) {
        // Resolves the text first so both forms share one path.
        show(iconRes, getContext().getString(textRes));
    }

    public void show(int iconRes, String message) {
        progress.setVisibility(GONE);
        icon.setImageResource(iconRes);
        icon.setVisibility(VISIBLE);
        text.setText(message);
        setVisibility(VISIBLE);
        // From show to hidden takes 2000 ms: a 1500 ms hold at full opacity, then a 500 ms fade.
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setStartOffset(1500);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == fadeOut) {
                    // Without fillAfter the view returns to full opacity once the animation ends,
                    // so this is what actually hides it.
                    setVisibility(GONE);
                    // No listener is needed; without one the panel just hides.
                    if (animListener != null) {
                        animListener.stopAnim();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(fadeOut);
    }
}
