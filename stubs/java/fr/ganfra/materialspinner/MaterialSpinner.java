// Stand-in for the MaterialSpinner library (fr.ganfra.materialspinner), which no registry here
// serves: a Spinner whose position 0 is a hint row in front of the adapter's items.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Unlike the library's spinner, this stub draws no floating label, underline or error text, and
 * imitates only the hint row.
 */
public class MaterialSpinner extends Spinner {
    private CharSequence hint;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
        readHint(attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, MODE_DIALOG);
        readHint(attrs);
    }

    private void readHint(AttributeSet attrs) {
        // Reads the platform android:hint attribute, whereas the library reads its own ms_hint
        // attribute.
        hint = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        if (hint == null) hint = "-";
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(new HintAdapter(adapter));
    }

    /** Shows the hint at position 0 and the wrapped adapter's item n at position n + 1. */
    private class HintAdapter extends BaseAdapter {
        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
        }

        @Override public int getCount() { return items.getCount() + 1; }

        @Override public Object getItem(int position) { return position == 0 ? null : items.getItem(position - 1); }

        @Override public long getItemId(int position) { return position; }

        @Override public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            items.registerDataSetObserver(observer);
        }

        @Override public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            items.unregisterDataSetObserver(observer);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : items.getView(position - 1, null, parent);
        }

        @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent) : items.getDropDownView(position - 1, null, parent);
        }

        private View hintView(ViewGroup parent) {
            TextView v = new TextView(parent.getContext());
            v.setText(hint);
            v.setPadding(16, 16, 16, 16);
            v.setTextColor(0xFF888888);
            return v;
        }
    }
}
