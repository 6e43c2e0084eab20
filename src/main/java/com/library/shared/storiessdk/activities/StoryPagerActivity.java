/*
 * onCreate reads the row position, image url, title and folder path from the intent. It reloads
 * the home timeline through the delegate and takes the story at that position, so the position
 * must index the same list the row came from. chapterPosition is the only playback state:
 * playChapter plays the piece it points at. playNextChapter, reached through completion, error or
 * a tap, advances it and closes the screen once it passes the end.
 */
package com.library.shared.storiessdk.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.library.shared.sharedsdk.utils.FileCache;
import com.library.shared.storiessdk.interfaces.ListManagerDelegate;
import com.library.shared.storiessdk.managers.StoriesSdkCrashReportManager;
import com.library.shared.storiessdk.managers.StoriesSdkListManager;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;

import trimmer.story.com.storytrimmer.R;

/**
 * Plays one story's pieces in order. It opens on the transition image that the list row shared,
 * a tap skips to the next piece, and after the last one it closes with the return transition.
 */
public class StoryPagerActivity extends AppCompatActivity {

    private Story story;
    private int chapterPosition = 0;
    private VideoView videoView;
    private ImageView ivStoryImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_pager);

        // A missing extra gives position 0, the first story.
        int position = getIntent().getIntExtra(getString(R.string.EXTRA_VIDEO_LIST_POSITION), 0);
        String imageUrl = getIntent().getStringExtra(getString(R.string.EXTRA_TRANSITION_IMAGE_URL));
        setTitle(getIntent().getStringExtra(getString(R.string.EXTRA_VIDEO_FOLDER_TITLE)));

        ListManagerDelegate delegate = StoriesSdkListManager.getInstance().getListManagerDelegate();
        ArrayList<Story> stories = delegate.loadHomeTimeline(StoryListType.HOME_TIMELINE, 0, new ArrayList<String>());
        story = stories.get(position);
        final String folderPath = getIntent().getStringExtra(getString(R.string.EXTRA_VIDEO_FOLDER_PATH));

        ivStoryImage = findViewById(R.id.ivStoryImage);
        ivStoryImage.setTransitionName(getString(R.string.TRANSITION_STORY_PHOTO));
        ivStoryImage.setScaleType(delegate.getImageScaleType(null, null, null));
        // Until Glide has loaded the url, the placeholder from FileCache shows.
        Glide.with(this).load(imageUrl).placeholder(FileCache.getInstance().getPlaceholderResId()).into(ivStoryImage);

        videoView = findViewById(R.id.vvStory);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The image stays over the video until the player is prepared, so no empty frame
                // shows between the transition and playback.
                ivStoryImage.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playNextChapter();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The report names the folder and piece index so the failing file can be found.
                StoriesSdkCrashReportManager.getInstance().reportMessage(StoryPagerActivity.class.getSimpleName(),
                        "playback error " + what + "/" + extra + " in " + folderPath + " piece " + chapterPosition);
                playNextChapter();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener. The piece is skipped by the
                // call above instead.
                return true;
            }
        });
        findViewById(R.id.flStoryContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNextChapter();
            }
        });
        playChapter();
    }

    private void playChapter() {
        videoView.setVideoURI(Uri.parse(story.getChapterList().get(chapterPosition).getVideoUrl()));
        videoView.start();
    }

    /**
     * For example, with 3 chapters the third completion makes chapterPosition 3, which is not
     * below 3, so playback stops and the activity closes.
     */
    private void playNextChapter() {
        chapterPosition++;
        if (chapterPosition < story.getChapterList().size()) {
            playChapter();
        } else {
            videoView.stopPlayback();
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    @Override
    public void finishAfterTransition() {
        // The image is made visible again so the shared-element return transition animates it back
        // to the list row instead of a hidden view.
        ivStoryImage.setVisibility(View.VISIBLE);
        super.finishAfterTransition();
    }
}
