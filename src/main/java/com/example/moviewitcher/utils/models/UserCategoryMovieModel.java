/*
 * Describes one selectable category entry. It holds a display name, an int icon id, two visibility
 * flags and a string tag, all set by the constructor and changeable later through setters. No
 * logic links the fields.
 */
package com.example.moviewitcher.utils.models;

public class UserCategoryMovieModel {
    private String name;
    private int iconId;
    private boolean showItem, showCheckMark;
    /**
     * This string passes unchanged from the constructor or setter to the getter, with no null or
     * value check.
     */
    private String fireStoreType;

    /**
     * The two booleans sit next to each other, so swapping showItem and showCheckMark still
     * compiles but flips which flag is set.
     */
    public UserCategoryMovieModel(String name, int iconId, boolean showItem, boolean showCheckMark, String fireStoreType) {
        this.name = name;
        this.iconId = iconId;
        this.showItem = showItem;
        this.showCheckMark = showCheckMark;
        this.fireStoreType = fireStoreType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public boolean isShowItem() {
        return showItem;
    }

    public void setShowItem(boolean showItem) {
        this.showItem = showItem;
    }

    public boolean isShowCheckMark() {
        return showCheckMark;
    }

    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    public String getFireStoreType() {
        return fireStoreType;
    }

    public void setFireStoreType(String fireStoreType) {
        this.fireStoreType = fireStoreType;
    }
}
