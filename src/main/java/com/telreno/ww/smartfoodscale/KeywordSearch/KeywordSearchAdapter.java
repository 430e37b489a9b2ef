/*
 * List adapter for keyword search results. It shows a filtered copy of its items and marks matches
 * of the typed text in bold and the highlight color. filter narrows allItems into filteredItems by
 * a case-insensitive substring match on the food name, and reload resets the filtered list. While
 * filtering is on, drawing the last row swaps it for a loading row and asks the listener for the
 * next page, until lastPage is set. didSelectItem shades one row grey.
 */
package com.telreno.ww.smartfoodscale.KeywordSearch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.ww.smartfoodscale.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

public class KeywordSearchAdapter extends BaseAdapter{

    /**
     * Holds the caller's list itself, so items the caller adds show up on the next filter or
     * reload.
     */
    ArrayList<KeywordSearchObject> allItems;
    /**
     * Rows actually shown; starts empty, so nothing shows until filter runs with filtering on or
     * reload is called.
     */
    ArrayList<KeywordSearchObject> filteredItems;
    String query;
    String highlightColor;
    Context context;
    /**
     * When false, filter does nothing and the loading row never appears.
     */
    Boolean filterEnabled;
    /**
     * -1 means no row is selected; positions index filteredItems.
     */
    int selectedPosition = -1;
    /** Set when the next page came back empty: the last row then shows its food. */
    boolean lastPage;
    LayoutInflater inflater;
    private KeywordSearchListener keywordSearchListener;

    public KeywordSearchAdapter(Context context, KeywordSearchListener listener, ArrayList<KeywordSearchObject> arrayList, String color) {
        this.context = context;
        allItems = arrayList;
        highlightColor = color;
        inflater = LayoutInflater.from(context);
        filteredItems = new ArrayList<>();
        filterEnabled = Boolean.valueOf(false);
        keywordSearchListener = listener;
    }

    public void didSelectItem(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    public void filter(String string) {
        if (filterEnabled.booleanValue()) {
            // query is lowercased once here and reused by getView for highlighting; it stays null
            // until filter runs with filtering on.
            query = string.toLowerCase(Locale.getDefault());
            filteredItems.clear();
            // An empty query shows every item.
            if (query.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                for (KeywordSearchObject item : allItems) {
                    if (item.getFoodName().toLowerCase(Locale.getDefault()).contains(query)) {
                        filteredItems.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return filteredItems.size();
    }

    public Object getItem(int i) {
        return filteredItems.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public KeywordSearchObject getSelectedItem(int i) {
        return filteredItems.get(i);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        String text;
        String servingSize;
        String details;
        // A new row is built from the layout on every call; the passed view is not used.
        View row = this.inflater.inflate(R.layout.row_item_keywordsearch, null);
        TextView nameView = (TextView) row.findViewById(R.id.tvName_snackbar_row);
        TextView detailsView = (TextView) row.findViewById(R.id.tvDetails);
        LinearLayout rowLayout = (LinearLayout) row.findViewById(R.id.view_Row);
        nameView.setTextColor(Color.parseColor(highlightColor));
        detailsView.setTextColor(Color.parseColor(highlightColor));
        if (i < filteredItems.size()) {
            KeywordSearchObject item = filteredItems.get(i);
            if (item.getIsShowDetails().booleanValue()) {
                text = item.getCalories();
                // Calories of exactly "0" show the serving instead, e.g. servSize "1" and unit
                // "cup" give "Serving: 1 cup"; otherwise calories "120" give "1 cup 120 cals".
                if (text.equals("0")) {
                    servingSize = String.valueOf(item.getServSize());
                    details = String.format("Serving: %s %s", new Object[]{servingSize, item.getUnitName()});
                } else {
                    details = String.format(item.getServSize() + " " + item.getUnitName() + " " + text + " cals");
                }
                detailsView.setText(details);
            }
            String displayName = item.getFoodName();
            // A null or empty brand leaves the food name alone; otherwise the name becomes "Name -
            // Brand".
            if (!(item.getBrand() == null || item.getBrand().isEmpty())) {
                displayName = item.getFoodName() + " - " + item.getBrand();
            }
            if (query != null) {
                nameView.setText(highlight(query, displayName));
            } else if (query == null) {
                nameView.setText(displayName);
            }
        }
        // The selected row is grey and all others are white.
        if (!(i != selectedPosition)) {
            text = "#D9D9D9";
        } else {
            text = "#FFFFFF";
        }
        rowLayout.setBackgroundColor(Color.parseColor(text));
        // When the last row is drawn with filtering on and more pages may come, a loading row
        // replaces it and the listener is asked for more.
        if (filteredItems.size() > 0 && i == filteredItems.size() - 1 && filterEnabled.booleanValue() && !lastPage) {
            row = this.inflater.inflate(R.layout.row_loading, null);
            keywordSearchListener.pageDidScroll();
        }
        return row;
    }

    public CharSequence highlight(String query, String name) {
        int index;
        // Accents are stripped and the name is lowercased for matching only; spans go onto the
        // original name. For "Apple Pie" and query "p" the matches are at 1, 2 and 6, each one
        // character long.
        String removeAccents = Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        String searchText = removeAccents.toLowerCase();
        removeAccents = query;
        int i = 0;
        int j = removeAccents.length();
        ArrayList<Integer> matchPositions = new ArrayList<>();
        int n = searchText.indexOf(removeAccents);
        Spannable spannable = new SpannableString(name);
        // an empty query would match at the same position forever
        if (n >= 0 && j > 0) {
            while (true) {
                index = n;
                if (index < 0) {
                    break;
                }
                matchPositions.add(index);
                // The next search starts after the whole match, so matches never overlap: query
                // "aa" in "aaa" marks only position 0.
                n = searchText.indexOf(removeAccents, Math.min(index + j, name.length()));
            }
            int[] positions = new int[matchPositions.size()];
            while (i < matchPositions.size()) {
                positions[i] = matchPositions.get(i);
                i++;
            }
            for (i = 0; i < positions.length; i++) {
                // Both ends are clamped to the name's length so a span never runs past the text.
                int b = Math.min(positions[i], name.length());
                n = Math.min(positions[i] + j, name.length());
                spannable.setSpan(new StyleSpan(Typeface.BOLD), b, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), b, n, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }
        // With no match, or an empty query, the name comes back with no styling.
        return name;

    }

    /**
     * Sets the filtering flag and shows allItems as the filtered list, paging on again.
     */
    public void reload(Boolean enabled) {
        // A copy of allItems is taken, so a later change to allItems does not show until the next
        // filter or reload.
        filteredItems = new ArrayList<>(allItems);
        filterEnabled = enabled;
        lastPage = false;
        notifyDataSetChanged();
    }

}
