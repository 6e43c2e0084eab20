/*
 * Receives the button taps of the stories SDK's dialogs, one method per button; a tap that carries
 * a choice passes it, such as the trim length in seconds.
 */
package com.library.shared.storiessdk.interfaces;

/**
 * Button taps in the dialogs that StoryDialogUtils builds.
 */
public interface StoryDialogCallbacks {
    void onDialogExitButtonClick();

    void onSelectTimeButtonClick(int trimLength);

    void onSelectLayoutButtonClick(int layoutIndex);

    void onUpgradeButtonClick();

    void onViewStoryButtonClick();

    void onViewTutorialButtonClick();

    void onDeleteButtonClick();

    void onShareButtonClick(int position);
}
