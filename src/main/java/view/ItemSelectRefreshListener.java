package view;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectRefreshListener implements AdapterView.OnItemClickListener
{
	private AMIDesignerForVideoActivity activity;
	
	ItemSelectRefreshListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.playPlaylistItem(position);
		// The adapter is notified after playPlaylistItem, so the list redraws with the new selection.
		activity.playlistInPlayerAdapter.notifyDataSetChanged();					
	}
}
