/*
 * Shows a list of stories in a RecyclerView, choosing one of four row layouts for each story from
 * its list type. getItemViewType maps each story's list type to a layout key, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Story rows get an uppercased title,
 * a video count and a thumbnail taken from the first chapter's file. Divider rows get an
 * HTML-rendered title, and embedded rows get their own horizontal list of chapters. Row taps,
 * delete-button taps and taps inside an embedded list all go, with the position and item, to the
 * ListCallbacks given to the constructor.
 */
package com.library.shared.storiessdk.adapters;

import android.app.Activity;
import android.net.Uri;
import android.text.Html;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.library.shared.sharedsdk.utils.FileCache;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import trimmer.story.com.storytrimmer.R;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.ViewHolder> {

    /**
     * The caller's list object is stored as given, so getItemCount and every binding read its
     * current contents, with adapter positions used directly as indexes into it.
     */
    private ArrayList<Story> stories;
    private Activity activity;
    /**
     * Built from the activity and used here only to turn story titles into display text in
     * onBindViewHolder.
     */
    private Utils utils;
    /**
     * Receives row taps, delete-button taps and embedded-item taps from the holders below; it is
     * called without a null check, so it must be set before any tap.
     */
    private ListCallbacks listCallbacks;

    public StoryListAdapter(AppCompatActivity activity, ArrayList<Story> stories, ListCallbacks listCallbacks) {
        this.activity = activity;
        this.stories = stories;
        this.listCallbacks = listCallbacks;
        utils = new Utils(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = null;

        // getItemViewType only returns these four resource values, so view is always assigned
        // before the ViewHolder is built.
        if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            // Story rows need tvTitle, tvfolderVideosLength and ivIconImage, because
            // onBindViewHolder writes all three for this type.
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_story, viewGroup, false);

        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_gallery, viewGroup, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_AD_TITLE_DIVIDER)) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_ad_title, viewGroup, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED)) {
            // This layout must hold rvEmbeddedList, which the binding for this type fills with its
            // own adapter.
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_horizontal, viewGroup, false);
        }

        // One ViewHolder class serves all four layouts; views missing from a layout stay null and
        // are read only by the bindings for types whose layouts contain them.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // Branches on the same view type that created the holder, so each branch touches only
        // views that its layout inflated.
        if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {

            // getFolderCreatedSince turns the uppercased folder title into display text, and that
            // text is uppercased again before it is shown.
            String videoTitle = utils.getFolderCreatedSince(stories.get(position).getTitle().toUpperCase());
            holder.tvTitle.setText(videoTitle.toUpperCase());
            // Shows the chapter count with a fixed suffix; for example, a story with 3 chapters
            // shows "3 videos".
            holder.tvfolderVideosLength.setText(stories.get(position).getChapterList().size() + " videos");



            // The first video of the folder is used as the icon image
            if (stories.get(position).getChapterList().size() > 0) {
                // Chapter urls carry the BASE_FILE_PATH prefix added in StoryTrimmerListManager.
                // Removing it leaves a plain file path for Uri.fromFile. replaceAll treats the
                // resource text as a regex.
                String firstVideoUrl = stories.get(position).getChapterList().get(0).getVideoUrl().replaceAll(activity.getResources().getString(R.string.BASE_FILE_PATH), "");

                // Glide loads an image from the local video file into the round icon and shows
                // FileCache's placeholder until it is ready; a story with no chapters gets no load
                // call here.
                Glide.with(activity).load(Uri.fromFile(new File(firstVideoUrl))).placeholder(FileCache.getInstance().getPlaceholderResId()).into(holder.ivIconImage);
            }

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_AD_TITLE_DIVIDER)) {
            // Divider titles are parsed as HTML, so tags in the title are rendered instead of
            // shown as text.
            holder.tvTitle.setText(Html.fromHtml(stories.get(position).getTitle()));
        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED)) {
            // A new layout manager and adapter are set on every bind, so a recycled row always
            // shows the chapters of the story now at this position.
            holder.rvEmbeddedList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            holder.rvEmbeddedList.setAdapter(new EmbeddedListAdapter(stories.get(position).getChapterList()));
        }
    }

    @Override
    public int getItemCount() {
        // One row per Story, and divider and embedded entries count too, because they are Story
        // objects in the same list.
        return stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must be non-null, because the comparisons below unbox it. 1 maps to story, 2 to ad and
        // the ad title divider and horizontal embedded types to themselves; every other value,
        // including the 0 that ListManager sets, falls back to story.
        Integer listItemType = stories.get(position).getListType();

        if (listItemType == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_STORY);

        } else if (listItemType == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_AD);
        } else if (listItemType == activity.getResources().getInteger(R.integer.LIST_TYPE_AD_TITLE_DIVIDER)
                || listItemType == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED)) {
            // Here the stored value equals one of the two keys, so it is returned as is.
            return listItemType;
        }

        return activity.getResources().getInteger(R.integer.LIST_TYPE_STORY);
    }


    /**
     * An inner, not static, class, so its click handlers read the adapter's current stories and
     * listCallbacks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle;
        private TextView tvfolderVideosLength;
        private CircleImageView ivIconImage;
        private ImageView ivBackgroundImage;
        private RelativeLayout rlDeleteButton;
        private RecyclerView rvEmbeddedList;

        public ViewHolder(View view) {

            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
            tvfolderVideosLength = view.findViewById(R.id.tvfolderVideosLength);
            ivIconImage = view.findViewById(R.id.ivIconImage);
            ivBackgroundImage = view.findViewById(R.id.ivBackgroundImage);
            rlDeleteButton = view.findViewById(R.id.rlDeleteButton);
            rvEmbeddedList = view.findViewById(R.id.rvEmbeddedList);

            // Taps on the whole row go to onClick below, and the delete button gets its own
            // listener next.
            view.setOnClickListener(this);

            // All row layouts must contain rlDeleteButton, or this line throws when the holder is
            // created.
            rlDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not at bind time, so it still matches
                    // after rows move; the same position selects the story that is passed along.
                    listCallbacks.onDeleteButtonClick(getAdapterPosition(), stories.get(getAdapterPosition()), view);

                }
            });
        }


        @Override
        public void onClick(View view) {

            // Read once so the position and the story passed to the callback refer to the same
            // row.
            int adapterPosition = getAdapterPosition();

            listCallbacks.onListItemClick(adapterPosition, stories.get(adapterPosition), view);
        }


    }

    /**
     * The horizontal list of a LIST_TYPE_HORIZONTAL_EMBEDDED row: each chapter's image and title.
     */
    private class EmbeddedListAdapter extends RecyclerView.Adapter<EmbeddedListAdapter.EmbeddedViewHolder> {

        /**
         * The story's own chapter list, stored as given; its size sets how many embedded items are
         * shown.
         */
        private ArrayList<Chapter> chapters;

        EmbeddedListAdapter(ArrayList<Chapter> chapters) {
            this.chapters = chapters;
        }

        @Override
        public EmbeddedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new EmbeddedViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_embedded, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(EmbeddedViewHolder holder, int position) {
            Chapter chapter = chapters.get(position);
            holder.tvTitle.setText(chapter.getText());
            // Unlike the story-row thumbnail, the preview url goes to Glide unchanged, with its
            // BASE_FILE_PATH prefix kept.
            Glide.with(activity).load(chapter.getPreviewImageUrl()).placeholder(FileCache.getInstance().getPlaceholderResId()).into(holder.ivPreviewImage);
        }

        @Override
        public int getItemCount() {
            return chapters.size();
        }

        class EmbeddedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView ivPreviewImage;
            private TextView tvTitle;

            EmbeddedViewHolder(View view) {
                super(view);
                ivPreviewImage = view.findViewById(R.id.ivPreviewImage);
                tvTitle = view.findViewById(R.id.tvTitle);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Passes the chapter, not the story, together with its position inside the
                // embedded list.
                listCallbacks.onEmbeddedListItemClick(getAdapterPosition(), chapters.get(getAdapterPosition()), view);
            }
        }
    }
}
