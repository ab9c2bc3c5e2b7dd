/*
 * Contract for an object that draws a path and sprites on a Canvas and gives the point at a given
 * distance along the path for sprites and text. It also exposes its sprite list, sprite count,
 * stop point, centre, radius point and rotation flag.
 */
package com.BrivoLix.animator.project.Sprites_movements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import java.util.ArrayList;

public interface moveable {
    void onstatic_draw(Canvas canvas);

    void line_draw(Canvas canvas, Paint paint);

    int getDirection(Sprites sprite, int current_action_frame);

    int getCount();

    void change_sprites_count(int count);

    Bitmap getSprite_Image();

    Text_Model getText();

    Pair<Integer, Integer> getCurrentPoint(double distance, int count);
    Pair<Integer, Integer> getTextPoint(double distance);

    void setRotation(boolean rotation);

    void setCenter(Pair<Integer, Integer> center);

    void setRadiusPoint(Pair<Integer, Integer> radiusPoint);

    int getStopPoint();

    void setStopPoint(int stopPoint);

    void addSprite(Sprites sprite);

    ArrayList<Sprites> getSprites();
 void draw(Canvas canvas);
}
