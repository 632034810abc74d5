package chois.xpointer.xelfiedslr.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Device list rows: one row per item of the list it was handed, inflated from the given layout,
 * whose root is the TextView that shows the item's name.
 */
public class MyListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layout;
    private final ArrayList<MyItem> list;

    public MyListAdapter(Context context, int layout, ArrayList<MyItem> list) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        row.setText(list.get(position).getName());
        return row;
    }
}
