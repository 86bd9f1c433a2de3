/*
 * A Dialog base that sizes and places its window just before showing. show() sets the window width
 * and height as fractions of the default display size, applies any non-centre gravity, and then
 * calls Dialog.show(). Subclasses set their content first and then delegate to this show().
 */
package com.mivelio.qianshiye.model.ui.diy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mivelio.qianshiye.R;

public class BaseDialog extends Dialog {
	private double nWidthPro=0.8;
	/**
	 * Zero by default, so the height is left to the theme and layout unless setHeightPro sets a
	 * positive value.
	 */
	private double nHeightPro=0;
	private int gravity = Gravity.CENTER;
	
	public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
 
    public BaseDialog(Context context) {
        this(context, R.style.base_dialog);
    }
    
    public void setWidthPro(double n){
    	nWidthPro=n;
    }
    
    public void setHeightPro(double n){
    	nHeightPro=n;
    }
    
    public void setGravity(int gravity){
    	this.gravity=gravity;
    }
 
    public void show(){
    	Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// A fraction of 0 or less leaves the current size alone; for example, 0.8 on a
		// 1080-pixel-wide display gives 864.
		if(nWidthPro>0){
			lp.width=(int) ((dialogWindow.getWindowManager().getDefaultDisplay().getWidth()) * nWidthPro); // 宽度
		}
		
		if(nHeightPro>0){
			lp.height=(int) ((dialogWindow.getWindowManager().getDefaultDisplay().getHeight()) * nHeightPro); // 高度
		}
		
		// Centre gravity is never applied here, so in that case the window keeps whatever gravity
		// the theme gives it.
		if(gravity!=Gravity.CENTER){
			dialogWindow.setGravity(gravity);
		}
		dialogWindow.setAttributes(lp);
    	super.show();
        
    }

}
