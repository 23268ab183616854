package com.mitalor.tabs.qtabs.model;

/**
 * All three arguments are ignored; the object carries no state.
 */
public class Settings {
    public Settings(Integer how_many_periods, Integer how_many_keys, Integer font_size) {

    }
}
