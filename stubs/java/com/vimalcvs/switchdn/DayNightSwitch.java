// Stand-in for the DayNightSwitch library (no registry serves it): a tap switches it, tells the listener
// and runs the animation listener over the duration; it shows dark for night and amber for day.
package com.vimalcvs.switchdn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DayNightSwitch extends View {
    private boolean isNight;
    private long duration = 300;
    private DayNightSwitchListener listener;
    private DayNightSwitchAnimListener animListener;

    public DayNightSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsNight(false);
        setOnClickListener(v -> toggle());
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIsNight(boolean isNight) {
        this.isNight = isNight;
        setBackgroundColor(isNight ? 0xFF263238 : 0xFFFFC107);
    }

    public void setListener(DayNightSwitchListener listener) {
        this.listener = listener;
    }

    public void setAnimListener(DayNightSwitchAnimListener animListener) {
        this.animListener = animListener;
    }

    private void toggle() {
        setIsNight(!isNight);
        if (listener != null) listener.onSwitch(isNight);
        if (animListener == null) return;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(a -> animListener.onAnimValueChanged((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animListener.onAnimStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animListener.onAnimEnd();
            }
        });
        animator.start();
    }
}
