package com.library.shared.sharedsdk.views.scalabletextureview;

/**
 * How a video is scaled into its view.
 */
public enum ScalableType {
    FIT_CENTER
}
