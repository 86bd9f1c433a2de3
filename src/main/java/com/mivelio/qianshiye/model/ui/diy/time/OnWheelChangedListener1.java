package com.mivelio.qianshiye.model.ui.diy.time;

/**
 * Same callback contract as OnWheelChangedListener, with the wheel reporting its old and new
 * current item index.
 */
public interface OnWheelChangedListener1 {
  /**
   * Callback method to be invoked when current item changed
   * @param wheel the wheel view whose state has changed
   * @param oldValue the old value of current item
   * @param newValue the new value of current item
   */
  void onChanged(ChoiceWheelView wheel, int oldValue, int newValue);
}
