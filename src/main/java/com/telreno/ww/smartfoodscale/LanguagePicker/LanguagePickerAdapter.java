/*
 * Feeds a fixed list of ten languages to a list view, built from three parallel arrays of names,
 * normal images and selected images. getView shows the selected image for the row at
 * selectedPosition and the normal image for every other row. didSelectItem moves the selection and
 * asks the list to redraw. Row views are reused through a ViewHolder kept in each row's tag, so
 * the child views are looked up only once per inflated row.
 */
package com.telreno.ww.smartfoodscale.LanguagePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.List;

public class LanguagePickerAdapter extends BaseAdapter {

    // Declare Variables
    Context context;
    /**
     * Indexed by the same position as arrLanguages and arrImageSelectId. The constructor reads all
     * three arrays up to arrLanguages.length, so the image arrays must be at least that long. The
     * order must also match the arrays in LanguagePickerFragment, which turns a clicked position
     * into a name and a code.
     */
    private int[] arrImageId = new int[]{R.drawable.usa, R.drawable.germany, R.drawable.france,
                                    R.drawable.belgium, R.drawable.spain, R.drawable.sweden, R.drawable.japan,
                                    R.drawable.china, R.drawable.china, R.drawable.czech};

    private int[] arrImageSelectId = new int[]{R.drawable.usa_select, R.drawable.germany_select, R.drawable.france_select,
            R.drawable.belgium_select, R.drawable.spain_select, R.drawable.sweden_select, R.drawable.japan_select,
            R.drawable.china_select, R.drawable.china_select, R.drawable.czech_select};

    private String[] arrLanguages = new String[]{"English", "German", "French", "Dutch", "Spain", "Swedish", "Japan",
                            "Chinese (Simplified)", "Chinese (Traditional)", "Czech"};

    LayoutInflater inflater;

    private List<LanguageObject> languageNamesList = null;
    private ArrayList<LanguageObject> arraylist;
    /**
     * The row drawn with the selected image. A value outside 0–9 simply leaves every row with its
     * normal image.
     */
    int selectedPosition = 0;

    public LanguagePickerAdapter(Context context, int selectedPosition) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        this.languageNamesList = new ArrayList<LanguageObject>();
        this.selectedPosition = selectedPosition;

        for (int i = 0; i < arrLanguages.length; i++)
        {
            LanguageObject languageObject = new LanguageObject(arrLanguages[i], arrImageId[i], arrImageSelectId[i]);

            languageNamesList.add(languageObject);
        }
        this.arraylist = new ArrayList<LanguageObject>();
        this.arraylist.addAll(languageNamesList);
    }

    /**
     * Only changes which row is highlighted. Persisting the choice is left to the caller.
     */
    public void didSelectItem(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return languageNamesList.size();
    }

    @Override
    public Object getItem(int i) {
        return languageNamesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so ids are stable only while the list order stays fixed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row is available for reuse. A new one is inflated and its
        // child views are cached in a holder. Otherwise the cached holder is read back from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_item_region, null);
            // Locate the views in row_item_region.xml
            holder.nameText = (TextView) convertView.findViewById(R.id.txtRegion);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgRegion);
            holder.subTitleText = (TextView) convertView.findViewById(R.id.txtSub_Title);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set the results into TextViews
        holder.nameText.setText(languageNamesList.get(position).getLanguageName());
        // Rows are reused, so both branches must set the image. Otherwise a reused row could keep
        // a stale selected image.
        if(position == selectedPosition)
            holder.imageView.setImageResource(languageNamesList.get(position).getLanguageImageSelectedid());
        else
            holder.imageView.setImageResource(languageNamesList.get(position).getLanguageImageid());

        // The subtitle is hidden on every row, so only the name and image show.
        holder.subTitleText.setVisibility(View.GONE);

        return convertView;
    }

    public class ViewHolder {
        TextView nameText;
        ImageView imageView;
        TextView subTitleText;
    }
}
