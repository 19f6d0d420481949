package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class TextItemClickListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;
	private TextView textView;
	TextItemClickListener(AMIDesignerForVideoActivity activity, TextView textView)
	{
		this.activity = activity;
		this.textView = textView;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// Reads settingItems, so index must be in range for that array. The label is set before
		// onSettingSelected runs.
		textView.setText(activity.settingItems[index]);
		activity.onSettingSelected(index, textView);
	}
}
