/*
 * Builds AlertDialogs on the activity given at construction, shows each one at once, and returns
 * it so the caller can update or dismiss it later. Every dialog is non-cancelable, so back presses
 * and outside taps leave it up, and each button reports to one StoryDialogCallbacks method. The
 * builder's standard buttons dismiss their dialog after the callback runs. Single-choice items and
 * the trimming dialog's inflated buttons do not, which leaves closing those dialogs to the caller.
 */
package com.library.shared.storiessdk.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.library.shared.storiessdk.interfaces.StoryDialogCallbacks;
import com.library.shared.storiessdk.models.Story;

import trimmer.story.com.storytrimmer.R;

/**
 * Builds and shows the stories SDK's dialogs; each button reports to the given callbacks.
 */
public class StoryDialogUtils {

    /**
     * This activity is the context for every builder, inflater, resource and string lookup, and
     * the dialogs are shown in its window.
     */
    private Activity activity;

    public StoryDialogUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Delete or cancel; the dialog closes itself either way.
     */
    public AlertDialog getDeleteStoryDialog(final StoryDialogCallbacks callbacks, Story story) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_story)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback receives no story or position, so the caller must remember
                        // which row opened this dialog.
                        callbacks.onDeleteButtonClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.onDialogExitButtonClick();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The trim lengths in seconds with the selected one marked; the upgrade button shows while the
     * full version is not bought.
     */
    public AlertDialog getSelectTrimLengthDialog(final StoryDialogCallbacks callbacks, boolean fullVersion, int selected) {
        // The lengths come from an integer array resource, in resource order; the labels and the
        // reported values share indexes with it.
        final int[] lengths = activity.getResources().getIntArray(R.array.trim_lengths);
        String[] labels = new String[lengths.length];
        // This stays -1 when selected matches no length, and the list then shows with nothing
        // checked. If a length appears twice, the later index wins. For example, with lengths {15,
        // 30, 60} and selected 30, checked becomes 1.
        int checked = -1;
        for (int i = 0; i < lengths.length; i++) {
            labels[i] = activity.getString(R.string.seconds, lengths[i]);
            if (lengths[i] == selected) {
                checked = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.select_trim_length)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and it indexes the same array the labels were
                        // built from.
                        callbacks.onSelectTimeButtonClick(lengths[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbacks.onDialogExitButtonClick();
                    }
                })
                .setCancelable(false);
        // The neutral button is added only while the full version is not bought, so bought users
        // see Cancel alone.
        if (!fullVersion) {
            builder.setNeutralButton(R.string.nav_upgrade, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callbacks.onUpgradeButtonClick();
                }
            });
        }
        return builder.show();
    }

    /**
     * A spinner while the trim runs; the caller fills the description and shows the buttons once
     * the result comes.
     */
    public AlertDialog getTrimmingVideoStatusDialog(final StoryDialogCallbacks callbacks) {
        // Inflated with a null parent, so the layout root's own layout parameters are dropped and
        // the dialog sizes the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_trimming_status, null);
        // These are plain views inside the custom layout, so none of the three taps dismisses the
        // dialog by itself.
        view.findViewById(R.id.btDialogViewStory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onViewStoryButtonClick();
            }
        });
        view.findViewById(R.id.btDialogViewTutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onViewTutorialButtonClick();
            }
        });
        view.findViewById(R.id.btDialogExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDialogExitButtonClick();
            }
        });
        // There are no standard buttons and the dialog is non-cancelable, so it stays up until the
        // caller dismisses it.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.processing_title)
                .setView(view)
                .setCancelable(false)
                .show();
    }
}
