/*
 * Holds a single label text; the four-argument constructor keeps only the text and discards type,
 * description and url.
 */
package com.mitalor.tabs.qtabs.model;

public class LabelItem {

    private String text;

    public LabelItem() {
    }

    public String getText () {
        return this.text;
    }

    public LabelItem(int type, String text, String description, String url) {
        this.text = text;
    }

}
