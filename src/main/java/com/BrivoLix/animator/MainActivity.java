/*
 * Main library screen: it shows each saved project as a card in a flex layout behind a fixed
 * "plus" card, opens a project on tap, and enters a multi-select delete mode on long press.
 * DataManager supplies project names and previews, and updateUI rebuilds the cards from it on
 * every start. While the activity is resumed, local broadcasts from project saving freeze a card
 * and later refresh its name and preview. A settings panel slides up over the library and back
 * down again. The back key closes the panel first, then selection mode, and otherwise asks whether
 * to leave the app.
 */
package com.BrivoLix.animator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BrivoLix.animator.data.DataManager;
import com.BrivoLix.animator.settings.SettingsFragment;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.vk.api.sdk.VK;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Matched against requestCode in onRequestPermissionsResult.
     */
    private static int PERMISSIONS_REQUEST_CODE = 600;

    private final String TAG = "MainActivity";
    private FirebaseAuth mAuth;
    private Toolbar toolbar;
    private ProgressBar loading;
    private FrameLayout settingsLayout;
    private SettingsFragment settingsFragment;
    /**
     * True while the settings panel is slid up; action_settings and onBackPressed use it to decide
     * which way to animate.
     */
    private boolean is_settingsLayout_opened;
    public FlexboxLayout flexboxLayout;
    private FrameLayout plusFrame;

    /**
     * Replaced by DataManager's list each time addAllSavedProjectsToFlexbox runs.
     */
    private LinkedList<String> projectNames = new LinkedList<>();
    /**
     * Maps each project name to its card view. A rename moves the entry to the new key, and
     * removeAllProjectViews clears it.
     */
    HashMap<String, View> projects = new HashMap<>();

    /**
     * True while the library is in multi-select delete mode. A long press starts it, and it ends
     * when the selection empties, on back, or after deletion.
     */
    private boolean is_checking = false;
    /**
     * Selected cards keyed by project name; each card here carries a trash overlay added by
     * updateBucketProjectCard.
     */
    HashMap<String, View> checked_projects = new HashMap<>();
    boolean is_creating_project = false;

    DataManager data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // If VK already has a session, mAuth is left null and no Firebase listener is attached;
        // logout checks for that null.
        if (VK.isLoggedIn()) {
            Log.d(TAG, "User is signed in with VK");
        } else {
            mAuth = FirebaseAuth.getInstance();
            mAuth.addAuthStateListener(this::logAuthState);
        }

        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        loading = findViewById(R.id.loading_main);
        settingsLayout = findViewById(R.id.settings_fragment);
        // Puts the settings panel one full height below its resting place. Before the first layout
        // that height is 0, but the panel stays invisible until action_settings moves it off screen.
        settingsLayout.setTranslationY(settingsLayout.getHeight());
        is_settingsLayout_opened = false;
        // The fragment is only placed in the container later, by onStart.
        settingsFragment = SettingsFragment.newInstance();
        settingsFragment.setAllowReturnTransitionOverlap(true);

        flexboxLayout = findViewById(R.id.flexbox_layout);
        plusFrame = findViewById(R.id.project_card_view);

        /* Init project manager */
        data = DataManager.getInstance();
    }

    /**
     * Auth state listener; it only logs whether a Firebase user is present.
     */
    private void logAuthState(FirebaseAuth firebaseAuth) {
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        if (currentUser != null) {
            Log.d(TAG, "User is signed in");
        } else {
            Log.d(TAG, "User is offline");
        }
    }

    private void loading(boolean is_load) {
        if (is_load) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Signs out of Firebase only when this activity created mAuth, always logs out of VK, then
     * replaces itself with LoginActivity.
     */
    public void logout(MenuItem item) {
        if (mAuth != null) {
            mAuth.signOut();
        }
        VK.logout();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
    }

    /**
     * Ignored while the panel is already open. It hides the trash button, retitles the toolbar and
     * routes the toolbar's up arrow to onBackPressed, which closes the panel again.
     */
    public void action_settings(MenuItem item) {
        if (!is_settingsLayout_opened) {
            is_settingsLayout_opened = true;
            findViewById(R.id.main_trash).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.main_activity_title)).setText(R.string.settings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener((View v) -> onBackPressed());
            // Resets the panel to one full height below rest, because the fling below starts from
            // that same offset.
            settingsLayout.setTranslationY(settingsLayout.getHeight());
            trans_up_advice(settingsLayout);
        }
    }

    /**
     * Slides the view up into place: it starts at its own height as the offset and flings upward,
     * and the minimum of 0 stops it at the resting position.
     */
    private void trans_up_advice(View view) {
        view.setVisibility(View.VISIBLE);
        FlingAnimation fling = new FlingAnimation(view, DynamicAnimation.TRANSLATION_Y);
        // Speed scales with size. For a 1000 px panel it starts at -10000 px/s, and friction 0.3
        // slows it until it reaches 0.
        fling.setStartVelocity(view.getHeight() * -10)
                .setMaxValue(view.getHeight())
                .setMinValue(0)
                .setStartValue(view.getHeight())
                .setFriction(0.3f)
                .start();
    }

    /**
     * Reverse of trans_up_advice: flings from offset 0 downward at ten heights per second until
     * the maximum of one height stops it off screen.
     */
    private void trans_bottom_advice(View view) {
        view.setVisibility(View.VISIBLE);
        FlingAnimation fling = new FlingAnimation(view, DynamicAnimation.TRANSLATION_Y);
        fling.setStartVelocity(view.getHeight() * 10)
                .setMaxValue(view.getHeight())
                .setMinValue(0)
                .setStartValue(0.0f)
                .setFriction(0.3f)
                .start();
    }

    void startCreatingProject() {
        Intent intent = new Intent(this, BackgroundProjectActivity.class);
        intent.putExtra("from activity", MainActivity.class);
        startActivity(intent);
        // As when a card opens a project: the chooser and the editor each start a new library.
        finish();
    }

        /* Permissions */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0) {
                // PERMISSION_GRANTED is 0 and a denial is -1, so any denied entry makes the sum
                // non-zero. For example, {0, 0, -1} sums to -1 and shows the toast. Reading
                // indexes 1 and 2 needs at least three results.
                if ((grantResults[0] + grantResults[1] + grantResults[2]) != PackageManager.PERMISSION_GRANTED) {
                    Context context = getApplicationContext();
                    Toast.makeText(context, R.string.Permissions_DENIED, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows the active trash icon while in selection mode and the plain icon otherwise.
     */
    private void update_trash_button() {
        if (is_checking) {
            ((ImageButton)findViewById(R.id.main_trash)).setImageDrawable(getDrawable(R.drawable.trash_action));
        } else {
            ((ImageButton)findViewById(R.id.main_trash)).setImageDrawable(getDrawable(R.drawable.trash));
        }
    }

    /**
     * Synchronized because callers reach it from loader callbacks. While selection mode is on it
     * only refreshes the trash icon, so the selected card views and their overlays are not
     * discarded by a rebuild.
     */
    private synchronized void updateUI() {
        loading(true);
        update_trash_button();
        if (!is_checking) {
            // Removing first keeps repeated calls from duplicating cards, since
            // addAllSavedProjectsToFlexbox only appends.
            removeAllProjectViews();
            addAllSavedProjectsToFlexbox();
            update_checked();
        }
        loading(false);
    }

        /* Freeze project from interacting */
    private void freezeProject(String lastName) {
        Log.d(TAG, "freezeProject("+lastName+")");
        FrameLayout frame = (FrameLayout)projects.get(lastName);
        if (frame == null) {
            return;
        }
        ImageView img_prewiew = frame.findViewById(R.id.preview);
        TextView txt_project_name = frame.findViewById(R.id.project_name);
        frame.setEnabled(false);
        img_prewiew.setEnabled(false);
        txt_project_name.setEnabled(false);
    }

    /**
     * Re-enables a card after saving. It looks the card up by the current name, so it only finds
     * it after updateProjectCard has rekeyed the map.
     */
    private void unFreezeProject(String currentName) {
        Log.d(TAG, "unFreezeProject("+currentName+")");
        FrameLayout frame = (FrameLayout)projects.get(currentName);
        if (frame == null) {
            return;
        }
        ImageView img_prewiew = frame.findViewById(R.id.preview);
        TextView txt_project_name = frame.findViewById(R.id.project_name);
        frame.setEnabled(true);
        img_prewiew.setEnabled(true);
        txt_project_name.setEnabled(true);
    }

    /**
     * Refreshes a card after a save, possibly under a new name. It returns early if either name is
     * null or empty, or if no card exists for the old name.
     */
    private void updateProjectCard(String currentName, String lastName) {
        if (currentName == null || lastName == null || currentName.equals("") || lastName.equals("")) {
            return;
        }
        FrameLayout frame = (FrameLayout)projects.get(lastName);
        if (frame == null) {
            return;
        }
        ImageView img_prewiew = frame.findViewById(R.id.preview);
        TextView txt_project_name = frame.findViewById(R.id.project_name);

        /* Update project name in hash map */
        if (!currentName.equals(lastName)) {
            projects.remove(lastName);
            projects.put(currentName, frame);
        }

        /* Load preview */
        new AsyncTaskLoader(this) {
            @Override
            public Object loadInBackground() {
                if (data == null) {
                    Log.e("load_preview", "failed to load project manager");
                } else {
                    img_prewiew.setImageBitmap(compressBitmapPixels(data.getPreview(currentName)));
                }
                txt_project_name.setText(currentName);
                unFreezeProject(currentName);
                return null;
            }
        }.loadInBackground();
    }

    /**
     * Inflates one card per saved project and appends it after the existing children, so the plus
     * card stays first. A repeated name would add a second card, but the map keeps only the later
     * one.
     */
    public void addAllSavedProjectsToFlexbox() {
        loading(true);
        projectNames = data.getProjectNames();
        if (projectNames != null && !projectNames.isEmpty()) {
            for (String projectName: projectNames) {
                FrameLayout item = (FrameLayout) FrameLayout.inflate(getApplicationContext(), R.layout.card_project_layout, null);
                item.setOnClickListener(item_onClickListener);
                item.setOnLongClickListener(item_onLongClickListener);
                // Card layout: FrameLayout, then LinearLayout, then a CardView holding the preview
                // at child 0, with the title TextView at child 1. The other helpers rely on the
                // same positions.
                ImageView img_prewiew = (ImageView) ((CardView)((LinearLayout)item.getChildAt(0)).getChildAt(0)).getChildAt(0);
                TextView txt_project_name = (TextView) ((LinearLayout)item.getChildAt(0)).getChildAt(1);
                Bitmap preview = data.getPreview(projectName);
                if (preview != null) {
                    img_prewiew.setImageBitmap(compressBitmapPixels(preview));
                }
                txt_project_name.setText(projectName);
                projects.put(projectName, item);
                flexboxLayout.addView(item);
            }
        }
        loading(false);
    }

    /* Scale bitmap to a fixed height and return it */
    private Bitmap compressBitmapPixels(Bitmap bmp) {
        if (bmp == null) {
            Toast.makeText(this, "Не удалось сохранить проект", Toast.LENGTH_LONG).show();
            return null;
        }
        int height = 360;
        // Keeps the aspect ratio at a height of 360. For example, 1920x1080 gives a ratio of about
        // 1.778 and a width of ceil(640.0) = 640.
        float ratio = bmp.getWidth() / Float.valueOf(bmp.getHeight());
        int width = (int) Math.ceil(height * ratio);
        return Bitmap.createScaledBitmap(bmp, width, height, false);
    }

    /**
     * Keeps only child 0, the plus card, and removes every card after it. With 6 children it
     * removes 5, starting at index 1.
     */
    private void removeAllProjectViews() {
        byte saved_counter = 1;
        flexboxLayout.removeViews(saved_counter, flexboxLayout.getChildCount() - saved_counter);
        projects.clear();
    }

    public void createNewProject(View view) {
        startCreatingProject();
    }

    /* Handlers for project items. Checked ones are kept in "checked_projects" map */
    View.OnClickListener item_onClickListener = (v) -> {
        if (!is_checking) {
            Intent intent = new Intent(MainActivity.this, ProjectActivity.class);
            String project_name = projectName_fromItem(v);
            Log.d(TAG, "projectName: "+project_name);
            intent.putExtra("projectName", project_name);
            MainActivity.this.startActivity(intent);
            MainActivity.this.finish();
        } else {
            String currentProjectName = projectName_fromItem(v);
            if (!checked_projects.containsKey(currentProjectName)) {
                updateBucketProjectCard(v, true);
                checked_projects.put(currentProjectName, v);
                Log.d(TAG, "currentCheckedProject: "+ currentProjectName);
            } else {
                updateBucketProjectCard(v, false);
                checked_projects.remove(currentProjectName);
                Log.d(TAG, "currentCheckedProject: "+ currentProjectName);
            }
            // Deselecting the last card ends selection mode, which re-enables the plus card.
            if (checked_projects.isEmpty()) {
                is_checking = false;
                update_checked();
            }
        }
    };

    /**
     * A long press only starts selection mode, marking the pressed card as the first pick. During
     * selection it is consumed and does nothing.
     */
    View.OnLongClickListener item_onLongClickListener = (v) -> {
        if (!is_checking) {
            is_checking = true;
            updateBucketProjectCard(v, true);
            String currentProjectName = projectName_fromItem(v);
            checked_projects.put(currentProjectName, v);
            Log.d(TAG, "currentCheckedProject: "+ currentProjectName);
            update_checked();
        }
        return true;
    };

    /**
     * On leaving selection mode it strips the overlay from every still-selected card and empties
     * the map, so no card keeps a stale mark.
     */
    void update_checked() {
        update_trash_button();
        if (is_checking) {
            plusFrame.setEnabled(false);
        } else {
            ((ImageButton)findViewById(R.id.main_trash)).setImageDrawable(getDrawable(R.drawable.trash));
            if (!checked_projects.isEmpty()) {
                for (View view: checked_projects.values()) {
                    updateBucketProjectCard(view, false);
                }
                checked_projects.clear();
            }
            plusFrame.setEnabled(true);
        }
    }

    /**
     * Marking adds a trash image as the CardView's second child and darkens the preview. Unmarking
     * removes child 1, so it must only be called on a card that was marked before.
     */
    private void updateBucketProjectCard(View v, boolean to_view) {
        ImageView img_prewiew = (ImageView) ((CardView)((LinearLayout)((FrameLayout)v).getChildAt(0)).getChildAt(0)).getChildAt(0);
        if (to_view) {
            ImageView img_trashCardView = (ImageView) ImageView.inflate(this, R.layout.trash_project, null);
            img_trashCardView.setClickable(false);
            CardView project_card = ((CardView)((LinearLayout)((FrameLayout)v).getChildAt(0)).getChildAt(0));
            project_card.addView(img_trashCardView);
            img_prewiew.setForeground(getDrawable(R.color.half_black));
        } else {
            ((CardView)((LinearLayout)((FrameLayout)v).getChildAt(0)).getChildAt(0)).removeViewAt(1);
            img_prewiew.setForeground(getDrawable(android.R.color.transparent));
        }
    }

    /**
     * Reads the name from the card's title text, so the displayed name is the key used in projects
     * and checked_projects.
     */
    private String projectName_fromItem(View view) {
        return ((TextView)(((LinearLayout)((FrameLayout)view).getChildAt(0)).getChildAt(1))).getText().toString();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

        /* runs when destroyed activity with finish() or back button. */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the settings panel first, then leaves selection mode, and otherwise asks
        // before exiting the app.
        if (is_settingsLayout_opened) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            is_settingsLayout_opened = false;
            trans_bottom_advice(settingsLayout);

            findViewById(R.id.main_trash).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.main_activity_title)).setText(R.string.library);
        } else if (is_checking) {
            is_checking = false;
            update_checked();
        } else {
            getAlertDialog(2).show();
        }
    }

    /**
     * Builds one of three confirmation dialogs: 1 deletes the selected projects, 2 exits the app,
     * and 3 clears the cache. Any other number returns null.
     */
    private AlertDialog getAlertDialog(int num) {
        AlertDialog alertd = null;
        switch (num) {
            case 1: {
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                View promptsView = inflater.inflate(R.layout.popup_delete_project, null);

                MaterialAlertDialogBuilder mDialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                mDialogBuilder.setView(promptsView);
                mDialogBuilder.setCancelable(true)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        loading(true);
                                        AsyncTaskLoader asyncTaskLoader = new AsyncTaskLoader(MainActivity.this) {
                                            @Override
                                            public Object loadInBackground() {
                                                /* Reading array of checked objects */
                                                for (Map.Entry<String, View> entry: checked_projects.entrySet()) {
                                                    data.deleteProject(entry.getKey());
                                                    updateBucketProjectCard(entry.getValue(), false);
                                                }
                                                checked_projects.clear();
                                                is_checking = false;
                                                updateUI();
                                                return null;
                                            }
                                        };
                                        asyncTaskLoader.loadInBackground();
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });
                alertd = mDialogBuilder.create();
                break;
            }
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                View promptsView = inflater.inflate(R.layout.popup_exit_from_app, null);

                MaterialAlertDialogBuilder mDialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                mDialogBuilder.setView(promptsView);
                mDialogBuilder.setCancelable(true)
                        .setPositiveButton(R.string.yes,
                                (dialog,id) -> {
                                    // Sends the user to the home screen and finishes this
                                    // activity.
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });
                alertd = mDialogBuilder.create();
                break;
            }
            case 3: {
                LayoutInflater inflater = LayoutInflater.from(this);
                View promptsView = inflater.inflate(R.layout.popup_clear_cache, null);

                MaterialAlertDialogBuilder mDialogBuilder = new MaterialAlertDialogBuilder(this);
                mDialogBuilder.setView(promptsView);
                // Not cancelable, so only the two buttons close it.
                mDialogBuilder.setCancelable(false)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        boolean is_cleared = clearCache(MainActivity.this);
                                        String msg;
                                        if (is_cleared) {
                                            msg = getString(R.string.cache_has_been_cleared);
                                        } else {
                                            msg = getString(R.string.cache_has_been_not_cleared);
                                        }
                                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });
                alertd = mDialogBuilder.create();
                break;
            }
        }
        return alertd;
    }

    /**
     * Deletes every entry in the app cache directory, but not the directory itself. Because of &&,
     * the first failed deletion stops later entries from being tried, and the result is false.
     */
    private boolean clearCache(Context context) {
        File dir = context.getCacheDir();
        File[] files = dir.listFiles();
        boolean is_cleared = true;
        if (files != null) {
            for (File file: files) {
                is_cleared = is_cleared && deleteDir(file);
            }
        }
        return is_cleared;
    }

    /**
     * Deletes depth first: a plain file is deleted directly, and a directory has its contents
     * removed before itself. It stops at the first failure, as clearCache does.
     */
    private boolean deleteDir(File dir) {
        Log.d(TAG, "file: "+dir.getPath());
        boolean is_cleared = true;
        File[] files;
        if (!dir.isDirectory()) {
             return dir.delete();
        }
        files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file: files) {
                is_cleared = is_cleared && deleteDir(file);
            }

        }
            is_cleared = is_cleared && dir.delete();
        return is_cleared;
    }


    /* Broadcaster */
    @Override
    protected void onResume() {
        // Receivers are active only between onResume and onPause, so save broadcasts that arrive
        // while paused never reach the cards.
        super.onResume();
        IntentFilter filter1 = new IntentFilter("saveProjectStarted.intent.MAIN");
        IntentFilter filter2 = new IntentFilter("saveProjectCompleted.intent.MAIN");
        LocalBroadcastManager.getInstance(this).registerReceiver(saveProjectStartedReceiver, filter1);
        LocalBroadcastManager.getInstance(this).registerReceiver(saveProjectCompletedReceiver, filter2);
    }

    BroadcastReceiver saveProjectStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The project's name before the save; its card is disabled until the completion
            // broadcast arrives.
            String lastName = intent.getStringExtra("lastProjectName");
            if (lastName != null) {
                freezeProject(lastName);
            }
        }
    };

    BroadcastReceiver saveProjectCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentName = intent.getStringExtra("projectName");
            // The completion broadcast carries both the new and the old name, so updateProjectCard
            // can rekey a renamed card.
            String lastName = intent.getStringExtra("lastProjectName");
            if (currentName != null) {
                updateProjectCard(currentName, lastName);
            }
        }
    };

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(saveProjectStartedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(saveProjectCompletedReceiver);
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        /* Init settings fragment */
        new AsyncTaskLoader(this) {
            @Override
            public Object loadInBackground() {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_fragment, settingsFragment)
                        .commit();
                /* Init projects */
                updateUI();
                return null;
            }
        }.loadInBackground();

    }

    //////////////////////////////////
    ////////// ON_CLICKS /////////
    ////////////////////////////////

    public void action_trash(View view) {
        if (is_checking) {
            getAlertDialog(1).show();
        }
    }

    public void action_clear_cache(View view) {
        getAlertDialog(3).show();
    }
}
