/*
 * Shows an image dialog at most once at a time per instance, logging show, close and image-click
 * analytics events tagged with name. Either tap sets the caller's preference key true, clears the
 * shown flag and dismisses the dialog. An image tap also passes the event params to the callback
 * as Message.obj.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.MainActivity;
import com.qtabs.tabs.qtabs.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePopup {

    /**
     * Static, so every ImagePopup uses the context of the last one constructed.
     */
    private static Context appContext;
    Dialog dialog;

    /**
     * Blocks a second show while one is open; only the two tap handlers clear it.
     */
    private boolean shown = false;

    public ImagePopup(Context context) {
        appContext = context;
    }

    public void showImagePopup(int imageRes, final String key, String name, Handler.Callback callback) {
        if (shown) return;

        final JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        shown = true;
        AnalyticsLogger.logEvent("POPUP_SHOW", eventParams);
        // Set on every show, whatever key was passed.
        PrefsHelper.setBoolean(appContext, "user_feature_playlists", true);

        // The dialog is built on MainActivity's current instance, which must be set.
        dialog = new Dialog(MainActivity.getInstance(), R.style.CustomDialog);
        dialog.setContentView(R.layout.popup_image);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnClose);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_popup);
        imageView.setImageDrawable(appContext.getDrawable(imageRes));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("POPUP_CLOSE", eventParams);
                PrefsHelper.setBoolean(appContext, key, true);

                shown = false;
                dialog.dismiss();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("POPUP_CLICK", eventParams);
                PrefsHelper.setBoolean(appContext, key, true);
                Message msg = new Message();
                msg.obj = eventParams;
                callback.handleMessage(msg);

                shown = false;
                dialog.dismiss();
            }
        });

        // A transparent window background leaves only popup_image's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }
}
