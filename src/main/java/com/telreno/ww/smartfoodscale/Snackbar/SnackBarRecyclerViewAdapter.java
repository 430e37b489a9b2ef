/*
 * RecyclerView adapter that shows food records, stored as JSONObjects, as rows with a name, a
 * serving size and calorie line, and a thumbnail. It keeps the full list in mData and a displayed
 * subset in filteredData. getItemCount and onBindViewHolder read only filteredData. filter
 * rebuilds that subset from a name search and stores the lowercased query, which onBindViewHolder
 * passes to highlight to colour the matching runs of each name. updateData swaps in a new source
 * list and shows all of it again. Row taps reach the registered ItemClickListener with the row's
 * position in filteredData.
 */
package com.telreno.ww.smartfoodscale.Snackbar;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telreno.ww.smartfoodscale.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnackBarRecyclerViewAdapter extends RecyclerView.Adapter<SnackBarRecyclerViewAdapter.ViewHolder>  {

    /**
     * The position passed here indexes filteredData, not the unfiltered list, because the item
     * count comes from filteredData.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the caller's list by reference, not a copy. filter and updateData rebuild filteredData
     * from it.
     */
    private List<JSONObject> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * The rows actually shown. It is rebuilt by filter and updateData and read by getItemCount and
     * onBindViewHolder.
     */
    ArrayList<JSONObject> filteredData;
    private Context context;
    /**
     * The last query, lowercased by filter. It stays null until filter is first called, and
     * onBindViewHolder then shows names without highlighting.
     */
    String query;
    /**
     * filter sets this to true and updateData sets it to false.
     */
    Boolean isFiltering;

    SnackBarRecyclerViewAdapter(Context context, List<JSONObject> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;

        // Starts as a full copy, so every record shows before any search.
        this.filteredData = new ArrayList<>();
        this.filteredData.addAll(mData);
        this.isFiltering = false;
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Lowercases the query with the default locale and keeps it in query for highlighting in
     * onBindViewHolder. An empty query restores every record. Otherwise a record matches when its
     * display name contains the query, e.g. "pie" matches "Apple Pie - Acme". A record without
     * foodName is logged and left out. queryText must not be null.
     */
    public void filter(String queryText) {
        this.isFiltering = true;
        query = queryText.toLowerCase(Locale.getDefault());
        filteredData.clear();
        if (query.length() == 0) {
            filteredData.addAll(mData);
        } else {
            for (JSONObject model : mData) {
                try {
                    String fullName = model.getString("foodName");
                    // An empty brandName is skipped here, so the searched text is just the food
                    // name. onBindViewHolder appends the brand whenever the key exists.
                    if (model.has("brandName") && !"".equals(model.getString("brandName"))) {
                        fullName = model.getString("foodName") + " - " + model.getString("brandName");
                    }
                    if (fullName.toLowerCase(Locale.getDefault()).contains(query)) {
                        filteredData.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Uses a full refresh because the filtered rows can change in any way, not just by single
        // insertions or removals.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }


    //class :: ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView detailsView;
        ImageView thumbnailView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName_snackbar_row);
            detailsView = itemView.findViewById(R.id.tvDetails_snackbar_row);
            thumbnailView = itemView.findViewById(R.id.imgView_thunmbnail_snackbar_row);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is no longer
            // bound, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Strips accents from originalText (NFD, then remove combining marks), lowercases it, and
     * colours each place where search occurs, using the same offsets in the original text. search
     * must already be lowercase. For example, search "pie" in "Apple Pie" gives the normalised
     * text "apple pie", start 6 and end 9, so "Pie" is coloured. With no match or an empty search,
     * it returns the original String with no spans.
     */
    public CharSequence highlight(final String search, final String originalText) {
        // ignore case and accents
        // the same thing should have been done for the search text
        final String normalizedText = Normalizer
                .normalize(originalText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase();

        int start = normalizedText.indexOf(search);

        Spannable spannable = new SpannableString(originalText);

        // The isEmpty test matters: an empty search matches at every index with zero length, so
        // the loop would never move past end.
        if (start < 0 || search.isEmpty()) {
            // not found, nothing to do
            return originalText;
        } else {
            while (start >= 0) {
                // Clamps the span to the original length, because the normalised text can be
                // shorter than the original when the original already holds separate combining
                // marks.
                int end = Math.min(start + search.length(), originalText.length());
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), Math.min(start,originalText.length()), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from the end of the match keeps matches from overlapping.
                start = normalizedText.indexOf(search, end); // start from the end of previous match
            }

            return spannable;
        }
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject foodData = filteredData.get(position);
        String details;
        String name;
        //set the details
        try {
            // %.0f rounds to a whole number, for example servingUnitGram 28.35 gives "size: 28g".
            // A missing key throws, and the rest of this row's binding is skipped.
            details = String.format("size: %.0fg calories: %.0f kcal", foodData.getDouble("servingUnitGram"), foodData.getDouble("calories"));
            holder.detailsView.setText(details);
            //set the food names
            name = foodData.getString("foodName");
            if (foodData.has("brandName")) {
                name = foodData.getString("foodName") + " - " + foodData.getString("brandName");
            }
            // query is non-null after any filter call, even an empty one. highlight then returns
            // the plain name.
            if (query != null) {
                holder.nameView.setText(highlight(query, name));
            } else if (query == null) {
                holder.nameView.setText(name);
            }

            //get images; a recycled row first drops the previous record's thumbnail
            Glide.with(context).clear(holder.thumbnailView);
            // Sets the placeholder first, so a record with no image, or an empty image array,
            // still shows it.
            holder.thumbnailView.setImageResource(R.drawable.no_img_available);
            if (foodData.has("image")) {
                JSONArray imageNames = foodData.getJSONArray("image");
                if (imageNames.length() > 0) {
                    // Uses only the first image name and assumes the element is a String.
                    String imgURL = (String) imageNames.get(0);
                    // Builds the full image URL by adding the stored file name to the fixed media
                    // path.
                    String imgSourceURL = String.format ("https://food-db.example/media/%s", imgURL);
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.no_img_available);
                    Glide.with(context).load(imgSourceURL).apply(options).into(holder.thumbnailView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes attachToRoot false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.snackbar_recyclerview_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Shows every new record again, but query is kept, so names stay highlighted with the last
     * search.
     */
    public void updateData(List<JSONObject> newData) {
        this.filteredData.clear();
        this.mData = newData;
        this.filteredData.addAll(mData);
        notifyDataSetChanged();
        this.isFiltering =false;
    }
}
