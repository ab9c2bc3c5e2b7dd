/*
 * Moves a group of sprites, or one text when there are no sprites, back and forth along the
 * segment between two points, center and radius_point. setSprites places the items evenly along
 * the segment and gives each a direction code in sides and a position in current_point; these
 * lists and sprites are indexed together, and setText appends the text's entry after the sprites'.
 * On each frame, draw calls getCurrentPoint for every item, which steps the stored point by speed,
 * turns it at the ends and writes it back, then draws the sheet cell picked by animation frame and
 * direction. change_size, change_Radius, change_line, touch_draw and onstatic_draw call
 * setSprites, so they send every item back to its start. The whole state is written to and read
 * from a Parcel as one Bundle.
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
import java.util.Objects;

/**
 * Item i means sprites[i], sides[i] and current_point[i]; when sprites is empty and text is set,
 * index 0 is the text.
 */
public class Line_movement implements moveable,Parcelable {

    /**
     * Added to both coordinates of each touch point in the constructor only; setCenter,
     * setRadiusPoint, change_line and the Parcel constructor take points as they are.
     */
    public static final int TOUCH_POINT_COMPANSATING_CONSTANT = 125;
    /**
     * One end of the segment, drawn by touch_draw as a filled circle of radius 30.
     */
    Pair<Integer,Integer> center;
    /**
     * Other end of the segment; its distance from center is the length used by getCurrentPoint,
     * draw and change_Radius.
     */
    Pair<Integer,Integer> radius_point;
    // Per-item direction: 2 = right, 1 = left, 0 = down, 3 = up
    ArrayList<Integer> sides;
    /**
     * Top-left corner of each sprite's square, or the text's point; getCurrentPoint overwrites an
     * entry on every call.
     */
    ArrayList<Pair<Integer, Integer>> current_point;
    ArrayList<Sprites> sprites;
    Text_Model text;
    /**
     * Distance moved per getCurrentPoint call, in pixels along the line; it is also added to
     * sum_angle on each draw.
     */
    double speed;
    /**
     * Running total of speed over draw calls; onstatic_draw resets it to 0, and it is not written
     * to the Parcel.
     */
    float sum_angle;
    /**
     * Segment length, truncated to int and recomputed by getCurrentPoint and draw.
     */
    private int radius;
    /**
     * 0 means the items never stop. Otherwise draw stops them once sum_angle reaches stop_point *
     * radius / 4: stop_point 2, radius 400 and speed 10 give a limit of 200, reached on the 20th
     * draw, from which on speed 0 is passed.
     */
    int stop_point;

    /**
     * Starts with empty lists, speed 0 and no text, so nothing moves until items are added and
     * speed is set.
     */
    public Line_movement(Pair<Integer,Integer> center1, Pair<Integer,Integer> point ) {
        center = new Pair<>(center1.first + TOUCH_POINT_COMPANSATING_CONSTANT,center1.second + TOUCH_POINT_COMPANSATING_CONSTANT);
        radius_point = new Pair<>(point.first + TOUCH_POINT_COMPANSATING_CONSTANT,point.second + TOUCH_POINT_COMPANSATING_CONSTANT);
        sides = new ArrayList<>();
        current_point = new ArrayList<>();
        sprites = new ArrayList<>();

    }

    /**
     * Reads the single Bundle that writeToParcel writes. current_point is rebuilt by pairing the X
     * and Y lists by index and stays empty when the X list is absent; a missing sprites list
     * throws NullPointerException through requireNonNull. sum_angle and radius start at 0.
     */
    protected Line_movement(Parcel in) {
        Bundle bundle  = in.readBundle(getClass().getClassLoader());
        ArrayList<Integer> pointx;
        ArrayList<Integer> pointy;
        current_point = new ArrayList<>();
        if (bundle.getParcelableArrayList("current_pointX") !=null){
            pointx = new ArrayList<>(bundle.getParcelableArrayList("current_pointX"));
            pointy = new ArrayList<>(bundle.getParcelableArrayList("current_pointY"));
            for (int i =0; i < pointx.size(); i++){
                current_point.add(new Pair<>(pointx.get(i),pointy.get(i)));
            }
        }

        center = new Pair<>(bundle.getInt("centerx"),bundle.getInt("centery"));
        radius_point = new Pair<>(bundle.getInt("radiuspointx"),bundle.getInt("radiuspointy"));
        speed = bundle.getDouble("speed");
        text = bundle.getParcelable("text_model");
        stop_point = bundle.getInt("stop_point");
        sides = bundle.getIntegerArrayList("sides");
        sprites = SpritesInfo.unpack(Objects.requireNonNull(bundle.getParcelableArrayList("sprites")));
    }

    /**
     * setSprites recomputes the start positions, which subtract half the size.
     */
    public void change_size(int size){
        for (Sprites sprite : sprites){
            sprite.size = size;
        }
        setSprites(sprites);

    }

    @Override
    public void setCenter(Pair<Integer, Integer> center1) {
        center = new Pair<>(center1.first,center1.second);
    }

    @Override
    public void setRadiusPoint(Pair<Integer, Integer> point) {
        radius_point = new Pair<>(point.first,point.second);
    }

    @Override
    public Text_Model getText() {
        return text;
    }

    @Override
    public int getStopPoint() {
        return stop_point;
    }

    @Override
    public void setStopPoint(int stop_point) {
        this.stop_point = stop_point;
    }

    /**
     * Appends an entry instead of replacing one, so a single text entry is kept only because
     * setSprites clears the lists before calling this.
     */
    public void setText(Text_Model text_model) {
        this.text = text_model;
        if (text_model!=null){
            // The text's current coordinates, truncated to int.
            current_point.add(new Pair<>((int) text.currentx, (int) text.currenty));
        // The side is 1 when center.first > radius_point.first and 2 when it is smaller; on equal
        // x it is 1 if center.second >= radius_point.second, else 2. The four tests cover every
        // case, so exactly one side is added.
        if ((center.first>= radius_point.first) && (center.second>= radius_point.second)) {
            sides.add(1);
        } else if ((center.first<= radius_point.first) && (center.second<= radius_point.second)) {
            sides.add(2);
        } else if ((center.first> radius_point.first) && (center.second< radius_point.second)) {
            sides.add(1);
        } else if ((center.first< radius_point.first) &&(center.second> radius_point.second)) {
            sides.add(2);
        }}
    }

    @Override
    public int getDirection(Sprites sprites,int position){
        return 0;
    }
    /**
     * Moves item position by speed in its side's direction, turns it at the ends by changing its
     * side, then stores and returns the point. Speed 0 leaves the point in place but can still
     * change the side.
     */
    @Override
    public Pair<Integer, Integer> getCurrentPoint(double speed,int position) {
        int x = current_point.get(position).first;
        int y = current_point.get(position).second;
        radius = (int) (Math.sqrt(Math.pow(center.second - radius_point.second, 2) + Math.pow(center.first - radius_point.first, 2)));
        // Within 30 pixels on x the segment counts as vertical, within 30 on y as horizontal; a
        // short segment can be both, and vertical then wins below.
        boolean vertical = (center.first + 30) > radius_point.first && (center.first - 30) < radius_point.first;
        boolean horizontal = (center.second + 30) > radius_point.second && (center.second - 30) < radius_point.second;
        if (horizontal || vertical) {
            // Sides 0 and 3 are the vertical directions, the only values from 0 to 3 with
            // remainder 0.
            if (sides.get(position)%3<1) {
                if (sides.get(position)==0) {
                    y += speed;
                    // Turns up once y reaches the lower end, the larger of the two y values.
                    if (y >= center.second && y >= radius_point.second) {
                        sides.set(position, 3);
                    }
                } else if (sides.get(position)==3) {
                    y -= speed;
                    // Turns down once y reaches the upper end, the smaller y.
                    if (y <= center.second && y <= radius_point.second) {
                        sides.set(position, 0);
                    }
                }
            } else {
                // On a vertical segment a left or right side is only swapped for up or down,
                // toward radius_point; the point does not move on this call.
                if (vertical) {
                    if (center.second > radius_point.second) {
                        sides.set(position, 3);
                    } else {
                        sides.set(position, 0);
                    }
                } else if (horizontal) {
                    if (sides.get(position)==2) {
                        x += speed;
                        // Turns left at the right end, the larger x.
                        if (x >= center.first &&x >= radius_point.first) {
                            sides.set(position, 1);
                        }
                    } else if (sides.get(position)==1) {
                        x -= speed;
                        // Turns right at the left end, the smaller x.
                        if (x <= center.first &&x <= radius_point.first) {
                            sides.set(position, 2);
                        }

                    }
                }
            }
        } else {
            // In the diagonal case the step is split by the line's direction, dx/radius and
            // dy/radius, so the item moves about speed pixels along the line. Example: dx 300, dy
            // 400, radius 500 and speed 10 give 6 on x and 8 on y. This branch needs both offsets
            // to be at least 30, so radius is at least 42 and is never zero.
            // x and y are ints, so a stepped y would lose its fraction on every call: y is taken
            // from x on the line instead, keeping the item's whole-pixel offset from the line.
            double slope = (double) (radius_point.second - center.second) / (radius_point.first - center.first);
            int offset = y - (int) Math.floor(x * slope);
            if (sides.get(position)==2) {
                // For side 2, x always grows.
                x += ((Math.abs(center.first - radius_point.first)) * speed) / radius;
                if (!sprites.isEmpty()) {
                    // x is the sprite's left edge, so each end is shifted by half the first
                    // sprite's size, matching the start positions from setSprites; the turn comes
                    // when x passes the right end.
                    if ((x >= (center.first - sprites.get(0).size / 2)) && (x >= (radius_point.first - sprites.get(0).size / 2))) {
                        sides.set(position, 1);
                    }
                } else {
                    // Without sprites the text's width is estimated as size * length * 0.3, so the
                    // turn comes when its estimated right edge passes the right end: size 40 and 5
                    // characters give 60 pixels.
                    if ((x + (text.size * text.text.length() * 0.3)>= (this.center.first)) && (x +(text.size * text.text.length() * 0.3) >= (this.radius_point.first))) {
                        sides.set(position, 1);
                    }
                }
            }
            // Not else-if: on the call where side 2 turns to 1, this block also runs and steps x
            // back, so that call ends about where it began.
            if (sides.get(position)==1) {
                x -= (Math.abs(center.first - radius_point.first) * speed) / radius;
                if (!sprites.isEmpty()) {
                    // Turns right once the shifted left edge passes the left end.
                    if ((x <= (center.first - sprites.get(0).size / 2)) && (x <= (radius_point.first - sprites.get(0).size / 2))) {
                        sides.set(position, 2);
                    }
                } else {
                    // With text, turns right once the estimated right edge is at or left of both
                    // ends, that is, once the text is wholly past the left end.
                    if ((x + (text.size * text.text.length() * 0.3) <= (this.center.first)) && (x + (text.size * text.text.length() * 0.3) <= (this.radius_point.first))) {
                        sides.set(position, 2);
                    }
                }

            }
            y = (int) Math.floor(x * slope) + offset;
        }
        // Each call both returns and stores the moved point, so calling it twice moves the item
        // twice; draw reads it once per frame.
        current_point.set(position,new Pair<>(x,y));
        return new Pair<>(x, y);
    }
    @Override
    public Pair<Integer, Integer> getTextPoint(double speed) {
        return null;
    }

    /**
     * Calls setSprites first, so every item goes back to its start position and side whenever the
     * handles are drawn. The circles of radius 30 mark center and radius_point.
     */
    public void touch_draw(Canvas canvas) {
        setSprites(sprites);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.CYAN);
        canvas.drawCircle(center.first, center.second, 30, paint);
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(8f);
        paint1.setColor(Color.parseColor("#1BDEAA"));
        canvas.drawCircle(center.first,center.second,30,paint1);
        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor("#21E4B0"));
        canvas.drawCircle(radius_point.first, radius_point.second, 30, paint2);
    }

    public void change_Radius(int value){
        // An axis on which the points agree keeps the center's coordinate.
        int x = center.first, y = center.second;

        // This moves radius_point along its current direction so that its distance from center
        // becomes value, using integer division. Example: center (100,100), radius_point
        // (400,500), radius 500 and value 250 give (250,300).
        int radius = (int) (Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2)));
        if (center.first> radius_point.first) {
            x = center.first - ((Math.abs(center.first - radius_point.first) * value) / radius);
        } else if (center.first< radius_point.first){
            x = center.first + ((Math.abs(center.first - radius_point.first) * value) / radius);}

        if (center.second> radius_point.second){
            y = center.second - ((Math.abs(center.second - radius_point.second) * value) / radius);
        } else if (center.second< radius_point.second){
            y = center.second + ((Math.abs(center.second - radius_point.second) * value) / radius);}
        // Here both points coincide, radius is 0 and both axes kept center's coordinates, so the
        // point is put value away toward down-right: value 100 gives center plus (70, 70).
        if (center.second.equals(radius_point.second) && radius_point.first.equals(center.first)){
            x = (int) (value/(Math.sqrt(2)))+center.first;
            y = (int) (radius+value/(Math.sqrt(2)))+center.second;
        }
        radius_point = new Pair<>(x, y);
        // Start positions depend on radius_point, so they are recomputed.
        setSprites(sprites);
    }

    /**
     * Takes the new end as given, without the touch offset, and respreads the items.
     */
    public void change_line(int x, int y){
        radius_point = new Pair<>(x, y);
        setSprites(sprites);
    }

    /**
     * Unlike setSprites, the new item starts at center while the earlier items keep their state.
     * Its side uses a 10 pixel tolerance on x: center more than 10 right of radius_point gives 1,
     * more than 10 left gives 2, otherwise 0 when center.second <= radius_point.second, else 3.
     * The three tests don't overlap and cover every case, so exactly one side is added.
     */
    @Override
    public void addSprite(Sprites sprites_info) {
        sprites.add(sprites_info);
        if(center.first>radius_point.first+10){
            sides.add(1);
        }
        if(center.first<radius_point.first-10){
            sides.add(2);
        }
        if( (center.first-10<=radius_point.first) && (radius_point.first<=center.first+10) ){
            if(center.second<=radius_point.second){
                sides.add(0);
            }else{

                sides.add(3);
            }
        }

        // Offset by half the first sprite's size so the sprite's square is centred on center.
        current_point.add(new Pair<>(center.first-sprites.get(0).size/2, center.second-sprites.get(0).size/2));

    }

    /**
     * Counts direction entries, which after setSprites are one per sprite plus one when text is
     * set.
     */
    @Override
    public int getCount() {
        return sides.size();
    }

    /**
     * Returns the live list, so changes through it are seen by getCurrentPoint and draw.
     */
    public ArrayList<Pair<Integer, Integer>> getCurrent_point() {
        return current_point;
    }

    public void setCurrent_point(ArrayList<Pair<Integer, Integer>> current_point) {
        this.current_point = current_point;
    }

    public ArrayList<Integer> getSides() {
        return sides;
    }

    public void setSides(ArrayList<Integer> sides) {
        this.sides = sides;
    }

    @Override
    public ArrayList<Sprites> getSprites() {
        return sprites;
    }

    /**
     * Rebuilds sides and current_point from scratch. Item i of n starts i/n of the way from the
     * left end (the upper end when x is equal) toward the other end, minus half the size on both
     * axes. Example: center (100,100), radius_point (500,300) and 4 sprites of size 40 put item 2
     * at (280,180). Each side follows the same rule as in setText.
     */
    public void setSprites(ArrayList<Sprites> sprites1) {
        sides.clear();
        current_point.clear();
        for (int i = 0; i< sprites1.size(); i++) {
            // Every sprite takes the first one's size, so all size/2 offsets agree.
            sprites1.get(i).size = sprites1.get(0).size;
            if ((center.first>= radius_point.first) && (center.second>= radius_point.second)) {
                current_point.add(new Pair<>(((center.first - radius_point.first) * i / sprites1.size()) + (radius_point.first - sprites1.get(i).size / 2), ((center.second - radius_point.second) * i / sprites1.size()) + (radius_point.second - sprites1.get(i).size / 2)));
                sides.add(1);
            } else if ((center.first<= radius_point.first) && (center.second<= radius_point.second)) {
                current_point.add(new Pair<>(((radius_point.first - center.first) * i / sprites1.size()) + (center.first - sprites1.get(i).size / 2), ((radius_point.second - center.second) * i / sprites1.size()) + (center.second - sprites1.get(i).size / 2)));
                sides.add(2);
            } else if ((center.first> radius_point.first) && (center.second< radius_point.second)) {
                current_point.add(new Pair<>(((center.first - radius_point.first) * i / sprites1.size()) + (radius_point.first - sprites1.get(i).size / 2), (-(i) * (radius_point.second - center.second) / sprites1.size()) + (radius_point.second - sprites1.get(i).size / 2)));
                sides.add(1);
            } else if ((center.first< radius_point.first) &&(center.second> radius_point.second)) {
                current_point.add(new Pair<>(((radius_point.first - center.first) * i / sprites1.size()) + (center.first - sprites1.get(i).size / 2), (-(i) * (center.second - radius_point.second) / sprites1.size()) + (center.second - sprites1.get(i).size / 2)));
                sides.add(2);
            }
        }
        // Appends the text's entry after the sprites', at index 0 when there are none.
        setText(text);
        // Assigned after the lists are built, so the list passed in becomes the one drawn.
        this.sprites = sprites1;
    }

    public Pair<Integer, Integer> getRadius_point() {
        return radius_point;
    }

    /**
     * Unlike change_line, leaves start positions and sides as they are.
     */
    public void setRadius_point(Pair<Integer, Integer> radius_point) {
        this.radius_point = radius_point;
    }

    public Pair<Integer, Integer> getCenter() {
        return center;
    }

    /**
     * Returns the top-left cell of the first sprite's sheet, or null without sprites: a 400 by 200
     * sheet with 4 columns and 2 rows gives 100 by 50.
     */
    @Override
    public Bitmap getSprite_Image() {
        if (sprites == null || sprites.isEmpty()) {
            return null;
        }
        Bitmap sp = sprites.get(0).image;
        return Bitmap.createBitmap(sp, 0, 0, sp.getWidth() / sprites.get(0).columns, sp.getHeight() / sprites.get(0).rows);
    }

    @Override
    public void setRotation(boolean direction) {

    }

    /**
     * Padding adds copies of sprites.get(0), each with its own position and frame. An empty list
     * is left unchanged, and num 0 removes every sprite.
     */
    @Override
    public void change_sprites_count(int num) {
        if (!sprites.isEmpty()) {
            while (sprites.size() < num) {
                Sprites first = sprites.get(0);
                // Copies take the first's position, but setSprites below spreads them along the
                // segment.
                sprites.add(new Sprites(first.surfaceview, first.image, first.currentx, first.currenty, first.columns, first.rows, first.startX, first.startY, first.image_name, first.size));
            }
            while (sprites.size() > num) {
                sprites.remove(sprites.size() - 1);
            }

            setSprites(sprites);
        }
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Advances and draws one frame. sum_angle grows first, so the stop test counts this call. Each
     * sprite moves by speed, or by 0 once the stop limit is reached, and its animation keeps
     * cycling even when stopped. Without sprites, the text's entry 0 moves the same way and is
     * drawn.
     */
    @Override
    public void draw(Canvas canvas){
        sum_angle+=speed;
        radius = (int) (Math.sqrt(Math.pow(center.second - radius_point.second, 2) + Math.pow(center.first - radius_point.first, 2)));
        if (!this.sprites.isEmpty()) {
            for (int i = 0; i<this.sprites.size(); i++) {
                if (this.stop_point !=0) {
                    if (sum_angle >= (float)(this.stop_point)*radius/4) {
                        Pair<Integer, Integer> point = this.getCurrentPoint(0,i);
                        this.sprites.get(i).currentx = point.first;
                        this.sprites.get(i).currenty = point.second;
                        // Pre-increment, then wrap: with 4 columns, frame 3 becomes 0.
                        this.sprites.get(i).currentFrame = ++this.sprites.get(i).currentFrame % this.sprites.get(i).columns;
                        this.sprites.get(i).cadrx = this.sprites.get(i).currentFrame * this.sprites.get(i).width_1;
                        // The sheet row is the item's side value, so a sheet needs a row for each
                        // side in use.
                        this.sprites.get(i).cadry = this.sprites.get(i).height_1* this.sides.get(i);
                        Rect src = new Rect(this.sprites.get(i).cadrx, this.sprites.get(i).cadry, this.sprites.get(i).cadrx + this.sprites.get(i).width_1, this.sprites.get(i).cadry + this.sprites.get(i).height_1);
                        // Drawn as a square of the sprite's size with its top-left at the current
                        // point.
                        Rect dst = new Rect((int) this.sprites.get(i).currentx, (int) this.sprites.get(i).currenty, (int) this.sprites.get(i).currentx + this.sprites.get(i).size, (int) this.sprites.get(i).currenty + this.sprites.get(i).size);
                        canvas.drawBitmap(this.sprites.get(i).image, src, dst, this.sprites.get(i).paint);
                    }else {
                        Pair<Integer, Integer> point = this.getCurrentPoint(this.getSpeed(),i);
                        this.sprites.get(i).currentx = point.first;
                        this.sprites.get(i).currenty = point.second;
                        this.sprites.get(i).currentFrame = ++this.sprites.get(i).currentFrame % this.sprites.get(i).columns;
                        this.sprites.get(i).cadrx = this.sprites.get(i).currentFrame * this.sprites.get(i).width_1;
                        this.sprites.get(i).cadry = this.sprites.get(i).height_1* this.sides.get(i);
                        Rect src = new Rect(this.sprites.get(i).cadrx, this.sprites.get(i).cadry, this.sprites.get(i).cadrx + this.sprites.get(i).width_1, this.sprites.get(i).cadry + this.sprites.get(i).height_1);
                        Rect dst = new Rect((int) this.sprites.get(i).currentx, (int) this.sprites.get(i).currenty, (int) this.sprites.get(i).currentx + this.sprites.get(i).size, (int) this.sprites.get(i).currenty + this.sprites.get(i).size);
                        canvas.drawBitmap(this.sprites.get(i).image, src, dst, this.sprites.get(i).paint);
                    }
                }else{
                Pair<Integer, Integer> point = this.getCurrentPoint(this.getSpeed(),i);
                this.sprites.get(i).currentx = point.first;
                this.sprites.get(i).currenty = point.second;
                this.sprites.get(i).currentFrame = ++this.sprites.get(i).currentFrame % this.sprites.get(i).columns;
                this.sprites.get(i).cadrx = this.sprites.get(i).currentFrame * this.sprites.get(i).width_1;
                this.sprites.get(i).cadry = this.sprites.get(i).height_1* this.sides.get(i);
                Rect src = new Rect(this.sprites.get(i).cadrx, this.sprites.get(i).cadry, this.sprites.get(i).cadrx + this.sprites.get(i).width_1, this.sprites.get(i).cadry + this.sprites.get(i).height_1);
                Rect dst = new Rect((int) this.sprites.get(i).currentx, (int) this.sprites.get(i).currenty, (int) this.sprites.get(i).currentx + this.sprites.get(i).size, (int) this.sprites.get(i).currenty + this.sprites.get(i).size);
                canvas.drawBitmap(this.sprites.get(i).image, src, dst, this.sprites.get(i).paint);}
            }
    } else {
    if (this.text != null) {
        if (this.stop_point !=0) {
            // Same stop test for the text, which uses entry 0 since sprites is empty.
            if (sum_angle >= (float)(this.stop_point)*radius/4) {
                Pair<Integer, Integer> point = this.getCurrentPoint(0,0);
                this.text.currentx = point.first;
                this.text.currenty = point.second;
            }else {
                Pair<Integer, Integer> point = this.getCurrentPoint(this.getSpeed(),0);
                this.text.currentx = point.first;
                this.text.currenty = point.second;
            }}else
        {Pair<Integer, Integer> point = this.getCurrentPoint(this.getSpeed(),0);
        this.text.currentx = point.first;
        this.text.currenty = point.second;}
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getText().color);
        paint.setTextSize(getText().size);

        // Outline text of width 2 unless fill_mode is set.
        if (!getText().fill_mode) {
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        if (this.getText().shadow) {
            // Shadow blur scales with text size and is offset 10 pixels right and down.
            paint.setShadowLayer(getText().size / 8f, 10, 10, Color.BLACK);
        }
        canvas.drawText(getText().text, getText().currentx, getText().currenty, paint);
    }
}
    }

    /**
     * Draws the still picture: every item goes back to its start position, and sum_angle restarts
     * the stop countdown at 0.
     */
    @Override
    public void onstatic_draw(Canvas canvas){
        // setSprites also appends the text's entry.
        setSprites(sprites);
        sum_angle = 0;
        try {
            if (!this.sprites.isEmpty()) {
                for (int i = 0; i<this.sprites.size(); i++) {
                    this.sprites.get(i).cadrx = this.sprites.get(i).currentFrame * this.sprites.get(i).width_1;
                    // Row 0 is used whatever the side, with the frame draw last left.
                    this.sprites.get(i).cadry = this.sprites.get(i).height_1*0;
                    this.sprites.get(i).currentx = this.current_point.get(i).first;
                    this.sprites.get(i).currenty =  this.current_point.get(i).second;
                    Rect src = new Rect(this.sprites.get(i).cadrx, this.sprites.get(i).cadry, this.sprites.get(i).cadrx + this.sprites.get(i).width_1, this.sprites.get(i).cadry + this.sprites.get(i).height_1);
                    Rect dst = new Rect((int) this.sprites.get(i).currentx, (int) this.sprites.get(i).currenty, (int) this.sprites.get(i).currentx + this.sprites.get(i).size, (int) this.sprites.get(i).currenty + this.sprites.get(i).size);
                    canvas.drawBitmap(this.sprites.get(i).image, src, dst, this.sprites.get(i).paint);
                }
            } else {
                if (this.getText() != null){
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(getText().color);
                    paint.setTextSize(getText().size);
                    // Places the text so its estimated width, size * 0.3 per character, ends at
                    // center: size 40 and 5 characters start it 60 pixels to the left.
                    text.currentx = center.first - text.size * 0.3f * text.text.length();
                    text.currenty = center.second;
                    if (!getText().fill_mode) {
                        paint.setStrokeWidth(2);
                        paint.setStyle(Paint.Style.STROKE);
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                    }
                    if (this.getText().shadow) {
                        paint.setShadowLayer(getText().size / 8f, 10, 10, Color.BLACK);
                    }
                    canvas.drawText(getText().text, getText().currentx, getText().currenty, paint);
                }
            }} catch (IndexOutOfBoundsException er){
            // Drawing stops at the failing item; items drawn before it stay on the canvas.
            er.printStackTrace();
        }
            }

    @Override
    public void line_draw(Canvas canvas, Paint paint) {
        // Draws the segment the items travel along, with the caller's paint.
        canvas.drawLine(center.first, center.second,radius_point.first,radius_point.second,paint);
    }

    /**
     * Rebuilds through the Parcel constructor.
     */
    public static final Creator<Line_movement> CREATOR = new Creator<Line_movement>() {
        @Override
        public Line_movement createFromParcel(Parcel in) {
            return new Line_movement(in);
        }

        @Override
        public Line_movement[] newArray(int size) {
            return new Line_movement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Everything goes into one Bundle whose keys must match those the Parcel constructor
        // reads. sum_angle and radius are not saved, so a restored object restarts its stop
        // countdown.
        Bundle bundle = new Bundle();
        bundle.putInt("centerx",center.first);
        bundle.putInt("centery",center.second);
        bundle.putInt("radiuspointx",radius_point.first);
        bundle.putParcelable("text_model",text);
        bundle.putInt("stop_point",stop_point);
        bundle.putInt("radiuspointy",radius_point.second);
        // Sprites are stored as SpritesInfo; the Parcel constructor turns them back with
        // SpritesInfo.unpack.
        ArrayList<SpritesInfo> info = new ArrayList<>(SpritesInfo.convert(sprites));
        bundle.putParcelableArrayList("sprites",info);

        bundle.putDouble("speed",speed);
        // Raw lists: the Integer coordinates are stored through the Parcelable list API
        ArrayList pointX = new ArrayList<>();
        ArrayList pointY = new ArrayList<>();
        for (Pair<Integer,Integer> pair : current_point){
            pointX.add(pair.first);
            pointY.add(pair.second);
        }
        bundle.putParcelableArrayList("current_pointX",pointX);
        bundle.putParcelableArrayList("current_pointY",pointY);
        // Saved as they are, so restored items keep their directions along with their
        // current_point positions.
        bundle.putIntegerArrayList("sides",sides);
        parcel.writeBundle(bundle);
    }
}
