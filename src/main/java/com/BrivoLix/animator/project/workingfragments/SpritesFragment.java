/*
 * Shows a row of sprite buttons and lets the user pick one, or a text item, to place on the
 * project's MySurfaceView. On each start it downloads version.txt from the sprites/ folder in
 * Firebase Storage and compares it with the cached version through DataManager. If they differ, it
 * opens a progress dialog and runs DownloadSpritesTask. If they match it reads every sprite from
 * the cache dir, and it does the same, with an offline toast, when the download fails. Each loaded
 * Sticker goes through addSticker, which needs onActivityCreated to have already filled buttons,
 * names and stikers with matching indexes. Stickers can also arrive by local broadcast while the
 * fragment is resumed.
 */
package com.BrivoLix.animator.project.workingfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BrivoLix.animator.ProjectActivity;
import com.BrivoLix.animator.R;
import com.BrivoLix.animator.async.DownloadSpritesTask;
import com.BrivoLix.animator.data.DataManager;
import com.BrivoLix.animator.data.Sticker;
import com.BrivoLix.animator.project.Sprites_movements.MySurfaceView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Loads sprites and uses it
 */
public class SpritesFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "SpritesFragment";
    static ArrayList<String> names = new ArrayList<>();  //sticker names, by button index
    Bitmap actuallcity;
    ImageButton citybutton;
    Button cancelobject;
    Button cancelback;
    Button button;
    Button text;
    Bitmap preview;

    /**
     * Static, so it is shared by every instance of this fragment. Keyed by sticker number; loading
     * the same number again replaces the earlier Sticker.
     */
    public static HashMap<Integer, Sticker> map = new HashMap<>();

    //spritesStorageRef
    private StorageReference spritesReference;

    //how much time library should try to download images or files
    private static int MAX_DOWNLOAD_RETRY_TIME = 1000;

    //current sticker count of this store version
    private int spritesCount;

    //SpritesFragment
    private SpritesFragment fragment;

    public static SpritesFragment newInstance() {
        SpritesFragment fragment = new SpritesFragment();
        fragment.setFragment(fragment);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One slot per button, in button order. A slot stays null until its sprite is loaded, and
     * onClick ignores buttons whose slot is still null.
     */
    ArrayList<Sticker> stikers = new ArrayList<>();
    ArrayList<Pair<Drawable, Bitmap>> pictures = new ArrayList<>();
    ArrayList<ImageButton> buttons = new ArrayList<>();
    int pictures_size = 8;
    int imagenumber;

    public void setFragment(SpritesFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * With setRetainInstance, this object and its fields survive configuration changes while its
     * views are recreated. That is why onActivityCreated rebuilds the lists instead of relying on
     * their state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //save fragment variables even if the fragment is not visible
        setRetainInstance(true);

        //initializing sticker reference
        spritesReference = FirebaseStorage.getInstance().getReference().child("sprites/");

        // The retry limit set next is in milliseconds, so 1000 gives the storage library about a
        // second of retries. It is set on the shared FirebaseStorage instance, not just on this
        // fragment.
        Log.d(TAG, "spritesReference: " + spritesReference.getPath());
        //initialising how much time library should try to download image
        FirebaseStorage.getInstance().setMaxDownloadRetryTimeMillis(MAX_DOWNLOAD_RETRY_TIME);
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        //make touchable true in surface view class
        ProjectFragment fragment = (ProjectFragment) getFragmentManager()
                .findFragmentById(R.id.container);
        // The fragment in R.id.container must be a ProjectFragment, or this cast fails. While a
        // retained instance is restored after a rotation its surface view may not exist yet; a new
        // one starts touchable.
        if (fragment.getMySurfaceView() != null) fragment.getMySurfaceView().isTouchable(true);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.popup_objects_fragment, container, false);
    }

    /**
     * Expects the sprite index under "sprite_num" and the Sticker parcelable under the Sticker
     * class's simple name. Bundle.getInt returns 0 when the key is absent. A missing Sticker comes
     * through as null, which addSticker ignores.
     */
    BroadcastReceiver spriteLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int sprite_num;
            if (intent.getExtras() == null) {
                return;
            }
            sprite_num = intent
                    .getExtras()
                    .getInt("sprite_num");

            Sticker sticker = intent
                    .getExtras()
                    .getParcelable(Sticker.class.getSimpleName());

            addSticker(sprite_num, sticker);
        }
    };

    /**
     * Registering here and unregistering in onPause means sprite broadcasts are handled only while
     * the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context == null) {
            Log.d(TAG, "No context");
            return;
        }
        //check if we can load sprite if it is loaded and show it
        IntentFilter uploadSprite = new IntentFilter("upload_sprite_in_SpritesFragment");
        LocalBroadcastManager.getInstance(context).registerReceiver(spriteLoadedReceiver, uploadSprite);
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context == null) {
            Log.d(TAG, "No context");
            return;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(spriteLoadedReceiver);
    }

    /**
     * Runs from onStart, so every return to the foreground checks the server version again. The
     * storage callbacks run later, after onActivityCreated has built the button lists they index.
     */
    private void setUpSprites() {
        Context context = getContext();
        if (context == null) {
            Log.d(TAG, "No context");
            return;
        }

        File cache = context.getCacheDir();

        spritesCount = DataManager.SPRITES_COUNT;

        //try to get versionCode from version file in database
        try {

            //temp file for the version file downloaded from storage
            final File versionFile = File.createTempFile("version", ".txt");

            StorageReference versionReference = spritesReference.child("version.txt");

            Log.d(TAG, "versionReference: " + versionReference.getPath());

            // The complete listener runs after both success and failure. The file's tokens are
            // joined with whitespace dropped, so "7\n" becomes "7" and serverVersion is 7.
            versionReference.getFile(versionFile).addOnCompleteListener(task -> {
                try {
                    StringBuffer text = new StringBuffer();
                    Scanner in = new Scanner(versionFile);
                    while (in.hasNext()) text.append(in.next());
                    in.close();
                    versionFile.delete();

                    // A version file with no tokens ends here without loading anything from either
                    // source.
                    if (text.toString().equals("")) {
                        return;
                    }
                    int serverVersion = Integer.parseInt(text.toString());

                    // Compares the version recorded in the cache dir for the SPRITES kind with the
                    // server's number; a mismatch means the cached sprites are treated as out of
                    // date.
                    boolean areVersionsEquals = DataManager.getInstance().areVersionsEquals(cache, serverVersion, DataManager.SPRITES);

                    //download everything when the cached version differs from the server's
                    if (!areVersionsEquals) {
                        downloadAllSprites(serverVersion);
                    } else {
                        Log.d(TAG, "both versions are equals");

                        loadSpritesFromCache(false);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }).addOnFailureListener(new OnFailureListener() {
                // Any failed version download falls back to whatever is in the cache and tells the
                // user they are offline.
                @Override
                public void onFailure(Exception e) {
                    String error = e.getLocalizedMessage();
                    if (error != null) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    loadSpritesFromCache(true);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that the user cannot dismiss, then hands it, its progress bar and its text
     * view to DownloadSpritesTask. The task also gets the storage reference and the new version
     * number. The receiver registered in onResume listens for the
     * "upload_sprite_in_SpritesFragment" action.
     */
    private void downloadAllSprites(int newestVersion) {
        Context context = getContext();
        if (context == null) {
            Log.d(TAG, "No context");
            return;
        }

        File cache = context.getCacheDir();

        if (cache == null) {
            return;
        }
        //downloading dialog open
        View promptsView = LayoutInflater.from(context).inflate(R.layout.popup_downloading_layout, null);
        MaterialAlertDialogBuilder mDialogBuilder = new MaterialAlertDialogBuilder(context);
        mDialogBuilder.setView(promptsView);
        ProgressBar progressBar = promptsView.findViewById(R.id.progressBar);
        TextView textView = promptsView.findViewById(R.id.text_view);

        mDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.show();

        DownloadSpritesTask downloadSpritesTask = new DownloadSpritesTask();
        downloadSpritesTask.execute(context, cache, alertDialog, progressBar, textView, spritesReference, newestVersion);
    }


    /**
     * Tries indexes 0 to SPRITES_COUNT - 1 in order. Each index is passed to addSticker, so it
     * must stay below the number of buttons set up in onActivityCreated.
     */
    private void loadSpritesFromCache(boolean is_offline) {
        Context context = getContext();
        if (context == null) {
            Log.d(TAG, "No context");
            return;
        }

        File cache = context.getCacheDir();
        if (cache == null) {
            return;
        }

        if (is_offline) {
            Toast.makeText(getContext(), R.string.show_offline, Toast.LENGTH_SHORT).show();
        }

        spritesCount = DataManager.SPRITES_COUNT;

        Log.d(TAG, "Sprites count: " + spritesCount);

        for (int i = 0; i < spritesCount; i++) {
            loadStickerFromCache(cache, i);
        }
    }


    //load sticker from cache
    private void loadStickerFromCache(File cache, int stickerNum) {
            // A null result, meaning no cached sprite for this index, leaves the button without a
            // picture and its slot null.
            Sticker sticker = DataManager.getInstance().getSpriteFromCache(cache, stickerNum);

            addSticker(stickerNum, sticker);
    }

    /**
     * stikers.set only replaces an existing slot, so onActivityCreated must have added a null for
     * this index first. Otherwise set throws. The thumbnail is the sheet's top-left cell: a
     * 400x100 sheet with 4 columns and 1 row gives 100x100.
     */
    private void addSticker(int stickerNum, Sticker sticker) {
        Log.d(TAG, "addSticker");
        Log.d(TAG, "stickerNum: " + stickerNum);
        if (sticker != null) {
            //add sticker
            stikers.set(stickerNum, sticker);

            //set button image
            buttons.get(stickerNum).setImageBitmap(Bitmap.createBitmap(
                    sticker.getPicture(),
                    0,
                    0,
                    sticker.getPicture().getWidth() / sticker.getColumns(),
                    sticker.getPicture().getHeight() / sticker.getRows()));

            // The name comes from names at the same index, so the button order and the name order
            // must stay in step.
            stikers.get(stickerNum).setName(get_sticker_name(stickerNum));
            map.put(stickerNum, stikers.get(stickerNum));
        }
    }


    /**
     * names is static, so every instance reads the list most recently built by onActivityCreated.
     */
    public String get_sticker_name(int i) {
        return names.get(i);
    }

    /**
     * Crops the top-left cell of a resource sprite sheet. For example, 600x300 with 3 columns and
     * 2 rows gives 200x150. Both counts must be at least 1.
     */
    public Drawable button_compose(int res, int columns, int rows) {
        //Get bitmap from res
        Bitmap bitmap = Image_compose(res);

        Bitmap background = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.getWidth() / columns,
                bitmap.getHeight() / rows);

        return new BitmapDrawable(getResources(), background);
    }

    //Get bitmap from res
    public Bitmap Image_compose(int res) {
        return BitmapFactory.decodeResource(getResources(), res);
    }

    public int getImagenumber() {
        return imagenumber;
    }

    public void setImagenumber(int number) {
        imagenumber = number;
    }


    /**
     * setUpSprites is called before super.onStart, but its results arrive asynchronously through
     * the storage callbacks.
     */
    @Override
    public void onStart() {
        setUpSprites();
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each buttons.add is followed by the matching names.add. Reordering one without the other
        // gives stickers the wrong names. A retained instance's new view starts the lists again.
        buttons.clear();
        names.clear();
        stikers.clear();
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        buttons.add(getView().findViewById(R.id.man));
        //- Man
        names.add("man");
        buttons.add(getView().findViewById(R.id.boy));
        //- Boy
        names.add("boy");
        buttons.add(getView().findViewById(R.id.girl));
        //- Girl
        names.add("girl");
        buttons.add(getView().findViewById(R.id.ghost));
        //- Ghost
        names.add("ghost");
        buttons.add(getView().findViewById(R.id.bird));
        //- Bird
        names.add("bird");
        buttons.add(getView().findViewById(R.id.chiken));
        //- Chiken
        names.add("chiken");
        buttons.add(getView().findViewById(R.id.green_bird));
        //- Green_bird
        names.add("green_bird");
        buttons.add(getView().findViewById(R.id.heart));
        //- Heart
        names.add("heart");

        // Adds one null slot per button so stikers has the same size and order as buttons. That
        // keeps buttons.indexOf(v) valid as an index into stikers.
        for (int i = 0; i < buttons.size(); i++) {
            Log.v(TAG, "onActivityCreated" + i);
            //Setting listener
            buttons.get(i).setOnClickListener(this);
            stikers.add(null);
        }


        //text adder button
        text = getView().findViewById(R.id.text_adder);
        // The text button is not in buttons, so it gets no slot in stikers and onClick handles it
        // separately.
        text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A sticker not loaded yet (still downloading, or offline with nothing cached) is not
        // picked.
        if (v.getId() != R.id.text_adder && stikers.get(buttons.indexOf(v)) == null)
            return;
        //hide inspector
        ((ProjectActivity) getActivity()).hideInspector();

        // The fragment in R.id.container must be a ProjectFragment whose root view is a
        // MySurfaceView, or one of the casts fails.
        ProjectFragment fragment = (ProjectFragment) getFragmentManager()
                .findFragmentById(R.id.container);

        MySurfaceView viewer = (MySurfaceView) fragment.getView();

        Log.v(TAG, "onClick");
        // The text flag is true only for the text button and is cleared by every sprite click.
        viewer.IsTextAdded = v.getId() == R.id.text_adder;

        if (v.getId() != R.id.text_adder) {
            // The clicked button's sticker is loaded, and its picture and grid are read straight
            // from stikers.
            viewer.setSprite_image(
                    stikers.get(buttons.indexOf(v)).getPicture(),
                    stikers.get(buttons.indexOf(v)).getColumns(),
                    stikers.get(buttons.indexOf(v)).getRows());

            viewer.setImage_name(stikers.get(buttons.indexOf(v)).getName());
        } else {
            // For text, the viewer gets no picture, a 0x0 grid and the fixed name "text_adder"
            // instead of a sticker name.
            viewer.setSprite_image(null, 0, 0);
            viewer.setImage_name("text_adder");
        }
    }
}
