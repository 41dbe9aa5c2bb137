/*
 * Stand-in for org.litepal.crud.LitePalSupport of the LitePal library.
 * This is a stand-in: models extend it to be saved in the local SQLite database through the
 * stand-in LitePal.
 */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /**
     * Inserts this object as a new row. Returns false when the row could not be inserted, for
     * example when a unique column already holds the same value.
     */
    public boolean save() {
        return LitePal.insert(this);
    }
}
