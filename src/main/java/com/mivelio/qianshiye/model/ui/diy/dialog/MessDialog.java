/*
 * A message dialog with an optional title, icon, message, custom content view and up to three
 * buttons (left, centre, right). The setters only store values. show() pushes them onto the
 * inflated layout, wires each button to call its listener and then dismiss when bClickDissMiss is
 * set, and shows divider lines only between visible button pairs. Finally it hands the layout to
 * BaseDialog for sizing, so every setter must be called before show().
 */
package com.mivelio.qianshiye.model.ui.diy.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivelio.qianshiye.R;

public class MessDialog extends BaseDialog {
	private Context mContext;
	private boolean bClickDissMiss=true;
	/**
	 * False by default, so back presses and outside taps do not close the dialog unless
	 * setCancelable(true) is called before show().
	 */
	private boolean bCancelable=false;
	private View layout,wrapperView,mid_line,center_line;
	private ImageView icon;
	private Drawable icondrawable;
	private Button right,left,center;
	private TextView title,text;
	private LinearLayout wrapper;
	private String sText,sRightText,sLeftText,sCenterText,sTitle;
	private View.OnClickListener mRightLsn,mLeftLsn,mCenterLsn;
	/**
	 * Applied only to the message text view, not to the title or buttons.
	 */
	private int gravityMsg=Gravity.CENTER;
	
	public MessDialog(Context context) {
		super(context);
		mContext=context;
		setContextViews(R.layout.ui_message_dialog);
		// Must follow inflation, since every view is found inside layout.
		setViews();
	}
	
	/**
	 * Overrides Dialog.setCancelable to hold the value until show() passes it on.
	 */
	public void setCancelable(boolean b){
		bCancelable=b;
	}
	
	public void setClickDissMiss(boolean b){
		bClickDissMiss=b;
	}
	
	public void setTitle(String sTitle){
		this.sTitle=sTitle;
	}
	
	public void setIcon(Drawable icondrawable){
		this.icondrawable=icondrawable;
	}
	
	public void setMsgGravity(int gravityMsg){
		this.gravityMsg=gravityMsg;
	}
	
	public void setMsg(String sText){
		this.sText=sText;
	}
	
	public void setWrapperView(View view){
		wrapperView=view;
	}
	
	public void setRightText(String sRightText){
		this.sRightText=sRightText;
	}
	
	public void setCenterText(String sCenterText){
		this.sCenterText=sCenterText;
	}
	
	public void setLeftText(String sLeftText){
		this.sLeftText=sLeftText;
	}
	
	public void setContextViews(int layoutId){
		LayoutInflater inflater =LayoutInflater.from(mContext); 
        layout= inflater.inflate(layoutId, null);
	}
	
	private void setViews(){
		mid_line=layout.findViewById(R.id.mid_line);
		center_line=layout.findViewById(R.id.center_line);
		icon=(ImageView)layout.findViewById(R.id.icon);
		text=(TextView)layout.findViewById(R.id.text);
		title=(TextView)layout.findViewById(R.id.title);
		right=(Button)layout.findViewById(R.id.right);
		center=(Button)layout.findViewById(R.id.center);
		left=(Button)layout.findViewById(R.id.left);
		wrapper=(LinearLayout)layout.findViewById(R.id.wrapper);
	}
	
	public void setOnRightListener(View.OnClickListener mRightLsn){
		this.mRightLsn=mRightLsn;
	}
	
	public void setOnCenterListener(View.OnClickListener mCenterLsn){
		this.mCenterLsn=mCenterLsn;
	}
	
	public void setOnLeftListener(View.OnClickListener mLeftLsn){
		this.mLeftLsn=mLeftLsn;
	}
	
	/**
	 * Called from every show(). The wrappers read the listener fields at click time, so a listener
	 * set after show() still takes effect.
	 */
	private void setListens(){
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mLeftLsn!=null){
					mLeftLsn.onClick(arg0);
				}
				// The caller's listener runs first and the dialog then closes; with bClickDissMiss
				// false, the caller must dismiss it.
				if(bClickDissMiss){
					dismiss();
				}
			}
		});
		
		center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mCenterLsn!=null){
					mCenterLsn.onClick(arg0);
				}
				if(bClickDissMiss){
					dismiss();
				}
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mRightLsn!=null){
					mRightLsn.onClick(arg0);
				}
				if(bClickDissMiss){
					dismiss();
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.setCancelable(bCancelable);
		setListens();
		
		// Any non-null title is shown, even an empty string, unlike the progress dialog's check.
		if(sTitle!=null){
			title.setText(sTitle);
			title.setVisibility(View.VISIBLE);
		}else{
			title.setVisibility(View.GONE);
		}
		
		if(sText!=null){
			text.setText(sText);
			text.setVisibility(View.VISIBLE);
			text.setGravity(gravityMsg);
		}else{
			text.setVisibility(View.GONE);
		}
		
		// A null button text leaves that button at whatever visibility it already has; this code
		// only ever makes buttons visible.
		if(sRightText!=null){
			right.setVisibility(View.VISIBLE);
			right.setText(sRightText);
		}
		
		if(sCenterText!=null){
			center.setVisibility(View.VISIBLE);
			center.setText(sCenterText);
		}
		
		if(sLeftText!=null){
			left.setVisibility(View.VISIBLE);
			left.setText(sLeftText);
		}
		
		if(icondrawable!=null){
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(icondrawable);
		}else{
			icon.setVisibility(View.GONE);
		}
		
		if(wrapperView!=null){
			// Removing first means a repeat show() does not try to add the same child again, which
			// would throw because a view can have only one parent.
			try{
				wrapper.removeView(wrapperView);
			}catch(Exception e){
				
			}
			wrapper.addView(wrapperView);
			wrapper.setVisibility(View.VISIBLE);
		}else{
			wrapper.setVisibility(View.GONE);
		}
		
		// For example, with only left and right texts set, mid_line shows and center_line hides.
		center_line.setVisibility(left.getVisibility()==View.VISIBLE && center.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE);
		mid_line.setVisibility(left.getVisibility()==View.VISIBLE && right.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE);
		// The content is attached only after every view is configured; BaseDialog.show() then
		// sizes the window.
		super.setContentView(layout);
		super.show();
	}
}
