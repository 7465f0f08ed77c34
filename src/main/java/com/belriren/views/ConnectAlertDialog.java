package com.belriren.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Wraps an AlertDialog.Builder. The setters configure the builder rather than this dialog, and
 * show() creates and shows a new dialog from it.
 */
public class ConnectAlertDialog extends AlertDialog{
    protected Context context;
    protected Activity activity;
    protected Builder builder;
	

    public ConnectAlertDialog(Context context) {
		super(context);

		this.context = context;
        // The context must be an Activity; the buttons finish it and show() checks isFinishing().
        this.activity = ((Activity) context);

       setBuilder();
	}

	/**
	 * The theme argument is passed to neither super nor the Builder, so it has no effect on
	 * appearance.
	 */
	public ConnectAlertDialog(Context context, int theme) {
		super(context);

		this.context = context;
        this.activity = ((Activity) context);

       setBuilder(theme);
	}	


    protected class PositiveButtonClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            // Cancel runs any cancel listener before dismiss. The host activity is then finished,
            // so the positive button closes the screen.
            dialog.cancel();
            dialog.dismiss();

            activity.finish();
        }
    }
    

    protected class NegativeButtonClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();	            
        }
    }


    protected void setBuilder() {
        builder = new Builder(context);


    }

    
    /**
     * Pre-fills an empty title and message and a blank positive button that finishes the activity.
     * Later setters override them.
     */
    protected void setBuilder(int theme) {
        builder = new Builder(context);

        setTitle("");
        setMessage("");
        setPositiveButton("");

    }


    /**
     * Sets the title displayed
     *
     * @param title The title as a String.
     *
     */
    public void setTitle(String title) {
        builder.setTitle(title);
    }
    
    
    /**
     * Sets the title displayed
     *
     * @param resid The resource identifier of the title of this Dialog.
     *
     */
    @Override
    public void setTitle(int resid) {
        builder.setTitle(resid);
    }    
    

    /**
     * Sets the message displayed
     *
     * @param message The message as a String.
     *
     */
    public void setMessage(String message) {
    	builder.setMessage(message);
    }    
    

    /**
     * Sets the message displayed
     *
     * @param resid The resource identifier of the message of this Dialog.
     *
     */
    public void setMessage(int resid) {
        builder.setMessage(resid);            
    }
    
    
    /**
     * Sets whether the dialog is cancelable or not.
     */
    @Override
    public void setCancelable(boolean cancelable) {
    	builder.setCancelable(cancelable);
    }
    

	/**
	 * Set a listener to be invoked when the positive button of the dialog is pressed.
	 * 
	 * @param message The text to display in the positive button
	 */
	public void setPositiveButton(String message) {
		setPositiveButton(message, new PositiveButtonClickListener());
	}

	
	/**
	 * Set a listener to be invoked when the positive button of the dialog is pressed.
	 * 
	 * @param resid The resource ID of the text to display in the positive button
	 */
	public void setPositiveButton(int resid) {
		setPositiveButton(resid, new PositiveButtonClickListener());
	}		
	
	
	/**
	 * Set a listener to be invoked when the positive button of the dialog is pressed.
	 * 
	 * @param message The text to display in the positive button
	 * @param onClickListner The OnClickListener that will be called when the user clicks the button 
	 */
	public void setPositiveButton(String message, DialogInterface.OnClickListener onClickListner) {
		builder.setPositiveButton(message, onClickListner);
	}

	
	/**
	 * Set a listener to be invoked when the positive button of the dialog is pressed.
	 * 
	 * @param resid The resource ID of the text to display in the positive button
	 * @param onClickListner The OnClickListener that will be called when the user clicks the button 
	 */
	public void setPositiveButton(int resid, DialogInterface.OnClickListener onClickListner) {
		builder.setPositiveButton(resid, onClickListner);
	}
	
	
	/**
	 * Set a listener to be invoked when the negative button of the dialog is pressed.
	 * 
	 * @param message The text to display in the negative button
	 */
	public void setNegativeButton(String message) {
		builder.setNegativeButton(message, new NegativeButtonClickListener());
	}
	

	/**
	 * Set a listener to be invoked when the negative button of the dialog is pressed.
	 * 
	 * @param resid The resource ID of the text to display in the negative button
	 */
	public void setNegativeButton(int resid) {
		builder.setNegativeButton(resid, new NegativeButtonClickListener());
	}	
	
	
	/**
	 * Set a listener to be invoked when the negative button of the dialog is pressed.
	 * 
	 * @param message The text to display in the negative button
	 * @param onClickListner The OnClickListener that will be called when the user clicks the button 
	 */
	public void setNegativeButton(String message, DialogInterface.OnClickListener onClickListner) {
		builder.setNegativeButton(message, onClickListner);
	}

	
	/**
	 * Set a listener to be invoked when the negative button of the dialog is pressed.
	 * 
	 * @param resid The resource ID of the text to display in the negative button
	 * @param onClickListner The OnClickListener that will be called when the user clicks the button 
	 */
	public void setNegativeButton(int resid, DialogInterface.OnClickListener onClickListner) {
		builder.setNegativeButton(resid, onClickListner);
	}	
	

	/**
	 * Set a listener to be invoked when the call vendor button of the dialog is pressed.
	 */
	public void setCallVendorButton() {
		// ACTION_CALL dials directly and needs the CALL_PHONE permission; without it startActivity
		// throws SecurityException.
		builder.setNeutralButton("Call - NORTHWIND", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Perform action on click
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+"15555550100"));
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Display dialog. 
	 */
	@Override
	public void show() {
        // Skipping show while the activity is finishing avoids a window-token crash. Each call
        // builds a new dialog, so calling show twice shows two dialogs.
        if ((builder != null) && (!activity.isFinishing()))  {	
    		builder.create().show();            
        }
	}
}
