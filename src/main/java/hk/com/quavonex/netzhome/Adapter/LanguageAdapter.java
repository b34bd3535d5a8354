/*
 * Lists locales for a language picker, one text row each, showing each locale's display name from
 * Common. The row whose locale equals the current one is colored with the accent color. Each row's
 * holder is stored as the view tag, and the text's original colors are kept so that a reused row
 * can drop the accent. The last row hides its bottom divider line.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends ArrayAdapter<String> {
    private List<Locale> locales;
    private Locale locale;
    public LanguageAdapter(@NonNull Context context, int resource , List<Locale> locales , Locale locale) {
        super(context, resource );
        this.locale = locale;
        this.locales = locales;
    }

    @Override
    public int getCount() {

        return locales.size();
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LanguageAdapter.ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflator = LayoutInflater.from(getContext());
            convertView = inflator.inflate(R.layout.bubble_language_listitem_cell, parent, false);

            holder = new LanguageAdapter.ViewHolder();
            holder.textView = ( TextView )convertView.findViewById(R.id.language_listitem_text );
            // Captured from the freshly inflated row before any recoloring, so it holds the
            // layout's own colors.
            holder.defaultColors = holder.textView.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (LanguageAdapter.ViewHolder) convertView.getTag();
        }

        // Only the last row hides the divider; the others must set it visible again because rows
        // are reused.
        if(position == getCount() - 1) {
            convertView.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(View.VISIBLE);
        }
        holder.textView.setText(Common.getDisplayNameForLocale(locales.get(position)));
        // Locales are compared with equals, so the match needs an equal Locale, not just the same
        // language.
        if(position < locales.size() && locales.get(position).equals(locale))
            holder.textView.setTextColor(getContext().getResources().getColor(R.color.accent));
        else
            holder.textView.setTextColor(holder.defaultColors);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ColorStateList defaultColors;
    }
}
