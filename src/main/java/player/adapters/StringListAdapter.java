/*
 * Shows a fixed array of strings. The selected row is coloured magenta, and rows at or after
 * proFromPosition show a pro icon. getView remembers the TextView it last coloured, so
 * setSelectedIndex can turn that view black at once. The newly selected row only turns magenta
 * when it is bound again.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class StringListAdapter extends ArrayAdapter {
	
    private Context context;
	private String[] items;
	/**
	 * The value -1 matches no row, so nothing is highlighted.
	 */
	private int selectedPosition = -1;
	/**
	 * Rows with position >= this value show the pro icon. Example: 3 marks rows 3 onward, while 0
	 * or -1 marks every row.
	 */
	private int proFromPosition = -1;
	/**
	 * The last TextView painted as selected. setSelectedIndex recolours it at once because it
	 * may still be on screen.
	 */
	private TextView selectedView;
	
    public StringListAdapter(Context context, int resource, int textViewResourceId,
    		String[] items, int selectedPosition, int proFromPosition) {
        super(context, R.layout.row_listview, R.id.txt_row, items);
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.proFromPosition = proFromPosition;
    }
    
    public final void setSelectedIndex(int pos){
    	if(this.selectedView!=null){
    		this.selectedView.setTextColor(Color.BLACK);
    	}
    	// Only the stored index changes here; the new row takes the colour on its next getView.
    	this.selectedPosition = pos;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
         
        StringViewHolder holder = null;
        View row = convertView;
         
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
            row = inflater.inflate(R.layout.row_listview, null);
            holder = new StringViewHolder();
            
            holder.title = (TextView) row.findViewById(R.id.txt_row);
            holder.proImage = (ImageView) row.findViewById(R.id.proImage_row);
            
            row.setTag(holder);
        }
         
        else
        {
            holder = (StringViewHolder)row.getTag();
        }
         
        holder.title.setText(this.items[position]);
        // Colour and icon are reset on every bind so a recycled row drops the previous row's
        // state.
        holder.title.setTextColor(Color.BLACK);
        holder.proImage.setVisibility(View.GONE);
         
        if(position == this.selectedPosition){
        	holder.title.setTextColor(Color.MAGENTA);
        	// This view is remembered so a later setSelectedIndex can clear its colour without a
        	// rebind.
        	this.selectedView = holder.title;
        }
        
        if(position>=this.proFromPosition){
        	holder.proImage.setVisibility(View.VISIBLE);
        }
        
        return row;
    }
}
