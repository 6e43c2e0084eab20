/*
 * Builds the home timeline from video folders on external storage and returns fixed display
 * choices for the stories SDK. init must be called with a context before loadHomeTimeline or any
 * comparator runs, because they use that context and the Utils built from it. loadHomeTimeline
 * turns each subfolder with videos into a Story whose chapters are those videos, with paths
 * prefixed by BASE_FILE_PATH. It then sorts the stories newest first by the date in each folder
 * name. The ad helpers at the end build placeholder stories of seven drawable-backed chapters and
 * interleave them with the real stories.
 */
package trimmer.story.com.storytrimmer.managers;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.scalabletextureview.ScalableType;
import com.library.shared.storiessdk.interfaces.ListManagerDelegate;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import trimmer.story.com.storytrimmer.R;

public class ListManager implements ListManagerDelegate{

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one context and one
     * Utils.
     */
    private static ListManager instance = null;
    /**
     * Read only by the ad check in loadHomeTimeline.
     */
    private boolean paidVersion = false;
    private Context context;
    private Utils utils;

    private ListManager() {}

    synchronized public static ListManager getInstance() {
        if (instance == null) {
            instance = new ListManager();
        }

        return instance;
    }

    /**
     * Calling init again replaces the context and Utils for every user of the shared instance.
     */
    public void init(Context context) {
        this.context = context;
        this.utils = new Utils(context);
    }


    // HOME STORY SORTED
    Comparator storyDescDateComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // This compares date2 against date1, so the newest folder sorts first. Every title
            // must parse to a non-null date, or compareTo throws.
            Story p1 = (Story) o1;
            Story p2 = (Story) o2;

            Date date1 = null;
            Date date2 = null;

            // Titles are uppercased before parsing, the same way StoryListAdapter prepares them
            // for display.
            date1 = utils.getFolderCreatedDate(p1.getTitle().toUpperCase());
            date2 = utils.getFolderCreatedDate(p2.getTitle().toUpperCase());

            return date2.compareTo(date1);

        }
    };

    // THUMBNAIL VIDEO SORTED
    Comparator urlAscDateComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            String p1 = (String) o1;
            String p2 = (String) o2;

            // Each url is cut to its last segment; parts 3 and 4 of that segment, joined by an
            // underscore, are parsed as a date, so a segment with fewer than five parts throws
            // IndexOutOfBoundsException.
            String t1 = utils.getLastUrlSegment(p1);
            String t2 = utils.getLastUrlSegment(p2);

            Date d1 = utils.getFolderCreatedDate(utils.getfolderUrlSegments(t1).get(3) + "_" + utils.getfolderUrlSegments(t1).get(4));
            Date d2 = utils.getFolderCreatedDate(utils.getfolderUrlSegments(t2).get(3) + "_" + utils.getfolderUrlSegments(t2).get(4));

            // Ascending, so the oldest sorts first, the reverse of storyDescDateComparator.
            return d1.compareTo(d2);

        }
    };

    // CHAPTER VIDEO SORTED
    Comparator urlAscPositionComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            String p1 = (String) o1;
            String p2 = (String) o2;

            String t1 =  utils.getLastUrlSegment(p1);
            String t2 =  utils.getLastUrlSegment(p2);

            // Orders by the number in part 2 of each last segment; for example, 2 and 10 give 2 -
            // 10 = -8, so 2 sorts first. A part that is not a number throws NumberFormatException.
            return Integer.valueOf(utils.getfolderUrlSegments(t1).get(2)) - Integer.valueOf(utils.getfolderUrlSegments(t2).get(2));

        }
    };


    @Override
    public ArrayList<Story> loadHomeTimeline(StoryListType storyListType, Integer adapterType, ArrayList<String> params) {

        ArrayList<Story> stories;

        stories = new ArrayList<>();

        // The base folder sits at the external storage root, and its name comes from the
        // VIDEO_FILE_BASE_NAME resource.
        File f = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.VIDEO_FILE_BASE_NAME));

        if (f.exists()) {

            File[] listedFiles = f.listFiles();
            // listFiles returns null if the path is not a directory or cannot be read, and that
            // case is treated as having no folders.
            List<File> files = listedFiles != null ? Arrays.asList(listedFiles) : null;

            if (files != null) {

                // Arrays.asList is a view over the array, so reversing it in place works; this
                // changes which folder gets which id, while the final order comes from the sort
                // below.
                Collections.reverse(files);

                int counter = 0;

                for (File inFile : files) {

                    if (inFile.isDirectory()) {

                        // Lists the folder's videos ordered by file position, and
                        // createChapterList keeps that order.
                        ArrayList<String> videos = utils.getSubdirectory(inFile, context.getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION));

                        // Folders without videos are skipped and do not advance counter, so ids
                        // stay consecutive, for example 0, 1 and 2 for three folders with videos.
                        if (videos.size() > 0) {

                            ArrayList<Chapter> chapterList = createChapterList(videos);

                            Story story = new Story();
                            // Ids follow the reversed listing, not the date order that the sort
                            // produces later.
                            story.setId(counter);

                            String folderTitle = null;
                            // The last path segment, the folder name, becomes the title, and
                            // storyDescDateComparator parses that title as a date.
                            String[] segments = inFile.toString().split("/");
                            folderTitle = segments[segments.length - 1];

                            // 0 is neither 1 nor 2, so StoryListAdapter falls back to the story
                            // layout.
                            story.setListType(0);
                            story.setChapterList(chapterList);
                            // Each story starts at playback position 0 and does not start playing
                            // on its own.
                            story.setStoryPlaybackPosition(0);
                            story.setTitle(folderTitle);
                            story.setBaseFolderUrl(inFile.getAbsolutePath());
                            story.setPlayWhenReady(false);

                            stories.add(story);

                            counter++;
                        }
                    }
                }
            }
        }


        // Sorting happens once, after all folders are read, and every title must be a folder date
        // for the comparator to succeed.
        Collections.sort(stories, storyDescDateComparator);

        if (!paidVersion && adapterType == context.getResources().getInteger(R.integer.ADAPTER_TYPE_FRAGMENT)) {

            // Ads are not inserted into the timeline.

        }

        return stories;
    }

    @Override
    public ImageView.ScaleType getImageScaleType(Float imageToScreenRatioMin, Float imageToScreenRatioMax, Integer listType) {

        // All display hooks from here on ignore their arguments and return fixed values: center
        // crop for images and videos, no rotation, and hidden icons.
        return ImageView.ScaleType.CENTER_CROP;
    }

    @Override
    public ScalableType getVideoScaleType(Float imageToScreenRatioMin, Float imageToScreenRatioMax, Integer listType) {

        return ScalableType.CENTER_CROP;
    }

    @Override
    public Integer rotateLayoutAngle(Integer width, Integer height) {

        return 0;

    }

    @Override
    public Integer getImageIconVisibility() {
        return View.GONE;
    }

    @Override
    public Integer getQuotedImageIconVisibility() {
        return View.GONE;
    }

    /**
     * Creates one chapter per video path, in the given order; an empty input gives an empty list.
     */
    private ArrayList<Chapter> createChapterList(ArrayList<String> videoStringArray) {

        ArrayList<Chapter> chapterList = new ArrayList<>();

        for (String url : videoStringArray) {

            com.library.shared.storiessdk.models.Chapter chapter = new com.library.shared.storiessdk.models.Chapter();
            // Preview and video share the same prefixed path, and StoryListAdapter strips the
            // prefix back off for the thumbnail.
            chapter.setPreviewImageUrl(context.getString(R.string.BASE_FILE_PATH) + url);
            chapter.setVideoUrl(context.getString(R.string.BASE_FILE_PATH) + url);
            chapterList.add(chapter);

        }

        return chapterList;
    }

    private ArrayList<Chapter> createAdsChapterList() {
        ArrayList<Chapter> chapterList = new ArrayList<>();

        int counter = 0;

        // counter runs from 0 through 6, so each ad story gets seven chapters.
        while (counter <= 6) {

            Chapter chapter = new Chapter();
            // Every ad chapter previews the same BASE_DRAWABLE_PATH-prefixed entry and has no
            // video url.
            chapter.setPreviewImageUrl(context.getString(R.string.BASE_DRAWABLE_PATH) + "2131230849");
            chapter.setVideoUrl(null);
            chapterList.add(chapter);
            counter++;
        }

        return chapterList;
    }



    // Inserts an ad story after every third story

    private ArrayList<Story> insertAdsToStories(ArrayList<Story> stories) {

        ArrayList<Story> storiesWithAds = new ArrayList<>();

        int counter = 0;

        for(Story story: stories){


            storiesWithAds.add(story);

            // counter % 3 == 0 holds for stories 0, 3, 6 and so on, so an ad follows the first,
            // fourth and seventh story; for example, 7 stories give 10 entries.
            if (counter%3 == 0) {

                ArrayList<Chapter> chapterList = createAdsChapterList();

                Story staticStory = new Story();

                String folderTitle  = "sampleadstory";

                // List type 0 makes StoryListAdapter show this ad story with the story layout, not
                // the ad layout.
                staticStory.setListType(0);
                staticStory.setChapterList(chapterList);
                staticStory.setStoryPlaybackPosition(0);
                // This title is not a folder date, so this story must not go through
                // storyDescDateComparator.
                staticStory.setTitle(folderTitle);
                // Ad stories have no backing folder, so their base folder url is null.
                staticStory.setBaseFolderUrl(null);

                storiesWithAds.add(staticStory);

            }

            counter++;
        }

        return storiesWithAds;

    }


}
