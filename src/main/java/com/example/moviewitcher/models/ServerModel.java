/*
 * A bean for one server row: a name, link and quality, plus an int status image id and a flag for
 * whether its button is enabled. That flag defaults to false, so a new row starts disabled until
 * setBtnEnabled(true) is called.
 */
package com.example.moviewitcher.models;

public class ServerModel {

    private String name;
    private String link;
    private String quality;
    private int statusImageId;
    private boolean btnEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public int getStatusImageId() {
        return statusImageId;
    }

    public void setStatusImageId(int statusImageId) {
        this.statusImageId = statusImageId;
    }

    public boolean isBtnEnabled() {
        return btnEnabled;
    }

    public void setBtnEnabled(boolean btnEnabled) {
        this.btnEnabled = btnEnabled;
    }
}
