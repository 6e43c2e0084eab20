package trimmer.story.com.storytrimmer.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import trimmer.story.com.storytrimmer.R;

/**
 * Shows one row per Story. The row layout is chosen from the story's list type.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    private ArrayList<Story> stories;
    private Activity activity;
    private Utils utils;
    private ListCallbacks listCallbacks;

    /**
     * Keeps the caller's list reference, so later changes to that list must be followed by notify
     * calls on this adapter.
     */
    public ListAdapter(AppCompatActivity activity, ArrayList<Story> trends, ListCallbacks listCallbacks) {
        this.activity = activity;
        this.stories = trends;
        this.listCallbacks = listCallbacks;
        utils = new Utils(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = null;

        // getItemViewType only returns these two resource values, so view is always assigned
        // before the ViewHolder is built.
        if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_story, viewGroup, false);

        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_gallery, viewGroup, false);
        }

        ListAdapter.ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {

            Story story = stories.get(position);
            // The title is upper-cased before getFolderCreatedSince and again on the result before
            // display.
            String videoTitle = utils.getFolderCreatedSince(stories.get(position).getTitle().toUpperCase());
            holder.tvTitle.setText(videoTitle.toUpperCase());
            // The count is the chapter list size; for example, 3 chapters shows "3 videos".
            holder.tvfolderVideosLength.setText(stories.get(position).getChapterList().size() + " videos");



            // The first video of the folder is used as the icon image
            if (stories.get(position).getChapterList().size() > 0) {
                // Chapter urls carry the BASE_FILE_PATH prefix added in ListManager. Removing it
                // leaves a plain file path for Uri.fromFile. replaceAll treats the resource text
                // as a regex.
                String firstVideoUrl = stories.get(position).getChapterList().get(0).getVideoUrl().replaceAll(activity.getResources().getString(R.string.BASE_FILE_PATH), "");

                Glide.with(activity).load(Uri.fromFile(new File(firstVideoUrl))).into(holder.ivIconImage);
            }

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {

        }
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must be non-null, because the comparisons below unbox it. 1 maps to story and 2 to ad;
        // every other value, including the 0 that ListManager sets, falls back to story.
        Integer listItemType = stories.get(position).getListType();

        if (listItemType == 1) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_STORY);

        } else if (listItemType == 2) { // Ad unit
            return activity.getResources().getInteger(R.integer.LIST_TYPE_AD);
        }

        return activity.getResources().getInteger(R.integer.LIST_TYPE_STORY);
    }


    /**
     * Handles the whole-row click and the delete button, passing the adapter position and the
     * matching Story.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvTitle;
        private TextView tvfolderVideosLength;
        private CircleImageView ivIconImage;
        private ImageView ivBackgroundImage;
        private RelativeLayout rlDeleteButton;

        public ViewHolder(View view) {

            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvfolderVideosLength = (TextView) view.findViewById(R.id.tvfolderVideosLength);
            ivIconImage = (CircleImageView) view.findViewById(R.id.ivIconImage);
            ivBackgroundImage = (ImageView) view.findViewById(R.id.ivBackgroundImage);
            rlDeleteButton = (RelativeLayout) view.findViewById(R.id.rlDeleteButton);

            view.setOnClickListener(this);

            // Both row layouts must contain rlDeleteButton, or this line throws when the holder is
            // created.
            rlDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listCallbacks.onDeleteButtonClick(getAdapterPosition(), stories.get(getAdapterPosition()), view);

                }
            });
        }


        @Override
        public void onClick(View view) {

            int adapterPostion = getAdapterPosition();
            int layoutPosition = getLayoutPosition();

            listCallbacks.onListItemClick(adapterPostion, stories.get(adapterPostion), view);
        }


    }
}
