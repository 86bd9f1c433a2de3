/*
 * Custom view that keeps a random text code and draws it as a picture. Each code comes with its
 * own random seed, and onDraw rebuilds a Random from that seed, so the lines, dots, colours, tilts
 * and offsets stay the same across redraws until a tap makes a new code. The size it asks for
 * follows from the number of characters and the text size.
 */
package com.mivelio.qianshiye.model.ui.diy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mivelio.qianshiye.R;

import java.util.Random;

/**
 * Picture captcha: draws a random code of codeCount letters and digits (attributes of
 * IndentifyingCode: codeCount, default 4, and textsSize) over noise lines and dots. A tap draws a
 * new code. The screens compare the typed text with {@link #getCodeString()}.
 */
public class ValidationCode extends View {

	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int codeCount;
	private final float textSize;
	private String code;
	/** Seeds the picture of the current code, so redraws keep the same picture. */
	private long seed;

	public ValidationCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndentifyingCode);
		codeCount = a.getInt(R.styleable.IndentifyingCode_codeCount, 4);
		textSize = a.getDimension(R.styleable.IndentifyingCode_textsSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
		a.recycle();
		refreshCode();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCode();
			}
		});
	}

	private void refreshCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < codeCount; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();
		// A fresh seed for each code. Without it, onDraw would produce different noise and tilts
		// on every redraw of the same code.
		seed = random.nextLong();
		invalidate();
	}

	public String getCodeString() {
		return code;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The requested width is codeCount × textSize × 1.2 and the height is textSize × 1.8. With
		// 4 characters at 44 px this asks for 211 × 79, and the parent's measure spec can override
		// it.
		setMeasuredDimension(resolveSize((int) (codeCount * textSize * 1.2f), widthMeasureSpec),
				resolveSize((int) (textSize * 1.8f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Random r = new Random(seed);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.parseColor("#eeeeee"));
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor(r));
			// The bound is w + 1 so that coordinates can reach the right and bottom edges. It also
			// keeps nextInt's bound positive when the view has zero size.
			canvas.drawLine(r.nextInt(w + 1), r.nextInt(h + 1), r.nextInt(w + 1), r.nextInt(h + 1), paint);
		}
		for (int i = 0; i < 40; i++) {
			paint.setColor(randomColor(r));
			canvas.drawCircle(r.nextInt(w + 1), r.nextInt(h + 1), 1.5f, paint);
		}
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		// Each character gets an equal cell of the width and is drawn a quarter of the way into
		// its cell.
		float cell = (float) w / codeCount;
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor(r));
			float x = cell * i + cell / 4;
			// Adding textSize / 3 to the centre places the glyphs roughly in the middle. The
			// random term then moves each baseline by up to h / 8 up or down.
			float y = h / 2f + textSize / 3 + (r.nextFloat() - 0.5f) * h / 4;
			canvas.save();
			// Tilts the character between -15 and 15 degrees around its own origin. save and
			// restore stop the tilt from carrying over to the next character.
			canvas.rotate(r.nextInt(31) - 15, x, y);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
			canvas.restore();
		}
	}

	/** A dark colour, readable on the light background. */
	private static int randomColor(Random r) {
		// Each channel falls in 0..159.
		return Color.rgb(r.nextInt(160), r.nextInt(160), r.nextInt(160));
	}
}
