/*
 * Moves a set of sprite-sheet sprites around a circle, or a single text label when there are no
 * sprites. The circle's center is center, and its radius is the distance from center to
 * radius_point. current_angle holds one angle in radians per sprite, indexed like sprites:
 * setSprites spaces them evenly and setText appends one more entry for the text. Each draw call
 * moves those angles by speed through getCurrentPoint or getTextPoint, picks the sheet frame and
 * row, and paints; once sum_angle reaches stop_point eighths of a turn, positions freeze while
 * frames keep cycling. onstatic_draw resets the angles and sum_angle for a still frame, and
 * writeToParcel and the Parcel constructor carry the state through one Bundle.
 */
package com.BrivoLix.animator.project.Sprites_movements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

public class Circle_movement implements moveable, Parcelable {
    /**
     * One angle in radians per sprite, at the same index as sprites; setText appends an extra
     * entry for the text, so after setSprites with an empty sprite list index 0 is the text's
     * angle, which is what the text path reads.
     */
    ArrayList<Double> current_angle;
    Pair<Integer, Integer> center;
    Pair<Integer, Integer> radius_point;
    /**
     * True makes each angle grow every frame and false makes it shrink; getDirection also swaps
     * sheet rows on it.
     */
    boolean direction;
    ArrayList<Sprites> sprites;
    /**
     * Preview bitmap returned by getSprite_Image; writeToParcel does not store it, so it is null
     * after a parcel round trip.
     */
    transient Bitmap image;
    /**
     * Radians added to or subtracted from each angle per draw call.
     */
    double speed;
    /**
     * Total of |speed| since the last onstatic_draw, compared against stop_point.
     */
    float sum_angle;
    Text_Model text;
    /**
     * Stop distance in units of π/4, an eighth of a turn; 0 means the sprites never stop. Value 2
     * stops after π/2, about 1.571 radians: at speed 0.1 that is the 16th frame, when sum_angle
     * reaches 1.6.
     */
    int stop_point;
    /**
     * Parcelable form of sprites, rebuilt whenever the sprite list changes, and the list
     * writeToParcel stores.
     */
    ArrayList<SpritesInfo> spritesInfo;


    /**
     * Starts with no sprites, no text, zero speed and an empty angle list, so setSprites or
     * setText must fill current_angle before any point is computed.
     */
    public Circle_movement(Pair<Integer, Integer> center, Pair<Integer, Integer> radius_point) {
        this.center = center;
        this.radius_point = radius_point;
        this.direction = true;
        this.current_angle = new ArrayList<>();
        this.sprites = new ArrayList<>();
        this.spritesInfo = new ArrayList<>();
    }

    /**
     * Keeps the given angle and sprite lists as the same objects, so later changes by the caller
     * show up here.
     */
    public Circle_movement(Pair<Integer, Integer> center, Pair<Integer, Integer> radius_point,
                           ArrayList<Double> current_angle, double speed, boolean direction, ArrayList<Sprites> sprites) {
        this.center = center;
        this.radius_point = radius_point;
        this.direction = direction;
        this.current_angle = current_angle;
        this.sprites = sprites;
        this.speed = speed;
        this.spritesInfo = SpritesInfo.convert(sprites);
    }

    /**
     * Reads back the keys written by writeToParcel; angles arrive as strings and are parsed to
     * doubles.
     */
    protected Circle_movement(Parcel in) {
        spritesInfo = new ArrayList<>();
        current_angle = new ArrayList<>();
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        if (bundle.getStringArrayList("angles") != null) {
            ArrayList<String> angl = new ArrayList<>(bundle.getStringArrayList("angles"));
            for (int i = 0; i < angl.size(); i++) {
                current_angle.add(Double.parseDouble(angl.get(i)));
            }
        }
        center = new Pair<>(bundle.getInt("centerx"), bundle.getInt("centery"));
        radius_point = new Pair<>(bundle.getInt("radiuspointx"), bundle.getInt("radiuspointy"));
        // The "destination" key carries direction.
        direction = bundle.getBoolean("destination");
        text = bundle.getParcelable("text_model");
        stop_point = bundle.getInt("stop_point");
        speed = bundle.getDouble("speed");

        Log.v("LET'S SEE SPRITES", bundle.getParcelableArrayList("sprites").toString());
        spritesInfo = bundle.getParcelableArrayList("sprites");
        // sprites is rebuilt from the parcelled SpritesInfo list, so the two lists start in step.
        sprites = SpritesInfo.unpack(spritesInfo);


    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<Circle_movement> CREATOR = new Creator<Circle_movement>() {
        @Override
        public Circle_movement createFromParcel(Parcel in) {
            return new Circle_movement(in);
        }

        @Override
        public Circle_movement[] newArray(int size) {
            return new Circle_movement[size];
        }
    };

    @Override
    public Text_Model getText() {
        return this.text;
    }

    @Override
    public int getStopPoint() {
        return this.stop_point;
    }

    @Override
    public void setStopPoint(int stop_point) {
        this.stop_point = stop_point;
        // Re-spacing puts every sprite back on its evenly spaced start angle, so changing the stop
        // point restarts the layout.
        setSprites(sprites);
        setText(text);
    }

    public void setText(Text_Model text) {
        this.text = text;
        // The appended 0.0 is the text's own angle; a null text adds nothing.
        if (text != null)
            current_angle.add(0.0);
    }

    @Override
    public void setCenter(Pair<Integer, Integer> center) {
        this.center = center;
    }

    @Override
    public void setRadiusPoint(Pair<Integer, Integer> radpoint) {
        radius_point = radpoint;
    }

    @Override
    public Pair<Integer, Integer> getCurrentPoint(double speed, int position) {
        int x, y;
        if (direction) {
            current_angle.set(position, current_angle.get(position) + speed);
        } else {
            current_angle.set(position, current_angle.get(position) - speed);
        }

        float radius = (float) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
        x = (int) (radius * Math.cos(current_angle.get(position))) + center.first - sprites.get(0).size / 2;
        y = (int) (radius * Math.sin(current_angle.get(position))) + center.second - sprites.get(0).size / 2;
        Log.v("coordinates", String.valueOf(x) + " " + String.valueOf(y));
        Log.v("angle", String.valueOf(current_angle));
        // The wrap to 0 happens after the point is taken, so the returned point still uses the
        // angle that reached ±2π.
        if (current_angle.get(position) >= 2 * Math.PI || current_angle.get(position) <= -2 * Math.PI) {
            current_angle.set(position, 0.0);
        }
        return new Pair<>(x, y);
    }

    @Override
    public Pair<Integer, Integer> getTextPoint(double speed) {
        int x, y;
        if (direction) {
            current_angle.set(0, current_angle.get(0) + speed);
        } else {
            current_angle.set(0, current_angle.get(0) - speed);
        }

        float radius = (float) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
        x = (int) (radius * Math.cos(current_angle.get(0))) + center.first;
        y = (int) (radius * Math.sin(current_angle.get(0))) + center.second;
        Log.v("coordinates", String.valueOf(x) + " " + String.valueOf(y));
        Log.v("angle", String.valueOf(current_angle));
        if (current_angle.get(0) >= 2 * Math.PI || current_angle.get(0) <= -2 * Math.PI) {
            current_angle.set(0, 0.0);
        }
        return new Pair<>(x, y);
    }

    /**
     * Moves radius_point along the line from center so that its distance from center becomes
     * value. Center (0,0) and radius point (30,40) give radius 50; value 100 gives (60,80). Each
     * coordinate multiplies before it divides, so integer truncation happens once.
     */
    public void change_Radius(int value) {
        // An axis on which the points agree keeps the center's coordinate.
        int x = center.first, y = center.second;
        // Two different integer points are at least 1 apart, so this divisor is nonzero whenever a
        // division below runs; coincident points skip both divisions.
        int radius = (int) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
        if (center.first > radius_point.first)
            x = center.first - Math.abs(center.first - radius_point.first) * value / radius;
        else if (center.first < radius_point.first)
            x = center.first + Math.abs(center.first - radius_point.first) * value / radius;
        if (center.second > radius_point.second)
            y = center.second - Math.abs(center.second - radius_point.second) * value / radius;
        else if (center.second < radius_point.second)
            y = center.second + Math.abs(center.second - radius_point.second) * value / radius;
        // Coincident points give no direction, so the new point is set diagonally at distance
        // value. Value 10 gives an offset of (7,7).
        if (center.second.equals(radius_point.second) && (radius_point.first.equals(center.first)))
        {
            x=(int) (value / Math.sqrt(2)) + center.first;
            y=(int)(radius+value/Math.sqrt(2))+center.second;
        }
        radius_point = new Pair<>(x, y);
        Log.v("Radius_3", String.valueOf(x) + " " + String.valueOf(y));

    }

    /**
     * Gives every sprite the same size, then re-spaces the angles.
     */
    public void change_size(int size) {
        for (Sprites sprite : sprites) sprite.size = size;
        setSprites(sprites);
    }

    @Override
    public void setRotation(boolean bool) {
        direction = bool;
    }

    public boolean getRotation() {
        return this.direction;
    }

    /**
     * Returns the live list, so edits change what draw uses.
     */
    public ArrayList<Double> getCurrent_angle() {
        return current_angle;
    }

    public void setCurrent_angle(ArrayList<Double> current_angle) {
        this.current_angle = current_angle;
    }


    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public boolean isDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    @Override
    public ArrayList<Sprites> getSprites() {
        return sprites;
    }

    public void setSprites(ArrayList<Sprites> sprites) {
        // Puts sprite i at i·2π/n: four sprites get 0, π/2, π and 3π/2. An empty list leaves no
        // sprite angles, only the text's if text is set.
        current_angle.clear();
        for (int i = 0; i < sprites.size(); i++) {
            current_angle.add(i * 2 * Math.PI / sprites.size());
        }
        this.sprites = sprites;
        this.spritesInfo = SpritesInfo.convert(sprites);
        setText(text);
    }

    public Pair<Integer, Integer> getRadius_point() {
        return radius_point;
    }

    public void setRadius_point(Pair<Integer, Integer> radius_point) {
        this.radius_point = radius_point;
    }

    public Pair<Integer, Integer> getCenter() {
        return center;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public int getDirection(Sprites sprite,int position) {
        // maps the current angle to a row of the sprite sheet
        if (direction) {
            // With direction true, |angle| up to 1 or above 5.2 gives row 0, between 1 and 2.1
            // gives row 1, between 2.1 and 4.2 gives row 3, and between 4.2 and 5.2 gives row 2.
            // An angle of exactly 2.1, 4.2 or 5.2 matches no test and keeps the sprite's previous
            // row.
            if (Math.abs(current_angle.get(position)) <= 1 || Math.abs(current_angle.get(position)) > 5.2)
                sprite.direction = 0;
            if (Math.abs(current_angle.get(position)) > 1 && Math.abs(current_angle.get(position)) < 2.1)
                sprite.direction = 1;
            if (Math.abs(current_angle.get(position)) > 4.2 && Math.abs(current_angle.get(position)) < 5.2)
                sprite.direction = 2;
            if (Math.abs(current_angle.get(position)) < 4.2 && Math.abs(current_angle.get(position)) > 2.1)
                sprite.direction = 3;
        } else {
            // Reversed rotation swaps rows 0 and 3 and keeps rows 1 and 2.
            if (Math.abs(current_angle.get(position)) <= 1 || Math.abs(current_angle.get(position)) > 5.2)
                sprite.direction = 3;
            if (Math.abs(current_angle.get(position)) > 1 && Math.abs(current_angle.get(position)) < 2.1)
                sprite.direction = 1;
            if (Math.abs(current_angle.get(position)) > 4.2 && Math.abs(current_angle.get(position)) < 5.2)
                sprite.direction = 2;
            if (Math.abs(current_angle.get(position)) < 4.2 && Math.abs(current_angle.get(position)) > 2.1)
                sprite.direction = 0;
        }
        return sprite.direction;
    }

    @Override
    public void addSprite(Sprites sprites) {
        // Appends a 0.0 angle; existing angles stay as they are until setSprites re-spaces them.
        this.sprites.add(sprites);
        current_angle.add(0.0);
        this.spritesInfo = SpritesInfo.convert(this.sprites);

    }

    @Override
    public int getCount() {
        return sprites.size();
    }

    @Override
    public Bitmap getSprite_Image() {
        // A set image wins and a text movement has no preview. Otherwise the top-left frame of the
        // first sprite's sheet is cut out: a 400×200 sheet with 4 columns and 2 rows gives a
        // 100×100 bitmap.
        if (image != null) {
            return image;
        } else if (getText() != null) {
            return null;
        }
        Bitmap sp = sprites.get(0).image;
        return Bitmap.createBitmap(sp, 0, 0, sp.getWidth() / sprites.get(0).columns,
                sp.getHeight() / sprites.get(0).rows);

    }

    @Override
    public void change_sprites_count(int value) {
        // An empty list stays empty, since there is no sprite to copy.
        if (!sprites.isEmpty()) {
            while (sprites.size() < value) {
                // Added entries copy the first sprite, each with its own position and frame.
                Sprites first = sprites.get(0);
                sprites.add(new Sprites(first.surfaceview, first.image, first.currentx, first.currenty, first.columns, first.rows, first.startX, first.startY, first.image_name, first.size));
            }
            while (sprites.size() > value) {
                // Removes from the end, so the first sprites remain.
                sprites.remove(sprites.size() - 1);
            }

            // Re-spaces all angles, including those of sprites that were already moving.
            setSprites(sprites);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // Adds |speed| once per frame, as far as each sprite steps: its point is read once.
        sum_angle += Math.abs(speed);
        if (!sprites.isEmpty()) {
            // Each sprite reads its own angle by index i, so current_angle must hold at least as
            // many entries as sprites.
            for (int i = 0; i < sprites.size(); i++) {

                Log.v("Rotatation_st", String.valueOf(getRotation()));
                // Once sum_angle reaches the stop, the point is taken with speed 0, so the sprite
                // stays put while its frame still cycles.
                if (stop_point != 0) {
                    if (sum_angle >= stop_point * Math.PI / 4) {
                        Pair<Integer, Integer> point = getCurrentPoint(0, i);
                        sprites.get(i).currentx = point.first;
                        sprites.get(i).currenty = point.second;
                        // Advances to the next column and wraps at columns; cadrx is that column's
                        // x offset in the sheet.
                        sprites.get(i).currentFrame = ++sprites.get(i).currentFrame % sprites.get(i).columns;
                        sprites.get(i).cadrx = sprites.get(i).currentFrame * sprites.get(i).width_1;
                        Log.v("Current angle_for you", String.valueOf(current_angle.get(i)));
                        // The row comes from the angle after this frame's step, so the facing
                        // matches the new position.
                        sprites.get(i).cadry = getDirection(sprites.get(i),i) * sprites.get(i).height_1;

                        // Source is one frame cell; the destination is a size×size square at the
                        // sprite's corner, so the cell is scaled to size.
                        Rect src = new Rect(sprites.get(i).cadrx, sprites.get(i).cadry, sprites.get(i).cadrx + sprites.get(i).width_1, sprites.get(i).cadry + sprites.get(i).height_1);

                        Rect dst = new Rect((int) sprites.get(i).currentx, (int) sprites.get(i).currenty, (int) sprites.get(i).currentx + sprites.get(i).size, (int) sprites.get(i).currenty + sprites.get(i).size);


                        canvas.drawBitmap(sprites.get(i).image, src, dst, sprites.get(i).paint);
                    } else {
                        Pair<Integer, Integer> point = getCurrentPoint(getSpeed(), i);
                        sprites.get(i).currentx = point.first;
                        sprites.get(i).currenty = point.second;
                        sprites.get(i).currentFrame = ++sprites.get(i).currentFrame % sprites.get(i).columns;
                        sprites.get(i).cadrx = sprites.get(i).currentFrame * sprites.get(i).width_1;
                        Log.v("Current angle_for you", String.valueOf(current_angle.get(i)));
                        sprites.get(i).cadry = getDirection(sprites.get(i),i) * sprites.get(i).height_1;
                        Rect src = new Rect(sprites.get(i).cadrx, sprites.get(i).cadry, sprites.get(i).cadrx + sprites.get(i).width_1, sprites.get(i).cadry + sprites.get(i).height_1);
                        Rect dst = new Rect((int) sprites.get(i).currentx, (int) sprites.get(i).currenty, (int) sprites.get(i).currentx + sprites.get(i).size, (int) sprites.get(i).currenty + sprites.get(i).size);
                        canvas.drawBitmap(sprites.get(i).image, src, dst, sprites.get(i).paint);
                    }
                } else {
                    // Without a stop point every frame advances by speed.
                    Pair<Integer, Integer> point = getCurrentPoint(getSpeed(), i);
                    sprites.get(i).currentx = point.first;
                    sprites.get(i).currenty = point.second;
                    sprites.get(i).currentFrame = ++sprites.get(i).currentFrame % sprites.get(i).columns;
                    sprites.get(i).cadrx = sprites.get(i).currentFrame * sprites.get(i).width_1;
                    Log.v("Current angle_for you", String.valueOf(current_angle.get(i)));
                    sprites.get(i).cadry = getDirection(sprites.get(i),i) * sprites.get(i).height_1;
                    Rect src = new Rect(sprites.get(i).cadrx, sprites.get(i).cadry, sprites.get(i).cadrx + sprites.get(i).width_1, sprites.get(i).cadry + sprites.get(i).height_1);
                    Rect dst = new Rect((int) sprites.get(i).currentx, (int) sprites.get(i).currenty, (int) sprites.get(i).currentx + sprites.get(i).size, (int) sprites.get(i).currenty + sprites.get(i).size);


                    canvas.drawBitmap(sprites.get(i).image, src, dst, sprites.get(i).paint);
                }

            }
        } else {
            // Text is drawn only when there are no sprites.
            if (text != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                if (stop_point != 0) {

                    if (sum_angle >= stop_point * Math.PI / 4) {
                        Pair<Integer, Integer> point = getTextPoint(0);
                        // Shifts left by 0.3·size per character to roughly center the text on the
                        // path point; size 40 and a five-letter text shift it 60 pixels.
                        text.currentx = (int) (point.first - text.size * 0.3f * text.text.length());
                        text.currenty = point.second;
                    } else {
                        Pair<Integer, Integer> point = getTextPoint(getSpeed());
                        text.currentx = (int) (point.first - text.size * 0.3f * text.text.length());
                        text.currenty = point.second;
                    }
                } else {

                    Pair<Integer, Integer> point = getTextPoint(getSpeed());
                    text.currentx = (int) (point.first - text.size * 0.3f * text.text.length());
                    text.currenty = point.second;
                }
                // Outline mode strokes 2-pixel glyph edges; otherwise glyphs are filled.
                if (getText().fill_mode == false) {
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                }
                paint.setColor(getText().color);
                paint.setTextSize(getText().size);
                if (getText().shadow) {
                    // Shadow blur is size/8, offset 10 pixels right and down.
                    paint.setShadowLayer(getText().size / 8.0f, 10, 10, Color.BLACK);
                }
                canvas.drawText(getText().text, getText().currentx, getText().currenty, paint);
            }
        }
    }

    /**
     * Draws the center handle: a filled cyan dot of radius 20 inside a ring of radius 30.
     */
    public void touch_draw(Canvas canvas) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.CYAN);
        canvas.drawCircle(center.first, center.second, 20, paint);
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(8);
        paint1.setColor(Color.parseColor("#1BDEAA"));
        canvas.drawCircle(center.first, center.second, 30, paint1);
    }

    @Override
    public void onstatic_draw(Canvas canvas) {
        // Resets the angles to the even layout and sum_angle to 0, so the next animated draw
        // starts from this still pose and counts the stop distance afresh.
        setSprites(sprites);
        setText(text);
        this.sum_angle = 0;
        if (!sprites.isEmpty()) {
            Log.v("center_and_radius3", String.valueOf(center.first) + "," + String.valueOf(center.second) + " " + String.valueOf(radius_point.first) + "," + String.valueOf(radius_point.second));
            for (int i = 0; i < sprites.size(); i++) {
                float radius = (float) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
                // Unlike getCurrentPoint, each sprite is shifted by its own half size.
                sprites.get(i).currentx = (int) (radius * Math.cos(current_angle.get(i))) + center.first - sprites.get(i).size / 2;
                sprites.get(i).currenty = (int) (radius * Math.sin(current_angle.get(i))) + center.second - sprites.get(i).size / 2;
                sprites.get(i).cadrx = sprites.get(i).currentFrame * sprites.get(i).width_1;
                // The still pose uses row 0 and the sprite's current column, with no angle step.
                sprites.get(i).cadry = 0;
                Rect src = new Rect(sprites.get(i).cadrx, sprites.get(i).cadry, sprites.get(i).cadrx + sprites.get(i).width_1, sprites.get(i).cadry + sprites.get(i).height_1);

                Rect dst = new Rect((int) sprites.get(i).currentx, (int) sprites.get(i).currenty, (int) sprites.get(i).currentx + sprites.get(i).size, (int) sprites.get(i).currenty + sprites.get(i).size);


                canvas.drawBitmap(sprites.get(i).image, src, dst, sprites.get(i).paint);


            }
        } else {

            if (text != null) {
                Paint paint = new Paint();


                float radius = (float) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
                paint.setAntiAlias(true);
                paint.setColor(getText().color);
                text.currentx = (int) (radius * Math.cos(current_angle.get(0))) + center.first - text.size * 0.3f * text.text.length();
                text.currenty = (int) (radius * Math.sin(current_angle.get(0))) + center.second;
                paint.setTextSize(getText().size);
                if (getText().fill_mode == false) {
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                }
                if (getText().shadow) {
                    paint.setShadowLayer(getText().size / 8.0f, 10, 10, Color.BLACK);
                }
                canvas.drawText(getText().text, getText().currentx, getText().currenty, paint);


            }
        }
    }

    @Override
    public void line_draw(Canvas canvas, Paint paint) {
        // Draws the whole path circle with the caller's paint.
        float radius = (float) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
        canvas.drawCircle( center.first, center.second, radius, paint);
        Log.v("Center_X", String.valueOf(center.first));
        Log.v("Center_Y", String.valueOf(center.second));
        Log.v("Radius_Point_X", String.valueOf(radius_point.first));
        Log.v("Radius_Point_Y", String.valueOf(radius_point.second));
        Log.v("first_square", String.valueOf(Math.pow(center.first - radius_point.first, 2)));
        Log.v("second_square", String.valueOf(Math.pow(center.second - radius_point.second, 2)));
        Log.v("radius_square", String.valueOf(Math.pow(center.second - radius_point.second, 2) + Math.pow(center.first - radius_point.first, 2)));
        Log.v("sqrt_from_zero", String.valueOf(Math.sqrt(Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2)))));
        Log.v("Radius", String.valueOf(radius));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores everything in one Bundle under fixed keys that the Parcel constructor reads back, so
     * writing and reading do not depend on field order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putInt("centerx", center.first);
        bundle.putInt("centery", center.second);
        bundle.putParcelable("text_model", text);
        bundle.putInt("stop_point", stop_point);
        bundle.putInt("radiuspointx", radius_point.first);
        bundle.putInt("radiuspointy", radius_point.second);
        bundle.putBoolean("destination", direction);
        // Writes the list kept by the constructors, setSprites and addSprite.
        bundle.putParcelableArrayList("sprites", spritesInfo);
        ArrayList<String> angles = new ArrayList<>();
        for (Double ang :
                current_angle) {
            angles.add(String.valueOf(ang));
        }
        bundle.putStringArrayList("angles", angles);
        bundle.putDouble("speed", speed);
        dest.writeBundle(bundle);
    }
}
