/*
 * A button that runs a 60-second countdown. start() sets a fixed background and schedules
 * one-second ticks on a Handler. Each tick lowers the count, writes it into the label and disables
 * the button, until the count reaches zero and stop() restores the label, background and enabled
 * state. The start_ flag stops a second start() from running a parallel countdown.
 */
package com.mivelio.qianshiye.model.ui.diy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class TimeButton extends Button{
	
	int time_=60;
	boolean start_=false;
	
	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public void start(){
		if(!this.start_){
			this.start_=true;
			time_=60;
			this.setBackgroundColor(Color.parseColor("#ababab"));
			
			this.time_run();
		}
	}
	
	public void stop(){
		this.setEnabled(true);
		this.setText("重新获取");
		this.setBackgroundColor(Color.parseColor("#ff5858"));
		this.time_=0;
		// a tick still pending would run on beside the next countdown
		h_.removeCallbacksAndMessages(null);
		
		this.start_=false;
	}
	
	public void time_run(){
		if(this.start_){
			h_.postDelayed(new Runnable() {
	 			@Override
	 			public void run() {
	 				time_--;
					if(time_>0){
						setText("("+time_+")重新获取");
						setEnabled(false);
						
						// Posts the next tick; the chain ends once start_ is cleared or pending
						// callbacks are removed by stop().
						time_run();
					}else{
						stop();
					}
	 			}
	 		}, 1*1000);
		}
	}

	Handler h_=new Handler(){
		
	};

}
