/*
 * Replacement for the unserved library org.askerov.dynamicgrid: the base of a grid adapter. It
 * keeps its own copy of the items it is given and serves them as a BaseAdapter (count, item,
 * and the position as id); subclasses supply getView. The column count is taken as the callers
 * pass it; no grid view of this library is rebuilt to read it. Written from the app's call sites.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final List<Object> items = new ArrayList<Object>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
