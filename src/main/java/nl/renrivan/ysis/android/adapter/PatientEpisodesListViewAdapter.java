/*
 * Shows Episodes as a list of checkboxes labelled with the episode name. Each checkbox reflects
 * isSelected and writes its new checked state back to the Episode on every click, so the selection
 * lives in the episode objects themselves. Each checkbox is also tagged with its Episode, so other
 * code can reach the episode from the view.
 */
package nl.renrivan.ysis.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.entity.Episode;

public class PatientEpisodesListViewAdapter extends ArrayAdapter<Episode> {

    public PatientEpisodesListViewAdapter(Activity activity) {
        super(activity, 0);
    }

    public PatientEpisodesListViewAdapter(Activity activity, List<Episode> episodeItems) {
        super(activity, 0, episodeItems);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = convertView;
        if (rowView == null) {
            // A recycled row is reused; text, tick, listener and tag are set again below.
            rowView = inflater.inflate(R.layout.episode_list_item, parent, false);
        }
        Episode episodeItem = getItem(position);


        CheckBox checkBox = rowView.findViewById(R.id.episode_check);
        checkBox.setText(episodeItem.getName());
        // setChecked does not fire an OnClickListener, so restoring the state here never writes
        // back to any episode.
        checkBox.setChecked(episodeItem.isSelected());
        // The listener captures this row's episode and is replaced on each bind, so a recycled
        // checkbox updates the episode it shows now.
        checkBox.setOnClickListener(v -> episodeItem.setSelected(((CheckBox)v).isChecked()));
        checkBox.setTag(episodeItem);

        return rowView;
    }


}
