/*
 * Shifts each chord root that follows a <b> tag one semitone up or down. Each rewritten chord gets
 * a temporary "<b tag>" marker so later passes skip it, and the markers then go back to <b>.
 */
package com.mitalor.tabs.qtabs.helpers;

public class ChordTransposer {

    String[] noteNames = {"A","A#","B","C","C#","D","D#","E","F","F#","G","G#"};

    public String transposeChords(String content, Boolean up){

        if(up) {
            // Going from G# down to A rewrites each sharp before its natural, so "<b>A" never
            // catches an "<b>A#".
            for (int i = noteNames.length - 1; i >= 0; i--) {
                int idx = i+1;
                if(idx >= noteNames.length){
                    idx = 0;
                }
                content = content.replaceAll("<b>" + noteNames[i], "<b tag>" + noteNames[idx]);
            }
        }else{
            for (int i = noteNames.length-1; i >= 0; i--) {
                int idx = i-1;
                if(idx < 0){
                    idx = noteNames.length-1;
                }
                content = content.replaceAll("<b>" + noteNames[i], "<b tag>" + noteNames[idx]);
            }
        }

        content = content.replaceAll("<b tag>", "<b>").replaceAll("&#160; &#160;", "&#160;");

        return content;
    }
}
