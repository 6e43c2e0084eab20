/*
 * A mutable bean filled through setters, with no checks on its values. Each field starts as null,
 * or as 0 for the list type, until it is set. Getters hand back the stored strings unchanged.
 */
package com.library.shared.storiessdk.models;

/**
 * One piece of a story (a video with its preview) or one ad of an embedded ad list.
 */
public class Chapter {

    /**
     * The preview image and the video are separate URLs, and nothing here ties the two together.
     */
    private String previewImageUrl;
    private String videoUrl;
    private String iconImageUrl;
    private String text;
    private String quotedText;
    private String rssFeedUrl;
    /**
     * This is a primitive, unlike Story's boxed list type, so an unset chapter reads as 0 rather
     * than null.
     */
    private int listType;

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setQuotedText(String quotedText) {
        this.quotedText = quotedText;
    }

    public String getRssFeedUrl() {
        return rssFeedUrl;
    }

    public void setRssFeedUrl(String rssFeedUrl) {
        this.rssFeedUrl = rssFeedUrl;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }
}
