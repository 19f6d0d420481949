package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Listener for the ListView items of Convolution, Mixer and Smart Devices modes.*/
final class EffectListItemClickListener implements AdapterView.OnItemClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	EffectListItemClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Implemented entry point of the listener method. */
	@Override
	public final void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Called when ListView item is clicked.
		RelativeLayout rl = (RelativeLayout)v;
		// The row root must be a RelativeLayout containing R.id.txt_row, or the cast fails.
		TextView tv = (TextView) rl.findViewById(R.id.txt_row);
		activity.registerUserAction();
		// Dispatches on the effectMode string; a click in any other mode is ignored.
		if(activity.effectMode.equals( "convolution" )){
			// Convolution clicks are dropped while a previous selection is still busy.
			if(activity.convolutionBusy == false){
				activity.selectConvolution(position,tv);
			}
		}
		else if(activity.effectMode.equals( "mixer" )){
			activity.toggleMixerItem(position,tv);
		}
		else if(activity.effectMode.equals( "smartdevices" )){
			activity.selectSmartDevice(position,tv);
		}
	}
}
