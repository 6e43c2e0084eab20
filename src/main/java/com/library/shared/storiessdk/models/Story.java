/*
 * A mutable bean for one list row. It is filled through setters by whoever builds the list and
 * read by the list screens. getChapterList returns the stored list itself, so adding to or
 * removing from it changes the story. It stays non-null unless setChapterList is handed null.
 */
package com.library.shared.storiessdk.models;

import java.util.ArrayList;

/**
 * One row of a story list: a story folder with its pieces, or an ad entry. The list type tells
 * which; it is null until set.
 */
public class Story {

    private int id;
    /**
     * This is boxed so that an unset type is null, distinct from every real value. Unboxing it to
     * int before setListType has run throws a NullPointerException.
     */
    private Integer listType;
    /**
     * Initialised here, so a new story reports zero chapters instead of returning null.
     */
    private ArrayList<Chapter> chapterList = new ArrayList<>();
    /**
     * A primitive, so it reads 0 until it is set; the same holds for id and playWhenReady.
     */
    private int storyPlaybackPosition;
    private String title;
    private String subTitle;
    private String baseFolderUrl;
    private boolean playWhenReady;
    private String collectionId;
    private String imageUrl;
    private String rssFeedUrl;

    public void setId(int id) {
        this.id = id;
    }

    public Integer getListType() {
        return listType;
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }

    public ArrayList<Chapter> getChapterList() {
        return chapterList;
    }

    /**
     * The list is stored by reference, not copied, so the caller's later changes to it show up in
     * the story.
     */
    public void setChapterList(ArrayList<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    public void setStoryPlaybackPosition(int storyPlaybackPosition) {
        this.storyPlaybackPosition = storyPlaybackPosition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getBaseFolderUrl() {
        return baseFolderUrl;
    }

    public void setBaseFolderUrl(String baseFolderUrl) {
        this.baseFolderUrl = baseFolderUrl;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRssFeedUrl() {
        return rssFeedUrl;
    }

    public void setRssFeedUrl(String rssFeedUrl) {
        this.rssFeedUrl = rssFeedUrl;
    }
}
