/*
 * Activity that shows a fixed four-entry menu through an ArrayAdapter, which writes each entry
 * into the txt_context view of a layout_item_menu row. Any touch that reaches the activity itself
 * closes it. Two more adapters are declared here: a holder-based BaseAdapter and an ArrayAdapter
 * subclass that restyles the existing rows.
 */
package com.valvira.panqq.picker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.pubqq.R;

public class SelectMenu  extends BaseActivity{
	private ListView listView;
	private String[] menuItems={"查看资料","查看共享","移至分组","权限设置"};
	private String defaultItem="查看资料";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.context_menu_for_select);
        listView=(ListView)this.findViewById(R.id.listview);
        // The entries of menuItems fill txt_context in array order, one row per entry.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(SelectMenu.this,
                R.layout.layout_item_menu,
                R.id.txt_context, menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
        	
        });

	}

	/**
	 * The Activity gets only the touches that no view consumed, so a tap outside the list's rows
	 * finishes the screen. Returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
   }
	/**
	 * Holder-pattern adapter. getCount is fixed at three whatever the array length, and getItem
	 * returns owner.defaultItem for every position. getView needs items and context set first, and
	 * items must hold at least three entries.
	 */
	private class MenuListAdapter extends BaseAdapter{
        private String[] items;
        private LayoutInflater inflater;
        private Context context;
        SelectMenu owner;
        
        public int getCount() {
            return 3;
        }
        
        public Object getItem(int i) {
            return owner.defaultItem;
            
        }
        
        public long getItemId(int i) {
            return i;
        }
        
        public View getView(int i, View view, ViewGroup parent) {
            // The inflater is rebuilt from context on every call, so a later change to context
            // takes effect on the next row.
            inflater =LayoutInflater.from(context);
            Holder holder;
            String item=items[i];
            
            if(view==null){
                view=inflater.inflate(R.layout.layout_item_menu, null);
                holder=new Holder();
                
                holder.label=(TextView)view.findViewById(R.id.txt_context);
                
                view.setTag(holder);
            }else{
                holder=(Holder)view.getTag();
            }
            
            holder.label.setText(item);
            return view;
        }
        
        class Holder{
            TextView label;
        }
    }
	
	/**
	 * Before it delegates row creation to ArrayAdapter, getView sets a fixed text colour and a
	 * height of 20 pixels on every TextView that is already a child of parent.
	 */
	public class MyArrayAdater extends ArrayAdapter<String>{
		protected MyArrayAdater(){
			super(null,0);
		}
		
		public View getView(int position, View cv, ViewGroup parent) {
	           
            // The loop touches only views that are already attached, not the row that
            // super.getView returns below.
            for(int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if(view instanceof TextView) {
                   TextView tView = (TextView)view;
                   tView.setTextColor(0x99999999);
                   tView.setHeight(20);
                   
                }
           
            }
           
           return super.getView(position, cv, parent);
        }
		
	}
}
