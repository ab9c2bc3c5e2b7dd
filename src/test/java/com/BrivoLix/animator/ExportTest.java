package com.BrivoLix.animator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.Surface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.BrivoLix.animator.project.Sprites_movements.MySurfaceView;
import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/** The share button records the animation and offers it as a GIF or an MP4. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w120dp-h240dp-mdpi") // a small screen: a 120 px surface, small frames
public class ExportTest {
    private static final String AUTHORITY = "com.google.android.provider";

    private MySurfaceView surface;
    private ScreenHolder holder;

    /** The device's screen surface: a holder whose canvas draws into a bitmap. */
    static class ScreenHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap screen = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            return new Canvas(screen);
        }
    }

    /** The video encoder's input surface, which Robolectric's MediaCodec does not hand out. */
    @Implements(MediaCodec.class)
    public static class EncoderShadow {
        @Implementation
        protected static Surface createPersistentInputSurface() throws ClassNotFoundException {
            return ReflectionHelpers.callConstructor(
                    Class.forName("android.media.MediaCodec$PersistentSurface").asSubclass(Surface.class));
        }
    }

    /** What the encoder receives: the frames drawn into its surface. */
    @Implements(Surface.class)
    public static class EncoderSurfaceShadow {
        static Bitmap drawing;
        static Bitmap posted;
        static int count;

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            drawing = Bitmap.createBitmap(dirty.width(), dirty.height(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            posted = drawing;
            count++;
        }
    }

    /**
     * The editor with two layers moving on a circle and a square. The device's part: a storage
     * volume for getExternalMediaDirs, the manifest's FileProvider, and the screen surface, created
     * as Android creates it, which starts the view's drawing thread.
     */
    private ProjectActivity editorWithTwoMovingLayers() {
        ShadowEnvironment.addExternalDir("sdcard");
        forgetFileProviderRoots();
        ProjectActivity p = SaveProjectTest.newProject(false).get();
        Robolectric.buildContentProvider(FileProvider.class).create(
                p.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA));
        int[] stickers = {R.id.man, R.id.girl};
        int[] shapes = {R.id.circle, R.id.square};
        for (int i = 0; i < 2; i++) {
            EditorTest.add(p, stickers[i], 35 + 45 * i, 40 + 35 * i);
            EditorTest.in(p, shapes[i]).performClick();
            EditorTest.slider(p, R.id.size, 1);
            EditorTest.slider(p, R.id.radius, 1);
            EditorTest.slider(p, R.id.speed, 40);
        }
        surface = p.fragment.getMySurfaceView();
        holder = new ScreenHolder();
        ReflectionHelpers.setField(shadowOf(surface), "fakeSurfaceHolder", holder);
        surface.surfaceCreated(holder);
        return p;
    }

    /** FileProvider keeps each authority's folders in a static map: a new process starts without. */
    private static void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void destroySurface() {
        if (surface != null) {
            surface.surfaceDestroyed(holder);
        }
        forgetFileProviderRoots();
    }

    /** The Share button's dialog with its slider set to the given seconds. */
    private static AlertDialog shareDialog(ProjectActivity p, float seconds) {
        ((ViewGroup) p.findViewById(R.id.playpause).getParent()).getChildAt(1).performClick();
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Slider) dialog.findViewById(R.id.record_time)).setValue(seconds);
        return dialog;
    }

    /** The intent offered by the chooser the app starts. */
    private static Intent shared(ProjectActivity p) {
        Intent[] chooser = new Intent[1];
        AppHost.waitFor(() -> {
            for (Intent i; (i = shadowOf(p).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                    chooser[0] = i;
                }
            }
            return chooser[0] != null;
        });
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The shared file: in the first media folder, named by the FileProvider uri, which opens it. */
    private static File sharedFile(ProjectActivity p, Intent send, String type, String suffix) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uri.getAuthority());
        File file = new File(p.getExternalMediaDirs()[0], uri.getLastPathSegment());
        assertTrue(file.getName(), file.isFile() && file.getName().endsWith(suffix));
        try (InputStream in = p.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        return file;
    }

    @Test
    public void shareAsGifRecordsTheAnimationIntoAnAnimatedGif() throws Exception {
        ProjectActivity p = editorWithTwoMovingLayers();
        String[] media = p.getExternalMediaDirs()[0].list();
        // over 5 s: the too-long toast, nothing recorded
        shareDialog(p, 6).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("Too long for a GIF: MAX = 5 seconds", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(media, p.getExternalMediaDirs()[0].list());
        assertEquals(0, surface.getThread().getFrames().size());

        // 1 s, twice: each GIF holds its own recording alone
        Intent send = null;
        for (int i = 0; i < 2; i++) {
            shareDialog(p, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            send = shared(p);
        }
        File gif = sharedFile(p, send, "image/gif", ".gif");
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        int frames = reader.getNumImages(true);
        // the frames the drawing thread captured in that second: at most ten ticks, four each
        assertEquals(surface.getThread().getFrames().size(), frames);
        assertTrue("frames: " + frames, frames >= 8 && frames <= 44 && frames % 4 == 0);
        assertEquals(120, reader.getWidth(0));
        assertEquals(120, reader.getHeight(0));
        // the layers moved while it recorded
        BufferedImage first = reader.read(0);
        BufferedImage last = reader.read(frames - 1);
        assertFalse(Arrays.equals(first.getRGB(0, 0, 120, 120, null, 0, 120), last.getRGB(0, 0, 120, 120, null, 0, 120)));
    }

    @Test
    @Config(shadows = {EncoderShadow.class, EncoderSurfaceShadow.class})
    public void shareAsMp4RecordsTheSurfaceWithTheMediaRecorder() throws Exception {
        EncoderSurfaceShadow.count = 0;
        ProjectActivity p = editorWithTwoMovingLayers();
        shareDialog(p, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent send = shared(p);
        File mp4 = sharedFile(p, send, "video/mp4", ".mp4"); // empty here: no encoder writes it

        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(surface, "mediaRecorder"));
        assertEquals(mp4.getPath(), recorder.getOutputPath());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(120, recorder.getVideoWidth());
        assertEquals(120, recorder.getVideoHeight());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // the drawing thread drew the scene into the recorder's surface: white, and the sprites
        assertTrue(EncoderSurfaceShadow.count > 0);
        int[] pixels = new int[120 * 120];
        EncoderSurfaceShadow.posted.getPixels(pixels, 0, 120, 0, 0, 120, 120);
        long white = Arrays.stream(pixels).filter(c -> c == Color.WHITE).count();
        assertTrue(white > 0 && white < pixels.length);
        // once stopped, the recorder's surface takes no more frames
        int count = EncoderSurfaceShadow.count;
        Thread.sleep(500);
        assertEquals(count, EncoderSurfaceShadow.count);
    }
}
