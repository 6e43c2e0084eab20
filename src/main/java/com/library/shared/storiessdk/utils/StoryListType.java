package com.library.shared.storiessdk.utils;

/**
 * Which list a ListManagerDelegate is asked to load.
 */
public enum StoryListType {
    HOME_TIMELINE,
    HOME_TIMELINE_WITH_HEADER,
    APP_AD_LIST
}
