/*
 * A progress dialog built on BaseDialog. The constructor inflates the progress layout and finds
 * its title view. show() attaches that layout as content, shows the title only when one was set
 * and is non-empty, and then sizes and shows the window through BaseDialog.
 */
package com.mivelio.qianshiye.model.ui.diy.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivelio.qianshiye.R;

public class MaterialProgressDialog extends BaseDialog {
	private View layout;
	private Context mContext;
	private TextView title;
	
	private String sTitle;
	
	public MaterialProgressDialog(final Context context) {
		super(context);
		mContext=context;
		// Must run before setViews, which looks up the title inside the inflated layout.
		setContextViews(R.layout.ui_dialog_material_progress);
		setViews();
		setListens();
	}
	
	public void setTitle(String sTitle){
		// Only stored; it takes effect on the next show().
		this.sTitle=sTitle;
	}
	
	private void setListens(){
		
	}
	
	public void setContextViews(int layoutId){
		LayoutInflater inflater =LayoutInflater.from(mContext); 
        // Inflated without a parent; show() attaches it later through setContentView.
        layout= inflater.inflate(layoutId, null);
	}
	
	private void setViews(){
		title = (TextView) layout.findViewById(R.id.title);
		
	}
	
	@Override
	public void show() {
		super.setContentView(layout);
		
		try{
			if(sTitle != null && sTitle.length() > 0){
				title.setText(sTitle);
				title.setVisibility(View.VISIBLE);
			}else{
				title.setVisibility(View.GONE);
			}
		}catch(Exception e){
			
		}

		super.show();
	}
}
