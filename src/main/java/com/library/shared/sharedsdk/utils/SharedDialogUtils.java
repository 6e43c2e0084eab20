/*
 * One shared instance, created lazily under the class lock, builds the rating dialog. The dialog
 * is shown first and only then recoloured, because an AlertDialog creates its window content and
 * buttons when it is shown.
 */
package com.library.shared.sharedsdk.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.library.shared.sharedsdk.managers.SharedPreferencesManager;

import trimmer.story.com.storytrimmer.R;

/**
 * Dialogs shared by the SDK's apps.
 */
public class SharedDialogUtils {

    private static SharedDialogUtils instance = null;

    public static synchronized SharedDialogUtils getInstance() {
        if (instance == null) {
            instance = new SharedDialogUtils();
        }
        return instance;
    }

    /**
     * Asks for a rating. Rate opens the store page and stores PREFERENCE_RATING_CONFIRMED, so the
     * app stops asking; later only closes the dialog. The colours are the rate button's, the later
     * button's and the dialog's background.
     */
    public void showRateAppDialog(final Activity activity, String appName, final String storeUrl,
                                  int rateColorId, int laterColorId, int backgroundColorId) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rate_app_title, appName))
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The preference is written before the store page is started, so the
                        // answer is kept even if no activity can open the url.
                        new SharedPreferencesManager(activity).setBooleanPreference(
                                activity.getString(R.string.PREFERENCE_RATING_CONFIRMED), true);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
        // Each colour argument is a colour resource id, resolved here with ContextCompat. The
        // background goes on the window's decor view, so it covers the whole dialog.
        dialog.getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(activity, backgroundColorId));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, rateColorId));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, laterColorId));
    }
}
