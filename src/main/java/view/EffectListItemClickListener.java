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
		activity.scheduleAutoHide();
		// Dispatches on the effectCategory string; a click in any other mode is ignored.
		if(activity.effectCategory.equals( "convolution" )){
			// Convolution clicks are dropped while a previous selection is still busy.
			if(activity.effectChanging == false){
				activity.applyConvolutionEffect(position,tv);
			}
		}
		else if(activity.effectCategory.equals( "mixer" )){
			activity.applyMixerEffect(position,tv);
		}
		else if(activity.effectCategory.equals( "smartdevices" )){
			activity.applyComboEffect(position,tv);
		}
	}
}
