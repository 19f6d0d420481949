package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerTextSelectListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;
	private TextView textView;
	SpinnerTextSelectListener(AMIDesignerForVideoActivity activity, TextView textView)
	{
		this.activity = activity;
		this.textView = textView;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// index must be in range for optionItems. The label is updated before onOptionSelected
		// receives the same TextView.
		textView.setText(activity.optionItems[index]);
		activity.onOptionSelected(index, textView);
	}
}
