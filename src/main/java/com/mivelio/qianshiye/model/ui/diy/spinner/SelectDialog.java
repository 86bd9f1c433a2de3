/*
 * A list-picking dialog. Callers pass rows as maps keyed by sText, sValue and sTag. show() binds
 * them to the ListView through a lazily created adapter, sets the title and item-click listener,
 * and then sizes and shows the window through BaseDialog. The adapter reads the data field on each
 * call, so a list replaced by setData appears after notifyDataSetChanged on the next show().
 * Handling a picked row is left to the listener; the cancel view only cancels.
 */
package com.mivelio.qianshiye.model.ui.diy.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.diy.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectDialog extends BaseDialog {
	private Context mContext;
	private View layout;
	private TextView title,cancel;
	private ListView gview;
	private BaseAdapter adapter;
	/**
	 * Row map keys: sText is the label, sTag an optional second text, and sValue is read by
	 * SelectView.getSelectedValue rather than here.
	 */
	public static final String sText="text",sValue="value",sTag="tag";
	private String sTitle;
	private AdapterView.OnItemClickListener mItemClickListener;
	private ArrayList<HashMap<String,Object>> data;
	/**
	 * Only compared with SelectView.nSingleMode: single mode hides each row's checkbox, and any
	 * other value shows it.
	 */
	private int nMode=SelectView.nSingleMode;
	private Drawable icondrawable;
	
	public SelectDialog(Context context) {
		super(context);
		mContext=context;
		data=new ArrayList<HashMap<String,Object>>();
		setContextViews(R.layout.ui_dialog_select);
		setViews();
		setListens();
		
		
	}
	
	public void setData(ArrayList<HashMap<String,Object>> data){
		this.data=data;
	}
	
	public void setTitle(String sTitle){
		this.sTitle=sTitle;
	}
	
	public void setMode(int nMode){
		this.nMode=nMode;
	}
	
	public void setIcon(Drawable icondrawable){
		this.icondrawable=icondrawable;
	}
	
	public void setContextViews(int layoutId){
		LayoutInflater inflater =LayoutInflater.from(mContext); 
        layout= inflater.inflate(layoutId, null);
	}
	
	private void setViews(){
		gview=(ListView)layout.findViewById(R.id.gview);
		title=(TextView)layout.findViewById(R.id.title);
		cancel=(TextView)layout.findViewById(R.id.cancel);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so a cancel listener on the dialog also fires.
				SelectDialog.this.cancel();
			}
		});
	}
	
	private void setListens(){
		
	}
	
	public void setOnItemClickListener( AdapterView.OnItemClickListener mItemClickListener){
		this.mItemClickListener=mItemClickListener;
	}
	
	@Override
	public void show() {
		// A null title leaves whatever text the title view already has, including text set by an
		// earlier show().
		if(this.sTitle!=null){
			title.setText(this.sTitle);
		}
		
		// The adapter is built once; later shows only refresh it, because it reads the data field
		// directly.
		if(adapter==null){
			adapter=new MyAdapter(mContext);
			gview.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		// A null listener leaves any listener set by an earlier show() in place on the list.
		if(mItemClickListener!=null){
			gview.setOnItemClickListener(mItemClickListener);
		}
		
		super.setContentView(layout);
		super.show();
	}

	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position prints the exception and returns null.
			Object obj=null;
			try{
				obj=data.get(position);
			}catch(Exception e){
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click handling has to go by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call and every view is looked up again; recycled views
			// are reused but the holder is not stored on them.
			ViewHolder holder=new ViewHolder();
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.ui_dialog_select_item, null);
			}
			holder.text=(TextView) convertView.findViewById(R.id.text);
			holder.tag=(TextView) convertView.findViewById(R.id.tag);
			holder.checkbox=(CheckBox) convertView.findViewById(R.id.checkbox);
			holder.icon=(ImageView) convertView.findViewById(R.id.icon);

			try {
				// A row with no sText value throws on toString and is skipped, which leaves the
				// text view unchanged.
				holder.text.setText(data.get(position).get(sText).toString());
			} catch (Exception e) {
			}

			try {
				// A missing or null sTag throws here and the catch hides the tag view, so tag
				// visibility follows each row's sTag entry.
				holder.tag.setText(data.get(position).get(sTag).toString());
				holder.tag.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				try {
					holder.tag.setVisibility(View.GONE);
				} catch (Exception e1) {
					e1.printStackTrace();
					// If hiding also fails, for example because no tag view was found, the row is
					// returned without checkbox or icon setup.
					return convertView;
				}
			}

			try {
				holder.checkbox.setVisibility(nMode==SelectView.nSingleMode?View.GONE:View.VISIBLE);
				// The same icon appears on every row, or on none.
				if(icondrawable!=null){
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageDrawable(icondrawable);
				}else{
					holder.icon.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder{
			TextView text;
			TextView tag;
			CheckBox checkbox;
			ImageView icon;
		}
	}
}
