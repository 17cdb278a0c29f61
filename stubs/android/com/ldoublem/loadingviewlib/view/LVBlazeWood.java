/* Stand-in for the LoadingView library (not served by any registry): a small animated campfire. */
package com.ldoublem.loadingviewlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LVBlazeWood extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float value = 1f;

    public LVBlazeWood(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Starts a repeating animation; the value scales the flame height.
    public void startAnim(int time) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.6f, 1f);
        animator.setDuration(time);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(a -> {
            value = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float logY = h * 0.85f;

        // Two crossed logs at the bottom.
        paint.setColor(Color.rgb(121, 85, 72));
        rect.set(cx - w * 0.35f, logY - h * 0.04f, cx + w * 0.35f, logY + h * 0.04f);
        for (int angle : new int[] {15, -15}) {
            canvas.save();
            canvas.rotate(angle, cx, logY);
            canvas.drawRect(rect, paint);
            canvas.restore();
        }

        // Flame above the logs: orange outside, yellow core.
        float flameH = h * 0.6f * value;
        paint.setColor(Color.rgb(255, 152, 0));
        rect.set(cx - w * 0.2f, logY - flameH, cx + w * 0.2f, logY);
        canvas.drawOval(rect, paint);
        paint.setColor(Color.rgb(255, 235, 59));
        rect.set(cx - w * 0.1f, logY - flameH * 0.6f, cx + w * 0.1f, logY);
        canvas.drawOval(rect, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
