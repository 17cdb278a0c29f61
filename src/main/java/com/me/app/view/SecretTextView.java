/*
 * TextView that fades its current text in character by character. Each character gets a random
 * start delay and its own alpha, drawn as a ForegroundColorSpan over the view's text color. show()
 * hides every character and picks new delays. It then runs a ValueAnimator from 0 to 1 over
 * duration milliseconds and re-renders the spans each frame.
 */
package com.me.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * 文字逐个随机显现的TextView
 */
public class SecretTextView extends TextView {

	/**
	 * The animation length in milliseconds, read when show() starts.
	 */
	private int duration = 2500;
	private String text = "";
	private float[] delays = new float[0];
	private ValueAnimator animator;

	public SecretTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * 设置文字当前是否可见
	 */
	public void setIsVisible(boolean isVisible) {
		// The plain text is captured now, and all delays reset to 0. True therefore renders every
		// character opaque, and false renders every character transparent.
		text = getText().toString();
		delays = new float[text.length()];
		render(isVisible ? 1 : 0);
	}

	/**
	 * 在duration内从隐藏到逐字显现当前文字
	 */
	public void show() {
		setIsVisible(false);
		Random random = new Random();
		for (int i = 0; i < delays.length; i++) {
			// Each delay falls in [0, 0.5), so every character still has at least half the run to
			// fade in.
			delays[i] = random.nextFloat() / 2;
		}
		// Cancelling the previous animator keeps two runs from rendering over each other.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				render((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * 每个字在自己的延迟之后，于剩余一半时间内由透明变为不透明
	 */
	private void render(float progress) {
		SpannableString spannable = new SpannableString(text);
		int color = getCurrentTextColor();
		for (int i = 0; i < text.length(); i++) {
			// For example, a delay of 0.3 at progress 0.5 gives alpha (0.5 - 0.3) * 2 = 0.4, which
			// reaches 1 at progress 0.8. The clamp keeps alpha within 0 to 1.
			float alpha = Math.max(0, Math.min(1, (progress - delays[i]) * 2));
			spannable.setSpan(new ForegroundColorSpan(Color.argb((int) (alpha * 255), Color.red(color),
					Color.green(color), Color.blue(color))), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Only span colors change; text stays the captured string, so toString still returns the
		// plain characters.
		setText(spannable);
	}
}
