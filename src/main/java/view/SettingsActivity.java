/*
 * Shows a checkbox for warning notifications and keeps it in step with the SettingsStore
 * singleton. onCreate sets the checkbox and showWarnings from the stored value, each click flips
 * both together, and onStop writes showWarnings back to the store. The store is taken in the
 * constructor, so it is available when onCreate reads it.
 */
package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import model.SettingsStore;

public class SettingsActivity extends Activity implements View.OnClickListener
{
	private CheckedTextView warningsCheckBox;
	
	/**
	 * This local copy changes with every click, but it reaches the store only when onStop runs.
	 */
	private boolean showWarnings=true;
	
	private SettingsStore settingsStore;
	
	public SettingsActivity()
	{
	
		settingsStore=SettingsStore.getInstance();
	}
	
	@Override
	public void onClick(View v)
	{
	   switch (v.getId()) 
	   {
			case R.id.showWarningsNotifications:
				
				// CheckedTextView does not toggle itself on a click, so the state is flipped here
				// by hand.
				if(warningsCheckBox.isChecked())
				{
					warningsCheckBox.setChecked(false);
					showWarnings=false;
				}
				else
				{
					warningsCheckBox.setChecked(true);
					showWarnings=true;
				}
				break;
			default:
				break;
		}

	}
	
	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		setContentView(R.layout.settings_activity_layout);
		
		warningsCheckBox = (CheckedTextView)findViewById(R.id.showWarningsNotifications);
		warningsCheckBox.setOnClickListener(this);
		
		if(settingsStore.isShowWarnings())
		{
			warningsCheckBox.setChecked(true);
			showWarnings=true;
		}else
		{
			warningsCheckBox.setChecked(false);
			showWarnings=false;
		}
		
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// store settings before stopping
		settingsStore.setShowWarnings(showWarnings);
	}

}
