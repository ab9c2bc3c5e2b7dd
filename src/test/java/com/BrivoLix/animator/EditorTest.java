/*
 * Drives the project editor under Robolectric along the user's path. openEditor goes from library
 * to chooser to Next and waits for the last sticker button's picture. Tests add layers by picking
 * a button and tapping the surface, then work the inspector's chips, sliders and name field. They
 * read results from the model (layers, movements, Sprites positions) and from scenes drawn by
 * MySurfaceView.getBitmapFromView, where each call during play moves the walk by one frame.
 * Stickers come from the stub store under stubs/storage; swapping the firebase.storage.dir
 * property reaches an empty or changed store, and finally always puts it back.
 */
package com.BrivoLix.animator;

import static org.junit.Assert.*;
import static com.BrivoLix.animator.AppHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.BrivoLix.animator.async.DownloadSpritesTask;
import com.BrivoLix.animator.data.Sticker;
import com.BrivoLix.animator.project.Sprites_movements.Circle_movement;
import com.BrivoLix.animator.project.Sprites_movements.Heart_movement;
import com.BrivoLix.animator.project.Sprites_movements.Line_movement;
import com.BrivoLix.animator.project.Sprites_movements.MySurfaceView;
import com.BrivoLix.animator.project.Sprites_movements.Sprites;
import com.BrivoLix.animator.project.Sprites_movements.Square_movement;
import com.BrivoLix.animator.project.Sprites_movements.Text_Model;
import com.BrivoLix.animator.project.Sprites_movements.moveable;
import com.BrivoLix.animator.project.fragments.InspectorFragment;
import com.BrivoLix.animator.project.main.Layer;
import com.BrivoLix.animator.project.main.LayerHolder;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The editor: stickers, adding layers, the inspector, handles, play, the layers tab. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Ordered by the store's sheet numbers: STICKERS[i] must show the first cell of sprite i, so
     * both orders have to stay aligned; chiken is sheet 5.
     */
    private static final int[] STICKERS = {R.id.man, R.id.boy, R.id.girl, R.id.ghost, R.id.bird,
            R.id.chiken, R.id.green_bird, R.id.heart};
    /**
     * Each sheet i has spriteI.png and spriteI.txt, the text holding rows, then columns, then the
     * name.
     */
    private static final File STORE = new File("stubs/storage/sprites");
    /**
     * Colours looked for in drawn scenes; count accepts pixels within 40 of them on every channel.
     */
    private static final int MAN = Color.rgb(21, 101, 192);
    private static final int CHICK = Color.rgb(255, 235, 59);

    /** As in a new process: the download's static tally from 0 (a test may end mid-download). */
    @Before
    public void freshProcess() throws Exception {
        // The field is static, so setInt takes null as its target; this ties the test to the
        // field's name and int type.
        Field tally = DownloadSpritesTask.class.getDeclaredField("currentSpriteNum");
        tally.setAccessible(true);
        tally.setInt(null, 0);
    }

    /**
     * The first editor open downloads all eight stickers behind a dialog and caches them;
     * returning to the sprites tab reuses the cache without a dialog, and with an empty store the
     * buttons still fill from the cache, with only the offline toast added.
     */
    @Test
    public void stickersAreDownloadedOnceThenTakenFromTheCacheAlsoOffline() throws Exception {
        ProjectActivity p = openEditor();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressBar bar = dialog.findViewById(R.id.progressBar);
        assertEquals(8, bar.getMax());
        assertEquals(8, bar.getProgress());
        assertFalse(dialog.isShowing());
        File cache = new File(p.getCacheDir(), "sprites");
        assertEquals("1", read(new File(cache, "version.txt")));
        for (int i = 0; i < 8; i++) // the store's info file: rows, columns and the name, as the cache's
            assertEquals(read(new File(STORE, "sprite" + i + ".txt")), read(new File(cache, "sprite" + i + "Info.txt")));
        assertButtons(p);

        int dialogs = ShadowDialog.getShownDialogs().size();
        // Leaving for the inspector tab and coming back loads stickers again; the dialog count
        // shows no download ran.
        tab(p, 1, 0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, ShadowToast.shownToastCount());
        assertButtons(p);

        String served = System.getProperty("firebase.storage.dir");
        // An empty temp folder as the store, so every sticker is missing from it.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty").toString());
        try {
            tab(p, 1, 0);
            assertEquals(p.getString(R.string.show_offline), ShadowToast.getTextOfLatestToast());
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertButtons(p);
        } finally {
            System.setProperty("firebase.storage.dir", served);
        }
    }

    /**
     * With one sticker's info file gone from the store, the other seven are still cached but
     * version.txt stays empty, so the next visit to the sprites tab downloads again and then
     * records version 1.
     */
    @Test
    public void aRunWithAMissingStickerCachesTheOthersAndTheNextFullRunRecordsTheVersion() throws Exception {
        Path from = new File("stubs/storage").toPath(), store = Files.createTempDirectory("store");
        // Files.walk lists each directory before its contents, so a directory is copied (empty)
        // before the files that go in it.
        for (Path f : Files.walk(from).toArray(Path[]::new))
            if (!f.equals(from))
                Files.copy(f, store.resolve(from.relativize(f)));
        // Sheet 0 is left with no rows and columns to read.
        Files.delete(store.resolve("sprites/sprite0.txt"));
        String served = System.getProperty("firebase.storage.dir");
        System.setProperty("firebase.storage.dir", store.toString());
        ProjectActivity p;
        try {
            p = openEditor();
        } finally {
            System.setProperty("firebase.storage.dir", served);
        }
        File cache = new File(p.getCacheDir(), "sprites");
        for (int i = 1; i < 8; i++)
            assertEquals(read(new File(STORE, "sprite" + i + ".txt")), read(new File(cache, "sprite" + i + "Info.txt")));
        // read trims, so a version file that exists but holds nothing reads as the empty string.
        assertEquals("", read(new File(cache, "version.txt")));

        int dialogs = ShadowDialog.getShownDialogs().size();
        tab(p, 1, 0);
        // A new dialog that has then closed shows the repeat download ran to its end.
        AppHost.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", read(new File(cache, "version.txt")));
        assertButtons(p);
    }

    /**
     * Each tap with a sticker or the text button picked appends one layer at the tap, starting as
     * a point with the default name, and opens the inspector on it; layers keep the order they
     * were added in.
     */
    @Test
    public void tapsAddSpriteLayersAndTextLayersWhereTouched() throws Exception {
        ProjectActivity p = openEditor();
        Layer man = add(p, R.id.man, 300, 300);
        assertEquals("point", man.getType());
        // A fresh layer is a Line_movement whose centre is the tapped pixel.
        assertEquals(new Pair<>(300, 300), ((Line_movement) man.getCurrentType()).getCenter());
        assertEquals(p.getString(R.string.new_layer_name), man.getName());
        assertEquals(1, tabs(p).getSelectedTabPosition());
        assertSame(man, inspector(p).getLayer());
        // The inspector shows the sheet's top-left cell, the same cut firstFrame makes.
        assertTrue(shown(in(p, R.id.picture)).sameAs(firstFrame(0)));

        Layer chick = add(p, R.id.chiken, 560, 180);
        Layer text = add(p, R.id.text_adder, 400, 620);
        Layer text2 = add(p, R.id.text_adder, 220, 470);
        for (Layer t : Arrays.asList(text, text2)) {
            assertEquals(p.getString(R.string.new_layer_name), t.getName());
            assertEquals(t.getName(), t.getText_model().text);
            assertTrue(t.getCurrentType().getSprites().isEmpty());
        }
        assertSame(text2, inspector(p).getLayer());
        // A text layer has no sprite, so its picture is hidden and takes no space.
        assertEquals(View.GONE, in(p, R.id.picture).getVisibility());
        assertEquals(Arrays.asList(man, chick, text, text2), p.fragment.getMySurfaceView().layers);

        // the editing scene: sprites' first frames, 250 px, and the texts (black) centred on their taps
        Bitmap scene = MySurfaceView.getBitmapFromView(p.fragment.getMySurfaceView());
        // Sprites are drawn 250 px square, centred on the tap: 300 - 125 = 175 to 300 + 125 = 425;
        // assertOnlyIn also checks no man colour is drawn anywhere else.
        assertOnlyIn(scene, MAN, new Rect(175, 175, 425, 425));
        // The chick at (560, 180) spans 435..685 by 55..305.
        assertOnlyIn(scene, CHICK, new Rect(435, 55, 685, 305));
        // Each box is 340 wide centred on the tap's x and runs from 60 px above the tap's y to 5
        // below it.
        assertTrue(count(scene, Color.BLACK, new Rect(230, 560, 570, 625)) > 200);
        assertTrue(count(scene, Color.BLACK, new Rect(50, 410, 390, 475)) > 200);
    }

    /**
     * Chips switch a layer between circle, square, heart and line while keeping its sprites and
     * stop point; sliders set count, speed, radius and size; the name field renames a layer and,
     * for text, the text too; fill, shadow and colour go to the Text_Model.
     */
    @Test
    public void inspectorReshapesRetunesAndRenamesSpriteAndTextLayers() throws Exception {
        ProjectActivity p = openEditor();
        Layer man = add(p, R.id.man, 300, 300);
        Sprites walker = man.getCurrentType().getSprites().get(0);
        chip(p, R.id.circle);
        // rotate turns the new circle round, and back
        Circle_movement round = (Circle_movement) man.getCurrentType();
        // One press flips the direction flag, a second flips it back, whatever it started as.
        boolean turn = round.getRotation();
        in(p, R.id.rotate).performClick();
        assertNotEquals(turn, round.getRotation());
        in(p, R.id.rotate).performClick();
        assertEquals(turn, round.getRotation());
        slider(p, R.id.stop_slider, 3);
        int[] chips = {R.id.square, R.id.heart_object, R.id.line, R.id.circle};
        // Each switch makes a new movement, but the same Sprites instance and stop point 3 must
        // carry over, ending on circle.
        for (int i = 0; i < 4; i++) {
            chip(p, chips[i]);
            assertEquals(new String[] {"square", "heart", "line", "circle"}[i], man.getType());
            assertEquals(Arrays.asList(walker), man.getCurrentType().getSprites());
            assertEquals(3, man.getCurrentType().getStopPoint());
        }
        Circle_movement circle = (Circle_movement) man.getCurrentType();
        // Worked values: amount 3 gives three sprites; speed 12 becomes a per-frame angle of 12 /
        // 282.7433388230814, about 0.0424; radius 4 gives 80, at 20 a step; size 2 gives 100-px
        // sprites, checked on the third and newest.
        slider(p, R.id.amount, 3);
        slider(p, R.id.speed, 12);
        slider(p, R.id.radius, 4);
        slider(p, R.id.size, 2);
        assertEquals(3, man.getCount());
        assertEquals(3, circle.getSprites().size());
        assertEquals(12, man.getSpeed());
        assertEquals(12 / 282.7433388230814, circle.getSpeed(), 1e-9);
        assertEquals(80, man.getRadius());
        assertEquals(100, circle.getSprites().get(2).size);
        name(p).setText("Walker");
        assertEquals("Walker", man.getName());

        Layer text = add(p, R.id.text_adder, 400, 500);
        Text_Model model = text.getText_model();
        chip(p, R.id.square);
        chip(p, R.id.heart_object);
        assertEquals("heart", text.getType());
        // Changing the movement keeps the very same Text_Model, so text settings survive a
        // reshape.
        assertSame(model, text.getText_model());
        name(p).setText("Hello world");
        assertEquals("Hello world", text.getName());
        assertEquals("Hello world", model.text);
        in(p, R.id.fillinger).performClick();
        in(p, R.id.nonshadow).performClick();
        assertTrue(model.fill_mode);
        assertFalse(model.shadow);
        ColorPickerView picker = in(p, R.id.colorPickerView);
        // A press and release near the picker's right edge at mid-height picks a colour away from
        // black.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 30, picker.getHeight() / 2);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() - 30, picker.getHeight() / 2);
        // A second of looper time lets any colour update the picker posts reach its listeners
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(Color.BLACK, picker.getColor());
        assertEquals(picker.getColor(), model.color);
        // a layer added after it leaves the chosen colour alone
        add(p, R.id.man, 200, 200);
        // With another layer selected and the tab left, the text's colour must not have changed.
        tab(p, 0);
        assertEquals(picker.getColor(), model.color);
    }

    /**
     * Dragging a layer's centre moves its whole path with it; dragging a line's end sets the
     * radius from the new length and puts the end back on that radius.
     */
    @Test
    public void handlesDragALayerAndALinesEnd() throws Exception {
        ProjectActivity p = openEditor();
        MySurfaceView surface = p.fragment.getMySurfaceView();
        Layer man = add(p, R.id.man, 300, 300);
        chip(p, R.id.line);
        slider(p, R.id.radius, 2);
        Line_movement line = (Line_movement) man.getCurrentType();
        // the end of a fresh point's line is set 3 x 40 away, diagonally
        assertEquals(new Pair<>(384, 384), line.getRadius_point());
        drag(surface, 300, 300, 200, 250);
        assertEquals(new Pair<>(200, 250), line.getCenter());
        // The end moved by the same (-100, -50) as the centre.
        assertEquals(new Pair<>(284, 334), line.getRadius_point());
        drag(surface, 284, 334, 500, 300);
        assertEquals(new Pair<>(200, 250), line.getCenter());
        // the end is put back at 3 x radius, the radius a third of the length rounded down
        assertEquals(500, line.getRadius_point().first, 2);
        assertEquals(300, line.getRadius_point().second, 2);
        assertEquals(101, man.getRadius());

        Layer chick = add(p, R.id.chiken, 550, 550);
        chip(p, R.id.circle);
        slider(p, R.id.radius, 3);
        Circle_movement circle = (Circle_movement) chick.getCurrentType();
        Pair<Integer, Integer> edge = circle.getRadius_point();
        drag(surface, 550, 550, 450, 600);
        assertEquals(new Pair<>(450, 600), circle.getCenter());
        // The circle's edge point moves by the centre's shift too, (-100, +50).
        assertEquals(new Pair<>(edge.first - 100, edge.second + 50), circle.getRadius_point());
        // the line's sprite now stands at its left end; the circle's at angle 0 of its new circle
        Bitmap scene = MySurfaceView.getBitmapFromView(surface);
        // The 250-px man is centred on the line's start (200, 250): 75..325 by 125..375.
        assertOnlyIn(scene, MAN, new Rect(75, 125, 325, 375));
        // r comes from the edge point saved before the drag; at angle 0 the sprite's centre sits
        // at (450 + r, 600), so its square spans r - 125..r + 125 right of 450 and 475..725 down.
        int r = (int) Math.hypot(edge.first - 550, edge.second - 550);
        assertTrue(count(scene, CHICK, new Rect(450 + r - 125, 475, 450 + r + 125, 725)) > 1000);
    }

    /**
     * Changing a layer's movement keeps it where it was drawn, and a stop point halts the walk at
     * a fixed part of the turn.
     */
    @Test
    public void reshapedLayersStayInPlaceAndMoveAsFarAsSet() throws Exception {
        ProjectActivity p = openEditor();
        MySurfaceView surface = p.fragment.getMySurfaceView();
        // a line pointing up and left becomes a circle halfway between its ends
        Layer man = add(p, R.id.man, 500, 220);
        chip(p, R.id.line);
        slider(p, R.id.radius, 2);
        Pair<Integer, Integer> end = ((Line_movement) man.getCurrentType()).getRadius_point();
        // The end is read back after the drag because the line sets it again at three radii.
        drag(surface, end.first, end.second, 262, 121);
        end = ((Line_movement) man.getCurrentType()).getRadius_point();
        chip(p, R.id.circle);
        // The new centre is the midpoint of the line's two ends, by integer division.
        assertEquals(new Pair<>((500 + end.first) / 2, (220 + end.second) / 2), ((Circle_movement) man.getCurrentType()).getCenter());
        // a heart turned into a line starts on the heart's centre
        Layer chick = add(p, R.id.chiken, 300, 250);
        chip(p, R.id.heart_object);
        chip(p, R.id.line);
        assertEquals(new Pair<>(300, 250), ((Line_movement) chick.getCurrentType()).getCenter());

        // the first radius set on a fresh point is the radius drawn
        Layer walker = add(p, R.id.man, 360, 360);
        chip(p, R.id.circle);
        slider(p, R.id.radius, 5);
        Circle_movement circle = (Circle_movement) walker.getCurrentType();
        // r is measured from the stored edge point; radius step 5 is 100 px, with 1.5 of slack for
        // rounding.
        float r = (float) Math.hypot(circle.getRadius_point().first - 360, circle.getRadius_point().second - 360);
        assertEquals(100, r, 1.5);
        // stop points 1 and 2 stop the walk after an eighth and a quarter of the turn
        slider(p, R.id.speed, 20);
        View play = p.findViewById(R.id.playpause);
        Sprites s = circle.getSprites().get(0);
        for (int stop = 1; stop <= 2; stop++) {
            slider(p, R.id.stop_slider, stop);
            play.performClick();
            for (int frame = 0; frame < 40; frame++) {
                // Each render while playing moves the walk one step.
                MySurfaceView.getBitmapFromView(surface);
                double angle = circle.getCurrent_angle().get(0);
                // x and y both lie on the circle, at the angle reached
                assertEquals((int) (r * Math.cos(angle)) + 360 - s.size / 2, s.currentx, 1);
                assertEquals((int) (r * Math.sin(angle)) + 360 - s.size / 2, s.currenty, 1);
            }
            // The angle may run negative, so only its size is compared, within one speed step.
            assertEquals(stop * Math.PI / 4, Math.abs(circle.getCurrent_angle().get(0)), circle.getSpeed());
            play.performClick();
            MySurfaceView.getBitmapFromView(surface); // editing again: the walk starts over
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the inspector's slide ends
    }

    /**
     * Play leaves edit mode, closes the inspector and moves every layer one step per rendered
     * frame along its own path, picking the walking row by direction; pause returns to editing and
     * reopens the inspector.
     */
    @Test
    public void playMovesEveryLayerAlongItsPathAndPauseReturnsToEditing() throws Exception {
        ProjectActivity p = openEditor();
        MySurfaceView surface = p.fragment.getMySurfaceView();
        Layer men = add(p, R.id.man, 360, 300);
        chip(p, R.id.circle);
        slider(p, R.id.radius, 4);
        slider(p, R.id.speed, 20);
        slider(p, R.id.amount, 2);
        Layer chick = add(p, R.id.chiken, 150, 450);
        chip(p, R.id.line);
        slider(p, R.id.radius, 2);
        slider(p, R.id.speed, 10);
        Layer text = add(p, R.id.text_adder, 450, 150);
        chip(p, R.id.square);
        slider(p, R.id.radius, 3);
        slider(p, R.id.speed, 20);
        Layer text2 = add(p, R.id.text_adder, 200, 600);
        chip(p, R.id.circle);
        slider(p, R.id.radius, 3);
        slider(p, R.id.speed, 20);
        View play = p.findViewById(R.id.playpause);
        play.performClick();
        assertFalse(surface.isEdit_mode());
        assertFalse(p.inspectorIsOpened);

        Circle_movement circle = (Circle_movement) men.getCurrentType();
        Line_movement line = (Line_movement) chick.getCurrentType();
        Text_Model[] words = {text.getText_model(), text2.getText_model()};
        Sprites[] sprites = {circle.getSprites().get(0), circle.getSprites().get(1), line.getSprites().get(0)};
        // The two circle sprites from amount 2 must be separate objects, or both checks would look
        // at one sprite.
        assertNotSame(sprites[0], sprites[1]);
        float[] was = null;
        for (int frame = 1; frame <= 3; frame++) {
            Bitmap scene = MySurfaceView.getBitmapFromView(surface);
            double r = Math.hypot(circle.getRadius_point().first - 360, circle.getRadius_point().second - 300);
            for (Sprites s : sprites) {
                // The frame index goes up by one a render, wrapping at 4.
                assertEquals(frame % 4, s.currentFrame);
                assertTrue(count(scene, s == sprites[2] ? CHICK : MAN, spot(s)) > 1000);
            }
            for (int i = 0; i < 2; i++)
                assertEquals(r, Math.hypot(sprites[i].currentx + 125 - 360, sprites[i].currenty + 125 - 300), 15);
            // counter-clockwise: the man on the right walks up (row 3), the one on the left down
            assertEquals(3 * sprites[0].height_1, sprites[0].cadry);
            assertEquals(0, sprites[1].cadry);
            // the chick walks right (row 2) down the line from (150,450) to (319,619)
            assertEquals(sprites[2].currentx - 25, sprites[2].currenty - 325, 15);
            assertEquals(2 * sprites[2].height_1, sprites[2].cadry);
            // Each text is looked for in a box 200 wide from its x, from 50 above its y to 5
            // below.
            for (Text_Model w : words)
                assertTrue(count(scene, Color.BLACK, new Rect((int) w.currentx, (int) w.currenty - 50, (int) w.currentx + 200, (int) w.currenty + 5)) > 100);
            // and all of them moved since the last frame
            float[] now = {sprites[0].currentx, sprites[0].currenty, sprites[1].currentx, sprites[1].currenty,
                    sprites[2].currentx, sprites[2].currenty, words[0].currentx, words[0].currenty, words[1].currentx, words[1].currenty};
            // frame > 1 skips the first pass, which has no earlier position; each of the five
            // objects must move more than 2 px.
            for (int i = 0; frame > 1 && i < 10; i += 2)
                assertTrue(Math.hypot(now[i] - was[i], now[i + 1] - was[i + 1]) > 2);
            was = now;
        }

        play.performClick();
        assertTrue(surface.isEdit_mode());
        assertTrue(p.inspectorIsOpened);
        // The card's translation tells open (0) from closed (its full height).
        View card = p.findViewById(R.id.project_settings_card);
        // Each select of tab 1 here toggles the inspector; two seconds of looper time let the
        // slide finish before it is measured.
        tab(p, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(p.inspectorIsOpened);
        assertEquals(card.getHeight(), card.getTranslationY(), 1);
        tab(p, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(p.inspectorIsOpened);
        assertEquals(0, card.getTranslationY(), 1);
    }

    /**
     * The layers tab lists every layer with name, type and picture; a row tap opens it in the
     * inspector, the drag callback reorders the surface's layers, and a row's delete button
     * removes one, updating the count text and the tab badge.
     */
    @Test
    public void layersTabListsOpensReordersAndDeletesLayers() throws Exception {
        ProjectActivity p = openEditor();
        MySurfaceView surface = p.fragment.getMySurfaceView();
        List<Layer> layers = Arrays.asList(add(p, R.id.man, 300, 300), add(p, R.id.text_adder, 400, 600), add(p, R.id.chiken, 550, 200));
        tab(p, 2);
        RecyclerView list = p.findViewById(R.id.layers_list);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            LayerHolder row = row(list, i);
            assertEquals(p.getString(R.string.new_layer_name), row.name.getText().toString());
            assertEquals("point", row.type.getText().toString());
            // Row 1 is the text layer, shown with the text icon; row 2 is the chick, sheet 5.
            if (i == 1)
                assertEquals(R.drawable.text_icon, shadowOf(row.portrait.getDrawable()).getCreatedFromResId());
            else
                assertTrue(shown(row.portrait).sameAs(firstFrame(i == 0 ? 0 : 5)));
            // Renamed A, B and C through the list; the layers' own names are checked after the
            // reorder.
            row.name.setText("ABC".substring(i, i + 1));
        }
        // A row tap opens the inspector on that layer and makes it the surface's current layer.
        row(list, 1).itemView.performClick();
        idle();
        assertEquals(1, tabs(p).getSelectedTabPosition());
        assertSame(layers.get(1), inspector(p).getLayer());
        assertSame(layers.get(1), surface.current_layer);
        assertEquals("B", name(p).getText().toString());

        tab(p, 2);
        list = p.findViewById(R.id.layers_list);
        MySurfaceView.getBitmapFromView(surface);
        assertEquals(3, tabs(p).getTabAt(2).getBadge().getNumber());
        // ItemTouchHelper keeps its callback in the private mCallback field; taking it from the
        // list's first item decoration lets onMove run as a drag of row 0 onto row 1 would.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list, row(list, 0), row(list, 1));
        idle();
        // Moving row 0 onto row 1 swaps the first two layers on the surface.
        assertEquals(Arrays.asList(layers.get(1), layers.get(0), layers.get(2)), surface.layers);
        tab(p, 0);
        for (int i = 0; i < 3; i++)
            assertEquals("ABC".substring(i, i + 1), layers.get(i).getName());
        tab(p, 2);
        list = p.findViewById(R.id.layers_list);
        // After the swap row 1 holds the first-added layer, so that one is deleted.
        row(list, 1).delobj.performClick();
        idle();
        assertEquals(Arrays.asList(layers.get(1), layers.get(2)), surface.layers);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2 " + p.getString(R.string.layers), ((TextView) p.findViewById(R.id.layers_count)).getText().toString());
        MySurfaceView.getBitmapFromView(surface);
        assertEquals(2, tabs(p).getTabAt(2).getBadge().getNumber());
    }

    /**
     * A line's end dragged straight below its start stays below it through each movement change,
     * and while playing the square, line and heart sprites stay on the shapes they are drawn on.
     */
    @Test
    public void pathsKeepTheirShapeWhenResizedAndWhilePlaying() throws Exception {
        ProjectActivity p = openEditor();
        MySurfaceView surface = p.fragment.getMySurfaceView();
        // a line's end dragged straight below its start stays below it, through every reshape
        Layer man = add(p, R.id.man, 300, 300);
        chip(p, R.id.line);
        slider(p, R.id.radius, 2);
        // (384, 384) is where radius step 2 puts the end, 300 + 84 each way; dragged to (300, 520)
        // it sits straight below.
        drag(surface, 384, 384, 300, 520);
        assertEquals(300, (int) ((Line_movement) man.getCurrentType()).getRadius_point().first);
        chip(p, R.id.circle);
        assertEquals(300, (int) ((Circle_movement) man.getCurrentType()).getRadius_point().first);
        chip(p, R.id.heart_object);
        assertEquals(300, (int) ((Heart_movement) man.getCurrentType()).getRadius_point().first);
        chip(p, R.id.square);
        assertEquals(300, (int) ((Square_movement) man.getCurrentType()).getRadius_point().first);
        // a square text keeps one entry for its text
        Layer words = add(p, R.id.text_adder, 500, 600);
        chip(p, R.id.square);
        // A text layer on a square counts one item, its text.
        assertEquals(1, words.getCurrentType().getCount());

        // small sprites on a square, on a shallow line rising to the right, and on a heart
        Layer walker = add(p, R.id.man, 200, 620);
        chip(p, R.id.square);
        slider(p, R.id.radius, 10);
        slider(p, R.id.size, 1);
        slider(p, R.id.speed, 5);
        Layer chick = add(p, R.id.chiken, 420, 750);
        chip(p, R.id.line);
        slider(p, R.id.radius, 2);
        // (504, 834) is the fresh end, 420 + 84 and 750 + 84; dragged to (680, 680), the line
        // rises to the right.
        drag(surface, 504, 834, 680, 680);
        slider(p, R.id.size, 1);
        slider(p, R.id.speed, 10);
        Layer girl = add(p, R.id.girl, 550, 300);
        chip(p, R.id.heart_object);
        slider(p, R.id.radius, 5);
        slider(p, R.id.size, 1);
        slider(p, R.id.speed, 20);
        Square_movement square = (Square_movement) walker.getCurrentType();
        Line_movement line = (Line_movement) chick.getCurrentType();
        Heart_movement heart = (Heart_movement) girl.getCurrentType();
        Sprites[] s = {square.getSprites().get(0), line.getSprites().get(0), heart.getSprites().get(0)};
        // half is the square's half side, read from its edge point's x; h is half a sprite and
        // turns top-left positions into centres.
        int half = square.getRadius_point().first - 200, h = s[0].size / 2;
        Pair<Integer, Integer> a = line.getCenter(), b = line.getRadius_point();
        double r = Math.hypot(heart.getRadius_point().first - 550, heart.getRadius_point().second - 300), far = 0;
        p.findViewById(R.id.playpause).performClick();
        for (int frame = 0; frame < 130; frame++) {
            MySurfaceView.getBitmapFromView(surface);
            // on the square's outline (the edge it starts on, half a sprite inside)
            int off = Math.max(Math.abs((int) s[0].currentx + h - 200), Math.abs((int) s[0].currenty + h - 620));
            // The larger of the x and y distances from (200, 620) equals half on the outline; the
            // range allows a sprite's half inside and 5 px over.
            assertTrue("square " + off, off >= half - h - 1 && off <= half + 5);
            // centred on the line, there and back
            double cross = (s[1].currentx + h - a.first) * (b.second - a.second) - (s[1].currenty + h - a.second) * (b.first - a.first);
            // The cross product of the centre's offset with the line's direction, divided by the
            // line's length, is the centre's distance from the line, which must stay within 2 px.
            assertEquals("frame " + frame, 0, cross / Math.hypot(b.first - a.first, b.second - a.second), 2);
            // far keeps the largest centre x reached, to show the walk gets to the far end.
            far = Math.max(far, s[1].currentx + h);
            // on the heart that line_draw draws
            double phi = heart.getCurrent_angle().get(0);
            if (phi != 0) {
                // The sprite centre follows x = 16 sin³φ and y = -(13 cos φ - 5 cos 2φ - 2 cos 3φ
                // - cos 4φ), scaled by r and moved to (550, 300); minus h gives its top-left.
                assertEquals(16 * Math.pow(Math.sin(phi), 3) * r + 550 - h, s[2].currentx, 1);
                assertEquals(-(13 * Math.cos(phi) - 5 * Math.cos(2 * phi) - 2 * Math.cos(3 * phi) - Math.cos(4 * phi)) * r + 300 - h, s[2].currenty, 1);
            }
        }
        // Over 130 frames the line's sprite centre comes within 10 px of the end's x.
        assertEquals(b.first, far, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the inspector's slide ends
    }

    /**
     * Text-only movements, with text set and no sprites, come back from a Parcel with their text
     * and colour and an empty, not null, sprite list; both Heart_movement constructors are
     * covered.
     */
    @Test
    public void textOnlyMovementsComeBackFromAParcel() {
        Text_Model hello = new Text_Model(null, 100, 200, 100, 200, 40, Color.RED);
        hello.text = "Hello";
        Pair<Integer, Integer> c = new Pair<>(300, 300), r = new Pair<>(340, 330);
        Circle_movement circle = new Circle_movement(c, r);
        Heart_movement heart = new Heart_movement(c, r);
        Heart_movement built = new Heart_movement(c, r, new ArrayList<>(), 0.5, true, new ArrayList<>());
        circle.setText(hello);
        heart.setText(hello);
        built.setText(hello);
        Parcelable.Creator<?>[] creators = {Circle_movement.CREATOR, Heart_movement.CREATOR, Heart_movement.CREATOR};
        Parcelable[] moves = {circle, heart, built};
        for (int i = 0; i < 3; i++) {
            Parcel parcel = Parcel.obtain();
            moves[i].writeToParcel(parcel, 0);
            // Reading starts where writing began; without the rewind, createFromParcel would start
            // past the data.
            parcel.setDataPosition(0);
            moveable back = (moveable) creators[i].createFromParcel(parcel);
            parcel.recycle();
            assertEquals("Hello", back.getText().text);
            assertEquals(Color.RED, back.getText().color);
            assertTrue(back.getSprites().isEmpty());
        }
    }

    /**
     * Sticker buttons fill in only as their own sticker's broadcast arrives, in any order, and
     * keep working after the activity is recreated, as when the screen turns.
     */
    @Test
    public void stickerButtonsWaitForTheirOwnStickersAndTurnWithTheScreen() throws Exception {
        MainActivity main = AppHost.startLibrary().get();
        main.findViewById(R.id.project_card_view).performClick();
        BackgroundProjectActivity chooser = AppHost.follow(main, BackgroundProjectActivity.class).get();
        LinearLayout cards = chooser.findViewById(R.id.background_chooser);
        AppHost.waitFor(() -> cards.getChildCount() >= 7);
        chooser.action_next(null);
        String served = System.getProperty("firebase.storage.dir");
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty").toString());
        ActivityController<ProjectActivity> pC;
        try { // offline, nothing cached: a sticker button picks nothing
            pC = AppHost.follow(chooser, ProjectActivity.class);
            // The toast is the sign here that the offline load has finished.
            AppHost.waitFor(() -> ShadowToast.shownToastCount() > 0);
        } finally {
            System.setProperty("firebase.storage.dir", served);
        }
        ProjectActivity p = pC.get();
        p.findViewById(R.id.man).performClick();
        touch(p.fragment.getMySurfaceView(), MotionEvent.ACTION_DOWN, 300, 300);
        // With no sticker loaded, a tap after picking a button adds no layer.
        assertTrue(p.fragment.getMySurfaceView().layers.isEmpty());
        // then the downloads end, the last sticker first
        for (int i = 7; i >= 0; i--) {
            String[] info = read(new File(STORE, "sprite" + i + ".txt")).split("\n");
            // Each broadcast carries a sheet number and a Sticker with an empty name;
            // sendBroadcastSync delivers it before returning, so no looper run is needed.
            Intent loaded = new Intent("upload_sprite_in_SpritesFragment").putExtra("sprite_num", i).putExtra("Sticker",
                    new Sticker("", BitmapFactory.decodeFile(new File(STORE, "sprite" + i + ".png").getPath()),
                            Integer.parseInt(info[0].trim()), Integer.parseInt(info[1].trim())));
            LocalBroadcastManager.getInstance(p).sendBroadcastSync(loaded);
        }
        assertButtons(p);
        // The sprite's image_name is boy even though every Sticker sent had an empty name.
        assertEquals("boy", add(p, R.id.boy, 300, 300).getCurrentType().getSprites().get(0).image_name);
        tab(p, 0);
        pC.recreate(); // the screen turns
        ProjectActivity turned = pC.get();
        AppHost.waitFor(() -> turned.fragment.getMySurfaceView().layers.size() == 1); // the boy, saved and restored
        assertButtons(turned);
        assertEquals("girl", add(turned, R.id.girl, 300, 300).getCurrentType().getSprites().get(0).image_name);
    }

    /**
     * Makes a project with no background by calling Next with no card tapped, then waits for the
     * heart button, the last of STICKERS, to get its picture.
     */
    static ProjectActivity openEditor() {
        MainActivity main = AppHost.startLibrary().get();
        main.findViewById(R.id.project_card_view).performClick();
        BackgroundProjectActivity chooser = AppHost.follow(main, BackgroundProjectActivity.class).get();
        LinearLayout cards = chooser.findViewById(R.id.background_chooser);
        AppHost.waitFor(() -> cards.getChildCount() >= 7);
        chooser.action_next(null);
        ProjectActivity p = AppHost.follow(chooser, ProjectActivity.class).get();
        ImageButton last = p.findViewById(R.id.heart);
        AppHost.waitFor(() -> last.getDrawable() != null);
        return p;
    }


    static TabLayout tabs(ProjectActivity p) {
        return p.findViewById(R.id.project_tabs);
    }

    static void tab(ProjectActivity p, int... tabs) {
        for (int i : tabs) {
            // Idling after each select lets one tab switch finish before the next.
            tabs(p).getTabAt(i).select();
            idle();
        }
    }

    static InspectorFragment inspector(ProjectActivity p) {
        // The cast holds only while the inspector tab is the one shown in the container.
        return (InspectorFragment) p.getSupportFragmentManager().findFragmentById(R.id.project_tab_container);
    }

    static <T extends View> T in(ProjectActivity p, int id) {
        return inspector(p).getView().findViewById(id);
    }

    static EditText name(ProjectActivity p) {
        return in(p, R.id.project_name_title);
    }

    /** Picks a sticker (or the text button) on the sprites tab and taps the surface. */
    static Layer add(ProjectActivity p, int button, int x, int y) {
        // Sticker buttons are on tab 0, so the tab is switched there first.
        if (tabs(p).getSelectedTabPosition() != 0)
            tab(p, 0);
        p.findViewById(button).performClick();
        MySurfaceView surface = p.fragment.getMySurfaceView();
        touch(surface, MotionEvent.ACTION_DOWN, x, y);
        // Assumes the tap appended one layer, which is then the last; if none was added this
        // returns the old last layer, or throws on an empty list.
        return surface.layers.get(surface.layers.size() - 1);
    }

    static void chip(ProjectActivity p, int id) {
        in(p, id).performClick();
        // Runs what the chip's click posted on the main looper.
        idle();
    }

    /** Material's Slider tells its listeners of values set from code too. */
    static void slider(ProjectActivity p, int id, float value) {
        ((Slider) in(p, id)).setValue(value);
        // Runs what the slider's listeners posted on the main looper.
        idle();
    }

    /** Touches the middle of pixel (x, y). */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Adding 0.5 lands in the middle of the pixel, so code that truncates the coordinate gets
        // the pixel back: 300 becomes 300.5, then 300.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + 0.5f, y + 0.5f, 0));
        idle();
    }

    static void drag(View v, int fromX, int fromY, int toX, int toY) {
        touch(v, MotionEvent.ACTION_DOWN, fromX, fromY);
        // A single MOVE straight to the target, so the surface sees one jump, not a path.
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    static LayerHolder row(RecyclerView list, int position) {
        // null when that row is not laid out.
        return (LayerHolder) list.findViewHolderForAdapterPosition(position);
    }

    static String read(File file) throws Exception {
        // Trimmed, so trailing newlines in store and cache files do not count.
        return new String(Files.readAllBytes(file.toPath())).trim();
    }

    /** The top-left cell of the store's sheet number i (its info file: rows, then columns). */
    static Bitmap firstFrame(int i) throws Exception {
        Bitmap sheet = BitmapFactory.decodeFile(new File(STORE, "sprite" + i + ".png").getPath());
        String[] info = read(new File(STORE, "sprite" + i + ".txt")).split("\n");
        return Bitmap.createBitmap(sheet, 0, 0, sheet.getWidth() / Integer.parseInt(info[1].trim()),
                sheet.getHeight() / Integer.parseInt(info[0].trim()));
    }

    static void assertButtons(ProjectActivity p) throws Exception {
        for (int i = 0; i < 8; i++)
            assertTrue("button " + i, shown(p.findViewById(STICKERS[i])).sameAs(firstFrame(i)));
    }

    static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static Rect spot(Sprites s) {
        return new Rect((int) s.currentx, (int) s.currenty, (int) s.currentx + s.size, (int) s.currenty + s.size);
    }

    static int count(Bitmap b, int color, Rect r) {
        // intersect clips r in place to the bitmap, which is why assertOnlyIn passes copies; a
        // rectangle wholly outside counts 0.
        if (!r.intersect(0, 0, b.getWidth(), b.getHeight()))
            return 0;
        int[] px = new int[r.width() * r.height()];
        b.getPixels(px, 0, r.width(), r.left, r.top, r.width(), r.height());
        int n = 0;
        for (int c : px)
            n += Math.max(Math.abs(Color.red(c) - Color.red(color)), Math.max(Math.abs(Color.green(c) - Color.green(color)),
                    Math.abs(Color.blue(c) - Color.blue(color)))) < 40 ? 1 : 0;
        return n;
    }

    /** The colour is drawn inside the rectangle and nowhere else. */
    static void assertOnlyIn(Bitmap b, int color, Rect r) {
        int inside = count(b, color, new Rect(r));
        assertTrue("drawn: " + inside, inside > 1000);
        // The whole-bitmap count equals the inside count only when no matching pixel lies outside
        // r.
        assertEquals(inside, count(b, color, new Rect(0, 0, b.getWidth(), b.getHeight())));
    }
}
