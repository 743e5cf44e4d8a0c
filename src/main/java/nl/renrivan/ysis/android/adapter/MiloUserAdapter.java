/*
 * Lists MiloUser names, using the same row layout for the closed view and the drop-down list, so
 * it fits a spinner as well as a list. getView and getDropDownView both go through rowview.
 * rowview reuses a recycled row when one is given and sets only the name text.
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
import nl.renrivan.ysis.android.entity.MiloUser;

public class MiloUserAdapter extends ArrayAdapter<MiloUser> {
    final Activity activity;
    final List<MiloUser> miloUsers;

    public MiloUserAdapter(Activity activity, List<MiloUser> miloUsers) {
        super(activity, 0, miloUsers);
        this.activity = activity;
        this.miloUsers = miloUsers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview( convertView,  position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the closed view, so the open list
        // matches the selected item.
        return rowview( convertView,  position, parent);
    }

    private View rowview(View convertView, int position, ViewGroup parent)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = convertView;
        if (rowView == null) {
                rowView = inflater.inflate(R.layout.listitem_milo_user, parent, false);
        }
        // getItem reads from the list handed to super, which is the same object kept in miloUsers.
        MiloUser miloUser = getItem(position);
        TextView textView = rowView.findViewById(R.id.name);
        textView.setText(miloUser.getName());
        return rowView;
    }
 }
