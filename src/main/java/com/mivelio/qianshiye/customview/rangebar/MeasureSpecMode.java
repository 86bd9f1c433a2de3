/*
 * Wraps the three View.MeasureSpec mode constants in an enum. getMode extracts the mode bits from
 * a packed measure spec and returns the constant that holds the same value.
 */
package com.mivelio.qianshiye.customview.rangebar;

import android.view.View;

public enum MeasureSpecMode {
  AT_MOST(View.MeasureSpec.AT_MOST),
  EXACTLY(View.MeasureSpec.EXACTLY),
  UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

  private final int mModeValue;

  MeasureSpecMode(int modeValue) {
    mModeValue = modeValue;
  }

  public int getModeValue() {
    return mModeValue;
  }

  public static MeasureSpecMode getMode(int measureSpec) {
    final int modeValue = View.MeasureSpec.getMode(measureSpec);
    for (MeasureSpecMode mode : values()) {
      if (mode.getModeValue() == modeValue) {
        return mode;
      }
    }

    // Reached only when the extracted mode equals none of the three stored values.
    return null;
  }
}
