/*
 * Static helpers that map a face or detection rectangle between screen coordinates and a camera
 * preview frame, and read the screen's pixel size. scaleRect clamps and rescales by the ratio of
 * the two sizes. The rotate methods turn a rect by 90, 180 or 270 degrees inside the preview
 * frame, and each builds a new Rect for its result.
 */
package com.sensetime.stlivenesslibrary;

import android.content.Context;
import android.graphics.Rect;

public class Utils {
	
	//Rect scale
	public static Rect scaleRect(Rect rec, int preWidth, int preHeight, int postWidth, int postHeight){
			
			Rect rect = new Rect();
			
			// Every out-of-range edge is clamped; the passed-in rect is modified in place.
			if (rec.left > postWidth){
				rec.left = postWidth;
			}
			if (rec.right > postWidth){
				rec.right = postWidth;
			}
			if (rec.top > postHeight) {
				rec.top = postHeight;
			}
			if (rec.bottom > postHeight) {
				rec.bottom = postHeight;
			}
			// preview width and height are swapped relative to the screen axes
			rect.left = rec.left*preHeight/postWidth;
			rect.top = rec.top*preWidth/postHeight;
			rect.bottom = rec.bottom*preWidth/postHeight;
			rect.right = rec.right*preHeight/postWidth;
			return rect;
	
		}
	
	/**
	 * The rect (10,20,30,40) with preHeight 100 becomes left 20, top 70, right 40, bottom 90, so
	 * width and height stay 20.
	 */
	public static Rect rotateDeg90(Rect rec, int preWidth, int preHeight) {
    	Rect rect = new Rect();
    	
    	rect.left = rec.top ;
    	rect.top = preHeight - rec.right ;
    	rect.right = rec.bottom;
    	rect.bottom = preHeight- rec.left ;
    	return rect;
	}


	/**
	 * The rect (10,20,30,40) with preWidth 100 becomes left 60, top 10, right 80, bottom 30.
	 */
	public static Rect rotateDeg270(Rect rec, int preWidth, int preHeight) {
    	Rect rect = new Rect();
    	rect.left = preWidth - rec.bottom;
    	rect.bottom = rec.right;
    	rect.right = preWidth - rec.top;
    	rect.top = rec.left;
    	return rect;
    }
    
    /**
     * Horizontal edges are mirrored against preHeight and vertical edges against preWidth, the
     * same swapped axes that scaleRect uses.
     */
    public static Rect rotateDeg180(Rect rec, int preWidth, int preHeight) {
    	Rect rect = new Rect();
    	
    	rect.left =preHeight - rec.right ;
    	rect.bottom =preWidth -  rec.top ;
    	rect.right = preHeight-  rec.left ;
    	rect.top = preWidth - rec.bottom ;
    	return rect;
    }
    
    public static int getScreenWidth(Context ct) {  
		// The result comes from the application context's display metrics.
		return ct.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
    public static int getScreenHeight(Context ct) {  
    	return ct.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
