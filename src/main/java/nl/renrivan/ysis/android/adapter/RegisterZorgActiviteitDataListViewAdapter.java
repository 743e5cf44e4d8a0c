/*
 * Shows plain strings one per row in the register_listitem layout's text view; getValue returns
 * the string at a position.
 */
package nl.renrivan.ysis.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.renrivan.android.R;

public class RegisterZorgActiviteitDataListViewAdapter extends ArrayAdapter<String> {

    public RegisterZorgActiviteitDataListViewAdapter(Activity activity, List<String> registerActiviteitData) {
        super(activity, 0, registerActiviteitData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The incoming convertView is replaced by a freshly inflated row on every call, so
        // recycled rows are never reused.
        convertView = inflater.inflate(R.layout.register_listitem, null);

        String item = getValue(position);
        TextView textView = convertView.findViewById(R.id.registerDataItemView);
        textView.setText(item);

        return convertView;
    }

    public String getValue(int position) {
        return getItem(position);
    }
}
