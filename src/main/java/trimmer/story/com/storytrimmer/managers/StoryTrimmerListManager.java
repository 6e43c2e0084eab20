/*
 * Supplies the stories library with its lists through the ListManagerDelegate callbacks. The home
 * timeline is built from video folders on external storage: each folder holding MP4s becomes one
 * story whose chapters are its videos, and the stories are sorted newest first by the date in the
 * folder name. Unless the full version has been bought, it then appends an ecommerce ad block
 * parsed from JSON. A separate path parses app-icon ads from JSON, leaving out the running app's
 * own entry. The display callbacks return fixed values: fit-center scaling, no rotation and hidden
 * icons.
 */
package trimmer.story.com.storytrimmer.managers;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import trimmer.story.com.storytrimmer.R;

public class StoryTrimmerListManager implements ListManagerDelegate {

    private static StoryTrimmerListManager instance = null;
    private Context context;
    private Utils utils;
    private SharedPreferencesManager prefsManager;
    private boolean paidVersion = false;

    private StoryTrimmerListManager() {
    }

    public static synchronized StoryTrimmerListManager getInstance() {
        if (instance == null) {
            instance = new StoryTrimmerListManager();
        }
        return instance;
    }

    /**
     * Must be called before any list is loaded: the comparators, folder scan and purchase check
     * all use utils, prefsManager and context.
     */
    public void init(Context context) {
        this.context = context;
        utils = new Utils(this.context);
        prefsManager = new SharedPreferencesManager(context);
    }

    @Override
    public ArrayList<Story> loadHomeTimeline(StoryListType storyListType, Integer adapterType, ArrayList<String> params) {
        if (storyListType == StoryListType.HOME_TIMELINE) {
            return getHomeTimeline(null);
        } else if (storyListType == StoryListType.HOME_TIMELINE_WITH_HEADER) {
            return getHomeTimeline(params.get(0));
        } else if (storyListType == StoryListType.APP_AD_LIST) {
            return getAppAds(params.get(0), params.get(1));
        }
        return getHomeTimeline(null);
    }

    @Override
    public ImageView.ScaleType getImageScaleType(Float imageHeight, Float imageWidth, Integer container) {

        return ImageView.ScaleType.FIT_CENTER;
    }

    @Override
    public ScalableType getVideoScaleType(Float videoHeight, Float videoWidth, Integer orientation) {
        return ScalableType.FIT_CENTER;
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
     * Each file path is prefixed with the BASE_FILE_PATH resource, and the same URL serves as both
     * the preview image and the video.
     */
    private ArrayList<Chapter> createChapterList(ArrayList<String> fileUrlList, int listType) {
        ArrayList<Chapter> chapterList = new ArrayList<>();
        for (String fileUrl : fileUrlList) {
            Chapter chapter = new Chapter();
            chapter.setPreviewImageUrl(context.getString(R.string.BASE_FILE_PATH) + fileUrl);
            chapter.setVideoUrl(context.getString(R.string.BASE_FILE_PATH) + fileUrl);
            chapter.setListType(listType);
            chapterList.add(chapter);
        }
        return chapterList;
    }


    /**
     * Newest first: each story title is upper-cased and parsed as a folder date, and the
     * comparison is reversed (story2 against story1) to make it descending.
     */
    Comparator<Story> storyDescDateComparator = new Comparator<Story>() {
        public int compare(Story story1, Story story2) {
            Date story1Date = utils.getFolderCreatedDate(story1.getTitle().toUpperCase());
            Date story2Date = utils.getFolderCreatedDate(story2.getTitle().toUpperCase());
            return story2Date.compareTo(story1Date);
        }
    };

    /**
     * Oldest first: the date comes from segments 3 and 4 of the URL's last path component, joined
     * with "_". Names with fewer segments throw IndexOutOfBoundsException.
     */
    Comparator<String> urlAscDateComparator = new Comparator<String>() {
        public int compare(String url1, String url2) {
            //get full folder name
            String urlFolderName1 = utils.getLastUrlSegment(url1);
            String urlFolderName2 = utils.getLastUrlSegment(url2);

            Date folder1Date = utils.getFolderCreatedDate(utils.getfolderUrlSegments(urlFolderName1).get(3)
                    + "_" + utils.getfolderUrlSegments(urlFolderName1).get(4));

            Date folder2Date = utils.getFolderCreatedDate(utils.getfolderUrlSegments(urlFolderName2).get(3)
                    + "_" + utils.getfolderUrlSegments(urlFolderName2).get(4));
            return folder1Date.compareTo(folder2Date);
        }
    };

    /**
     * Ascending by the integer in segment 2 of the last path component; for example, positions 3
     * and 10 give -7, so 3 sorts first. A segment that is not a number throws
     * NumberFormatException.
     */
    Comparator<String> urlAscPositionComparator = new Comparator<String>() {
        public int compare(String url1, String url2) {
            //get full folder name
            String urlFolderName1 = utils.getLastUrlSegment(url1);
            String urlFolderName2 = utils.getLastUrlSegment(url2);

            int folderPosition1 = Integer.valueOf(utils.getfolderUrlSegments(urlFolderName1).get(2));
            int folderPosition2 = Integer.valueOf(utils.getfolderUrlSegments(urlFolderName2).get(2));

            return folderPosition1 - folderPosition2;
        }
    };

    /**
     * adListJson may be null, and then no ad stories are added. The result is empty if the video
     * directory is missing or holds no MP4s.
     */
    private ArrayList<Story> getHomeTimeline(String adListJson) {
        ArrayList<Story> list = new ArrayList<>();
        File videoDirectory = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.VIDEO_FILE_BASE_NAME));
        if (videoDirectory.exists()) {
            // listFiles returns null when the path is not a readable directory, which the next
            // check guards.
            File[] videoFolders = videoDirectory.listFiles();
            if (videoFolders != null) {
                List<File> videoFolderList = Arrays.asList(videoFolders);
                // Arrays.asList is a fixed view backed by the array, so the reverse happens in
                // place. It only affects the ids assigned below, because the final order comes
                // from the sort afterwards.
                Collections.reverse(videoFolderList);
                // The id counts only folders that yield at least one video, and it is assigned in
                // scan order before sorting.
                int id = 0;
                for (File videoFolder : videoFolderList) {
                    if (videoFolder.isDirectory()) {
                        ArrayList<String> videoUrls = utils.getMp4Subdirectory(videoFolder, context.getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION));
                        // Folders without MP4 files are skipped and get no id.
                        if (videoUrls.size() > 0) {
                            ArrayList<Chapter> chapterList = createChapterList(videoUrls, context.getResources().getInteger(R.integer.LIST_TYPE_VIDEO_BUTTON));
                            Story story = new Story();
                            story.setId(id);
                            // The title is the last path component, which storyDescDateComparator
                            // later parses as a date.
                            String[] fileNameArray = videoFolder.toString().split("/");
                            String fileName = fileNameArray[fileNameArray.length - 1];
                            story.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_STORY));
                            story.setChapterList(chapterList);
                            story.setStoryPlaybackPosition(0);
                            story.setTitle(fileName);
                            story.setBaseFolderUrl(videoFolder.getAbsolutePath());
                            story.setPlayWhenReady(false);
                            list.add(story);
                            id++;
                        }
                    }
                }
            }
        }
        // The sort runs after the scan and before the ads are appended, so ad stories always come
        // after every video story.
        Collections.sort(list, storyDescDateComparator);

        // Ads are appended only when the full-version preference is false and at least one video
        // story exists. An empty timeline stays empty.
        if (!prefsManager.getBooleanPreference(context.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))
                && list.size() != 0) {
            list.addAll(getEcomAds(adListJson));
        }
        return list;
    }

    /**
     * A JSONException stops parsing but keeps the ads already added. A missing icon_ads_array
     * gives an empty list.
     */
    private ArrayList<Story> getAppAds(String adListJson, String appId) {
        ArrayList<Story> list = new ArrayList<>();
        if (adListJson != null) {
            try {
                JSONObject adListObject = new JSONObject(adListJson);
                if (adListObject.has("icon_ads_array")) {
                    JSONArray adsArray = adListObject.getJSONArray("icon_ads_array");
                    for (int i = 0; i < adsArray.length(); i++) {
                        JSONObject ad = adsArray.getJSONObject(i);
                        String adAppId = ad.get("app_id").toString();
                        // Skips the ad for the running app. A null appId throws
                        // NullPointerException here once the array has any entry.
                        if (!appId.equals(adAppId)) {
                            String imgUrl = ad.get("src").toString();
                            String title = ad.get("title").toString();
                            String description = ad.get("description").toString();
                            String link = ad.get("link").toString();
                            Story story = new Story();
                            story.setCollectionId(adAppId);
                            story.setImageUrl(imgUrl);
                            story.setTitle(title);
                            story.setSubTitle(description);
                            story.setRssFeedUrl(link);
                            list.add(story);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns either an empty list or two stories: a title divider and then one horizontal story
     * holding every ecom ad as a chapter. For example, three ads give [divider, story with 3
     * shuffled chapters].
     */
    private ArrayList<Story> getEcomAds(String adListJson) {
        ArrayList<Story> list = new ArrayList<>();
        ArrayList<Chapter> storyChapterList = new ArrayList<>();
        String storeName = "";
        if (adListJson != null) {
            try {
                JSONObject adListObject = new JSONObject(adListJson);
                if (adListObject.has("ecom_store_name")) {
                    storeName = adListObject.getString("ecom_store_name");
                }
                // If the array exists but is empty, a story with no chapters is still added, along
                // with its divider.
                if (adListObject.has("ecom_ads_array")) {
                    JSONArray adsArray = adListObject.getJSONArray("ecom_ads_array");
                    for (int i = 0; i < adsArray.length(); i++) {
                        // An entry missing any of the five keys throws JSONException before the
                        // story is added, so the whole ad block is dropped.
                        JSONObject ad = adsArray.getJSONObject(i);
                        String ecomLogoMaster = ad.get("src").toString();
                        String ecomLogoIcon = ad.get("icon_src").toString();
                        String title = ad.get("title").toString();
                        String description = ad.get("description").toString();
                        String link = ad.get("link").toString();
                        Chapter chapter = new Chapter();
                        chapter.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_ECOM_AD));
                        chapter.setPreviewImageUrl(ecomLogoMaster);
                        chapter.setIconImageUrl(ecomLogoIcon);
                        chapter.setText(title);
                        chapter.setQuotedText(description);
                        chapter.setRssFeedUrl(link);
                        storyChapterList.add(chapter);
                    }
                    // The chapter order changes randomly on each load.
                    Collections.shuffle(storyChapterList);
                    Story story = new Story();
                    story.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED));
                    story.setChapterList(storyChapterList);
                    story.setTitle(storeName);
                    list.add(story);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The divider goes in front only when a store story was built, so a failed parse leaves no
        // orphan divider.
        if (list.size() > 0) {
            list.add(0, getAdTitle(storeName));
        }
        return list;
    }

    private Story getAdTitle(String storeName) {
        // The title holds HTML markup: a bold "Ad •" label, then the store name.
        String htmlString = "<b>Ad \u2022 </b> " + storeName;
        Story story = new Story();
        story.setListType(context.getResources().getInteger(R.integer.LIST_TYPE_AD_TITLE_DIVIDER));
        story.setTitle(htmlString);
        return story;
    }

}
