/*
 * A plain RecyclerView subclass with the two constructors needed to create it in code and to
 * inflate it from XML layouts.
 */
package com.library.shared.sharedsdk.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView that the SDK's list layouts use.
 */
public class BetterRecyclerView extends RecyclerView {

    public BetterRecyclerView(Context context) {
        super(context);
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
