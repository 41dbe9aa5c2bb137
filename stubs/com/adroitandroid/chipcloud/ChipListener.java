/*
 * Stand-in for com.adroitandroid.chipcloud.ChipListener (chip cloud library).
 * This is a stand-in: ChipCloud calls it when the user selects or deselects a chip.
 */
package com.adroitandroid.chipcloud;

public interface ChipListener {

    void chipSelected(int index);

    void chipDeselected(int index);
}
