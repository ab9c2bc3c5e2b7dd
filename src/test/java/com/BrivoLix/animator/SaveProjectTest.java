/*
 * Robolectric tests of saving, renaming and restoring projects. newProject goes through the
 * library and the chooser to an editor and waits until every sticker is loaded. leaveByBack
 * presses back until the editor finishes and follows it to the library. finishTasks drains
 * AsyncTask's serial executor and then runs what the tasks posted. describe turns layers into
 * comparable strings, and reopen opens the single card and polls until the restored layers are
 * back. Together they check previews and card refresh, renames with name clashes and names no
 * folder can bear, parcelling, which thread changes the scene, concurrent background writes and
 * reads, and a full save-and-restore of many layers.
 */
package com.BrivoLix.animator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.BrivoLix.animator.AppHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BrivoLix.animator.data.DataManager;
import com.BrivoLix.animator.data.ProjectInfo;
import com.BrivoLix.animator.project.Sprites_movements.MySurfaceView;
import com.BrivoLix.animator.project.Sprites_movements.Sprites;
import com.BrivoLix.animator.project.Sprites_movements.Text_Model;
import com.BrivoLix.animator.project.Sprites_movements.moveable;
import com.BrivoLix.animator.project.main.Layer;
import com.BrivoLix.animator.project.workingfragments.SpritesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Leaving the editor saves the project, the title renames it, reopening restores it. */
@RunWith(RobolectricTestRunner.class)
public class SaveProjectTest {


    /** Lets the queued AsyncTasks (restore, saves) end, then runs what they posted. */
    static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this latch task runs,
        // every task queued before it has ended. The 20-second limit fails the test rather than
        // hanging it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        idle();
    }

    /** Library, new-project card, chooser, Next: a new project's editor, its stickers loaded. */
    static ActivityController<ProjectActivity> newProject(boolean pickBackground) {
        SpritesFragment.map.clear(); // as a fresh process has it
        ActivityController<MainActivity> mainC = AppHost.startLibrary();
        mainC.get().findViewById(R.id.project_card_view).performClick();
        mainC.pause().stop();
        BackgroundProjectActivity bg = AppHost.follow(mainC.get(), BackgroundProjectActivity.class).get();
        LinearLayout chooser = bg.findViewById(R.id.background_chooser);
        AppHost.waitFor(() -> chooser.getChildCount() >= 7);
        // Without a pick, the chooser's starting selection is kept.
        if (pickBackground) {
            chooser.getChildAt(3).performClick();
            idle();
        }
        bg.action_next(null);
        ActivityController<ProjectActivity> pC = AppHost.follow(bg, ProjectActivity.class);
        AppHost.waitFor(() -> SpritesFragment.map.size() == DataManager.SPRITES_COUNT);
        return pC;
    }

    /** Back (a first one hides an open inspector) opens the library; the editor pauses and stops. */
    static ActivityController<MainActivity> leaveByBack(ActivityController<ProjectActivity> pC) {
        // A loop, because one back may only close the inspector. It ends when back finishes the
        // editor.
        while (!pC.get().isFinishing()) {
            pC.get().onBackPressed();
        }
        pC.pause();
        // The library is followed before the editor's stop, so the library is up when the
        // stop-time save begins and its card sees that save's broadcasts, which the first test
        // relies on.
        ActivityController<MainActivity> mainC = AppHost.follow(pC.get(), MainActivity.class);
        pC.stop();
        return mainC;
    }

    /** Whether the library was started (the restore's failure path) since the last look. */
    static boolean libraryStarted(ProjectActivity p) {
        boolean started = false;
        // All recorded starts are drained, so each call sees only the starts since the previous
        // call.
        for (Intent i; (i = shadowOf(p).getNextStartedActivity()) != null; ) {
            started |= String.valueOf(i.getComponent()).contains(".MainActivity");
        }
        return started;
    }

    static View card(MainActivity main) {
        // Exactly one project card follows the new-project card.
        assertEquals(2, main.flexboxLayout.getChildCount());
        return main.flexboxLayout.getChildAt(1);
    }

    @Test
    public void leavingTheEditorSavesTheProjectAndRefreshesItsCard() throws Exception {
        ActivityController<ProjectActivity> pC = newProject(true);
        ProjectActivity p = pC.get();
        File dir = new File(p.getFilesDir(), p.projectName);
        // never saved: its projectData.json is empty, and the editor opens on an empty scene
        assertEquals(0, new File(dir, "projectData.json").length());
        // The restore task gets its chance to run. The empty scene and the absence of a library
        // start show that an empty data file is restored as an empty project, not treated as a
        // failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        finishTasks();
        MySurfaceView sv = p.fragment.getMySurfaceView();
        assertTrue(sv.layers.isEmpty());
        assertFalse(libraryStarted(p));

        EditorTest.add(p, R.id.man, 300, 300);
        ActivityController<MainActivity> mainC = leaveByBack(pC);
        View card = card(mainC.get());
        ImageView preview = card.findViewById(R.id.preview);
        // The card is shown before the save has produced a preview.
        assertNull(preview.getDrawable());
        // the save's first broadcast freezes the card, its last one refreshes it
        for (int i = 0; i < 20 && card.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(card.isEnabled());
        finishTasks();
        assertTrue(card.isEnabled());
        assertEquals(360, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

        assertEquals("man", DataManager.getInstance().getProjectInfo(p.projectName).getLayers().get(0)
                .getCurrentType().getSprites().get(0).getImage_name());
        Bitmap bg = BitmapFactory.decodeFile(new File(dir, "background.png").getPath());
        assertTrue(bg.sameAs(sv.getImageBackground()));
        // the preview is the surface drawn: the background with the sprite over it
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "preview.png").getPath());
        assertEquals(sv.getWidth(), saved.getWidth());
        // The test relies on the sprite added at 300,300 not covering pixel 5,5, which therefore
        // matches the background. The whole image differs because the sprite is drawn.
        assertEquals(bg.getPixel(5, 5), saved.getPixel(5, 5));
        assertFalse(saved.sameAs(bg));
    }

    @Test
    public void editingTheTitleRenamesTheProjectAndItsCard() throws Exception {
        ActivityController<ProjectActivity> pC = newProject(false);
        ProjectActivity p = pC.get();
        EditText title = p.findViewById(R.id.project_name_title);
        title.setText("My film");
        // Home: onUserLeaveHint saves and renames; the editor must then take the new name as the
        // one on disk, or onStop's save right after keeps renaming a folder that is gone
        pC.userLeaving();
        // The intent's projectName is updated as soon as the user leaves, before the stop.
        assertEquals("My film", p.getIntent().getStringExtra("projectName"));
        pC.pause().stop();
        finishTasks();
        // Exactly one folder remains, under the new name, and it has a preview.
        assertArrayEquals(new String[] {"My film"}, p.getFilesDir().list());
        assertTrue(new File(p.getFilesDir(), "My film/preview.png").length() > 0);

        // back in the editor, a second rename, then back to the library
        pC.restart().resume();
        title.setText("My film 2");
        ActivityController<MainActivity> mainC = leaveByBack(pC);
        finishTasks();
        assertArrayEquals(new String[] {"My film 2"}, p.getFilesDir().list());
        View card = card(mainC.get());
        assertEquals("My film 2", ((TextView) card.findViewById(R.id.project_name)).getText().toString());
        assertTrue(card.isEnabled());
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.preview)).getDrawable()).getBitmap());
    }

    @Test
    public void renamingToATakenNameTakesTheNextFreeNumber() throws Exception {
        ActivityController<MainActivity> mainC = null;
        File files = null;
        byte[][] earlier = null;
        // Three projects in turn. The first keeps Project0, and the other two are titled Project0
        // and must become Project0(1) and Project0(2). Before the third rename, the earlier files
        // are read so the test can check they are not overwritten.
        for (int n = 0; n < 3; n++) {
            ActivityController<ProjectActivity> pC = newProject(true);
            files = pC.get().getFilesDir();
            if (n == 2) {
                earlier = new byte[][] {Files.readAllBytes(new File(files, "Project0/projectData.json").toPath()),
                        Files.readAllBytes(new File(files, "Project0(1)/preview.png").toPath())};
            }
            if (n > 0) {
                ((EditText) pC.get().findViewById(R.id.project_name_title)).setText("Project0");
            }
            mainC = leaveByBack(pC);
            finishTasks();
        }
        assertEquals(new HashSet<>(Arrays.asList("Project0", "Project0(1)", "Project0(2)")), new HashSet<>(Arrays.asList(files.list())));
        assertArrayEquals(earlier[0], Files.readAllBytes(new File(files, "Project0/projectData.json").toPath()));
        assertArrayEquals(earlier[1], Files.readAllBytes(new File(files, "Project0(1)/preview.png").toPath()));
        // The third project's card shows its numbered name and a preview scaled like the others.
        View card = LibraryTest.card(mainC.get(), "Project0(2)");
        assertTrue(card.isEnabled());
        Bitmap preview = BitmapFactory.decodeFile(new File(files, "Project0(2)/preview.png").getPath());
        assertEquals((int) Math.ceil(360f * preview.getWidth() / preview.getHeight()),
                ((BitmapDrawable) ((ImageView) card.findViewById(R.id.preview)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void layersComeBackWholeFromAParcel() throws Exception {
        ProjectActivity p = newProject(false).get();
        EditorTest.add(p, R.id.man, 300, 300);
        EditorTest.chip(p, R.id.circle);
        EditorTest.slider(p, R.id.amount, 3);
        EditorTest.add(p, R.id.girl, 200, 500);
        EditorTest.add(p, R.id.text_adder, 400, 600);
        ArrayList<Layer> layers = p.fragment.getMySurfaceView().layers;
        // The layers include a circle layer with amount 3, two stickers and a text layer.
        // setDataPosition(0) rewinds the parcel before it is read back, and describe compares what
        // a user would see.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new ProjectInfo("film", layers, null), 0);
        parcel.setDataPosition(0);
        ProjectInfo back = parcel.readParcelable(ProjectInfo.class.getClassLoader());
        assertEquals(describe(layers), describe(back.getLayers()));
    }

    @Test
    public void aTitleNoFolderCanBearKeepsTheOldName() throws Exception {
        ActivityController<ProjectActivity> pC = newProject(false);
        ProjectActivity p = pC.get();
        // "Cats/Dogs" contains a path separator, so it cannot name one folder. The project keeps
        // its old folder and card name and is still saved with a preview.
        String name = p.projectName;
        ((EditText) p.findViewById(R.id.project_name_title)).setText("Cats/Dogs");
        ActivityController<MainActivity> mainC = leaveByBack(pC);
        finishTasks();
        assertArrayEquals(new String[] {name}, p.getFilesDir().list());
        assertTrue(new File(p.getFilesDir(), name + "/preview.png").length() > 0);
        assertEquals(name, ((TextView) card(mainC.get()).findViewById(R.id.project_name)).getText().toString());
    }

    @Test
    public void theRestoreChangesTheSceneOnTheMainThread() throws Exception {
        ActivityController<ProjectActivity> pC = newProject(true);
        EditorTest.add(pC.get(), R.id.man, 300, 300);
        List<String> saved = describe(pC.get().fragment.getMySurfaceView().layers);
        ActivityController<MainActivity> mainC = leaveByBack(pC);
        finishTasks();
        // The blocking task is queued ahead of the restore the editor will queue, so the restore
        // cannot run until the editor has started.
        CountDownLatch hold = new CountDownLatch(1); // the restore waits until the editor has started
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        card(mainC.get()).performClick();
        MySurfaceView sv = AppHost.follow(mainC.get(), ProjectActivity.class).get().fragment.getMySurfaceView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the restore starts
        hold.countDown();
        // This second latch shows that the restore's background part has ended. The layers are
        // still empty until the main looper runs what that part posted.
        CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        assertTrue(read.await(20, TimeUnit.SECONDS));
        assertTrue(sv.layers.isEmpty()); // read, but the scene is the main thread's to change
        idle();
        assertEquals(saved, describe(sv.layers));
    }

    /** What a user sees of each layer: shape, settings, places, sprites and text. */
    static List<String> describe(List<Layer> layers) throws Exception {
        List<String> out = new ArrayList<>();
        for (Layer l : layers) {
            moveable m = l.getCurrentType();
            String s = l.getType() + " '" + l.getName() + "' speed " + l.getSpeed() + " radius " + l.getRadius()
                    + " count " + l.getCount() + " size " + l.getSize() + " dir " + l.getDirection()
                    + " stop " + m.getStopPoint() + " center " + m.getClass().getMethod("getCenter").invoke(m)
                    + " end " + m.getClass().getMethod("getRadius_point").invoke(m);
            for (Sprites sp : m.getSprites()) {
                s += " | " + sp.image_name + " from " + sp.startX + "," + sp.startY + " size " + sp.size
                        + " picture " + sp.image.getWidth() + "x" + sp.image.getHeight();
            }
            Text_Model t = m.getText();
            // The text is appended only for layers that have one.
            out.add(t == null ? s : s + " | '" + t.text + "' from " + t.startX + "," + t.startY + " color " + t.color);
        }
        return out;
    }

    /** Opens the library's only card and waits for the editor to restore its layers. */
    static List<String> reopen(ActivityController<MainActivity> mainC) throws Exception {
        finishTasks(); // the save ends, the card is enabled again under its name
        View card = card(mainC.get());
        assertTrue(card.isEnabled());
        card.performClick();
        ActivityController<ProjectActivity> pC = AppHost.follow(mainC.get(), ProjectActivity.class);
        MySurfaceView sv = pC.get().fragment.getMySurfaceView();
        // The loop polls for at most 100 rounds of 100 ms plus a drain, until the restored layers
        // appear.
        for (int i = 0; i < 100 && sv.layers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            finishTasks();
        }
        // No library start means the restore did not take its failure path.
        assertFalse(libraryStarted(pC.get()));
        // Drawing the surface to a bitmap checks that the restored scene renders.
        MySurfaceView.getBitmapFromView(sv); // the restored scene draws
        return describe(sv.layers);
    }

    @Test
    public void aBackgroundBeingSavedIsNeverReadHalfWritten() throws Exception {
        ProjectActivity p = newProject(true).get();
        Bitmap picture = p.fragment.getMySurfaceView().getImageBackground();
        DataManager data = DataManager.getInstance();
        // the editor's save, while the chooser it opened reads the background
        Thread saving = new Thread(() -> {
            for (int i = 0; i < 10; i++) {
                try {
                    data.setBackground(p.projectName, picture);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        saving.start();
        int reads = 0;
        for (; saving.isAlive(); reads++) {
            Bitmap read = data.getBackground(p.projectName);
            assertTrue("read " + reads, read != null && read.sameAs(picture));
        }
        // More than one read shows that reads overlapped the writes.
        assertTrue(reads > 1);
    }

    @Test
    public void reopeningBringsBackEveryLayer() throws Exception {
        ActivityController<ProjectActivity> pC = newProject(true);
        ProjectActivity p = pC.get();
        int[] shapes = {R.id.circle, R.id.square, R.id.line, R.id.heart_object};
        int[] stickers = {R.id.man, R.id.girl, R.id.bird, R.id.ghost};
        // Each round adds a sticker layer and a text layer, so there are eight layers and the
        // fourth text is at index 7. Each round uses a different shape and slider values, so every
        // layer differs.
        for (int i = 0; i < 4; i++) {
            EditorTest.add(p, stickers[i], 150 + 100 * i, 250 + 60 * i);
            EditorTest.in(p, shapes[i]).performClick();
            EditorTest.slider(p, R.id.speed, 5 + i);
            EditorTest.slider(p, R.id.radius, 3 + i);
            EditorTest.slider(p, R.id.amount, 2 + i);
            EditorTest.slider(p, R.id.size, 4 + i);
            EditorTest.slider(p, R.id.stop_slider, 1 + i);
            EditorTest.in(p, R.id.rotate).performClick();
            EditorTest.add(p, R.id.text_adder, 200 + 90 * i, 500 - 70 * i);
            EditorTest.in(p, shapes[i]).performClick();
            EditorTest.slider(p, R.id.speed, 10 + i);
            ((EditText) EditorTest.in(p, R.id.project_name_title)).setText("Hello world " + i);
            idle();
        }
        ((EditText) p.findViewById(R.id.project_name_title)).setText("Hello film");
        // The layers are described after the editor has left, then compared with what each
        // reopening restores.
        ActivityController<MainActivity> mainC = leaveByBack(pC);
        List<String> saved = describe(p.fragment.getMySurfaceView().layers);
        assertArrayEquals(new String[] {"Hello film"}, p.getFilesDir().list());
        assertTrue(saved.get(0), saved.get(0).startsWith("circle 'New layer' speed 5 radius 60 count 2"));
        assertTrue(saved.get(7), saved.get(7).contains("'Hello world 3'"));

        // in the same run, the restore's task running at once, before the scene is laid out
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals(saved, reopen(mainC));
        ShadowPausedAsyncTask.reset();
        // Clearing the sticker map and starting a new library acts as a fresh process that must
        // load stickers before restoring.
        SpritesFragment.map.clear(); // a fresh start: no sticker loaded yet
        assertEquals(saved, reopen(AppHost.startLibrary()));
    }
}
