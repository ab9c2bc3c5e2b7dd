/*
 * Runs the editor screen for one animation project. The canvas fragment goes into R.id.container,
 * and a sliding settings card below it holds three tabs: sprites, inspector and layers. An
 * editable title sets projectName. On start, buildScene waits until the sprites are loaded and the
 * surface view exists, then reads the saved ProjectInfo on a background task and puts its layers
 * back on the canvas. Leaving the screen saves through ProjectSaver, renaming the project first if
 * the title changed. A local broadcast at the end of the save reloads the background. The share
 * dialog records the canvas as a GIF, from the drawing thread's frames on a background task, or as
 * an MP4, with the surface view's recorder, and offers the file through FileProvider.
 */
package com.BrivoLix.animator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BrivoLix.animator.async.ProjectSaver;
import com.BrivoLix.animator.data.AnimatedGifEncoder;
import com.BrivoLix.animator.data.DataManager;
import com.BrivoLix.animator.data.ProjectInfo;
import com.BrivoLix.animator.project.Sprites_movements.MySurfaceView;
import com.BrivoLix.animator.project.fragments.InspectorFragment;
import com.BrivoLix.animator.project.main.Actor;
import com.BrivoLix.animator.project.main.Layer;
import com.BrivoLix.animator.project.workingfragments.LayersFragment;
import com.BrivoLix.animator.project.workingfragments.ProjectFragment;
import com.BrivoLix.animator.project.workingfragments.SpritesFragment;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ProjectActivity extends AppCompatActivity {
    private static final String TAG = "ProjectActivity";
    private static final int REQUEST_CODE = 1000;
    public static int SPLASH_TIME_OUT = 2000;
    /**
     * The GIF export refuses longer record times; the toast shows this limit as ceil(5000/1000) =
     * 5 seconds.
     */
    private static final int MAX_GIF_RECORD_TIME_MILLIS = 5000;
    /**
     * Comes from the "projectName" intent extra and then follows every edit of the title;
     * onSaveProject may change it to a numbered name when the new title is taken.
     */
    public String projectName;
    /**
     * Filled from the "actors" list in restored instance state; addAll appends, so entries already
     * there are kept.
     */
    private List<Actor> items = new ArrayList<>();
    /**
     * Both fragments are created with the activity and reused: fragment holds the canvas, and
     * layersFragment is re-shown each time the layers tab is picked.
     */
    public LayersFragment layersFragment = LayersFragment.newInstance();
    public ProjectFragment fragment = ProjectFragment.newInstance();
    public InspectorFragment InspectoringLayer;
    DataManager data;
    /**
     * The export target made by saveProjectResult and then read by get_result_file, the MP4
     * recorder and sendShareIntent; it is null after a failed creation.
     */
    File resultFile;
    ArrayList<Bitmap> result_frames;
    ScrollView scroll;
    private ProjectInfo info;
    private TabLayout tabLayout;
    private ProgressBar loading;
    private View activityView;
    private BadgeDrawable badge;
    /**
     * The fragment now shown in project_tab_container, kept so onTabUnselected can remove it.
     */
    private Fragment currentTabFragment;
    /**
     * While true, tab events are ignored, openInspector does nothing and inspectorUpdate snaps the
     * card into place without animation.
     */
    private boolean keyBoardIsOpened;
    /**
     * Whether the settings card is slid in; changes go through openInspector, hideInspector or
     * inspectorUpdate so the card moves to match.
     */
    public boolean inspectorIsOpened;
    /**
     * Record length for both export types, set from the dialog's slider; the default 1000 ms is
     * one second.
     */
    private int recordTimeMillis = 1000;

    /**
     * Tab positions map to content: 0 is sprites, 1 is the inspector, 2 is the layers list.
     */
    TabLayout.OnTabSelectedListener tabsListener = new TabLayout.OnTabSelectedListener(){

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if(keyBoardIsOpened)
                return;
            switch (tab.getPosition()){
                case 0:
                    // A new SpritesFragment each time, so the sprites tab keeps no state between
                    // visits.
                    currentTabFragment = SpritesFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.project_tab_container, currentTabFragment).commit();
                    break;
                case 1:
                    // Reuses the inspector that the canvas fragment holds, so the layer being
                    // edited stays shown; if the canvas has lost its current layer, it takes back
                    // the one the inspector shows.
                    if(fragment.getInspectorFragment() != null){
                        currentTabFragment = fragment.getInspectorFragment();
                        if(fragment.getMySurfaceView().current_layer == null){
                            if(fragment.getInspectorFragment().getLayer() != null)
                                fragment.getMySurfaceView().current_layer = fragment.getInspectorFragment().getLayer();
                        }
                    }
                    else{
                        currentTabFragment = new InspectorFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.project_tab_container, currentTabFragment).commit();
                    break;
                case 2:
                    // Before any layers exist, the layers fragment is shown as it is; otherwise it
                    // gets the canvas fragment's current list and the fragment itself, so edits
                    // made in it reach the canvas.
                    if(fragment.getMySurfaceView().layers == null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.project_tab_container,
                                layersFragment).commit();
                    }else {
                        layersFragment.setItems(fragment.getLayers());
                        layersFragment.setProjectFragment(fragment);
                        getSupportFragmentManager().beginTransaction().replace(R.id.project_tab_container,
                                layersFragment).commit();
                    }
                    break;
            }
            // Picking any tab also slides the card in if it was hidden.
            if(!inspectorIsOpened){
                openInspector();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if(keyBoardIsOpened)
                return;
            // Removes the old tab's content and clears the reference, so the next selection starts
            // with an empty container.
            if(currentTabFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(currentTabFragment).commit();
                currentTabFragment = null;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if(keyBoardIsOpened)
                return;
            // Tapping the tab that is already selected toggles the card open or closed.
            inspectorIsOpened = !inspectorIsOpened;
            inspectorUpdate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // With a non-null root, inflate attaches the layout to the new ConstraintLayout and
        // returns that root, so activityView is the wrapper, not the layout's own top view.
        setContentView(activityView = getLayoutInflater().inflate(R.layout.activity_project,
                new ConstraintLayout(ProjectActivity.this)));
        // Without extras, projectName stays null.
        if (getIntent().getExtras() != null) {
            projectName = (String) getIntent().getExtras().get("projectName");
            Log.d(TAG, "projectName: " + projectName);
        } else Log.d(TAG, "no extras");
        data = DataManager.getInstance();
        Toolbar toolbar = findViewById(R.id.project_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // commitNow runs the transaction at once rather than later; buildScene still checks that
        // the surface view exists before it uses it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        scroll = findViewById(R.id.scroll_view_prokect);
        loading = findViewById(R.id.loading_project);
        final TextInputEditText editText = findViewById(R.id.project_name_title);
        editText.setText(projectName);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Starting to type hides the card; hideInspector also puts the canvas back into
                // edit mode.
                if(inspectorIsOpened)
                    hideInspector();                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change copies the title into projectName, which is how onSaveProject
                // learns of a rename.
                projectName=editText.getText().toString();
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            Log.d(TAG, "editText actionId: " + actionId);
            // Done only clears focus; returning false still lets the default editor-action
            // handling run.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus();
            }
            return false;
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tabLayout = findViewById(R.id.project_tabs);
        tabLayout.addOnTabSelectedListener(tabsListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // BADGES TO API 28 AND HIGHER
            // The badge sits on the layers tab (index 2), has a transparent background and accent
            // text, shows up to 3 characters and starts at 0.
            badge = tabLayout.getTabAt(2).getOrCreateBadge();
            badge.setBackgroundColor(getColor(R.color.transparent));
            badge.setBadgeTextColor(getColor(R.color.colorAccent));
            badge.setVisible(true);
            badge.setMaxCharacterCount(3);
            badge.setNumber(0);
        }
        // The sprites content is put in place by hand at start, and the card counts as open.
        currentTabFragment = SpritesFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.project_tab_container, currentTabFragment).commit();
        inspectorIsOpened = true;
        buildScene();
        keyBoardIsOpened =  false;
    }

    /**
     * Below API 28 no badge was made, so callers get null there and must check it.
     */
    public BadgeDrawable getBadge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // BADGES TO API 28 AND HIGHER
            return badge;
        }
        return null;
    }

    /**
     * Below API 28 the badge passed in is dropped.
     */
    public void setBadge(BadgeDrawable badge) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // BADGES TO API 28 AND HIGHER
            this.badge = badge;
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // The receiver is registered only between onResume and onPause, so a save-completed
        // broadcast sent while paused does not reach it.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mIntentReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("saveProjectCompleted.intent.MAIN");
        LocalBroadcastManager.getInstance(this).registerReceiver(mIntentReceiver, intentFilter);
    }
    /**
     * Receives "saveProjectCompleted.intent.MAIN" and reloads the canvas background from the saved
     * data.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBackground();
        }
    };

    private void updateBackground(){
        // Reads the background stored under the current projectName, so after a rename it uses the
        // new name.
        fragment.getMySurfaceView().setImageBackground(data.getBackground(projectName));
    }
    private void buildScene() {
       // The restore reads the stickers that the sprites tab puts in SpritesFragment.map and
       // fills the project fragment's surface view, so it starts once the tab has loaded them all
       // (after a fresh start the map is still empty) and the surface view exists.
       if (SpritesFragment.map.size() < DataManager.SPRITES_COUNT || fragment.getMySurfaceView() == null) {
           // Retries every 100 ms with no limit until both conditions hold.
           scroll.postDelayed(this::buildScene, 100);
           return;
       }
       // The lambda runs on the main thread once the AsyncTask's doInBackground has read the saved
       // info, so the surface view and the fragments are changed where they are read.
       getProjectInformation(()-> { // КОСТЫЛЬ ОТ ASYNC
            if(fragment != null) {
                if (null != info) {
                    // A saved project with no layers leaves the canvas as it is.
                    if (!info.getLayers().isEmpty()) {
                        try {
                            ArrayList<Layer> restoredlayers = info.getLayers();
                            // The surface view and the project fragment get the same list object;
                            // the sprite image is cleared and the inspector restored before the
                            // layers tab is given that list.
                            fragment.getMySurfaceView().setLayers(restoredlayers);
                            fragment.getMySurfaceView().setSprite_image(null, 0, 0);
                            fragment.setLayers(restoredlayers);
                            fragment.getMySurfaceView().set_restore_Inspector_fragment();
                            layersFragment.setProjectFragment(fragment);
                            layersFragment.setItems(fragment.getMySurfaceView().layers);

                        } catch (Exception er) {
                            // Any failure during restore opens MainActivity; this activity is not
                            // finished here.
                            er.printStackTrace();
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    private void loading(boolean is) {
        // INVISIBLE hides the spinner but keeps its space in the layout.
        if (is)  loading.setVisibility(View.VISIBLE);
        else loading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setMainFragment(ProjectFragment mainFragment) {
        // Replaces the canvas fragment that every tab, export and save in this activity uses.
        fragment = mainFragment;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored actors are appended to items and then handed, as a copied list, to the
        // canvas fragment.
        if (savedInstanceState.getParcelableArrayList("actors") != null) {
            items.addAll(Objects.requireNonNull
                    (savedInstanceState.<Actor>getParcelableArrayList("actors")));
            if (items != null) {
                List<Actor> newitems = cloneList(items);
                fragment.setItems(newitems);
            }
        }
        // The presence of a "sprites" list alone sets the canvas start state to 1; its contents
        // are not read.
        if (savedInstanceState.getParcelableArrayList("sprites") != null) {
            fragment.getMySurfaceView().setStart_state(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragment.getMySurfaceView().getSprite();
    }

    /**
     * The list is new, but the Actor objects are the same ones, so setting each width to the
     * display width also changes the actors in items.
     */
    private List<Actor> cloneList(List<Actor> items) {
        List<Actor> newitems = new ArrayList<>(items);
        if (!items.isEmpty()) {
            for (Actor item : newitems) {
                item.setWidth(getWindowManager().getDefaultDisplay().getWidth());
            }
        }
        return newitems;
    }

    private ArrayList<Object> clone(ArrayList<Object> items) {
        return new ArrayList<>(items);
    }

    /**
     * Switches between editing and playback and swaps the button icon to match; it does nothing
     * until the surface view exists.
     */
    public void action_playpause(View view) {
        if (fragment.getMySurfaceView() != null) {
            if(fragment.getMySurfaceView().isEdit_mode()){
                // The card is hidden before play starts because inspectorUpdate forces edit mode
                // back on; hiding it afterwards would stop playback at once.
                if(inspectorIsOpened)
                    hideInspector();
                ((ImageButton)view).setImageDrawable(getDrawable(R.drawable.pause_circle));
                fragment.getMySurfaceView().setEdit_mode(false);
            }
            else {
                ((ImageButton)view).setImageDrawable(getDrawable(R.drawable.play_circle));
                fragment.getMySurfaceView().setEdit_mode(true);
                // Edit mode is set first, then the card opens.
                openInspector();
            }
        }
    }

    /**
     * Names the file "MP4_" plus a second-precision timestamp plus "_" plus the suffix, in the
     * first external media directory, so a GIF is named "MP4_<timestamp>_.gif".
     */
    private File createVideoFile(String suffix) throws IOException {
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "MP4_" + timeStamp + "_";
        File storageDir = getExternalMediaDirs()[0];
        File video = new File(storageDir, imageFileName + suffix);
        // If a file from the same second already exists, createNewFile leaves it and that file is
        // reused.
        video.createNewFile();
        return video;
    }

    /**
     * For GIF, edit mode stays off and the thread key stays 1 until recordTimeMillis has passed,
     * blocking the calling thread. For MP4, this only creates the file. A file that can't be
     * created leaves resultFile null and is told with a toast.
     */
    private void saveProjectResult(boolean isGif) {
        Log.d(TAG, "saveProjectResult");
        Log.d(TAG, "creating " + ((isGif) ? ".gif" : ".mp4") + " file");
        if (isGif) {
            try {
                resultFile = createVideoFile(".gif");
                // The wait below spins on the clock: with recordTimeMillis 3000 it loops until at
                // least 3000 ms have passed since time0, while the drawing thread runs with key 1.
                long time0 = System.currentTimeMillis();
                // Each recording starts without frames, so an earlier export's frames are not
                // written again.
                fragment.getMySurfaceView().getThread().getFrames().clear();
                fragment.getMySurfaceView().getThread().setKey(1);
                fragment.getMySurfaceView().setEdit_mode(false);
                Log.d(TAG, "start record");
                long recordTime = recordTimeMillis;
                long time1 = System.currentTimeMillis();
                long time_up = time1 - time0;
                while (true) {
                    if (time_up >= recordTime) {
                        break;
                    }
                    time1 = System.currentTimeMillis();
                    time_up = time1 - time0;
                }
                Log.d(TAG, "recorded");
                Log.d(TAG, time1 + "");
                // Key 0 and edit mode come back only after the wait, so frames are gathered for
                // exactly that window.
                fragment.getMySurfaceView().getThread().setKey(0);
                fragment.getMySurfaceView().setEdit_mode(true);
            } catch (IOException e) {
                e.printStackTrace();
                // No earlier export's file is written or shared in its place.
                resultFile = null;
                runOnUiThread(() -> Toast.makeText(this, R.string.export_not_saved, Toast.LENGTH_SHORT).show());
            }
        }else{
            try{
                // For MP4 this only makes the empty file; the eMP4Listener recording writes into
                // it.
                resultFile = createVideoFile(".mp4");
            }
            catch (IOException e) {
                e.printStackTrace();
                resultFile = null;
                runOnUiThread(() -> Toast.makeText(this, R.string.export_not_saved, Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * Copies the drawing thread's frame list into a new list so the encoding does not see later
     * changes to it; only a GIF is written here, because the MP4 recorder writes its own file.
     */
    public void get_result_file(boolean isGif) {
        result_frames = fragment.getMySurfaceView().getThread().getFrames();
        ArrayList<Bitmap> result_framesFinal = new ArrayList<>(result_frames);
        Log.e("arrayb", "result: " + result_framesFinal);
        if (isGif) gifWrite(resultFile, result_framesFinal);
    }

    private byte[] generateGIF(ArrayList<Bitmap> frames) {
        Log.d(TAG, "generateGIF");
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // Each frame is copied as an immutable bitmap before encoding, so the frames the thread
        // holds are not passed to the encoder.
        for (Bitmap bmp : frames) bitmaps.add(bmp.copy(bmp.getConfig(), false));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        // The frames are added in list order and encoded into memory; finish completes the stream
        // before its bytes are taken.
        encoder.start(bos);
        for (Bitmap bitmap : bitmaps) encoder.addFrame(bitmap);
        encoder.finish();
        return bos.toByteArray();
    }

    private void gifWrite(final File file, final ArrayList<Bitmap> frames) {
        Log.d(TAG, "gifWrite");
        // The whole GIF is built in memory and written in one call; try-with-resources closes the
        // stream, and any exception is only printed.
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            outStream.write(generateGIF(frames));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void action_share_project(final View view) {
        // Hides the card first, which also returns the canvas to edit mode before the dialog
        // opens.
        if(inspectorIsOpened)
            hideInspector();
        Log.d(TAG, "action_share_project");
        showTypeChooseDialog();
    }

    private void showTypeChooseDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.popup_share_project, null);
        MaterialAlertDialogBuilder mDialogBuilder = new MaterialAlertDialogBuilder(this);
        // The dialog's positive button is MP4, the negative is GIF and the neutral cancels; the
        // slider is in seconds.
        mDialogBuilder.setBackground(getDrawable(R.color.gray));
        Slider timeSlider = promptsView.findViewById(R.id.record_time);
        // The slider shows the record time the activity holds, which an earlier dialog may have set.
        timeSlider.setValue(recordTimeMillis / 1000f);
        timeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // Converts seconds to milliseconds, rounding up: 2.5 becomes 2500, and 1.0001
                // becomes ceil(1000.1) = 1001.
                recordTimeMillis = (int)Math.ceil(value*1000);
                Log.d(TAG, "Slider value: "+value);
            }
        });
        ProgressBar progressBar = promptsView.findViewById(R.id.record_loader);
        DialogInterface.OnClickListener eGifListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // For example 6000 ms is over the 5000 ms limit, so a toast appears and nothing is
                // recorded.
                if(recordTimeMillis > MAX_GIF_RECORD_TIME_MILLIS) {
                    Toast.makeText(ProjectActivity.this,
                            getString(R.string.too_long_for_gif)+": MAX = "
                                    +(int)Math.ceil(MAX_GIF_RECORD_TIME_MILLIS/1000D) +" "+ getString(R.string.seconds), Toast.LENGTH_LONG).show();
                    return;
                }
                boolean isGif = true;
                progressBar.setVisibility(View.VISIBLE);
                // The GIF is recorded, written and shared on ShareAsyncTask's background thread,
                // so the click returns at once.
                new ShareAsyncTask().execute(isGif);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener eMP4Listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                progressBar.setVisibility(View.VISIBLE);

                    // The MP4 path runs inside this click on the main thread, from file creation
                    // through recording to sharing.
                    saveProjectResult(false);
                    // Without a file nothing is recorded; the toast has told the user.
                    if (resultFile == null) {
                        dialog.dismiss();
                        return;
                    }
                try {
                    int width;
                    if(getChangingConfigurations() == Configuration.ORIENTATION_PORTRAIT)
                        width = fragment.getMySurfaceView().getWidth();
                    else
                        width = fragment.getMySurfaceView().getWidth();
                    // Both branches take the surface view's width and the height equals it, so the
                    // video is square, e.g. 1080 wide gives 1080x1080.
                    int height = width;
                    // The recorder is set up and started before the wait, and edit mode is off
                    // during it, so the playing animation is what gets captured.
                    fragment.getMySurfaceView().initializeRecorder(resultFile, width, height, 0, null, null);
                        fragment.getMySurfaceView().startRecording();
                        long time0 = System.currentTimeMillis();
                        fragment.getMySurfaceView().setEdit_mode(false);
                        Log.d(TAG, "start record");
                        long recordTime = recordTimeMillis;
                        long time1 = System.currentTimeMillis();
                        long time_up = time1 - time0;
                        while (true) {
                            if (time_up >= recordTime) break;
                            time1 = System.currentTimeMillis();
                            time_up = time1 - time0;
                        }
                        Log.d(TAG, "recorded");
                        Log.d(TAG, "time1: " + time1);
                        fragment.getMySurfaceView().setEdit_mode(true);
                    // Recording stops only after edit mode is back on; an IOException from setup
                    // skips the share, and the dialog closes either way.
                    fragment.getMySurfaceView().stopRecording();
                        sendShareIntent(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        };
        mDialogBuilder.setView(promptsView);
        mDialogBuilder
                .setCancelable(true)
                .setPositiveButton(R.string.mp4, eMP4Listener)
                .setNegativeButton(R.string.gif, eGifListener)
                .setNeutralButton((R.string.cancel),
                        (dialog, id) -> dialog.cancel());
        mDialogBuilder.create().show();
    }

    private void sendShareIntent(boolean isGif) {
        Log.d(TAG, "sendShareIntent");
        Uri uri;
        try {
            // Wraps resultFile in a content Uri under the given provider authority; a
            // NullPointerException is only logged, and nothing is shared.
            uri = FileProvider.getUriForFile
                    (this, "com.google.android.provider", resultFile);
        } catch (NullPointerException e) {
            if (e.getLocalizedMessage() != null)
                Log.d(TAG, e.getLocalizedMessage());
            else Log.d(TAG, "NullPointerException: " + e.toString());
            return;
        }
        Log.d(TAG, "Uri: " + uri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type follows the export kind, and the file goes out as EXTRA_STREAM through a
        // system chooser.
        if (isGif)
            intent.setType("image/gif");
        else
            intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    /**
     * Both branches run the same three steps: make or record the file, write the gathered frames,
     * then share.
     */
    class ShareAsyncTask extends AsyncTask<Boolean, Integer, Void> {

        @Override
        protected Void doInBackground(Boolean... booleans) {
            boolean isGif = booleans[0];
            if(isGif) {
                saveProjectResult(isGif);
                get_result_file(isGif);
                sendShareIntent(isGif);
            }
            else{
                saveProjectResult(isGif);
                get_result_file(isGif);
                sendShareIntent(isGif);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Loads the saved ProjectInfo off the main thread and then calls the callback on the main
     * thread.
     */
    private void getProjectInformation(Completable completable) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // getProjectInfo is called twice, once to test and once to keep; info is
                    // assigned only when it returns non-null, so a missing project leaves info as
                    // it was.
                    if (data.getProjectInfo(projectName) != null) {
                        info = data.getProjectInfo(projectName);
                        Log.v("PROJECT_RECOVERY", info.toString());
                    }
                }catch(IOException e){e.printStackTrace();}
                // The callback runs even when loading failed, so buildScene must treat a null info
                // as "nothing to restore". It runs on the main thread.
                runOnUiThread(completable::onComplete);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Saves the project under projectName, renaming its folder first when the title changed, and
     * sends "saveProjectStarted.intent.MAIN" with the old name before anything else.
     */
    public void onSaveProject(){
        Log.d(TAG, "onSaveProject");
        Intent mIntent = new Intent("saveProjectStarted.intent.MAIN");
        mIntent.putExtra("lastProjectName", getIntent().getExtras().getString("projectName"));
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(mIntent);
        Bitmap preview = null;
        try {
            // The preview is a snapshot of the canvas fragment's view; a view of zero width or
            // height ends the save here, after the start broadcast has already gone out.
            if(fragment.requireView().getWidth() > 0 && fragment.requireView().getHeight() > 0)
                preview = MySurfaceView.getBitmapFromView(fragment.requireView());
            else{
                Log.d(TAG, "onSaveProject: preview is incorrect(width or height <= 0)");
                return;
            }
        } catch (IndexOutOfBoundsException e) {
            // An IndexOutOfBoundsException while taking the snapshot leaves preview null, and the
            // save goes on without it.
            e.printStackTrace();
        }
        // The saved info refers to the surface view's live layer list; the current layer is
        // cleared after that.
        ProjectInfo projectInfo = new ProjectInfo(projectName, fragment.getMySurfaceView().layers, preview);
        fragment.getMySurfaceView().current_layer = null;
        Log.v("MY_SAVED_LAYERS", fragment.getMySurfaceView().layers.toString());
        Bitmap background = null;
        // The name on disk before any rename (the title's watcher has already changed
        // projectName), so ProjectSaver receives both the old and the new name.
        String lastProjectName = getIntent().getExtras().getString("projectName");
        if(fragment.getMySurfaceView().getImageBackground() != null) {
            background = fragment.getMySurfaceView().getImageBackground();
        }
        // Example: the old name is "Old" and the title is now "Walk", which another project holds;
        // rename fails, "Walk" is listed, so "Walk(1)" is tried, then "Walk(2)", until one
        // succeeds.
        if (!projectName.equals(getIntent().getExtras().getString("projectName"))) {
            // Each try appends the next number to the title as typed: Name(1), Name(2), ... while
            // another project holds the name; a rename that fails otherwise keeps the old name.
            String title = projectName;
            int i = 1;
            while (!data.rename(getIntent().getExtras().getString("projectName"), projectName)) {
                if (!data.getProjectNames().contains(projectName)) {
                    projectName = lastProjectName;
                    break;
                }
                projectName = title + "(" + i++ + ")";
            }
            // The next save starts from the renamed folder.
            getIntent().putExtra("projectName", projectName);
        }
            // ProjectSaver gets both names, so it can find the old folder, plus the info, preview
            // and background.
            new ProjectSaver().execute(this, projectName, lastProjectName, projectInfo, preview, background);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the card; the next one opens MainActivity and finishes
        // this activity.
        if(inspectorIsOpened)
            hideInspector();
        else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint(){ onSaveProject(); Log.v(TAG, "onSaveProject()");
        super.onUserLeaveHint();}
    @Override
    protected void onStop(){ onSaveProject();
        super.onStop();}
    @Override
    protected void onDestroy(){ Log.d(TAG, "onDestroy");
        super.onDestroy();}

    public void action_background(View view) {
        // The background screen gets this class and the current project name, which it uses to
        // store the chosen background.
        Intent intent = new Intent(this, BackgroundProjectActivity.class);
        intent.putExtra("from activity", ProjectActivity.class);
        intent.putExtra("projectName", projectName);
        startActivity(intent);
    }

    public void openInspector() {
        Log.d(TAG, "void openInspector()");
        // Ignored while the keyboard flag is set; otherwise it marks the card open and animates it
        // in.
        if(!keyBoardIsOpened) {
            inspectorIsOpened = true;
            inspectorUpdate();
        }
    }

    public void hideInspector() {
        Log.d(TAG, "void hideInspector()");
        // Unlike openInspector, this does not check the keyboard flag.
        inspectorIsOpened = false;
        inspectorUpdate();
    }

    private void inspectorUpdate() {
        // With the keyboard flag set and the card marked open, the card is placed at 0 at once,
        // and edit mode is left as it is.
        if(keyBoardIsOpened && inspectorIsOpened){
            CardView card = findViewById(R.id.project_settings_card);
            card.setTranslationY(0);
            return;
        }
        // Any card update that gets past the keyboard check forces edit mode on with the play
        // icon, so opening or closing the card stops playback.
        if(!fragment.getMySurfaceView().isEdit_mode()) {
            ((ImageButton) findViewById(R.id.playpause)).setImageDrawable(getDrawable(R.drawable.play_circle));
            fragment.getMySurfaceView().setEdit_mode(true);
        }
        CardView card = findViewById(R.id.project_settings_card);
        if(inspectorIsOpened){

            FlingAnimation flingCard = new FlingAnimation(card, DynamicAnimation.TRANSLATION_Y);
            // The card slides in from translationY = height toward 0: a 400 px card starts at 400
            // moving at -4000 px/s, is clamped to [0, 400] and slows with friction 0.3.
            flingCard.setStartVelocity(-10*card.getHeight()).setMaxValue(card.getHeight()).setMinValue(0).setStartValue(card.getHeight()).setFriction(0.3f);
            flingCard.start();
        }
        else{
            FlingAnimation flingInspector = new FlingAnimation(card, DynamicAnimation.TRANSLATION_Y);
            // Closing starts at 0 with the opposite velocity and stops at the card's height,
            // moving it out of view downward.
            flingInspector.setStartVelocity(10*card.getHeight()).setMaxValue(card.getHeight()).setMinValue(0).setStartValue(0).setFriction(0.3f);
            flingInspector.start();
        }
    }

}
