/*
 * Builds a themed confirmation dialog from the input_dialog layout. ConfirmBuilder collects a
 * title, optional positive and negative button texts with listeners, and an optional body view
 * through chained setters. build() inflates the layout, fills or hides each part and returns the
 * dialog without showing it. Button clicks are forwarded to the caller's DialogInterface listeners
 * with the dialog itself as the source; nothing here dismisses the dialog, so the listeners have
 * to.
 */
package com.cysanix.pai.saitu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

public class ConfirmDialog extends Dialog{
    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

      public static class ConfirmBuilder{
           private Context context;
           private String message;
           private String title;
           private String positiveText;
           private String negativeText;
           private View contentView;
           private DialogInterface.OnClickListener positiveListener,negativeListener;

	      public ConfirmBuilder(Context context){  
	           this.context = context;  
	      }  
	        
	      public ConfirmBuilder setContentView(View aContentView){
		   this.contentView = aContentView;
	          return this;
	      }    
	  
	      public ConfirmBuilder setTitle(String title){
		   this.title = title;
	          return this;
	      }
	        
	      /**
	       * The text decides whether the button is shown; the listener may be null, which leaves a
	       * visible button with no click handler.
	       */
	      public ConfirmBuilder setPositiveButton(String positiveText, final DialogInterface.OnClickListener listener){
		   this.positiveText = positiveText;
	          this.positiveListener = listener;
	          return this;
	      }
	  
	      public ConfirmBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener){
		   this.negativeText = negativeText;
	          this.negativeListener = listener;
	          return this;
	      }
	        
	      /**
	       * Reads the builder's fields once, so setter calls made after build() do not change the
	       * returned dialog; each call inflates a fresh layout and creates a new dialog.
	       */
	      public ConfirmDialog build(){
		   LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		   final ConfirmDialog dialog = new ConfirmDialog(context,R.style.Dialog);
		   View layout = inflater.inflate(R.layout.input_dialog, null);  
		   // The layout is stretched to the window's width and wraps its content in height.
		   dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		   //set title
		   ((TextView)layout.findViewById(R.id.title)).setText(title); 
           //positive button
		   if(positiveText != null){
			   ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText); 
			   // A non-null listener is wrapped so it receives this dialog and BUTTON_POSITIVE;
			   // the dialog stays open unless the listener dismisses it.
			   if(positiveListener != null){
				layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			   }
		   }else{
			   // GONE rather than INVISIBLE, so the hidden button takes no room in the row.
			   layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);   
		   }
		   //negative button
		   if(negativeText != null){
			   ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);  
			   if(negativeListener != null){
				layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			   }		
		   }else{
			   layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);     
		   }
		   //set content
		   if (null == message && null != contentView) {
			   ((LinearLayout)layout.findViewById(R.id.content)).removeAllViews();
			   ((LinearLayout)layout.findViewById(R.id.content)).addView(contentView);
		   }
		   // By here the content area holds either the layout's own children or, when a content
		   // view was given and message is null, only that view; setContentView installs the
		   // finished layout as the dialog's content.
		   dialog.setContentView(layout);
		   return dialog;
          }  
      }  
}
