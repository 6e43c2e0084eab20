package com.library.shared.storiessdk.interfaces;

import android.widget.ImageView;

import com.library.shared.sharedsdk.views.scalabletextureview.ScalableType;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;

/**
 * The app's side of the stories SDK: it supplies the lists and how their media are shown.
 */
public interface ListManagerDelegate {
    ArrayList<Story> loadHomeTimeline(StoryListType storyListType, Integer adapterType, ArrayList<String> params);

    ImageView.ScaleType getImageScaleType(Float imageHeight, Float imageWidth, Integer container);

    ScalableType getVideoScaleType(Float videoHeight, Float videoWidth, Integer orientation);

    Integer rotateLayoutAngle(Integer width, Integer height);

    Integer getImageIconVisibility();

    Integer getQuotedImageIconVisibility();
}
