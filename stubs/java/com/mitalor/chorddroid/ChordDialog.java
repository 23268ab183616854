// Stand-in for the chord library's ChordDialog, written from its callers: shows a ChordView in an AlertDialog.
package com.mitalor.chorddroid;

import android.app.AlertDialog;
import android.content.Context;

public class ChordDialog {
    public static final int GUITAR = 0;
    public static final int UKULELE = 1;

    private final Context context;
    private int instrument = GUITAR;

    public ChordDialog(Context context) {
        this.context = context;
    }

    public void setInstrument(int instrument) {
        this.instrument = instrument;
    }

    /** Throws IllegalArgumentException, before showing anything, for a name it cannot read. */
    public void showChord(String chord) {
        ChordView view = new ChordView(context);
        view.setChord(chord, instrument);
        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
