/*
 * Models one animated sprite sheet: its bitmap, its grid of columns and rows, its current and
 * start positions and its speeds, with the size of one frame derived from the bitmap and the grid.
 * It is built from a bitmap directly or rebuilt from a SpritesInfo snapshot, which loads the
 * bitmap by name through Layer. checkWall flips the speed on each axis when the frame reaches an
 * edge of the surface view, so the view must be set first.
 */
package com.BrivoLix.animator.project.Sprites_movements;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.BrivoLix.animator.project.main.Layer;

/**
 * Holds one sprite sheet with its on-screen position and velocity. image, paint and surfaceview
 * are transient, so they are not kept when the object is serialised.
 */
public class Sprites {

    public int direction = 0;
    public int currentFrame = 0;
    public transient Bitmap image;
    public float currentx;
    public float currenty;
    public float speedx = 0;
    public float speedy = 0;
    public float targetx;
    public float targety;
    public int cadrx;
    public int cadry;
  public transient   Paint paint = new Paint();
    public float Startspeedx;
    public float Startspeedy;
    public int columns;
    public int rows;
    public float startX;
    public float startY;
    public int width_1;
    public int height_1;
    public String image_name;
    public int size;

    transient MySurfaceView surfaceview;

    public Sprites(MySurfaceView surfaceview, Bitmap image, float currentx, float currenty, int columns, int rows, float startX, float startY, String image_name, int size) {

        this.surfaceview = surfaceview;
        this.image = image;
        this.currentx = currentx;
        this.currenty = currenty;
        this.size=size;
        this.image_name = image_name;
        this.columns = columns;
        this.rows = rows;
        this.startX = startX;
        this.startY = startY;
        // Frame size uses integer division, so a 400x300 bitmap with 4 columns and 3 rows gives
        // 100x100 frames. A columns or rows value of zero throws ArithmeticException, and image
        // must be non-null.
        width_1= image.getWidth()/columns;
        height_1=image.getHeight()/rows;
    }

    public Sprites(MySurfaceView surfaceview, SpritesInfo infoSprite) {
        this.surfaceview = surfaceview;
        this.image_name = infoSprite.getImage_name();
        this.currentx = infoSprite.getX();
        this.currenty = infoSprite.getY();
        this.columns = infoSprite.getColumns();
        this.rows = infoSprite.getRows();
        this.startX = infoSprite.getStartX();
        this.startY = infoSprite.getStartY();
        this.size=infoSprite.getSize();
        // SpritesInfo carries only the image name, so the bitmap is looked up here by that name.
        this.image = Layer.getImage(image_name, false);
        width_1= image.getWidth()/columns;
        height_1=image.getHeight()/rows;
    }

    public String getImage_name() {
        return image_name;
    }
    public MySurfaceView getSurfaceview() { return surfaceview; }

    public void setSurfaceview(MySurfaceView surfaceview) { this.surfaceview = surfaceview;}
    /**
     * Bounces by negating the speed: currentx 0 with speedx -3 becomes 3. The right and bottom
     * tests add the frame size, and surfaceview must be non-null.
     */
    void checkWall() {
        if (currentx <= 0 || currentx + width_1 >= surfaceview.getWidth()) {
            speedx = -speedx;
        }
        if (currenty <= 0 || currenty + height_1 >= surfaceview.getHeight()) {
            speedy = -speedy;
        }

    }
}
