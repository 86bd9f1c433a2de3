package com.mivelio.qianshiye.model.ui.diy.time;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
  /**
   * Callback method to be invoked when scrolling started.
   * @param wheel the wheel view whose state has changed.
   */
  void onScrollingStarted(ChoiceWheelView wheel);
  
  /**
   * Callback method to be invoked when scrolling ended.
   * @param wheel the wheel view whose state has changed.
   */
  void onScrollingFinished(ChoiceWheelView wheel);
}
