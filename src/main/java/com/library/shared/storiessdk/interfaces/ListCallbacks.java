package com.library.shared.storiessdk.interfaces;

import android.view.View;

import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

/**
 * Taps in a story list: a row, an item of an embedded horizontal list, and a row's delete button.
 */
public interface ListCallbacks {
    void onListItemClick(int position, Story story, View sharedView);

    void onEmbeddedListItemClick(int position, Chapter chapter, View sharedView);

    void onDeleteButtonClick(int position, Story story, View view);
}
