/*
 * A clickable field that opens a SelectDialog for choosing one row from a list of maps and then
 * shows the chosen row's label. By default a click calls show(), which builds the dialog on first
 * use and on every open passes it the current list, mode, icon and default text as its title. In
 * single mode a row click stores the selection, closes the dialog and forwards to the caller's
 * listener, unless a self listener replaces that handling entirely. The chosen position is kept
 * here and read back through getSelectedItemPosition and getSelectedValue.
 */
package com.mivelio.qianshiye.model.ui.diy.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivelio.qianshiye.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectView extends LinearLayout {
	private View view;
	private AdapterView.OnItemClickListener mItemClickListener,mItemSelfClickListener;
	public static final int nSingleMode=1;
	public static final int nMultiMode=2;
	private int nMode=nSingleMode;
	private ArrayList<HashMap<String, Object>> list=null;
	private TextView textView;
	private ImageView imageView;
	/**
	 * -1 means nothing is chosen; getSelectedValue returns an empty string in that state.
	 */
	private int nSelectedItemPosition=-1;
	private Drawable icondrawable;
	
	/**
	 * Used as the dialog title on every show(); setDefautText also writes it into the field.
	 */
	private String sDefaultText="请选择";
	
	public SelectDialog mSelectDialog;

	public SelectView(Context context) {
		this(context, null);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.ui_select_single_view, this);

        textView = (TextView) findViewById(R.id.textView);
        imageView = (ImageView) findViewById(R.id.imageView);
        
        // Installs the default handler that opens the dialog on click.
        this.setOnClickListener(null);
    }
    
    public SelectDialog getSelectDialog(){
    	return mSelectDialog;
    }
    
    public void setIcon(Drawable icondrawable){
    	this.icondrawable=icondrawable;
    }
    
    @Override
    public void setOnClickListener(OnClickListener mCls) {
    	// Passing null restores the open-on-click default; any other listener replaces it, so the
    	// dialog opens only if that listener calls show().
    	if(mCls==null){
    		mCls=new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					show();
				}
			};
    	}
	   	super.setOnClickListener(mCls);
	}
    
    public void dismiss(){
    	if(mSelectDialog!=null){
    		mSelectDialog.dismiss();
    	}
    }
    
    public void show(){
		// With no list set, show() does nothing.
		if(list != null){
			if(mSelectDialog==null){
				mSelectDialog=new SelectDialog(this.getContext());
				// The mode is read only when the dialog is first built, and a row listener is
				// attached only in single mode; later setMode calls change only the checkbox
				// display.
				if(nMode==nSingleMode){
					 AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// A self listener takes over completely: the selection, dismissal and
							// mItemClickListener are all skipped.
							if(mItemSelfClickListener!=null){
								mItemSelfClickListener.onItemClick(arg0, arg1, arg2, arg3);
							}else{
								// arg2 is the clicked row's position. It is stored and its label
								// copied into the field before the caller's listener runs.
								setSelection(arg2);
								mSelectDialog.dismiss();
								if(mItemClickListener!=null){
									mItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
								}
							}
						}
					};
					mSelectDialog.setOnItemClickListener(itemClickListener);
				}
			}
			
			// The same list object is passed on each open, so changes made to it appear the next
			// time the dialog opens.
			mSelectDialog.setData(getSelectData());
			mSelectDialog.setMode(this.nMode);
			mSelectDialog.setIcon(icondrawable);
			mSelectDialog.setTitle(this.sDefaultText);
			mSelectDialog.show();
			
		}
    }
    
    public void setTextGravity(int gravity){
    	textView.setGravity(gravity);
    }
    
    public ImageView getArrowImage(){
    	return imageView;
    }
    
    public void setOnItemSelfClickListener(AdapterView.OnItemClickListener mItemSelfClickListener){
    	this.mItemSelfClickListener=mItemSelfClickListener;
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener){
    	this.mItemClickListener=mItemClickListener;
    }
    
    public void setMode(int nMode){
    	this.nMode=nMode;
    }
    
    public void setSelectData(ArrayList<HashMap<String, Object>> list){
    	this.list=list;
    }
    
    public ArrayList<HashMap<String, Object>> getSelectData(){
    	return list;
    }
    
    public void setSelectData(String[] data){
    	try{
    		ArrayList<HashMap<String, Object>> arrData=new ArrayList<HashMap<String,Object>>();
    		HashMap<String,Object> hsMap;
    		// Each string becomes both text and value; for example, {"A","B"} gives rows {text=A,
    		// value=A} and {text=B, value=B}. A null array throws, the exception is swallowed, and
    		// the previous list stays.
    		for(String sonData : data){
    			hsMap=new HashMap<String, Object>();
    			hsMap.put(SelectDialog.sText, sonData);
    			hsMap.put(SelectDialog.sValue, sonData);
    			arrData.add(hsMap);
    		}
    		setSelectData(arrData);
    	}catch(Exception e){
    		
    	}

    }
    
    public void setTextViewText(String text){
    	textView.setText(text);
    }
    
    public String getText(){
    	// Falls back to an empty string if reading the text view throws.
    	String s = "";
    	try{
    		s=textView.getText().toString();
    	}catch(Exception e){
    		
    	}
    	return s;
    }
    
    
    public void setDefautText(String sDefaultText){
    	this.sDefaultText=sDefaultText;
     	setTextViewText(sDefaultText);
    }
    
    public void setSelectionLast(){
    		try{
    			// On an empty list, setSelection(-1) stores -1 and then its lookup fails and is
    			// caught. On an unset list, size() throws and the catch here swallows it.
    			setSelection(list.size()-1);
    		}catch (Exception e) {
    		}
    }
    
    public void setSelection(int nSelectedItemPosition){
    	try{
    		// The position is stored before the lookup, so an out-of-range index stays stored even
    		// though the label update throws and is caught.
    		this.nSelectedItemPosition=nSelectedItemPosition;
    		// Shows the row's sTag if that key exists, otherwise its sText; for example,
    		// {text=Apple, tag=A} shows A.
    		setTextViewText(list.get(nSelectedItemPosition).get(list.get(nSelectedItemPosition).containsKey(SelectDialog.sTag)?SelectDialog.sTag:SelectDialog.sText).toString());

    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    
    public int getSelectedItemPosition(){
    	return nSelectedItemPosition;
    }
    
    public Object getSelectedValue(){
    	try{
    		// Returns the selected row's sValue, or null if the row has no such key. It returns an
    		// empty string when the position is negative or the lookup throws.
    		if(getSelectedItemPosition()>=0){
    			return list.get(this.nSelectedItemPosition).get(SelectDialog.sValue);
    		}
    	}catch(Exception e){

    	}
    	return "";
    }
    
   

}
