/*
 * Feeds an autocomplete field with exactly one suggestion: the user's typed text, trimmed, or
 * nothing when the input is blank. The filter computes that list and publishResults hands it to
 * updateSuggestions. The count, item and view methods read only that stored list, never
 * ArrayAdapter's own backing list. Each row is a two-line layout whose holder is built once per
 * inflated view and then reused through the view tag.
 */
package video.videoplayer.videodownloader.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import video.videoplayer.vmplayer.R;

public class AutoCompleteAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * Null until the first filter pass publishes; getCount and getItem treat null as an empty
     * list.
     */
    private ArrayList<String> suggestions;

    // Offers the typed text itself as the only suggestion.
    private class SuggestionFilter extends Filter {
        private SuggestionFilter() { }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            ArrayList<String> results = new ArrayList<>();
            // A blank or whitespace-only constraint yields an empty list, so the dropdown shows no
            // rows; "  cat " yields ["cat"].
            if (constraint != null && constraint.toString().trim().length() > 0) {
                results.add(constraint.toString().trim());
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = results;
            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults results) {
            updateSuggestions((ArrayList) results.values);
        }
    }

    private static class ViewHolder {
        final TextView titleView;

        /**
         * The icon is set here once, at inflation, so recycled rows keep it and getView only
         * changes the text.
         */
        ViewHolder(View view, Context context) {
            titleView = view.findViewById(R.id.title);
            ((ImageView) view.findViewById(R.id.suggestionIcon))
                    .setImageDrawable(Utils.loadTintedDrawable(context,
                            R.drawable.ic_arrow_forward_black_24dp));
        }
    }

    public AutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    private void updateSuggestions(ArrayList<String> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    public int getCount() {
        return suggestions != null ? suggestions.size() : 0;
    }

    public Filter getFilter() {
        // The filter holds no state, so a fresh instance per call behaves the same as a shared
        // one.
        return new SuggestionFilter();
    }

    public String getItem(int position) {
        if (suggestions != null && suggestions.size() > position) {
            return suggestions.get(position);
        }
        return null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String data = getItem(position);
        // For a position past the list end getItem returns null, and the recycled view, which may
        // be null, is returned unchanged.
        if (data != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.two_line_autocomplete,
                                           parent, false);
                viewHolder = new ViewHolder(convertView, context);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(data);
        }
        return convertView;
    }
}
