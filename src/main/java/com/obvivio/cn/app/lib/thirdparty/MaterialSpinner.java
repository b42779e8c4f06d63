/*
 * Extends the third-party material spinner with two parallel string arrays: cKey supplies the
 * labels shown in the list, and cValue holds the value paired with each label at the same index.
 * Selection can be set by matching either array, and the getters turn the spinner's position back
 * into a label or value, returning an empty string while nothing is chosen.
 */
package com.obvivio.cn.app.lib.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

public class MaterialSpinner extends fr.ganfra.materialspinner.MaterialSpinner {

    public String[] cKey;
    public String[] cValue;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEntryData(String[] cKey, String[] cValue) {
        this.cKey = cKey;
        this.cValue = cValue;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_list_item_1, this.cKey);
        this.setAdapter(adapter);
    }

    // Positions are offset by one because position 0 is the spinner's hint
    public void setSelection(String text) {
        for (int i = 0; i < this.cValue.length; i++) {
            if (text.equals(this.cValue[i])) {
                this.setSelection(i + 1);
            }
        }
        // Keys are checked after values and each match sets the selection, so the last matching
        // key decides the position, or the last matching value when no key matches.
        for (int i = 0; i < this.cKey.length; i++) {
            if (text.equals(this.cKey[i])) {
                this.setSelection(i + 1);
            }
        }
    }

    public String getSelectedValue() {
        int position = this.getSelectedItemPosition();
        if (position == 0) {
            return "";
        } else {
            return this.cValue[position - 1];
        }
    }

    public String getSelectedKey() {
        int position = this.getSelectedItemPosition();
        if (position == 0) {
            return "";
        } else {
            return this.cKey[position - 1];
        }
    }
}
