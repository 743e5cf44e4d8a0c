/*
 * Drag item for a reorderable list that styles the floating copy shown while a row is dragged.
 */
package nl.renrivan.ysis.android.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.woxthebox.draglistview.DragItem;

import nl.renrivan.android.R;

public class RecordingDragItem extends DragItem {

    public RecordingDragItem(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void onBindDragView(View clickedView, View dragView) {
        // Copies the transcript text of the pressed row into the drag view, so the dragged copy
        // shows the same content.
        CharSequence text = ((TextView) clickedView.findViewById(R.id.transcript)).getText();
        TextView dragTextView = dragView.findViewById(R.id.transcript);
        dragTextView.setText(text);

        // The drag view gets the brand background and white text, so it stands out from the rows
        // left in the list.
        var backgroundColor = ContextCompat.getColor(dragView.getContext(), R.color.brand_secondary);
        View item_layout = dragView.findViewById(R.id.item_layout);
        item_layout.setBackgroundColor(backgroundColor);

        var textColor = ContextCompat.getColor(dragView.getContext(), R.color.white);
        dragTextView.setTextColor(textColor);
    }
}
