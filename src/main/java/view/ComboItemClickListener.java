/*
 * List click handler for the combo effects, bound to the label that shows the current combo.
 */
package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ComboItemClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * Both fields are fixed at construction, so each click reuses the same label.
	 */
	private AMIDesignerForVideoActivity activity;
	private TextView textView;
	ComboItemClickListener(AMIDesignerForVideoActivity activity, TextView textView)
	{
		this.activity = activity;
		this.textView = textView;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// index must be in range for comboNames. The label is updated before applyComboEffect
		// receives the same TextView.
		textView.setText(activity.comboNames[index]);
		activity.applyComboEffect(index, textView);
	}
}
