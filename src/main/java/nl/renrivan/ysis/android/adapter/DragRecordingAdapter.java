/*
 * Adapter for a drag-and-drop list of recordings, built on DragItemAdapter. Each row shows the
 * recording's transcript. A recording flagged to show an indicator gets a circle image after its
 * text and has its clear button hidden. Other recordings show the button, which passes the
 * recording's id and its current list index to the RecordingHandler. The grab handle id and
 * long-press mode are handed to every ViewHolder, so the library knows how rows are dragged.
 */
package nl.renrivan.ysis.android.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.RecordActivity;
import nl.renrivan.ysis.android.entity.Recording;

public class DragRecordingAdapter extends DragItemAdapter<Recording, DragRecordingAdapter.ViewHolder> {

    private final RecordActivity.RecordingHandler recordingHandler;

    private final int mLayoutId;
    private final int mGrabHandleId;
    private final boolean mDragOnLongPress;
    private final ImageSpan recordingIndicator;

    public DragRecordingAdapter(RecordActivity.RecordingHandler recordingHandler, ArrayList<Recording> list, int layoutId, int grabHandleId, boolean dragOnLongPress, Context context) {
        this.recordingHandler = recordingHandler;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setItemList(list);
        // ImageSpan supports centre alignment from Android Q onward; earlier versions use baseline
        // alignment instead. This single span instance is shared by every row that shows the
        // indicator.
        int indicatorVerticalOffset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ImageSpan.ALIGN_CENTER : ImageSpan.ALIGN_BASELINE;
        recordingIndicator = new ImageSpan(context, R.drawable.baseline_circle_24, indicatorVerticalOffset);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Recording recording = mItemList.get(position);
        if (recording.getShowIndicator()) {
            // Two spaces are appended, and the span covers only the last character, so the image
            // replaces the final space and one space remains before it. For example, a 5-character
            // transcript gives length 7, and the span covers positions 6 to 7.
            SpannableString string = new SpannableString(recording.getTranscript()+"  ");
            string.setSpan(recordingIndicator,string.length()-1,string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.transcript.setText(string);
        }
        else
            holder.transcript.setText(recording.getTranscript());
        // Rows that show the indicator hide the clear button, so they offer no delete action from
        // here.
        holder.btnClear.setVisibility(recording.getShowIndicator() ? View.GONE: View.VISIBLE);
        // The listener is replaced on every bind, so a recycled holder acts on the recording bound
        // to it now. Its position is looked up at the tap, since rows move without a new bind.
        holder.btnClear.setOnClickListener(v -> recordingHandler.delete(recording.getRecordingId(), mItemList.indexOf(recording)));
    }

    @Override
    public long getUniqueItemId(int position) {
        // The id comes from the recording rather than its position, so it stays with the item
        // while rows are reordered by dragging.
        return mItemList.get(position).getUniqueId();
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        final TextView transcript;
        final ImageButton btnClear;

        ViewHolder(final View itemView) {
            // mGrabHandleId and mDragOnLongPress are read from the enclosing adapter, which is why
            // ViewHolder is an inner class and not a static one.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            transcript = itemView.findViewById(R.id.transcript);
            btnClear = itemView.findViewById(R.id.btnClear);
        }
    }
}
