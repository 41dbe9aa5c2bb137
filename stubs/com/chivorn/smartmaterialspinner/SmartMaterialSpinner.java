/*
 * Stand-in for com.chivorn.smartmaterialspinner.SmartMaterialSpinner (material spinner library).
 * This is a stand-in: a platform Spinner whose setItem shows the items' toString() in the
 * platform's simple spinner rows. Selections reach the usual OnItemSelectedListener.
 */
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class SmartMaterialSpinner<T> extends Spinner {

    public SmartMaterialSpinner(Context context) {
        super(context);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows these items, replacing any shown before.
     */
    public void setItem(List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }
}
