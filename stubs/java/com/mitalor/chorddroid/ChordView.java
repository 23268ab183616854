// Stand-in for the chord library's ChordView, written from its callers: works a chord's notes out from its name
// and draws the name, the notes, and per string the lowest fret (0-4) playing a chord note, or x.
package com.mitalor.chorddroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChordView extends View {
    private static final String[] SHARPS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final String[] FLATS = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};
    private static final String[] QUALITIES = {"", "m", "7", "maj7", "m7", "dim", "aug", "sus2", "sus4"};
    private static final int[][] INTERVALS = {
            {0, 4, 7}, {0, 3, 7}, {0, 4, 7, 10}, {0, 4, 7, 11}, {0, 3, 7, 10},
            {0, 3, 6}, {0, 4, 8}, {0, 2, 7}, {0, 5, 7}};
    // Open strings, low to high: guitar E A D G B E, ukulele G C E A.
    private static final int[][] TUNINGS = {{4, 9, 2, 7, 11, 4}, {7, 0, 4, 9}};
    private static final Pattern NAME = Pattern.compile("([A-G])([#b]?)(.*)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name;
    private String notes;
    private int[] tuning;
    private int[] frets;

    public ChordView(Context context) {
        super(context);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    /** Throws IllegalArgumentException for a name it cannot read. */
    public void setChord(String chord, int instrument) {
        Matcher m = NAME.matcher(chord == null ? "" : chord.trim());
        int quality = m.matches() ? java.util.Arrays.asList(QUALITIES).indexOf(m.group(3)) : -1;
        if (quality < 0) {
            throw new IllegalArgumentException("Unknown chord: " + chord);
        }
        int root = "C D EF G A B".indexOf(m.group(1)) + ("#".equals(m.group(2)) ? 1 : "b".equals(m.group(2)) ? 11 : 0);
        String[] names = "b".equals(m.group(2)) ? FLATS : SHARPS;
        boolean[] inChord = new boolean[12];
        StringBuilder sb = new StringBuilder();
        for (int interval : INTERVALS[quality]) {
            int note = (root + interval) % 12;
            inChord[note] = true;
            sb.append(sb.length() == 0 ? "" : " ").append(names[note]);
        }
        name = chord.trim();
        notes = sb.toString();
        tuning = TUNINGS[instrument == 1 ? 1 : 0];
        frets = new int[tuning.length];
        for (int s = 0; s < tuning.length; s++) {
            frets[s] = -1;
            for (int fret = 4; fret >= 0; fret--) {
                if (inChord[(tuning[s] + fret) % 12]) {
                    frets[s] = fret;
                }
            }
        }
        setMinimumHeight((int) ((tuning.length + 3) * paint.getFontSpacing()));
        setMinimumWidth((int) paint.measureText("MMMMMMMMMMMM"));
        invalidate();
    }

    public String getNotes() {
        return notes;
    }

    /** Per string, low to high: the fret, or -1 for x. */
    public int[] getFrets() {
        return frets;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (name == null) {
            return;
        }
        float line = paint.getFontSpacing();
        float x = getPaddingLeft() + line;
        canvas.drawText(name, x, line, paint);
        canvas.drawText(notes, x, 2 * line, paint);
        for (int s = 0; s < tuning.length; s++) {
            String string = SHARPS[tuning[s]] + "  " + (frets[s] < 0 ? "x" : String.valueOf(frets[s]));
            canvas.drawText(string, x, (s + 3.5f) * line, paint);
        }
    }
}
