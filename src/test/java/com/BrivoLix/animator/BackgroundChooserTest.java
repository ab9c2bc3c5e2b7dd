/*
 * Drives the new-project background chooser end to end under Robolectric. Each test reaches the
 * library through AppHost, opens the chooser and waits for seven cards: card 0 starts a gallery
 * pick, card 1 a camera capture, and five backgrounds follow. Tests then tap cards, Rotate or
 * Next, and follow the started activity to check what the editor's files and surface hold. Tests
 * go offline by pointing the firebase.storage.dir property at an empty folder and put it back in
 * finally.
 */
package com.BrivoLix.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** The new-project chooser: backgrounds from storage and cache, gallery, camera, Next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundChooserTest.DecodingMedia.class)
public class BackgroundChooserTest {

    /**
     * A fresh empty folder for each test; used as the storage directory, it holds no backgrounds
     * at all.
     */
    @Rule
    public TemporaryFolder emptyStorage = new TemporaryFolder();

    /** Android's MediaStore.Images.Media.getBitmap (decode the uri's stream); Robolectric's returns a blank 100x100. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed by try-with-resources; decodeStream gives null for bytes it
            // cannot decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The first open downloads all five backgrounds behind a progress dialog. A later open with
     * the cache in place shows neither dialog nor toast, and an offline open still fills the cards
     * from the cache, adding only the show_offline toast.
     */
    @Test
    public void backgroundsAreDownloadedOnceThenTakenFromTheCache() throws Exception {
        BackgroundProjectActivity chooser = openChooser(library());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressBar progress = dialog.findViewById(R.id.progressBar);
        // Max and progress are both 5, one step per background, and by now the dialog is
        // dismissed.
        assertEquals(5, progress.getMax());
        assertEquals(5, progress.getProgress());
        assertFalse(dialog.isShowing());
        File cache = new File(chooser.getCacheDir(), "backgrounds");
        // stubs/storage: 1600x1200, 900x900, 600x800, 1080x1920, 800x600
        int[][] sizes = {{1080, 810}, {720, 720}, {600, 800}, {1080, 1920}, {720, 540}};
        // Each cached copy keeps its aspect ratio: 1600x1200 is stored as 1080x810 (both sides
        // times 0.675) and 800x600 as 720x540 (times 0.9), while 600x800 and 1080x1920 are stored
        // as they came; height may be off by one for rounding.
        for (int i = 0; i < 5; i++) {
            Bitmap cached = cached(chooser, i);
            assertEquals("width of " + i, sizes[i][0], cached.getWidth());
            assertEquals("height of " + i, sizes[i][1], cached.getHeight(), 1);
            // Background i is child 2 + i, after the two fixed cards; the CardView's first child
            // is the thumbnail.
            CardView card = (CardView) ((FrameLayout) cards(chooser).getChildAt(2 + i)).getChildAt(0);
            Bitmap thumbnail = ((BitmapDrawable) ((ImageView) card.getChildAt(0)).getDrawable()).getBitmap();
            assertEquals(320, thumbnail.getWidth());
            // Thumbnails are 320 wide with the same ratio, so 1080x810 gives 320 by 240.
            assertEquals(320f * sizes[i][1] / sizes[i][0], thumbnail.getHeight(), 1);
            assertEquals(View.INVISIBLE, card.getChildAt(1).getVisibility());
        }
        // version.txt reads 1 once a download has completed.
        assertEquals("1", new String(Files.readAllBytes(new File(cache, "version.txt").toPath())).trim());

        chooser.onBackPressed();
        // With this count taken, the next two opens can prove they showed no new download dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        BackgroundProjectActivity again = openChooser(AppHost.follow(chooser, MainActivity.class).get());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(ShadowToast.getLatestToast());

        again.onBackPressed();
        String served = System.getProperty("firebase.storage.dir");
        System.setProperty("firebase.storage.dir", emptyStorage.getRoot().getPath());
        try {
            BackgroundProjectActivity offline = openChooser(AppHost.follow(again, MainActivity.class).get());
            // Offline, openChooser still reached seven cards, so the backgrounds came from the
            // cache.
            assertEquals(offline.getString(R.string.show_offline), ShadowToast.getTextOfLatestToast());
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            // Restored so later tests see the normal store again.
            System.setProperty("firebase.storage.dir", served);
        }
    }

    /**
     * A tapped card becomes the preview as its centre square, Rotate turns it a quarter, and Next
     * makes Project0 with that square as background.png and as the surface's background. A second
     * project made with no card tapped has no background file and a null surface background.
     */
    @Test
    public void tappedCardTurnedByRotateBecomesTheNewProjectsBackground() throws Exception {
        BackgroundProjectActivity chooser = openChooser(library());
        Bitmap sky = cached(chooser, 0);
        cards(chooser).getChildAt(2).performClick();
        // Card 2 is background 0, 1080x810; its centre square starts at x = (1080 - 810) / 2 = 135
        // and is 810 on each side.
        assertLooksLike(Bitmap.createBitmap(sky, 135, 0, 810, 810), shown(chooser));
        chooser.findViewById(R.id.rotare_button).performClick();
        button(chooser, R.string.next).performClick();

        ProjectActivity editor = AppHost.follow(chooser, ProjectActivity.class).get();
        assertEquals("Project0", editor.projectName);
        File project = new File(editor.getFilesDir(), "Project0");
        assertTrue(new File(project, "projectData.json").isFile());
        assertTrue(new File(project, "preview.png").isFile());
        // the landscape picture's centre square, as the chooser showed it, turned
        Bitmap saved = BitmapFactory.decodeFile(new File(project, "background.png").getPath());
        assertEquals(810, saved.getWidth());
        assertEquals(810, saved.getHeight());
        Matrix quarter = new Matrix();
        // postRotate(90) turns clockwise on screen, the quarter turn Rotate applied.
        quarter.postRotate(90);
        assertLooksLike(Bitmap.createBitmap(sky, 135, 0, 810, 810, quarter, false), saved);
        assertLooksLike(saved, editor.fragment.getMySurfaceView().getImageBackground());

        editor.onBackPressed(); // closes the inspector, open from the start
        // The second Back leaves the editor for the library, which follow checks was started.
        editor.onBackPressed();
        BackgroundProjectActivity plain = openChooser(AppHost.follow(editor, MainActivity.class).get());
        button(plain, R.string.next).performClick();
        ProjectActivity second = AppHost.follow(plain, ProjectActivity.class).get();
        assertEquals("Project1", second.projectName);
        assertTrue(new File(second.getFilesDir(), "Project1/projectData.json").isFile());
        // decodeFile gives null for a missing file, so no background.png was written.
        assertNull(BitmapFactory.decodeFile(new File(second.getFilesDir(), "Project1/background.png").getPath()));
        assertNull(second.fragment.getMySurfaceView().getImageBackground());
    }

    /**
     * Pictures from camera and gallery are cut to their centre square and turned upright by their
     * EXIF orientation; the last one taken is saved, scaled to 720x720.
     */
    @Test
    public void cameraAndGalleryPicturesAreCroppedSquareScaledAndUpright() throws Exception {
        MainActivity library = library();
        Application app = library.getApplication();
        // Registering a camera component with this filter gives ACTION_IMAGE_CAPTURE an activity
        // to resolve to.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        BackgroundProjectActivity chooser = openChooser(library);

        // The camera stores the shot on its side, red corner top-left, with EXIF saying "turn it a
        // quarter clockwise": the upright picture has its red corner top-right.
        cards(chooser).getChildAt(1).performClick();
        Intent shot = shadowOf(chooser).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the EXTRA_OUTPUT uri's last segment points in the app's
        // external pictures folder.
        File photo = new File(chooser.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        write(quarters(1000, 1600, false, true), photo, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(chooser).receiveResult(shot, Activity.RESULT_OK, new Intent());
        // Traced: red spans x 0-500, y 0-800 of the 1000x1600 shot; a clockwise quarter turn makes
        // it 1600x1000 with red at x 800-1600, y 0-500, so the centre square x 300-1300 holds red
        // in its top right.
        assertLooksLike(quarters(100, 100, true, true), shown(chooser));

        cards(chooser).getChildAt(0).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(chooser.getCacheDir(), "picked.png");
        write(quarters(1600, 1000, false, true), picture, Bitmap.CompressFormat.PNG);
        // The picked picture's uri comes back as the result's data and is decoded through
        // DecodingMedia.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Red at x 0-800, y 0-500 of 1600x1000 leaves the centre square x 300-1300 red at its top
        // left, nothing turned.
        assertLooksLike(quarters(100, 100, false, true), shown(chooser));
        button(chooser, R.string.next).performClick();

        ProjectActivity editor = AppHost.follow(chooser, ProjectActivity.class).get();
        Bitmap saved = BitmapFactory.decodeFile(new File(editor.getFilesDir(), "Project0/background.png").getPath());
        // The gallery pick replaced the camera shot; its 1000-pixel square is saved at 720x720.
        assertEquals(720, saved.getWidth());
        assertEquals(720, saved.getHeight());
        assertLooksLike(quarters(100, 100, false, true), saved);
    }

    /**
     * A tapped and rotated choice survives the activity being destroyed and rebuilt from its saved
     * state, and that state fits binder's limit.
     */
    @Test
    public void theChosenPictureOutlivesTheSavedStateWithinBindersLimit() throws Exception {
        MainActivity library = library();
        library.findViewById(R.id.project_card_view).performClick();
        ActivityController<BackgroundProjectActivity> before = AppHost.follow(library, BackgroundProjectActivity.class);
        AppHost.waitFor(() -> cards(before.get()).getChildCount() == 7);
        Bitmap sky = cached(before.get(), 0);
        cards(before.get()).getChildAt(2).performClick();
        before.get().findViewById(R.id.rotare_button).performClick();

        // The user leaves the app; the system keeps the state, which goes through binder (1 MB).
        Bundle state = new Bundle();
        // Pause, stop, save, destroy: the order the system follows when it reclaims an app in the
        // background.
        before.pause().stop().saveInstanceState(state).destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Flattening the bundle measures what would cross binder; one 810x810 ARGB bitmap alone is
        // 810 x 810 x 4 = 2,624,400 bytes.
        assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 1024 * 1024);

        // Rebuilt from the same intent and the saved bundle, then waits again for its seven cards.
        BackgroundProjectActivity after = Robolectric.buildActivity(BackgroundProjectActivity.class,
                before.getIntent()).setup(state).get();
        AppHost.waitFor(() -> cards(after).getChildCount() == 7);
        button(after, R.string.next).performClick();
        ProjectActivity editor = AppHost.follow(after, ProjectActivity.class).get();
        Bitmap saved = BitmapFactory.decodeFile(new File(editor.getFilesDir(), "Project0/background.png").getPath());
        Matrix quarter = new Matrix();
        quarter.postRotate(90);
        assertLooksLike(Bitmap.createBitmap(sky, 135, 0, 810, 810, quarter, false), saved);
    }

    /**
     * The editor's Background button opens the chooser on the project's current picture; Back
     * returns to the same project, and a new choice replaces Project0's background instead of
     * making a new project.
     */
    @Test
    public void backgroundButtonChangesTheOpenProjectsBackground() throws Exception {
        BackgroundProjectActivity chooser = openChooser(library());
        // Card 3 is background 1, the 900x900 picture cached at 720x720.
        cards(chooser).getChildAt(3).performClick();
        button(chooser, R.string.next).performClick();
        ProjectActivity editor = AppHost.follow(chooser, ProjectActivity.class).get();

        BackgroundProjectActivity change = openChooser(editor, button(editor, R.string.background));
        assertLooksLike(cached(change, 1), shown(change));
        change.onBackPressed();
        ProjectActivity same = AppHost.follow(change, ProjectActivity.class).get();
        assertEquals("Project0", same.projectName);

        BackgroundProjectActivity again = openChooser(same, button(same, R.string.background));
        // a portrait picture: the project gets the centre square that the chooser shows
        cards(again).getChildAt(5).performClick();
        Bitmap square = shown(again);
        button(again, R.string.next).performClick();
        ProjectActivity changed = AppHost.follow(again, ProjectActivity.class).get();
        assertEquals("Project0", changed.projectName);
        Bitmap saved = BitmapFactory.decodeFile(new File(changed.getFilesDir(), "Project0/background.png").getPath());
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, saved.getHeight());
        assertLooksLike(Bitmap.createBitmap(cached(changed, 3), 0, 420, 1080, 1080), saved);
        assertLooksLike(square, saved);
        assertLooksLike(saved, changed.fragment.getMySurfaceView().getImageBackground());
    }

    /** The library, reached as a new user would, who has granted the chooser's permissions. */
    private static MainActivity library() {
        MainActivity library = AppHost.startLibrary().get();
        // Granted on the application before any chooser opens, so each chooser started later sees
        // them held.
        shadowOf(library.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return library;
    }

    /** Taps the button that opens the chooser; returns the chooser once its five cards are in. */
    private static BackgroundProjectActivity openChooser(Activity from, View button) {
        button.performClick();
        BackgroundProjectActivity chooser = AppHost.follow(from, BackgroundProjectActivity.class).get();
        // Seven children: the two fixed cards and five backgrounds; waitFor runs the looper while
        // loading goes on.
        AppHost.waitFor(() -> cards(chooser).getChildCount() == 7);
        return chooser;
    }

    private static BackgroundProjectActivity openChooser(MainActivity library) {
        return openChooser(library, library.findViewById(R.id.project_card_view));
    }

    private static LinearLayout cards(Activity chooser) {
        return chooser.findViewById(R.id.background_chooser);
    }

    private static Bitmap cached(Activity activity, int i) {
        // The cache keeps background i as backgrounds/i.jpg; null if that file is missing.
        return BitmapFactory.decodeFile(new File(activity.getCacheDir(), "backgrounds/" + i + ".jpg").getPath());
    }

    private static Bitmap shown(Activity chooser) {
        ImageView view = chooser.findViewById(R.id.main_image_view_create_project);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static View button(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches by visible text in the current language, whatever the id; the first match wins,
        // and no match throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** A blue picture with its red quarter at the given corner. */
    private static Bitmap quarters(int width, int height, boolean right, boolean top) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // With right and top set, red covers x width/2..width and y 0..height/2: for quarters(100,
        // 100, true, true), x 50-100 and y 0-50.
        canvas.drawRect(right ? width / 2f : 0, top ? 0 : height / 2f, right ? width : width / 2f, top ? height / 2f : height, red);
        return picture;
    }

    private static void write(Bitmap picture, File file, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality; for JPEG, its noise is why comparisons allow some colour
            // distance.
            picture.compress(format, 95, out);
        }
    }

    /** The two pictures match on a grid of points at the same relative places, whatever their sizes. */
    private static void assertLooksLike(Bitmap expected, Bitmap actual) {
        // i and j take 1, 3, 5, 7: sixteen points at the middles of a 4x4 grid, at 12, 37, 62, 87
        // on 100 pixels and 90, 270, 450, 630 on 720.
        for (int i = 1; i < 8; i += 2) {
            for (int j = 1; j < 8; j += 2) {
                int e = expected.getPixel(expected.getWidth() * i / 8, expected.getHeight() * j / 8);
                int a = actual.getPixel(actual.getWidth() * i / 8, actual.getHeight() * j / 8);
                int distance = Math.abs(Color.red(e) - Color.red(a)) + Math.abs(Color.green(e) - Color.green(a))
                        + Math.abs(Color.blue(e) - Color.blue(a));
                // The summed channel difference must stay under 60, far below the 510 between pure
                // red and pure blue.
                assertTrue("at " + i + "/8, " + j + "/8: " + Integer.toHexString(e) + " vs " + Integer.toHexString(a), distance < 60);
            }
        }
    }
}
