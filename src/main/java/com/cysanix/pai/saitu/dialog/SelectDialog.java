/*
 * Builds a themed list dialog from the select_dialog layout. SelectBuilder gathers a title, a list
 * of strings, an item listener and an optional positive button. build() inflates the layout,
 * attaches an ItemAdapter holding a copy of the strings, and returns the dialog without showing
 * it. Each tap on a row flips that position's selected flag, which the adapter keeps per position
 * and reapplies whenever a row view is bound, then reports the row's text view, position and new
 * state to the listener. choiceMode is read only to decide whether the positive button is hidden;
 * taps toggle rows independently.
 */
package com.cysanix.pai.saitu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends Dialog {
	
	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class SelectBuilder{
		private Context context;
		private String title;
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private int choiceMode = ListView.CHOICE_MODE_SINGLE;
		private OnItemSelectListener itemListener;
		/**
		 * Stays null until setItems is called; build passes it on, and a null list leaves the
		 * adapter empty.
		 */
		private ArrayList<String> items = null;
		
		public SelectBuilder(Context context){  
	           this.context = context;  
	      }  
	  
	      public SelectBuilder setItemListener(OnItemSelectListener listener){
	          this.itemListener = listener;
	          return this;
	      }
	      
	      public SelectBuilder setTitle(String title){
	          this.title = title;
	          return this;
	      }
	  
		  public SelectBuilder setPositiveButton(String positiveText, final DialogInterface.OnClickListener listener){
		      this.positiveText = positiveText;
		      this.positiveListener = listener;
		      return this;
		   }
		  
		  public SelectBuilder setItems(ArrayList<String> items){
		      this.items = items;
		      return this;
		   }
		  
		   /**
		    * Adapter over its own copy of the items, with selection state kept in selectedItems
		    * keyed by position rather than in the row views.
		    */
		   public class ItemAdapter extends BaseAdapter {
			   private final String tag = ItemAdapter.class.getSimpleName();
			   private Context context = null;
			   private LayoutInflater inflater = null;
			   private List<String> items = new ArrayList<String>();
			   private OnItemSelectListener itemListener = null;
			   private int selectionMode = ListView.CHOICE_MODE_SINGLE;
			   private final SparseBooleanArray selectedItems = new SparseBooleanArray();

			   /**
			    * Only the inflater is taken from the context argument.
			    */
			   public ItemAdapter(Context context) {
				   inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   }

			   /**
			    * Maps a list position to the item one place earlier, clamped at the first item:
			    * positions 0 and 1 both give items[0], and position 3 gives items[2]. getItem goes
			    * through this, while getView indexes items directly by position.
			    */
			   public String getItemText(int position) {
				   int realPosition = position - 1;
				   if(realPosition < 0) {
					   realPosition = 0;
				   }
				   return items.get(realPosition);
			   }
			   
			   public void setItemListener(OnItemSelectListener itemListener) {
			       this.itemListener = itemListener;
			   }
			   
			   /**
			    * Copies element by element into the adapter's own list, so later changes to the
			    * caller's list do not show here; null leaves the current items untouched.
			    */
			   public void setItems(ArrayList<String> items) {
				   if(items != null) {
					  this.items.clear();
					  for(int i = 0; i < items.size(); i++) {
						  this.items.add(items.get(i));
					  }
				   }
			   }
			   
			    @Override  
			    public int getCount() {
			        Log.d(tag, "getCoutn:" + items.size());

			        return items.size();
			    }  
			          
			    @Override  
			    public Object getItem(int position) {
			    	return getItemText(position);
			    }
			    
			    @Override  
			    public long getItemId(int position) { 
			        return position;
			    }

			    @Override  
			    public View getView(int position, View convertView, ViewGroup parent) {
			    	Log.d(tag, "convertView:" + convertView);
			        ViewHolder viewHolder;  
			        if (convertView == null) {  
			            convertView = inflater.inflate(R.layout.select_dialog_item, parent, false);
			            viewHolder = new ViewHolder();  
			            viewHolder.itemText = (TextView) convertView.findViewById(R.id.item_text);  
			            viewHolder.statusText = (TextView) convertView.findViewById(R.id.status_text);  
			            // The handler reads the holder from the clicked view at click time, so it
			            // acts on the position last bound to that row. Without an item listener,
			            // taps change nothing.
			            convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								 if (itemListener != null) {
									ViewHolder viewHolder = (ViewHolder)v.getTag(); 
								    // Selected state is kept per position, so it stays with the
								    // item when a row view is recycled.
								    viewHolder.selected = !viewHolder.selected;
								    selectedItems.put(viewHolder.position, viewHolder.selected);
								    viewHolder.statusText.setSelected(viewHolder.selected);
								    itemListener.onItemSelected(viewHolder.itemText, viewHolder.position, viewHolder.selected);
								 }
							}
						});
			            convertView.setTag(viewHolder);  
			        } else {  
			             viewHolder = (ViewHolder) convertView.getTag();  
			        }
			        viewHolder.position = position;
			        Log.d(tag, "viewHolder:" + viewHolder);
			        if (viewHolder != null) {
			            viewHolder.itemText.setText(items.get(position));
			            viewHolder.itemText.setTag(position);
			            // SparseBooleanArray.get returns false for any position that was never
			            // tapped.
			            viewHolder.selected = selectedItems.get(position);
			            viewHolder.statusText.setSelected(viewHolder.selected);
			        }  
			          
			        return convertView;  
			    }  
			   
		   }
		   
		   /**
		    * Per-row cache of the two text views plus the position and selected state last bound
		    * to that row.
		    */
		   static class ViewHolder {  
			    TextView itemText;  
			    TextView statusText;
			    int position;
			    boolean selected = false;
			   
		   }
		  
		  /**
		   * Unlike the other setters this returns nothing and cannot be chained; call it on the
		   * builder before build().
		   */
		  public void setChoiceMode(int choiceMode) {
			  this.choiceMode = choiceMode;
		  }
		  
		  /**
		   * Reads the builder's fields once; each call creates a new dialog and a new adapter.
		   */
		  public SelectDialog build(){
				   LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				   final SelectDialog dialog = new SelectDialog(context, R.style.Dialog);
				   View layout = inflater.inflate(R.layout.select_dialog, null);
				   dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				   //set title
				   ((TextView)layout.findViewById(R.id.title)).setText(title);
				   
				   ListView selectList = (ListView)layout.findViewById(R.id.select_list);
				   ItemAdapter adapter = new ItemAdapter(context);
				   selectList.setAdapter(adapter);
				   adapter.setItems(items);
				   adapter.setItemListener(itemListener);
		           
				   // The positive button is hidden only when it has no text and the mode is not
				   // CHOICE_MODE_MULTIPLE, so multiple choice keeps it even with null text.
				   // line_layout is made visible in both branches.
				   if(positiveText == null && ListView.CHOICE_MODE_MULTIPLE != choiceMode) {
					  layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);   
					  ((LinearLayout)layout.findViewById(R.id.line_layout)).setVisibility(View.VISIBLE);
				   }else{
					   ((LinearLayout)layout.findViewById(R.id.line_layout)).setVisibility(View.VISIBLE);
					   ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText); 
					   // Without a listener the button shows but does nothing; with one, the
					   // listener gets this dialog and BUTTON_POSITIVE and must dismiss it itself.
					   if(positiveListener != null){
						layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
					   }
				   }
				   
				   dialog.setContentView(layout);
				   return dialog;
		  }
	}
	
	public interface OnItemSelectListener {
		public void onItemSelected(View view, int position, boolean checked);
	}
}
