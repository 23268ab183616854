/*
 * Builds, in code, a dialog for naming a new playlist with a public switch, and on Save checks the
 * trimmed name. Only a name of 3 or more characters that matches no existing playlist name reaches
 * the callback, as Message.obj built by AppHelper.toJsonObject from a new Playlist; every other
 * outcome is shown as a toast. Save and Cancel each log an analytics event carrying the typed
 * text. The three fields hold the last Save's input, so one instance reused for several dialogs
 * overwrites them each time.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.qtabs.tabs.qtabs.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDialog {

    private String inputText = "";
    private Boolean isPublic = false;
    /**
     * Shared by both buttons and reused across dialogs from this instance; each put replaces the
     * text_input value.
     */
    private JSONObject eventParams = new JSONObject();

    public PlaylistDialog() {
    }

    public void showAddPlaylistDialog(Context mContext, Fragment mFragment, List<Playlist> playlists, final Handler.Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom));
        builder.setTitle(mContext.getResources().getString(R.string.pdialog_add_playlist_title));

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 0, 30, 0);
        layout.setPadding(30, 0, 30, 0);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.RIGHT);
        final EditText nameInput = new EditText(mContext);
        nameInput.setHint(mContext.getResources().getString(R.string.pdialog_add_playlist_name));
        nameInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        // Input stops at 30 characters, so a name that reaches the callback is 3 to 30 characters
        // long after trimming.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        nameInput.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.chrome_grey));
        nameInput.setHintTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.grey_trans));
        layout.addView(nameInput);

        final Switch publicSwitch = new Switch(mContext);
        publicSwitch.setHint(mContext.getResources().getString(R.string.pdialog_add_playlist_public));
        publicSwitch.setHintTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.grey_trans));
        publicSwitch.setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.chrome_grey));
        publicSwitch.setText(mContext.getResources().getString(R.string.pdialog_add_playlist_public));
        publicSwitch.setGravity(Gravity.RIGHT);
        publicSwitch.setPadding(0,20,0,20);
        layout.addView(publicSwitch);

        TextView message = new TextView(mContext);
        message.setHint(mContext.getResources().getString(R.string.pdialog_add_playlist_public_message));
        message.setText(mContext.getResources().getString(R.string.pdialog_add_playlist_public_message));
        message.setTextSize(10);
        message.setTextColor(mContext.getResources().getColor(R.color.grey_trans));
        layout.addView(message);

        builder.setView(layout);

        builder.setPositiveButton(mContext.getResources().getString(R.string.action_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed before every check: "  ab  " counts as 2 characters.
                inputText = nameInput.getText().toString().trim();
                isPublic = publicSwitch.isChecked();
                try {
                    eventParams.put("text_input", inputText);
                } catch (JSONException e) {
                }
                AnalyticsLogger.logEvent("PLAYLISTS_ADD_NEW_CLICK_SAVE", eventParams);
                // Lengths 0 and 1 get the empty-name toast and only length 2 gets the too-short
                // one: "a" is reported empty, "ab" short, and "abc" goes on.
                if (inputText.length() > 1) {
                    if (inputText.length() >= 3) {
                        boolean name_exists = false;
                        if (playlists != null) {
                            for (Playlist playlist : playlists) {
                                // Exact, case-sensitive match, so "Rock" and "rock" may coexist; a
                                // null list skips the check, and every listed playlist needs a
                                // non-null name.
                                if (playlist.name.equals(inputText)) {
                                    name_exists = true;
                                    break;
                                }
                            }
                        }
                        if (!name_exists) {
                            Playlist playlist = new Playlist();
                            playlist.name = inputText;
                            // The switch becomes the int 1 or 0 on the model.
                            playlist.isPublic = isPublic ? 1 : 0;

                            Message msg = new Message();
                            msg.obj = AppHelper.toJsonObject(playlist);
                            // Builder buttons dismiss the dialog on any tap, so a rejected name
                            // closes it too and the toast is the only feedback.
                            callback.handleMessage(msg);
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.pdialog_add_playlist_exists), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.pdialog_add_playlist_name_short), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.pdialog_add_playlist_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.pdialog_cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    eventParams.put("text_input", nameInput.getText().toString().trim());
                } catch (JSONException e) {
                }
                AnalyticsLogger.logEvent("PLAYLISTS_ADD_NEW_CLICK_CANCEL", eventParams);
                dialog.cancel();
            }
        });
        builder.show();
    }

}
