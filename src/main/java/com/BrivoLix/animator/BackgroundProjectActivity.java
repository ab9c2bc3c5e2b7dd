/*
 * Lets the user choose a square background picture for a project: from cards of stock backgrounds
 * fetched through Firebase Storage into the app cache, from the gallery, or from a new camera
 * photo, with optional quarter-turn rotation. The chosen picture lives in the shared `bitmap`
 * field. Card taps, media results and rotations all replace or change that field, and `onResume`,
 * `onSaveInstanceState` and the save methods read it. `onCreate` reads the caller class and
 * project name, and `onStart` builds the cards once. `action_next` then either creates a new
 * project or stores the background of an existing one, depending on the caller class.
 */
package com.BrivoLix.animator;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BrivoLix.animator.async.DownloadBackgroundsTask;
import com.BrivoLix.animator.data.DataManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class BackgroundProjectActivity extends AppCompatActivity {
    private ImageView imageView;
    private ProgressBar loading;
    private LinearLayout referenceLinearLayout;
    /**
     * Static, so it outlives this activity instance. It comes from the "projectName" extra, is
     * replaced by the generated name in createAndSaveProject, and is passed on by action_next and
     * onBackPressed.
     */
    private static String projectName;

    /**
     * The class from the "from activity" extra. action_next and onBackPressed branch on it:
     * MainActivity means create a new project, ProjectActivity means update that project's
     * background, and other values end in Resources.NotFoundException.
     */
    Class classBefore;
    private Toolbar toolbar;
    private final String TAG = "CreateProjectActivity";


    private StorageReference backgroundStorage;
    private DataManager data;
    /**
     * The current background, or null when none is chosen. It is shown in onResume, turned by
     * rotate90, written to the cache in onSaveInstanceState and stored through DataManager when
     * the user goes on.
     */
    private Bitmap bitmap = null;

    private static final int GALLERY_REQUEST =  2002;
    private static final int REQUEST_CAMERA  =  2003;
    private static int PERMISSION_REQUEST_CODE = 600;
    /**
     * Milliseconds passed to setMaxDownloadRetryTimeMillis, so a failing download stops retrying
     * after one second and the failure listener in updateAllReferenceCards runs sooner.
     */
    private static int MAX_DOWNLOAD_RETRY_TIME = 1000;


    /**
     * One pair per background card: the card's frame and its full-size bitmap, with the list index
     * equal to the background number. The bitmap is null while the card is still a disabled
     * placeholder.
     */
    private ArrayList < Pair < FrameLayout, Bitmap > > referenceCards = new ArrayList <> ( 30 ) ;
    /**
     * Expected number of backgrounds, set from DataManager.BACKGROUNDS_COUNT when cards are loaded
     * from cache; updateAllReferenceCards compares the chooser's child count against it.
     */
    private int refCount = 0;
    /**
     * Makes onStart build the cards only once per instance, because onStart runs again each time
     * the camera or gallery returns.
     */
    private boolean references_created = false;

    private File photoFile;
    private Uri photoURI;

    /**
     * Set just before the camera or gallery opens and read by onSaveInstanceState.
     */
    private boolean isMediaRequest = false;

    private boolean fromProject = false;


    /**
     * Setup order matters: extras and any saved preview are read first, then Firebase and the
     * views. A background already stored for the project, if any, comes last, so it replaces a
     * restored preview.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState ) ;
        setContentView ( R.layout. activity_creating_project ) ;

        // The name is only overwritten when extras exist, so without them the static value from an
        // earlier instance stays.
        if ( getIntent( ) . getExtras ( ) != null ) projectName = getIntent( ) . getExtras ( ) . getString ( "projectName" ) ;
        Log . d ( TAG , "projectName: " + projectName ) ;

        if ( savedInstanceState != null ) {
            // Reads back the cache file whose path onSaveInstanceState stored under
            // "previewBitmap".
            bitmap = BitmapFactory . decodeFile ( savedInstanceState . getString ( "previewBitmap" ) ) ;
        }
        classBefore = (Class) getIntent ( ) . getExtras ( ) . get ( "from activity" ) ;
        if ( classBefore != null ) Log . d ( TAG , "classBefore: " + classBefore . getName ( ) ) ;

        data = DataManager . getInstance ( ) ;

        // Points to the "backgrounds/" folder; version.txt is read from here, and the same storage
        // is handed to DownloadBackgroundsTask.
        backgroundStorage = FirebaseStorage.getInstance(). getReference ( ) . child ( "backgrounds/" ) ;
        FirebaseStorage.getInstance ( ) . setMaxDownloadRetryTimeMillis ( MAX_DOWNLOAD_RETRY_TIME ) ;

        imageView = findViewById(R.id.main_image_view_create_project);
        referenceLinearLayout = findViewById(R.id.background_chooser);
        loading = findViewById(R.id.loading_create_project);

        toolbar = findViewById(R.id.create_project_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener((view) -> onBackPressed());

        // Comparing with == works because a Class object is unique for its class.
        if ( getIntent ( ) . getExtras ( ) != null && ( getIntent ( ) . getExtras ( ) . get ( "from activity" ) == ProjectActivity . class ) ) {
            fromProject = true ;
            putBackgroundFromProject ( ) ;
        }

        permissionsRequest ( ) ;
    }


    /**
     * Uses the background DataManager holds for the current project as the starting preview.
     */
    private void putBackgroundFromProject ( ) {
        bitmap = data.getBackground(projectName) ;
    }


    /**
     * The cards are filled here rather than in onCreate, but the flag still limits it to one pass
     * per instance.
     */
    @Override
    protected void onStart ( ) {
        super.onStart ( ) ;
        if ( ! references_created ) {
            updateAllReferenceCards ( ) ;
            references_created = true ;
        }
    }

    @Override
    protected void onStop ( ) {
        super.onStop ( ) ;
    }


    @Override
    protected void onResume( ) {
        super.onResume ( ) ;
        // Shows the bitmap unscaled each time the screen returns. setMainImage shows a square copy
        // scaled to the view instead.
        imageView . setImageBitmap ( bitmap ) ;
        loading . setVisibility ( View.INVISIBLE ) ;

        // The receiver is registered only between onResume and onPause, so broadcasts with this
        // action sent while the screen is paused are not delivered to it.
        IntentFilter intentFilter = new IntentFilter ( "upload_background_in_BackgroundActivity" ) ;
        LocalBroadcastManager . getInstance ( this ) . registerReceiver ( mIntentReceiver , intentFilter ) ;
    }


    @Override
    protected void onPause ( ) {
        LocalBroadcastManager . getInstance ( this ) . unregisterReceiver ( mIntentReceiver ) ;

        super.onPause ( ) ;
    }


    /**
     * Each broadcast names one background by number, and that card is built from the cached file.
     * A missing "background_num" extra gives the default -1, and the broadcast is ignored.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver ( ) {
        @Override
        public void onReceive ( Context context , Intent intent ) {
            int backgroundNum = intent . getIntExtra ( "background_num" , -1 ) ;
            if ( backgroundNum == -1 ) return ;
            loadBackgroundFromCache ( getCacheDir( ) , backgroundNum ) ;
        }
    } ;


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");

        // The decoded file replaces the field only when the field already holds a bitmap with
        // positive width and height. If the field is null, it stays null.
        Bitmap bmp = BitmapFactory.decodeFile(savedInstanceState.getString("previewBitmap"));
        Log.d(TAG, "previewBitmap is null: " + (bitmap == null));
        if (bitmap != null)
        {
            Log.d(TAG, "previewBitmap width: " + bitmap.getWidth());
            Log.d(TAG, "previewBitmap height: " + bitmap.getHeight());
            if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
                bitmap = bmp;
        }

        super.onRestoreInstanceState(savedInstanceState);
        loading.setVisibility(View.INVISIBLE);
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");

        // While the camera or gallery is open, the preview bitmap is left out of the saved state,
        // since the result replaces it anyway. The flag is cleared here, so only the first save
        // after a media request is skipped. The bitmap goes to a cache file and the saved state
        // keeps its path, since a picture in the state itself can pass the binder's size limit.
        if (!isMediaRequest) {
            File previewFile = new File(getCacheDir(), "previewBitmap.png");
            try (FileOutputStream out = new FileOutputStream(previewFile)) {
                // The path is stored only when a bitmap exists and PNG writing succeeds. The file
                // is created or emptied either way, but without the key onCreate reads no path.
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                    outState.putString("previewBitmap", previewFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "bitmap putted to outState");
        }
        else {
            isMediaRequest = false;
        }

        outState.putBoolean("fromActivity", false);
        super.onSaveInstanceState(outState);
    }


    /**
     * Appends a disabled placeholder card to both the list and the layout. Its index is the list
     * size before the call, and addReference later fills it.
     */
    private void addClearCardToMarket() {
        FrameLayout frame = (FrameLayout) FrameLayout.inflate(this, R.layout.item_background, null);
        frame.setEnabled(false);
        referenceCards.add(new Pair<>(frame, null));
        referenceLinearLayout.addView(frame);
    }


    /**
     * Places a placeholder at a given background number, for cards that arrive one at a time in
     * any order. The frame is always added at the end of the layout, so on-screen order follows
     * arrival order, not the index.
     */
    private void addClearCardToMarket(int index) {
        FrameLayout frame = (FrameLayout) FrameLayout.inflate(this, R.layout.item_background, null);
        frame.setEnabled(false);

        // Example: with 2 pairs and index 4, the loop adds three pairs at 2, 3 and 4, all holding
        // this same frame; later calls for 2 or 3 replace their slot with a new frame.
        if (referenceCards.size() > index)
            referenceCards.set(index, new Pair<>(frame, null));
        else
            for (int i = referenceCards.size(); i < index + 1; ++i)
                referenceCards.add(new Pair<>(frame, null));

        referenceLinearLayout.addView(frame);
    }

    /**
     * Expects the item_background layout: a CardView whose first child is an ImageButton for the
     * thumbnail and whose second child is hidden once the picture is in. The slot's pair is
     * replaced to keep the full bitmap for clicks, and the card becomes clickable.
     */
    private void addReference(int index, Bitmap bmp, Bitmap bmpFull) {
        Pair<FrameLayout, Bitmap> pair = referenceCards.get(index);
        ImageView imageView = (ImageButton)((CardView)pair.first.getChildAt(0)).getChildAt(0);
        imageView.setImageBitmap(bmp);
        ((CardView)pair.first.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
        referenceCards.set(index, new Pair<>(pair.first, bmpFull));
        pair.first.setOnClickListener(referenceOnClickListener);
        pair.first.setEnabled(true);
    }

    /**
     * Card i is filled at index i, which matches the appended placeholder only when referenceCards
     * starts empty. Each picture is kept at 1080 or 720 width, with a 320-wide thumbnail for the
     * card.
     */
    private void addAllReferencesArrayList(ArrayList<Bitmap> arr) {
        for (int i = 0; i < arr.size(); ++i) {
            addClearCardToMarket();
            Bitmap bm = arr.get(i);
            cropSquareBitmap(bm);
            bm = getCompressedBitmap(bm);
            Bitmap bmp = getCompressedBitmap(bm, 320);

            addReference(i, bmp, bm);
        }
    }

    /**
     * Downloads version.txt from storage and compares it with the cached version through
     * DataManager. A different version starts a full download, an equal one loads the cached
     * files, and a failed download loads the cache and shows the offline toast.
     */
    private void updateAllReferenceCards() {
        int realRefCount = referenceLinearLayout.getChildCount();
        int otherCardsNum = 2;
        // The first two children of the chooser are other cards and are kept. If there are already
        // more children than refCount plus those two, the cards exist and nothing is reloaded.
        if (realRefCount > refCount + otherCardsNum)
            return;

        for (int i = otherCardsNum; i < realRefCount; ++i)
            referenceLinearLayout.removeViewAt(i);

        File cache = getCacheDir();
        try {
            // A temporary local file receives the downloaded text and is deleted after reading.
            File versionFile = File.createTempFile("version", ".txt");
            StorageReference version = backgroundStorage.child("version.txt");
            version.getFile(versionFile).addOnCompleteListener(task -> {
                try {
                    StringBuffer text = new StringBuffer();
                    Scanner in = new Scanner(versionFile);
                    // Tokens are joined without whitespace, so a file holding "12" and a newline
                    // gives "12".
                    while (in.hasNext())
                        text.append(in.next());
                    in.close();
                    versionFile.delete();

                    // An empty file leaves the chooser without stock cards, with neither download
                    // nor cache load.
                    if (text.toString().equals("")) return;

                    int serverVersion = Integer.parseInt(text.toString());
                    if (!(DataManager.getInstance().areVersionsEquals(cache, serverVersion, DataManager.BACKGROUNDS))) {
                        downloadAllBackgrounds(serverVersion);
                    }
                    else {
                        Log.d(TAG, "both versions are equals");
                        loadBackgroundsFromCache(false);
                    }
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e.getLocalizedMessage() != null)
                        Log.e(TAG, e.getLocalizedMessage());
                    loadBackgroundsFromCache(true);
                }
            });
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable progress dialog and hands it, its progress bar and text view, the cache
     * folder, the storage and the server version to DownloadBackgroundsTask. Nothing happens if
     * the cache folder is null.
     */
    private void downloadAllBackgrounds(int newestVersion) {
        File cache = getCacheDir();
        if (cache == null)
            return;

        LayoutInflater li = LayoutInflater.from ( BackgroundProjectActivity.this ) ;
        final View promptsView = li . inflate ( R.layout.popup_downloading_layout , null ) ;
        final MaterialAlertDialogBuilder mDialogBuilder = new MaterialAlertDialogBuilder ( BackgroundProjectActivity.this ) ;
        mDialogBuilder . setView ( promptsView ) ;
        final ProgressBar progressBar =  promptsView . findViewById ( R.id.progressBar ) ;
        final TextView textView = promptsView . findViewById ( R.id.text_view ) ;
        mDialogBuilder . setCancelable ( true ) ;
        // Canceling the download dialog also leaves the screen through onBackPressed.
        mDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog . cancel ( ) ;
                BackgroundProjectActivity.this.onBackPressed();
            }
        });
        AlertDialog alertDialog = mDialogBuilder . create ( ) ;
        alertDialog . show ( ) ;

        new DownloadBackgroundsTask().execute(BackgroundProjectActivity.this, cache, alertDialog, progressBar,
                textView, backgroundStorage.getStorage(), newestVersion);
    }

    /**
     * A number that DataManager cannot read from the cache yields null, and no card is added. The
     * cached bitmap is kept at full size, and only the thumbnail is scaled to 320 width.
     */
    private void loadBackgroundFromCache(File cache, int num) {
        Bitmap bm = DataManager.getInstance().getBackgroundFromCache(cache, num);
        if (bm == null)
            return;

        addClearCardToMarket(num);
        Log.d(TAG, "Image number " + num + " has taken from cache");
        Bitmap bmp = getCompressedBitmap(bm, 320);

        addReference(num, bmp, bm);
    }

    /**
     * Tries every number from 0 to BACKGROUNDS_COUNT minus 1 and skips those not in the cache. The
     * toast appears only when reached from the failed version download.
     */
    private void loadBackgroundsFromCache(boolean is_offline) {
        File cache = getCacheDir();
        if (cache == null)
            return;

        if (is_offline)
            Toast.makeText(this, R.string.show_offline, Toast.LENGTH_SHORT).show();

        refCount = DataManager.BACKGROUNDS_COUNT;
        Log.d(TAG, "Images count: " + refCount);

        for (int i = 0; i < refCount; ++i) {
            loadBackgroundFromCache(cache, i);
        }
    }

    /**
     * Resets rotation before replacing the bitmap, so the counters are back at 0 for the new
     * picture. Only filled cards carry this listener.
     */
    View.OnClickListener referenceOnClickListener = v -> {
        resetRotate();
        // The loop does not stop at a match, so if several pairs share one frame, the last of them
        // sets the bitmap.
        for (Pair<FrameLayout, Bitmap> pair : referenceCards) {
            if (v == pair.first) {
                // The project gets the square that the card and the chooser show.
                bitmap = cropSquareBitmap ( pair.second ) ;
                setMainImage(bitmap);
            }
        }
    };


//image rotation
    private void resetRotate ( ) {
        while ( quarterTurns != 0 ) rotate90 ( null ) ;
    }

    /**
     * Shared by rotate90 and resetRotate. resetRotate calls rotate90 with a null view until
     * quarterTurns is 0. Example: at 1, three calls go 1, 2, 3, 0 and turn the bitmap 270 degrees
     * more, 360 in all, back to its first orientation.
     */
    int quarterTurns = 0 ;
    int nextQuarterTurn = 1 ;

    /**
     * Animates the rotate button and the image's CardView parent from quarterTurns*90 to
     * nextQuarterTurn*90 degrees with a bouncy spring, and turns the bitmap pixels by 90 degrees
     * so what is saved matches the view. Example: at quarterTurns 1 the card springs from 90 to
     * 180.
     */
    public void rotate90 ( View v ) {
        // A tapped button stays unclickable until the card animation ends, so taps cannot start
        // overlapping springs; resetRotate passes null and skips this.
        if ( v != null ) v.setClickable(false);
        SpringForce springRButton = new SpringForce(nextQuarterTurn * 90)
                .setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY).setStiffness(350.0f);

        // setMinValue(quarterTurns * 90) keeps the bouncy spring from swinging below the starting
        // angle.
        SpringAnimation animButton = new SpringAnimation(findViewById(R.id.rotare_button),
                DynamicAnimation.ROTATION).setMinValue(quarterTurns * 90).setSpring ( springRButton ).setStartValue(quarterTurns * 90);

        SpringForce springRCard = new SpringForce(nextQuarterTurn * 90)
                .setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY).setStiffness(350.0f);

        SpringAnimation animCard; //anim Card
        // The image's parent must be a CardView, or this cast fails.
        animCard = new SpringAnimation((CardView) imageView.getParent(),
                DynamicAnimation.ROTATION).setMinValue(quarterTurns * 90).setSpring ( springRCard ).setStartValue(quarterTurns * 90);
        animCard.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                if ( v != null ) v . setClickable ( true ) ;
            }
        });
        animCard.start();
        animButton.start();

        // For a picture that is not square, the result swaps width and height, for example
        // 1080x720 becomes 720x1080.
        if ( bitmap != null ) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // quarterTurns counts the quarter turns applied since the last reset, from 0 to 3, and
        // wraps to 0 after 3. For example, after the third tap quarterTurns is 3, the next tap
        // animates from 270 to 360, and quarterTurns returns to 0.
        quarterTurns = ( quarterTurns == 3 ) ? 0 : quarterTurns + 1 ;
        // nextQuarterTurn is the step that the next animation targets. When quarterTurns wraps to
        // 0 it becomes 1, so the following tap starts from 0, which looks the same as 360.
        nextQuarterTurn = ( quarterTurns == 0 ) ? 1 : quarterTurns + 1 ;
    }



    /**
     * Crops bmp to a centered square and scales it to the view's width. The guard checks the
     * field, not bmp, and every caller here passes the field itself.
     */
    public void setMainImage ( Bitmap bmp ) {
        if ( bitmap != null && bitmap.getHeight ( ) > 0 && bitmap.getWidth ( ) > 0 ) {
            Log.d( TAG , "bitmap width: " + bitmap.getWidth ( ) ) ;
            Log.d( TAG , "bitmap height: " + bitmap.getHeight ( ) ) ;

            Bitmap tmpBitmap = cropSquareBitmap ( bmp ) ;

            // The width is 0 before layout, and then nothing is set here; onResume later shows the
            // bitmap unscaled.
            int width = imageView.getWidth ( ) ;
            if ( width > 0 ) {
                tmpBitmap = Bitmap.createScaledBitmap ( tmpBitmap , width , width , false ) ;
                imageView. setImageBitmap ( tmpBitmap ) ;
            }
        }
        loading . setVisibility ( View.INVISIBLE ) ;
    }



    /**
     * PERMISSION_GRANTED is 0 and a denied permission is -1, so the sum of the three checks equals
     * 0 only when all are granted. If no rationale is due, the system dialog opens at once;
     * otherwise an explanation dialog asks first.
     */
    public void permissionsRequest ( ) {
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA ) +
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) +
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE ) !=
                        PERMISSION_GRANTED
        ) {
            if (
                    !ActivityCompat.shouldShowRequestPermissionRationale( BackgroundProjectActivity.this ,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE ) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale( BackgroundProjectActivity.this ,
                                    Manifest.permission.READ_EXTERNAL_STORAGE ) &&
                                    !ActivityCompat.shouldShowRequestPermissionRationale( BackgroundProjectActivity.this ,
                                            Manifest.permission.CAMERA )
            ) {
                ActivityCompat.requestPermissions(BackgroundProjectActivity.this ,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                                Manifest.permission.READ_EXTERNAL_STORAGE ,
                                Manifest.permission.CAMERA
                        } ,
                        PERMISSION_REQUEST_CODE );
            } else {
                AlertDialog. Builder builder = new AlertDialog.Builder( BackgroundProjectActivity.this ) ;
                builder . setTitle ( getString ( R.string.please_give_permissions ) ) ;
                builder . setMessage ( getString ( R.string.storage_access_need ) ) ;
                builder . setPositiveButton ( "OK" , new DialogInterface.OnClickListener( ) {
                    public void onClick ( DialogInterface dialog , int which ) {
                        ActivityCompat . requestPermissions(
                                BackgroundProjectActivity.this ,
                                new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                                        Manifest.permission.READ_EXTERNAL_STORAGE ,
                                        Manifest.permission.CAMERA
                                } ,
                                PERMISSION_REQUEST_CODE);
                    }
                } ) ;
                builder . setNegativeButton ( "Cancel" , null ) ;
                AlertDialog alertDialog = builder . create ( ) ;
                alertDialog . show ( ) ;
            }
        }
    }



    /**
     * createTempFile adds digits to the timestamped prefix, so two photos in the same second still
     * get distinct names.
     */
    private File createImageFile() throws IOException {
        String timeStamp =
                new SimpleDateFormat ( "yyyyMMdd_HHmmss" ) . format ( new Date ( ) ) ;
        String imageFileName = "JPEG_" + timeStamp + "_" ;
        File storageDir = getExternalFilesDir ( Environment.DIRECTORY_PICTURES ) ;
        return File.createTempFile ( imageFileName , ".jpg" , storageDir ) ;
    }



    /**
     * Runs only when some app handles image capture. The camera writes the full photo into
     * photoFile through a FileProvider URI, and both are kept in fields because onActivityResult
     * reads them. If the file cannot be made, a toast shows and the camera does not open.
     */
    public void action_camera ( View view ) {
        Intent intent = new Intent ( MediaStore.ACTION_IMAGE_CAPTURE ) ;
        if ( intent . resolveActivity ( getPackageManager ( ) ) != null ) {
            photoFile = null ;
            try {
                photoFile = createImageFile ( ) ;
            } catch ( IOException ex ) {
                Toast . makeText ( this , "Error!" , Toast . LENGTH_SHORT ) . show ( ) ;
            }
            if ( photoFile != null ) {
                photoURI = FileProvider. getUriForFile (
                        this ,
                        "com.google.android.provider" ,
                        photoFile
                ) ;
                intent . putExtra ( MediaStore.EXTRA_OUTPUT , photoURI ) ;
                // Set only when the camera really starts, so a failed file creation leaves the
                // flag clear.
                isMediaRequest = true;
                startActivityForResult ( intent , REQUEST_CAMERA ) ;
            }
        }
    }



    public void action_gallery ( View view ) {
        Intent intent = new Intent ( Intent.ACTION_PICK ) ;
        intent . setType ( "image/*" ) ;
        isMediaRequest = true;
        startActivityForResult( intent , GALLERY_REQUEST ) ;
    }


    //bitmap tools
    private Bitmap cropSquareBitmap ( Bitmap srcBmp ) {
        // Returns the centered square whose side is the shorter edge. Example: 1600x1200 starts at
        // x = 800 - 600 = 200 and gives 1200x1200; 1200x1600 starts at y = 200.
        if ( srcBmp == null ) return null ;
        Bitmap dstBmp ;
        if (srcBmp.getWidth() >= srcBmp.getHeight()) {
            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        }
        else {
            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }
        return dstBmp;
    }


    private Bitmap getCompressedBitmap ( Bitmap bmp , int width ) {
        if ( bmp == null ) return null ;
        // Float.valueOf forces floating division; with ints, 1200/1600 would be 0. The ratio used
        // is source height over source width, so the shape is kept: 1600x1200 at 320 becomes
        // 320x240.
        int height = ( int ) Math . ceil ( width * ( bmp . getHeight ( ) / Float . valueOf ( bmp . getWidth() ) ) ) ;
        return Bitmap. createScaledBitmap ( bmp , width , height , false ) ;
    }


    /**
     * Snaps the width down to 1080 or 720 and keeps the aspect. Example: 1500x1500 becomes
     * 1080x1080, 900x1200 becomes 720x960, and 600 wide is returned unchanged.
     */
    private Bitmap getCompressedBitmap ( Bitmap bmp ) {
        int width = bmp.getWidth() ;
        if ( width >= 1080 ) return getCompressedBitmap ( bmp , 1080 ) ;
        if ( width >= 720 ) return getCompressedBitmap ( bmp , 720 ) ;
        return bmp ;
    }


    /**
     * Only on Android 10 and newer, reads the photo file's EXIF orientation and turns the bitmap
     * to match. Because the caller crops to a square first, turning keeps its size.
     */
    private Bitmap fix_rotate ( File file , Bitmap bmp ) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ExifInterface ei = new ExifInterface ( file ) ;
            String orientString = ei. getAttribute ( ExifInterface.TAG_ORIENTATION  ) ;

            Matrix matrix = new Matrix ( ) ;
            // Orientation values other than the three turns leave the matrix as identity, so the
            // bitmap keeps its orientation.
            switch ( Integer. parseInt ( orientString ) ) {
                case ExifInterface.ORIENTATION_ROTATE_180 :
                    matrix . postRotate ( 180f ) ;
                    break ;

                case ExifInterface.ORIENTATION_ROTATE_90 :
                    matrix . postRotate ( 90f ) ;
                    break ;

                case ExifInterface.ORIENTATION_ROTATE_270 :
                    matrix . postRotate ( 270f ) ;
                    break ;
            }

            bmp = Bitmap. createBitmap ( bmp , 0 , 0 , bmp . getWidth ( ) , bmp . getHeight ( ) , matrix , true ) ;
        }
        return bmp ;
    }


    /**
     * Any result other than RESULT_OK leaves the bitmap as it was. Each branch resets rotation
     * before replacing the bitmap, since resetRotate turns whatever bitmap is current. The gallery
     * path crops and scales, and the camera path also fixes EXIF rotation between those steps.
     */
    @Override
    protected void onActivityResult ( int req , int res , Intent data ) {
        super.onActivityResult ( req , res , data ) ;

        if ( res ==  RESULT_OK ) {
            loading . setVisibility ( View.VISIBLE );
            switch ( req ) {
                case GALLERY_REQUEST :
                    resetRotate ( ) ;
                    Uri selectedImage  =  data.getData ( ) ;
                    try {
                        bitmap = MediaStore. Images.Media. getBitmap ( getContentResolver ( ) , selectedImage ) ;
                        bitmap = cropSquareBitmap ( bitmap ) ;
                        bitmap = getCompressedBitmap ( bitmap ) ;
                        setMainImage ( bitmap ) ;
                    }
                    catch ( IOException e ) {
                        e.printStackTrace();
                    }
                    break ;

                case REQUEST_CAMERA :
                    resetRotate ( ) ;
                    try {
                        bitmap = MediaStore. Images.Media. getBitmap ( getContentResolver ( ) , photoURI ) ;
                        bitmap = cropSquareBitmap ( bitmap ) ;
                        // The camera path decodes from photoURI but reads EXIF from photoFile;
                        // both refer to the file made in action_camera.
                        bitmap = fix_rotate ( photoFile, bitmap ) ;
                        bitmap = getCompressedBitmap ( bitmap ) ;
                        setMainImage ( bitmap ) ;
                    }
                    catch ( IOException e ) {
                        e.printStackTrace();
                    }
            }

        }
        // Hides the spinner whatever the result was, including after a failed decode.
        loading . setVisibility ( View.INVISIBLE ) ;
    }

    @Override
    protected void onDestroy ( ) {
        super.onDestroy ( ) ;
    }

    /**
     * Creates a project under the first free numbered name, stores the bitmap as its background if
     * one exists, then runs complete. When storing the background fails, a toast shows, the
     * spinner hides, and complete is not run.
     */
    private void createAndSaveProject(Completable complete) {
        loading . setVisibility ( View.VISIBLE ) ;

        if ( bitmap != null ) {
            int i = 0;
            try {
                // addProject returning 1 moves to the next number. Example: if it returns 1 for 0
                // and 1, and another value for 2, the name is the project string followed by 2.
                while ( data. addProject ( getString ( R.string.project ) + i ) == 1 ) {
                    ++ i ;
                }
                // On IOException the toast shows and nothing is saved or opened.
                projectName = getString ( R.string.project ) + i ;
            }
            catch ( IOException e ) {
                Toast.makeText( this , R.string.error_project_creating , Toast . LENGTH_SHORT  ) . show ( ) ;
                loading . setVisibility ( View.INVISIBLE ) ;
                return ;
            }

            try {
                boolean b = data. setBackground ( projectName , bitmap ) ;
                Log . d ( TAG , "Image from camera saved: " + b ) ;
            }
            catch ( IOException e ) {
                Log . d ( TAG , "Image from camera saved: false" ) ;
                Toast.makeText( this , R.string.error_project_creating , Toast . LENGTH_SHORT  ) . show ( ) ;
                loading . setVisibility ( View.INVISIBLE ) ;
                return ;
            }
            complete.onComplete();
        }
        else {
            Log . d ( TAG , "No image :(" ) ;

            int i = 0;
            try {
                while ( data. addProject ( getString ( R.string.project ) + i ) == 1 ) {
                    ++ i ;
                }
                projectName = getString ( R.string.project ) + i;
            }
            catch ( IOException e ) {
                Toast.makeText( this , R.string.error_project_creating, Toast.LENGTH_SHORT ) . show ( ) ;
                loading . setVisibility ( View.INVISIBLE ) ;
                return ;
            }
            complete.onComplete();
        }
    }

    /**
     * Stores the bitmap as the current project's background, then runs complete. Without a bitmap
     * nothing is stored and complete runs at once.
     */
    private void saveProjectBackground(Completable complete) {
        loading . setVisibility ( View.VISIBLE ) ;

        if ( bitmap != null ) {
            AsyncTaskLoader<Void> taskLoader = new AsyncTaskLoader<Void>(this) {
                @Override
                public Void loadInBackground() {
                    try {
                        boolean b = data.setBackground(projectName, bitmap);
                        Log.d(TAG, "Image from camera saved: " + b);
                    } catch (IOException e) {
                        Log.d(TAG, "Image from camera saved: false");
                        Toast.makeText(BackgroundProjectActivity.this, R.string.project_not_saved, Toast.LENGTH_SHORT).show();
                        loading.setVisibility(View.INVISIBLE);
                        return null;
                    }
                    complete.onComplete();
                    return null;
                }
            };
            // loadInBackground is called directly, so the save, the toast and complete all run on
            // the calling thread before this returns.
            taskLoader.loadInBackground();
        }
        else complete.onComplete();
    }


    /**
     * From MainActivity, creates the project and opens ProjectActivity with its new name. From
     * ProjectActivity, saves the background, goes back, then sends
     * "projectBackgroundUpdated.intent.Project".
     */
    public void action_next ( View view ) {
        if ( classBefore == null ) {
            throw new Resources.NotFoundException();
        }
        else if ( classBefore == MainActivity.class ) {
            createAndSaveProject(() -> {
                Intent intent = new Intent(this, ProjectActivity.class);
                intent.putExtra("projectName", projectName);
                Log.d(TAG, "projectName: " + projectName);
                loading . setVisibility ( View.INVISIBLE ) ;
                startActivity ( intent );
                finish();
            } ) ;
        }
        else if ( classBefore == ProjectActivity . class ) {
            // The broadcast is sent after onBackPressed has started ProjectActivity and finished
            // this screen.
            saveProjectBackground(() -> {
                onBackPressed();
                Intent mIntent = new Intent ( "projectBackgroundUpdated.intent.Project" ) ;
                LocalBroadcastManager . getInstance ( this ) . sendBroadcast ( mIntent ) ;
            } ) ;
        }
        else this.onBackPressed();
    }


    /**
     * Navigation is done by starting the caller class again and finishing, without calling super.
     * ProjectActivity gets the project name back. The toolbar arrow and the download dialog's
     * cancel also come here.
     */
    @Override
    public void onBackPressed ( ) {
        Log. d ( TAG , "onBackPressed" ) ;
        if (classBefore == MainActivity.class) {
            Log.d(TAG, "class: " + MainActivity.class.getName());
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();

        }

        else if ( classBefore == ProjectActivity.class) {
            Log.d(TAG, "class: " + ProjectActivity.class.getName());
            Intent intent = new Intent(this, ProjectActivity.class);
            intent.putExtra("projectName", projectName);
            Log. d ( TAG , "projectName: " + projectName ) ;
            loading . setVisibility ( View.INVISIBLE ) ;
            startActivity ( intent );
            finish();
        }
        else {
            throw new Resources.NotFoundException();
        }
    }

}
