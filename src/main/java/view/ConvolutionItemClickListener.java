/*
 * Click handler for the convolution preset list. It shows the picked name on its label and passes
 * the position on to applyConvolutionEffect.
 */
package view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class ConvolutionItemClickListener implements AdapterView.OnItemClickListener {

    private AMIDesignerForVideoActivity activity;
    /**
     * The label given at construction; every click writes to this same view.
     */
    private TextView label;

    ConvolutionItemClickListener(AMIDesignerForVideoActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes convolutionNames. The label is set before the callback, so
        // applyConvolutionEffect sees the new text.
        label.setText(activity.convolutionNames[position]);
        activity.applyConvolutionEffect(position, label);
    }
}
