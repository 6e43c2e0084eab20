/*
 * Main screen of the app. It lists saved stories, which a background task loads, and lets the user
 * pick a gallery video or record one. PickiT turns the chosen URI into a file path, a dialog asks
 * for a trim length, and a trim service is started while a status dialog waits for
 * TrimVideoManager to report success or failure. originalVideoPath and fileOriginType are set when
 * a video is chosen and read every time the service is started. The screen also fetches ad lists
 * from Firebase Remote Config, shows a promotional app row, prompts for ratings, and uses
 * BillingProcessor to hide the upgrade item and the promo once the full version is owned.
 */
package trimmer.story.com.storytrimmer.activities;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.Transition;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.library.shared.sharedsdk.callbacks.TrimVideoCallback;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.AdUnitUtils;
import com.library.shared.sharedsdk.utils.FileOriginType;
import com.library.shared.sharedsdk.utils.SharedDialogUtils;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.storiessdk.adapters.StoryListAdapter;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.interfaces.StoryDialogCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryDialogUtils;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;
import java.util.Collections;

import org.bramenix.circularprogress.CircularProgressView;

import trimmer.story.com.storytrimmer.R;
import trimmer.story.com.storytrimmer.StoryTrimmerApp;
import trimmer.story.com.storytrimmer.managers.ActivityIntentManager;
import trimmer.story.com.storytrimmer.managers.StoryTrimmerListManager;

/**
 * Implements PickiTCallbacks so that PickiT reports the resolved path of a picked or recorded
 * video back to PickiTonCompleteListener here.
 */
public class MainActivity extends AppCompatActivity implements PickiTCallbacks
{
    /**
     * Request codes passed to requestPermissions, so onRequestPermissionsResult can tell whether
     * to resume the camera flow or the gallery flow.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 1;
    private static final int PERMISSION_REQUEST_GALLERY = 2;
    /**
     * SKU that getBillingDetails checks for ownership and makeFullVersionPurchase buys.
     */
    private static final String PRODUCT_ID = "trimmer.story.com.storytrimmer.fullversion";
    /**
     * Passed to the BillingProcessor constructor in setupBillingListener.
     */
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    /**
     * Local path of the chosen video as PickiT returned it. It is handed to every
     * trimServiceIntent call, including the repeat calls in the success and failure callbacks.
     */
    private String originalVideoPath;
    /**
     * Set to GALLERY or RECORDED in onActivityResult before PickiT resolves the path, and sent
     * with each trim service start.
     */
    private FileOriginType fileOriginType;
    /**
     * Rows shown by the adapter. onPostExecute replaces it with a new list, and the delete
     * callback removes from it by position.
     */
    private ArrayList<Story> stories = new ArrayList<>();
    private BetterRecyclerView recyclerView;
    /**
     * Non-null while a delete dialog is open. onDeleteButtonClick opens no second dialog until the
     * exit or delete callback sets it back to null.
     */
    private AlertDialog deleteStoryDialog;
    /**
     * Non-null while the trim length dialog is open. PickiTonCompleteListener checks it so that
     * only one trim dialog opens at a time.
     */
    private AlertDialog selectVideoLengthDialog;
    private StoryListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Status dialog for the running trim. The trim callbacks touch its child views only while this
     * field is non-null.
     */
    private AlertDialog videoProcessingDialog;
    private ProgressBar pbLoading;
    private AppCompatButton btUpload;
    private CircularProgressView loadingView;
    /**
     * Set when a story row is tapped and cleared when the shared element exit transition ends. It
     * blocks a second tap meanwhile, and it tells the transition listener whether an end belongs
     * to an opening story or to a return.
     */
    private boolean storyIsLoading = false;
    private ImageView transitionIcon;
    private Story transitionStory;
    /**
     * Starts true, becomes false in onCreate and true again in onDestroy. The trim callbacks read
     * it to choose between updating the dialog and posting a status bar notification.
     */
    private boolean activityDestroyed = true;
    /**
     * Set by the status dialog's view story button. setAdapter then clicks the first row once it
     * is laid out and clears the flag.
     */
    private boolean showNewlyCreatedStory = false;
    private SharedPreferencesManager prefsManager;
    private StoryTrimmerApp app;
    AdUnitUtils adUnitUtils;
    private Utils utils;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private BillingProcessor bp;
    /**
     * Becomes true only in onBillingInitialized. Until then getBillingDetails and
     * makeFullVersionPurchase just log and return.
     */
    private boolean readyToPurchase = false;
    private StoryDialogUtils storyDialogUtils;
    private LinearLayout llProcessingDialogButtonContainer;
    private LinearLayout llProcessingDialogProgressContainer;
    private AppCompatButton btProcessingDialogViewStory;
    private AppCompatButton btProcessingDialogViewTutorial;
    private AppCompatButton btProcessingDialogExit;
    private TextView tvProcessingDialogDescription;
    private TextView tvAppName;
    private TextView tvAppDescription;
    private LinearLayout llPromotionalAppAdContainer;
    private ImageView ivPromotionalAppIcon;
    /**
     * Promo row content. It starts from string resources in onCreate and is replaced by a randomly
     * picked remote entry in shufflePromotionalAppAd.
     */
    private String promoAdTitle;
    private String promoAdDescription;
    private String promoAdLink;
    private String promoIconUrlLink;
    private FirebaseRemoteConfigSettings configSettings;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Both stay null until a Remote Config fetch succeeds. Shuffling the promo is skipped while
     * the app list is null, and LoadStories passes the ecom value along even when it is null.
     */
    private String configAppAdsArrayString;
    private String configEcomAdsArrayString;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (StoryTrimmerApp) getApplication();

        prefsManager = new SharedPreferencesManager(this);
        utils = new Utils(this);
        storyDialogUtils = new StoryDialogUtils(this);
        adUnitUtils = new AdUnitUtils(this);

        // Cleared before the trim callback is registered, so that results arriving while this
        // instance lives update its dialog and don't fall back to a notification.
        activityDestroyed = false;

        // These must be read before setupViews, because setupPromotionalAppContainer binds them to
        // the promo row straight away.
        promoAdTitle = getString(R.string.promotional_app_name);
        promoAdDescription = getString(R.string.promotional_app_description);
        promoAdLink = getString(R.string.promotional_app_store_url);
        promoIconUrlLink = getString(R.string.promotional_app_icon_url);

        // The callback only stores references here. It reads dialog views only after
        // showTrimmingVideoStatusDialog has assigned them and videoProcessingDialog is non-null.
        setupTrimVideoCallback();
        setupViews();
        setupAnimationListener();
        setupBillingListener();
        setupDebugModeOnNotifier();

        // Used only from onActivityResult, which runs after onCreate, so creating it last is
        // enough.
        pickiT = new PickiT(this, this);
    }

    private void setupDebugModeOnNotifier()
    {
        // Shows a short toast whenever AdUnitUtils reports debug mode, so a debug build is easy to
        // spot on the device.
        if (adUnitUtils.getDebugMode())
        {
            Toast.makeText(getApplicationContext(), "Debug mode on", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list reloads on every return to this screen, so stories created by the trim service
        // or removed elsewhere appear. The foreground counter then advances once per resume.
        refreshList();
        checkForegroundCount();
    }

    private void refreshList()
    {
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Stories are read from storage only when both storage permissions are granted.
        if (writeStoragePermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED)
        {
            new LoadStories().execute();
        }
        else
        {
            // Without permission LoadStories never runs, and its onPostExecute never hides the
            // spinner, so the spinner is hidden here.
            pbLoading.setVisibility(View.GONE);
        }
    }

    private void checkForegroundCount()
    {
        // Both preferences are read under keys held in string resources. The threshold comes from
        // an integer resource and must not be zero, because the % below would then throw.
        int foregroundCount = prefsManager.getIntPreference(getString(R.string.PREFERENCE_APP_FOREGROUND_COUNT));
        boolean hasConfirmedRating = prefsManager.getBooleanPreference(getString(R.string.PREFERENCE_RATING_CONFIRMED));

        int mod = getResources().getInteger(R.integer.PREFERENCE_RATING_NOTIFICATION_FOREGROUND_THRESHOLD);

        // The count is checked before it is incremented. With a threshold of 5, for example, the
        // prompt appears on the resumes that read 5, 10, 15 and so on. The first resume reads 0
        // and is skipped, and confirming a rating stops the prompt for good.
        if (foregroundCount != 0 && (foregroundCount % mod == 0) && !hasConfirmedRating)
        {
            SharedDialogUtils.getInstance().showRateAppDialog(this, getString(R.string.app_name), getString(R.string.app_store_url),
                                                      R.color.materialPink,
                                                      R.color.colorAccent,
                                                      R.color.white);
        }

        // The incremented value is stored whether or not the dialog appeared, so each resume
        // counts exactly once.
        prefsManager.setIntPreference(getString(R.string.PREFERENCE_APP_FOREGROUND_COUNT), ++foregroundCount);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void setupViews()
    {
        // Order matters here. The toolbar must exist before setupNavigationDrawer hands it to
        // ActionBarDrawerToggle, and pbLoading must be bound before onResume calls refreshList.
        // Remote Config goes last because its callback reloads the list and rebinds the promo row.
        adUnitUtils.setupInterstitialAdView();
        setupToolbar();
        setupRecyclerview();
        setupGalleryButton();
        setupRecordButton();
        setupProgressbar();
        setupNavigationDrawer();
        setupPromotionalAppContainer();
        setupRemoteConfig();
    }

    private void setupRemoteConfig()
    {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 0 means every fetchAndActivate goes to the server rather
        // than reusing values fetched earlier.
        configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The listener is registered with this activity as its scope, so Play services drops it
        // when the activity stops and it can't fire on a stopped screen.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task)
                    {
                        if (task.isSuccessful())
                        {
                            boolean updated = task.getResult();
                            remoteConfig.activate();
                            Log.d(getClass().getName(), "Remote Config: Config params updated: "
                                    + updated);
                            Log.d(getClass().getName(), "Remote Config: custom_ad_list: " + remoteConfig.getString("custom_ad_list"));

                            // Cached for later use. LoadStories sends the ecom list and
                            // shufflePromotionalAppAd uses the app list.
                            configAppAdsArrayString = remoteConfig.getString("custom_ad_list");
                            configEcomAdsArrayString = remoteConfig.getString("custom_ecom_ad_list");

                            // Reloads once the ad lists are known, with the same storage
                            // permission gate as refreshList. When the row count changes, this
                            // lets the ecom list reach the timeline and the promo get shuffled.
                            int writeStoragePermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int readStoragePermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (writeStoragePermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED)
                            {
                                new LoadStories().execute();
                            }
                        }
                        else
                        {
                            Log.d(getClass().getName(), "Remote Config: Fetch failed");
                        }
                    }
                });
    }

    private void setupPromotionalAppContainer()
    {
        // Also called again by shufflePromotionalAppAd after the promo fields change. It rebinds
        // the views and fills them from the current field values.
        llPromotionalAppAdContainer = findViewById(R.id.llPromotionalAppAdContainer);
        ivPromotionalAppIcon = findViewById(R.id.ivPromotionalAppIcon);
        tvAppName = findViewById(R.id.tvAppName);
        tvAppDescription = findViewById(R.id.tvAppDescription);

        tvAppName.setText(promoAdTitle);
        tvAppDescription.setText(promoAdDescription);
        // Loading through the application context ties the image request to the app rather than to
        // this activity.
        Glide.with(getApplicationContext()).load(promoIconUrlLink).into(ivPromotionalAppIcon);

        llPromotionalAppAdContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // promoAdLink is read when the row is clicked, so a shuffled link takes effect
                // even for a listener attached earlier.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(promoAdLink));
                startActivity(intent);
            }
        });
    }

    private void shufflePromotionalAppAd()
    {
        // Until Remote Config succeeds the field is null, and the promo keeps the text and link
        // from the string resources.
        if(configAppAdsArrayString != null)
        {
            // The data sources are the remote app list first and this app's package name second,
            // loaded as an APP_AD_LIST timeline.
            ArrayList<String> dataSourceList = new ArrayList<>();
            dataSourceList.add(configAppAdsArrayString);
            dataSourceList.add(app.getPackageName());
            ArrayList<Story> storiesLoaded = StoryTrimmerListManager.getInstance().loadHomeTimeline(StoryListType.APP_AD_LIST,
                                                                                                    getResources().getInteger(R.integer.ADAPTER_TYPE_LISTVIEW),
                                                                                                    dataSourceList);
            // An empty result keeps the current promo unchanged.
            if (storiesLoaded.size() > 0)
            {
                // Shuffling and then taking the first entry picks one at random. With 3 entries,
                // each has a 1 in 3 chance.
                Collections.shuffle(storiesLoaded);
                Story shuffledStory = storiesLoaded.get(0);
                promoAdTitle = shuffledStory.getTitle();
                promoAdDescription = shuffledStory.getSubTitle();
                // The entry's RSS feed URL serves as the link that the promo click opens.
                promoAdLink = shuffledStory.getRssFeedUrl();
                promoIconUrlLink = shuffledStory.getImageUrl();
                setupPromotionalAppContainer();
            }
        }
    }

    private void setupNavigationDrawer()
    {
        drawer = findViewById(R.id.dlDrawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle, as the drawer listener, keeps the toolbar icon in step with the drawer, and
        // syncState sets the icon for the drawer's present state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem item)
            {
                int id = item.getItemId();
                // Each item id is tested on its own. The drawer closes for any item, and returning
                // true marks the item as handled.
                if (id == R.id.nav_rate)
                {
                    SharedDialogUtils.getInstance().showRateAppDialog(MainActivity.this, getString(R.string.app_name), getString(R.string.app_store_url),
                                                              R.color.materialPink,
                                                              R.color.colorAccent,
                                                              R.color.white);
                }
                if (id == R.id.nav_upgrade)
                {
                    makeFullVersionPurchase();
                }
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
    }

    private void setupProgressbar()
    {
        pbLoading = findViewById(R.id.pbLoading);
    }

    private void setupGalleryButton()
    {
        btUpload = findViewById(R.id.btUpload);
        btUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Permissions are checked on each tap. When granted, the picker opens at once;
                // otherwise the request result resumes the flow.
                checkGalleryPermissions();
            }
        });
    }

    private void setupRecordButton()
    {
        // The record button is bound through the same btUpload field, so after setupViews that
        // field refers to the record button.
        btUpload = findViewById(R.id.btRecord);
        btUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                checkCameraPermissions();
            }
        });
    }

    private void setupToolbar()
    {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    private void setupRecyclerview()
    {
        recyclerView = findViewById(R.id.recyclerview);
        // On devices with soft navigation keys the list gets 64dp of bottom padding, so the last
        // rows can scroll clear of the on-screen buttons.
        if(utils.isNavigationSoftNavigation (MainActivity.this))
        {
            recyclerView.setPadding(0,
                                    utils.dpToPx(8),
                                    0,
                                    utils.dpToPx(64));
        }
    }

    private void showPromotionalAppAd()
    {
        // The promo row shows only while the stored full-version flag is false. getBillingDetails
        // updates that flag and hides the row once the product is owned.
        if(!prefsManager.getBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED)))
        {
            llPromotionalAppAdContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hidePromotionalAppAd()
    {
        llPromotionalAppAdContainer.setVisibility(View.GONE);
    }

    private void setAdapter()
    {
        Log.d("viewStory", "setAdapter() showNewlyCreatedStory : " + showNewlyCreatedStory);
        // A new adapter is built on each reload over the current stories list. Its callbacks route
        // row taps, chapter taps and delete taps back into this activity.
        adapter = new StoryListAdapter(MainActivity.this, stories, new ListCallbacks()
        {
            @Override
            public void onListItemClick(int position, Story story, View sharedView)
            {
                Log.d("onListItemClick", "story.getListType(): " + story.getListType());
                // Taps on ecom ad rows do nothing. Only story rows open the pager.
                if (story.getListType() == getResources().getInteger(R.integer.LIST_TYPE_ECOM_AD))
                {

                }
                else
                if (story.getListType() == getResources().getInteger(R.integer.LIST_TYPE_STORY))
                {
                    // The row's spinner stays visible until the exit transition ends. loadingView
                    // is kept so the transition listener can hide that same spinner.
                    if (!storyIsLoading)
                    {
                        loadingView = sharedView.findViewById(R.id.pbLoading);
                        loadingView.setVisibility(View.VISIBLE);
                        storyIsLoading = true;

                        transitionStory = story;
                        transitionIcon = sharedView.findViewById(R.id.ivIconImage);

                        // The icon view is passed along so the pager activity can run a shared
                        // element transition from it.
                        ActivityIntentManager.getInstance().storyPagerActivityIntent(transitionStory, transitionIcon, position, MainActivity.this);
                    }
                }
            }

            @Override
            public void onEmbeddedListItemClick(int position, Chapter chapter, View sharedView)
            {
                // A chapter's feed URL is opened with ACTION_VIEW by whichever app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(chapter.getRssFeedUrl()));
                startActivity(intent);
            }

            @Override
            public void onDeleteButtonClick(int position, Story story, View view)
            {
                // A second delete tap while a dialog is open is ignored.
                if(deleteStoryDialog == null)
                {
                    showDeleteStoryDialog(story, position);
                }
            }
        });

        // A fixed-size list with a new LinearLayoutManager is set up each time setAdapter runs,
        // followed by the new adapter.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The click is posted so it runs after layout, when the view holder at position 0 can
        // exist. It clicks whatever row sits at adapter position 0.
        if (showNewlyCreatedStory)
        {
            Log.d("viewStory", "recyclerView.post() showNewlyCreatedStory : " + showNewlyCreatedStory);
            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("viewStory", "recyclerView.post().run() showNewlyCreatedStory : " + showNewlyCreatedStory);
                    if(recyclerView == null) return;
                    // If position 0 isn't laid out yet, the run returns and leaves the flag set,
                    // so the next setAdapter tries again.
                    if(recyclerView.findViewHolderForAdapterPosition(0) == null) return;
                    recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
                    showNewlyCreatedStory = false;

                    Log.d("recyclerView.post", "run");
                }
            });
        }
    }

    private void createGalleryIntent()
    {
        Intent intent = new Intent();
        // setTypeAndNormalize lower-cases the MIME type. EXTRA_LOCAL_ONLY asks the picker for
        // content already on the device. The result comes back to onActivityResult under the
        // select-video request code.
        intent.setTypeAndNormalize("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent,
                getResources().getInteger(R.integer.SELECT_VIDEO_ACTIVITY_REQUEST_CODE));
    }

    private void createVideoIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Per MediaStore, a quality of 1 requests high quality capture. The result comes back
        // under the record-video request code.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent,
                               getResources().getInteger(R.integer.RECORD_VIDEO_ACTIVITY_REQUEST_CODE));
    }

    /**
     * Counts exit transition ends that occur while no story is loading. It is used only by the
     * listener in setupAnimationListener.
     */
    int reverseTransitionCount = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks skip the video handling entirely. Only RESULT_OK with a data
        // URI reaches PickiT, which answers through PickiTonCompleteListener.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == getResources().getInteger(R.integer.SELECT_VIDEO_ACTIVITY_REQUEST_CODE))
            {
                if(intent == null || intent.getData() == null)
                {
                    Log.d("onActivityResult", "selected video path = null!");
                }else{
                    // The origin must be set before getPath, because the completion callback opens
                    // the trim dialog, which sends this value to the service.
                    fileOriginType = FileOriginType.GALLERY;
                    pickiT.getPath(intent.getData(), Build.VERSION.SDK_INT);
                }
            }else
            if (requestCode == getResources().getInteger(R.integer.RECORD_VIDEO_ACTIVITY_REQUEST_CODE))
            {
                // A recording with no data URI is only logged, as a gallery pick is.
                if(intent == null || intent.getData() == null)
                {
                    Log.d("onActivityResult", "recorded video path = null!");
                }else{
                    fileOriginType = FileOriginType.RECORDED;
                    pickiT.getPath(intent.getData(), Build.VERSION.SDK_INT);
                }
            }
        }

        // Every result, whatever its code or status, is passed to BillingProcessor, so the
        // purchase flow started by bp.purchase gets its outcome here.
        bp.handleActivityResult(requestCode, resultCode, intent);
    }

    private void checkCameraPermissions()
    {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Recording needs all four permissions. If any is missing, all four are requested
        // together, including any already granted.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED
                && audioPermission == PackageManager.PERMISSION_GRANTED
                && writeStoragePermission == PackageManager.PERMISSION_GRANTED
                && readStoragePermission == PackageManager.PERMISSION_GRANTED)
        {
            createVideoIntent();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                                                 Manifest.permission.RECORD_AUDIO,
                                                                 Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                 Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CAMERA);
        }
    }

    private void checkGalleryPermissions()
    {
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writeStoragePermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED)
        {
            createGalleryIntent();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                 Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first grant result is read: CAMERA for the camera request and
        // WRITE_EXTERNAL_STORAGE for the gallery request. The other entries don't affect whether
        // the intent launches.
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) createVideoIntent();
                break;
            case PERMISSION_REQUEST_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) createGalleryIntent();
        }
    }

    private void showDeleteStoryDialog(Story story, int position)
    {
        // Only the exit and delete callbacks act. Both clear deleteStoryDialog so that another
        // delete can open a dialog.
        deleteStoryDialog = storyDialogUtils.getDeleteStoryDialog(new StoryDialogCallbacks()
        {
            @Override
            public void onDialogExitButtonClick()
            {
                deleteStoryDialog = null;
            }

            @Override
            public void onSelectTimeButtonClick(int trimLength)
            {

            }

            @Override
            public void onSelectLayoutButtonClick(int layoutIndex)
            {

            }

            @Override
            public void onUpgradeButtonClick()
            {

            }

            @Override
            public void onViewStoryButtonClick()
            {

            }

            @Override
            public void onViewTutorialButtonClick()
            {

            }

            @Override
            public void onDeleteButtonClick()
            {
                // Removes the story's folder on disk first, then the row at the position captured
                // when the dialog opened.
                utils.deleteStoryDirectory(story.getBaseFolderUrl());
                stories.remove(position);
                adapter.notifyItemRemoved(position);
                // Rows from the removed position to the end are rebound, so items below the gap
                // refresh with their new positions.
                adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                deleteStoryDialog = null;

                Log.d("deletestory", "position: " + position);
            }

            @Override
            public void onShareButtonClick(int position)
            {

            }
        }, story);
    }

    /**
     * Default length, shown as the preselection in the trim dialog. It takes the user's last pick,
     * so the next dialog opens at that value.
     */
    int selectedTrimLength = 10;
    private void showSelectTrimLengthDialog()
    {
        selectVideoLengthDialog = storyDialogUtils.getSelectTrimLengthDialog(new StoryDialogCallbacks()
        {
            @Override
            public void onDialogExitButtonClick()
            {
                if(selectVideoLengthDialog != null)
                {
                    selectVideoLengthDialog.dismiss();
                    selectVideoLengthDialog = null;
                }
            }

            @Override
            public void onSelectTimeButtonClick(int selectedTrimLength)
            {
                // The parameter shadows the field, so the field is written through
                // MainActivity.this.
                MainActivity.this.selectedTrimLength = selectedTrimLength;

                // The status dialog is built before the service starts, so its child views are
                // bound when TrimVideoManager reports back.
                showTrimmingVideoStatusDialog();

                // Starts trimming the chosen video with the picked length and false as the fourth
                // argument. The success and failure callbacks repeat this call with true and a
                // fixed length of 10.
                ActivityIntentManager.getInstance().trimServiceIntent(originalVideoPath,
                        getString(R.string.VIDEO_FILE_BASE_NAME),
                        fileOriginType,
                        false,
                        selectedTrimLength,
                        MainActivity.this);

                // Clearing the field lets the next PickiT completion open a fresh trim dialog.
                selectVideoLengthDialog.dismiss();
                selectVideoLengthDialog = null;
            }

            @Override
            public void onSelectLayoutButtonClick(int layoutIndex)
            {

            }

            @Override
            public void onUpgradeButtonClick()
            {
                // Choosing upgrade closes the dialog without trimming. originalVideoPath is kept,
                // but the user has to pick again to reopen the dialog.
                selectVideoLengthDialog.dismiss();
                selectVideoLengthDialog = null;
                makeFullVersionPurchase();
            }

            @Override
            public void onViewStoryButtonClick()
            {

            }

            @Override
            public void onViewTutorialButtonClick()
            {

            }

            @Override
            public void onDeleteButtonClick()
            {

            }

            @Override
            public void onShareButtonClick(int position)
            {

            }
        }, false, selectedTrimLength);
    }

    private void showTrimmingVideoStatusDialog()
    {
        videoProcessingDialog = storyDialogUtils.getTrimmingVideoStatusDialog(new StoryDialogCallbacks()
        {
            @Override
            public void onDialogExitButtonClick()
            {
                // Closing the status dialog reloads the list so a finished story appears.
                new LoadStories().execute();
                videoProcessingDialog.dismiss();
                videoProcessingDialog = null;
            }

            @Override
            public void onSelectTimeButtonClick(int trimLength)
            {

            }

            @Override
            public void onSelectLayoutButtonClick(int layoutIndex)
            {

            }

            @Override
            public void onUpgradeButtonClick()
            {

            }

            @Override
            public void onViewStoryButtonClick()
            {
                Log.d("viewStory", "onViewStoryButtonClick()");
                // The flag is set before the reload, so setAdapter opens the first row.
                // onPostExecute calls setAdapter only when the row count changed, and with an
                // unchanged count the flag stays set.
                showNewlyCreatedStory = true;
                new LoadStories().execute();
                if(videoProcessingDialog != null)
                {
                    videoProcessingDialog.dismiss();
                    videoProcessingDialog = null;
                }
            }

            @Override
            public void onViewTutorialButtonClick()
            {
                // The tutorial button only closes the dialog.
                if(videoProcessingDialog != null)
                {
                    videoProcessingDialog.dismiss();
                    videoProcessingDialog = null;
                }
            }

            @Override
            public void onDeleteButtonClick()
            {

            }

            @Override
            public void onShareButtonClick(int position)
            {

            }
        });
        // These views are kept in fields so the trim callbacks can swap the progress area for the
        // buttons and change the description.
        llProcessingDialogProgressContainer = videoProcessingDialog.findViewById(R.id.llProcessingDialogProgressContainer);
        llProcessingDialogButtonContainer = videoProcessingDialog.findViewById(R.id.llProcessingDialogButtonContainer);
        tvProcessingDialogDescription = videoProcessingDialog.findViewById(R.id.tvDescription);
        btProcessingDialogViewStory = videoProcessingDialog.findViewById(R.id.btDialogViewStory);
        btProcessingDialogViewTutorial = videoProcessingDialog.findViewById(R.id.btDialogViewTutorial);

        // An interstitial ad is shown each time the trim status dialog opens.
        adUnitUtils.showInterstitialAdView();
    }

    private void setupTrimVideoCallback()
    {
        // Registered with this activity. onTrimStarted promotes the trimming service to a
        // foreground notification built from the given title and message.
        TrimVideoManager.getInstance().setTrimVideoCallback(MainActivity.this, new TrimVideoCallback()
        {
            @Override
            public void onTrimStarted(Service service, String title, String message)
            {
                ActivityIntentManager.getInstance().showForegroundNotification(service, title, message);
            }

            @Override
            public void onSuccess(String title, String message)
            {
                // If this activity is alive and its status dialog is open, the dialog shows the
                // result. Otherwise the result goes to a status bar notification.
                if(!activityDestroyed && videoProcessingDialog != null)
                {
                    // On success the progress area is hidden and the buttons appear, including
                    // view story.
                    tvProcessingDialogDescription.setText(getString(R.string.processing_complete));
                    llProcessingDialogButtonContainer.setVisibility(View.VISIBLE);
                    llProcessingDialogProgressContainer.setVisibility(View.GONE);
                }
                else
                {
                    ActivityIntentManager.getInstance().createStatusbarNotification(MainActivity.this, title, message);
                }
                // After the result is shown, trimServiceIntent is called again with true and a
                // length of 10, whichever branch ran above.
                ActivityIntentManager.getInstance().trimServiceIntent(originalVideoPath,
                        getString(R.string.VIDEO_FILE_BASE_NAME),
                        fileOriginType,
                        true,
                        10,
                        MainActivity.this);
            }

            @Override
            public void onFailure(String title, String message)
            {
                // As on success, the dialog views are used only while this activity lives and
                // its status dialog is open. Both processing buttons are hidden, so after a
                // failure only the remaining buttons in the container show.
                if(!activityDestroyed && videoProcessingDialog != null)
                {
                    tvProcessingDialogDescription.setText(getString(R.string.processing_failed));
                    llProcessingDialogButtonContainer.setVisibility(View.VISIBLE);
                    llProcessingDialogProgressContainer.setVisibility(View.GONE);
                    btProcessingDialogViewTutorial.setVisibility(View.GONE);
                    btProcessingDialogViewStory.setVisibility(View.GONE);
                }
                else
                {
                    ActivityIntentManager.getInstance().createStatusbarNotification(MainActivity.this, title, message);
                }
                // The same repeat call as on success, also made in both branches.
                ActivityIntentManager.getInstance().trimServiceIntent(originalVideoPath,
                        getString(R.string.VIDEO_FILE_BASE_NAME),
                        fileOriginType,
                        true,
                        10,
                        MainActivity.this);
            }
        });
    }

    private void setupAnimationListener()
    {
        // Listens to the shared element exit transition this window runs when a story opens with
        // an animated icon.
        getWindow().getSharedElementExitTransition().addListener(new Transition.TransitionListener()
        {
            @Override
            public void onTransitionStart(Transition transition)
            {
                Log.d("animationListener()", MainActivity.class.getSimpleName() + " onTransitionStart");
            }

            @Override
            public void onTransitionEnd(Transition transition)
            {
                Log.d("animationListener()", MainActivity.class.getSimpleName() + " onTransitionEnd");
                // An end while a story is loading belongs to the outgoing transition, so the row
                // spinner is hidden and the flag cleared to allow new taps.
                if (storyIsLoading)
                {
                    storyIsLoading = false;
                    loadingView.setVisibility(View.GONE);
                }
                else
                {
                    Log.d("animationListener()", "reverseTransitionCount: " + reverseTransitionCount);
                    // Any other end is counted, and every second one shows an interstitial. Counts
                    // 1 and 3 show nothing, while 2 and 4 show an ad.
                    reverseTransitionCount += 1;
                    if (reverseTransitionCount != 0 && (reverseTransitionCount % 2 == 0)) adUnitUtils.showInterstitialAdView();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition)
            {
                Log.d("animationListener()", MainActivity.class.getSimpleName() + " onTransitionCancel");
            }

            @Override
            public void onTransitionPause(Transition transition)
            {
                Log.d("animationListener()", MainActivity.class.getSimpleName() + " onTransitionPause");
            }

            @Override
            public void onTransitionResume(Transition transition)
            {
                Log.d("animationListener()", MainActivity.class.getSimpleName() + "onTransitionResume");
            }
        });
    }

    private void setupBillingListener()
    {
        // BillingProcessor connects in the background and reports through this handler.
        // onBillingInitialized arrives later and opens the purchase path.
        bp = new BillingProcessor(this, LICENSE_KEY, new BillingProcessor.IBillingHandler()
        {
            @Override
            public void onProductPurchased(String productID, TransactionDetails transactionDetails)
            {
                Log.d("BillingProcessor", "onProductPurchased: " + productID);
                // After a purchase, ownership is read again so the stored flag and the UI update
                // at once.
                getBillingDetails();
            }

            @Override
            public void onPurchaseHistoryRestored()
            {
                Log.d("BillingProcessor", "onPurchaseHistoryRestored");
                // A restore only logs the owned products and subscriptions. The stored flag is
                // updated by the next getBillingDetails.
                for(String sku : bp.listOwnedProducts())
                    Log.d("BillingProcessor", "Owned Managed Product: " + sku);
                for(String sku : bp.listOwnedSubscriptions())
                    Log.d("BillingProcessor", "Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error)
            {
                Log.d("BillingProcessor", "onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized()
            {
                Log.d("BillingProcessor", "onBillingInitialized");
                // The ready flag must be set first, because getBillingDetails returns early
                // without it.
                readyToPurchase = true;
                getBillingDetails();
            }
        });
    }

    private void getBillingDetails()
    {
        if (!readyToPurchase)
        {
            Log.d("BillingProcessor", "Billing not initialized.");
            return;
        }

        // Ownership of the full version SKU, as BillingProcessor reports it.
        boolean isPurchased = bp.isPurchased(PRODUCT_ID);
        Log.d("BillingProcessor", "is purchased: " + isPurchased);

        // The flag is written whether true or false, so showPromotionalAppAd always reads the
        // latest result.
        prefsManager.setBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED), isPurchased);
        if (isPurchased)
        {
            // When owned, the upgrade menu item and the promo row are hidden and the list reloads.
            navigationView.getMenu().findItem(R.id.nav_upgrade).setVisible(false);
            hidePromotionalAppAd();
            refreshList();
        }
    }

    private void makeFullVersionPurchase()
    {
        // Taps made before billing is ready are only logged.
        if (!readyToPurchase)
        {
            Log.d("BillingProcessor", "Billing not initialized.");
            return;
        }
        bp.purchase(MainActivity.this, PRODUCT_ID);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the billing connection. activityDestroyed then makes later trim results fall
        // back to notifications.
        if (bp != null) bp.release();
        activityDestroyed = true;
        // The status dialog is dismissed so its window doesn't stay attached to a destroyed
        // activity.
        if(videoProcessingDialog != null) videoProcessingDialog.dismiss();
    }

    /**
     * Created in onCreate. It resolves the picked or recorded URI and reports to the callbacks
     * below.
     */
    PickiT pickiT;
    @Override
    public void PickiTonStartListener()
    {

    }

    @Override
    public void PickiTonProgressUpdate(int progress)
    {

    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String reason)
    {
        // The path is stored even when resolution fails, and the dialog opens only on success.
        originalVideoPath = path;

        if(!wasSuccessful)
        {
            utils.showErrorDialog(getString(R.string.video_loction_error));
        }else{
            // The trim length dialog opens only if none is already showing.
            if(selectVideoLengthDialog == null) showSelectTrimLengthDialog();
        }
    }

    /**
     * Loads the home timeline off the UI thread and swaps the list and adapter on the UI thread
     * when the result differs.
     */
    private class LoadStories extends AsyncTask<Void, Void, ArrayList<Story>>
    {
        @Override
        protected ArrayList<Story> doInBackground(Void ... voids)
        {
            ArrayList<String> dataSourceList = new ArrayList<>();
            // The ecom ad list is the only data source. It is null until Remote Config succeeds,
            // and it is added to the list even then.
            dataSourceList.add(configEcomAdsArrayString);
            return StoryTrimmerListManager.getInstance().loadHomeTimeline(StoryListType.HOME_TIMELINE_WITH_HEADER,
                                                                            getResources().getInteger(R.integer.ADAPTER_TYPE_LISTVIEW),
                                                                            dataSourceList);
        }

        @Override
        protected void onPostExecute(ArrayList<Story> storiesLoaded)
        {
            super.onPostExecute(storiesLoaded);
            // The spinner is hidden whatever the result.
            pbLoading.setVisibility(View.GONE);
            // A null result leaves the current list and adapter untouched.
            if (storiesLoaded == null)
            {
                return;
            }

            // A rebuild happens only when the row count changes. Going from 4 rows to 5 rebuilds,
            // but a list with the same count and different content keeps the old rows, and a first
            // load that returns 0 rows sets no adapter.
            if (MainActivity.this.stories.size() != storiesLoaded.size())
            {
                MainActivity.this.stories = storiesLoaded;
                setAdapter();

                // The promo is reshuffled and shown only after a rebuild. showPromotionalAppAd
                // still hides it for owners of the full version.
                shufflePromotionalAppAd();
                showPromotionalAppAd();
            }
        }
    }
}
