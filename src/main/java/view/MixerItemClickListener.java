/*
 * Click handler for the mixer list, bound to the label that names the current mixer effect.
 */
package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class MixerItemClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;
	/**
	 * Fixed at construction, so all clicks update this one label.
	 */
	private TextView textView;
	MixerItemClickListener(AMIDesignerForVideoActivity activity, TextView textView)
	{
		this.activity = activity;
		this.textView = textView;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// Reads mixerNames, so index must be in range for that array. The label is set before
		// applyMixerEffect runs.
		textView.setText(activity.mixerNames[index]);
		activity.applyMixerEffect(index, textView);
	}
}
