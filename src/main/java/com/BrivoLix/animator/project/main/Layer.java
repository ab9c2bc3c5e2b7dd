/*
 * Wraps one sprite movement path (circle, heart, square, or a line, which is tagged "point" when
 * its two ends coincide) together with the settings the editor shows for it. The type string picks
 * which movement most methods dispatch to. The setters push a change into that movement first and
 * then record it in the layer's own field. convertToAnotherMove builds a new movement of another
 * shape, copies the sprites, text and stop point across, nulls the old field and then retags the
 * type. Sprite pictures are looked up by name in the shared SpritesFragment.map. The layer crosses
 * component boundaries as a Parcelable that keeps all of its state in a single Bundle.
 */
package com.BrivoLix.animator.project.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import com.BrivoLix.animator.R;
import com.BrivoLix.animator.project.Sprites_movements.Circle_movement;
import com.BrivoLix.animator.project.Sprites_movements.Heart_movement;
import com.BrivoLix.animator.project.Sprites_movements.Line_movement;
import com.BrivoLix.animator.project.Sprites_movements.Sprites;
import com.BrivoLix.animator.project.Sprites_movements.Square_movement;
import com.BrivoLix.animator.project.Sprites_movements.Text_Model;
import com.BrivoLix.animator.project.Sprites_movements.moveable;
import com.BrivoLix.animator.project.workingfragments.SpritesFragment;

import java.util.Objects;

/**
 * Holds up to four movement references, but conversion leaves only the active one set; type names
 * which one the switch-based methods use.
 */
public class Layer implements Parcelable {
    private static final String TAG = "Layer";
    /**
     * Parcelable factory; rebuilding goes through the protected Parcel constructor, which reads
     * the Bundle that writeToParcel wrote.
     */
    public static final Creator<Layer> CREATOR = new Creator<Layer>() {
        @Override
        public Layer createFromParcel(Parcel in) {
            return new Layer(in);
        }

        @Override
        public Layer[] newArray(int size) {
            return new Layer[size];
        }
    };
    /**
     * Selection coordinates are only read and written through the getters and setters below;
     * nothing else in the class uses them.
     */
    float selected_X = 0, selected_Y = 0;
    /**
     * Of these four, the switch-based methods read only the field that matches type, while
     * getCurrentType tries them in the fixed order line, circle, square, heart.
     */
    Circle_movement circle_move;
    Line_movement line_move;
    Square_movement square_move;
    Heart_movement heart_move;
    String name;
    /**
     * Taken from the movement's sprite image by the shape constructors or given through
     * setPicture; writeToParcel never writes it.
     */
    transient Bitmap picture;
    /**
     * The speed as the user sets it; setSpeed scales it down for circle and heart movements but
     * stores it here unscaled.
     */
    int speed;
    int count;
    int size;
    /**
     * Holds one of "circle", "heart", "square", "line" or "point" as assigned in this class, and
     * selects the branch in every switch below.
     */
    String type;
    boolean direction;
    /**
     * Whole-number distance from the movement's centre to its radius point at construction, later
     * overwritten by setRadius.
     */
    int radius;

    /**
     * Restores the fields written by writeToParcel from one Bundle; picture and the selection are
     * not restored.
     */
    protected Layer(Parcel in) {
        // The Layer class loader is passed so the Bundle can unmarshal the nested movement
        // Parcelables.
        Bundle bundle = in.readBundle(Layer.class.getClassLoader());
        // A missing Bundle is replaced with an empty one, so every read below falls back to null,
        // 0 or false instead of failing.
        if (bundle == null)
            bundle = new Bundle();
        // Any key that writeToParcel stored as null comes back null, so only the movement that was
        // active gets restored.
        circle_move = bundle.getParcelable("circle");
        line_move = bundle.getParcelable("line");
        square_move = bundle.getParcelable("square");
        heart_move = bundle.getParcelable("heart");

        this.name = bundle.getString("name");
        this.speed = bundle.getInt("speed");
        this.count = bundle.getInt("count");
        this.size = bundle.getInt("size");
        this.type = bundle.getString("type");
        this.direction = bundle.getBoolean("direction");
        this.radius = bundle.getInt("radius");
    }

    /**
     * The Context is not used here, and the name is the literal "Layer" rather than a string
     * resource.
     */
    public Layer(Circle_movement circle, Context inContext) {
        picture = circle.getSprite_Image();
        name = "Layer";
        speed = (int) circle.getSpeed();
        count = circle.getCount();
        type = "circle";
        // A layer with no sprites (text only) keeps size at its default of 0.
        if (!circle.getSprites().isEmpty())
            size = circle.getSprites().get(0).size;
        circle_move = circle;
        direction=circle.getRotation();
        // Euclidean distance truncated to int; for example, centre (100,100) and radius point
        // (130,140) give sqrt(900+1600) = 50.
        radius= (int) Math.sqrt(Math.pow(circle.getCenter().first-circle.getRadius_point().first,2)+Math.pow(circle.getCenter().second-circle.getRadius_point().second,2));

    }

    /**
     * Built like the circle layer, but without a Context; the heart's rotation becomes the layer
     * direction.
     */
    public Layer(Heart_movement heart) {
        picture = heart.getSprite_Image();
        name = "Layer";
        speed = (int) heart.getSpeed();
        if (!heart.getSprites().isEmpty())
            size = heart.getSprites().get(0).size;
        count = heart.getCount();
        type = "heart";
        heart_move = heart;
        direction=heart.getRotation();
        radius= (int) Math.sqrt(Math.pow(heart.getCenter().first-heart.getRadius_point().first,2)+Math.pow(heart.getCenter().second-heart.getRadius_point().second,2));
    }


    /**
     * Unlike the other shapes, the name comes from a string resource, and direction is never set,
     * so it stays false.
     */
    public Layer(Line_movement line, Context inContext) {
        picture = line.getSprite_Image();
        name = inContext.getResources().getString(R.string.new_layer_name);
        speed = (int) line.getSpeed();
        count = line.getCount();
        line_move = line;
        if (!line.getSprites().isEmpty())
            size = line.getSprites().get(0).size;
        // For a line, the centre and radius point are its two ends, so this is the line's length.
        radius= (int) Math.sqrt(Math.pow(line_move.getCenter().first-line_move.getRadius_point().first,2)+Math.pow(line_move.getCenter().second-line_move.getRadius_point().second,2));
        // Compares the boxed coordinates with equals; a line whose ends coincide is tagged
        // "point", which the switches below treat as a line_move case.
        if (line.getCenter().first.equals(line.getRadius_point().first)&&
                line.getCenter().second.equals(line.getRadius_point().second)){
            type="point";
        }else
        type = "line";
    }


    /**
     * The Context is not used; the name is the literal "Layer".
     */
    public Layer(Square_movement square_movement, Context inContext) {
        picture = square_movement.getSprite_Image();
        name = "Layer";
        speed = (int) square_movement.getSpeed();
        if (!square_movement.getSprites().isEmpty())
            size = square_movement.getSprites().get(0).size;
        count = square_movement.getCount();
        type = "square";
        square_move = square_movement;
        direction=square_movement.getRotation();
        radius= (int)Math.sqrt(Math.pow(square_movement.getCenter().first-square_movement.getRadius_point().first,2)+Math.pow(square_movement.getCenter().second-square_movement.getRadius_point().second,2));


    }
    /**
     * These setters swap the movement reference only; type, speed, count and the other mirrored
     * fields are left as they are.
     */
    public void setCircle_move(Circle_movement circle_move) {
        this.circle_move = circle_move;
    }
    public void setLine_move(Line_movement line_move) {
        this.line_move = line_move;
    }
    public void setHeart_move(Heart_movement heart_move) {
        this.heart_move = heart_move;
    }
    public void setSquare_move(Square_movement square_move) {
        this.square_move = square_move;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the first non-null movement in the order line, circle, square, heart; conversions
     * null the old field, because otherwise a leftover line_move would still win here.
     */
    public moveable getCurrentType() {
        if (this.line_move!= null) {
            return this.line_move;

        }else if(this.circle_move!=null)
            return this.circle_move;
        else if (this.square_move!=null)
            return this.square_move;
        else if (this.heart_move!=null)
            return this.heart_move;
        else return null;
    }

    /**
     * Finds the SpritesFragment.map entry whose name matches and copies its bitmap, either whole
     * or as the top-left frame of the sheet.
     */
    public static Bitmap getImage(String name, boolean IsCut) {
        int x = 0;
        // Scans every key, so the last matching entry wins; with no match, x stays 0 and key 0 is
        // used.
        for (int key : SpritesFragment.map.keySet()) {
            if (Objects.requireNonNull(SpritesFragment.map.get(key)).getName().equals(name))
                x = key;
        }
        Bitmap bmp;
        bmp = SpritesFragment.map.get(x).getPicture();
        // With IsCut set, the copy covers one cell of the grid; for example, a 400x200 sheet with
        // 4 columns and 2 rows yields a 100x100 frame.
        if (bmp != null)
            if (!IsCut)
                return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
            else
                return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / Objects.requireNonNull(SpritesFragment.map.get(x)).getColumns(),
                        bmp.getHeight() / Objects.requireNonNull(SpritesFragment.map.get(x)).getRows());
        else
            return null;
    }

    /**
     * Delegates to whichever movement getCurrentType finds first.
     */
    public Text_Model getText_model() {
        return getCurrentType().getText();
    }

    /**
     * Rebuilds the active path as shape move and carries the sprites, text and stop point over; a
     * move that matches no case (including the current shape, except point to line) changes
     * nothing.
     */
    public void convertToAnotherMove(String move) {
        switch (getType()){
            case "line":
                // the new shape is centred halfway between the line's ends
                switch (move){
                    case "square":
                        // For example, ends (0,0) and (100,40) give a centre of (50,20) with
                        // (100,40) kept as the radius point; direction is reset to false rather
                        // than taken from the layer.
                        square_move = new Square_movement(new Pair<>((line_move.getCenter().first + line_move.getRadius_point().first) / 2,
                                (line_move.getCenter().second + line_move.getRadius_point().second) / 2),
                                line_move.getRadius_point());
                        square_move.setSprites(line_move.getSprites());
                        square_move.setDirection(false);
                        square_move.setText(line_move.getText());
                        square_move.setStopPoint(line_move.getStopPoint());
                        // Nulling line_move is needed, because getCurrentType checks line first
                        // and would otherwise keep returning the old line.
                        line_move=null;
                        setType("square");
                        break;
                    case "heart":
                        heart_move = new Heart_movement(new Pair<>((line_move.getCenter().first + line_move.getRadius_point().first) / 2,
                                (line_move.getCenter().second + line_move.getRadius_point().second) / 2),
                                line_move.getRadius_point());
                        heart_move.setSprites(line_move.getSprites());
                        heart_move.setDirection(false);
                        heart_move.setStopPoint(line_move.getStopPoint());
                        heart_move.setText(line_move.getText());
                        line_move=null;
                        setType("heart");
                        break;
                    case "circle":
                        circle_move = new Circle_movement(new Pair<>((line_move.getCenter().first + line_move.getRadius_point().first) / 2,
                                (line_move.getCenter().second + line_move.getRadius_point().second) / 2),
                                line_move.getRadius_point());
                        circle_move.setSprites(line_move.getSprites());
                        circle_move.setDirection(false);
                        circle_move.setStopPoint(line_move.getStopPoint());
                        circle_move.setText(line_move.getText());
                        line_move=null;
                        setType("circle");
                        break;
                }
                break;
            case "circle":
                switch (move){
                    case "square":
                        // Closed shapes convert to each other by reusing the same centre and
                        // radius point, and both direction and rotation come from the layer's
                        // direction field.
                        square_move = new Square_movement(circle_move.getCenter(), circle_move.getRadius_point());
                        square_move.setDirection(direction);
                        square_move.setRotation(direction);
                        square_move.setSprites(circle_move.getSprites());
                        square_move.setText(circle_move.getText());
                        square_move.setStopPoint(circle_move.getStopPoint());
                        circle_move=null;
                        setType("square");
                        break;
                    case "heart":
                        heart_move=new Heart_movement(circle_move.getCenter(), circle_move.getRadius_point());
                        heart_move.setDirection(direction);
                        heart_move.setRotation(direction);
                        heart_move.setSprites(circle_move.getSprites());
                        heart_move.setText(circle_move.getText());
                        heart_move.setStopPoint(circle_move.getStopPoint());
                        setRadius(radius);
                        circle_move=null;
                        setType("heart");
                        break;
                    case "line":
                        // The first end is the radius point mirrored through the centre (2·centre
                        // − radius point), so the line spans the diameter; for example, centre
                        // (200,200) and radius point (250,200) give ends (150,200) and (250,200),
                        // each less the compensating constant.
                        line_move = new Line_movement(new Pair<>(circle_move.getCenter().first * 2 - circle_move.getRadius_point().first - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT, circle_move.getCenter().second * 2 - circle_move.getRadius_point().second - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT),
                                new Pair<>(circle_move.getRadius_point().first - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT, circle_move.getRadius_point().second - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT));
                        // The new line gets the layer's speed unscaled, whereas setSpeed would
                        // divide it for circle or heart.
                        line_move.setSpeed(speed);
                        line_move.setSprites(circle_move.getSprites());
                        line_move.setText(circle_move.getText());
                        line_move.setStopPoint(circle_move.getStopPoint());
                        circle_move=null;
                        setType("line");
                        break;
                }
                break;
            case "heart":
                switch (move){
                    case "square":
                        square_move=new Square_movement(heart_move.getCenter(),heart_move.getRadius_point());
                        square_move.setDirection(direction);
                        square_move.setRotation(direction);
                        // The radius is set from the layer field and then applied again through
                        // change_Radius with the value that getRadius returns.
                        square_move.setRadius(radius);
                        square_move.setStopPoint(heart_move.getStopPoint());
                        square_move.setSprites(heart_move.getSprites());
                        square_move.setText(heart_move.getText());
                        square_move.change_Radius(square_move.getRadius());
                        heart_move=null;
                        setType("square");
                        break;
                    case "circle":
                        circle_move=new Circle_movement(heart_move.getCenter(),heart_move.getRadius_point());
                        circle_move.setSprites(heart_move.getSprites());
                        circle_move.setDirection(direction);
                        circle_move.setRotation(direction);
                        circle_move.setText(heart_move.getText());
                        circle_move.setStopPoint(heart_move.getStopPoint());
                        heart_move=null;
                        setType("circle");
                        break;
                    case "line":
                        // Unlike the circle and square branches, the heart's centre and radius
                        // point are used as the line's ends with no mirroring; the -125 takes off
                        // what Line_movement's constructor adds, as those branches do.
                        line_move=new Line_movement(new Pair<>(heart_move.getCenter().first - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT, heart_move.getCenter().second - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT),
                                new Pair<>(heart_move.getRadius_point().first - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT, heart_move.getRadius_point().second - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT));
                        line_move.setSpeed(speed);
                        line_move.setSprites(heart_move.getSprites());
                        line_move.setText(heart_move.getText());
                        line_move.setStopPoint(heart_move.getStopPoint());
                        heart_move=null;
                        setType("line");
                        break;
                }
                break;
            case "square":
                switch (move){
                    case "heart":
                        heart_move=new Heart_movement(square_move.getCenter(),square_move.getRadius_point());
                        heart_move.setDirection(direction);
                        heart_move.setRotation(direction);
                        setRadius(radius);
                        heart_move.setSprites(square_move.getSprites());
                        heart_move.setText(square_move.getText());
                        heart_move.setStopPoint(square_move.getStopPoint());
                        square_move=null;
                        setType("heart");
                        break;
                    case "circle":
                        circle_move=new Circle_movement(square_move.getCenter(),square_move.getRadius_point());
                        circle_move.setDirection(direction);
                        circle_move.setRotation(direction);
                        circle_move.setSprites(square_move.getSprites());
                        circle_move.setText(square_move.getText());
                        circle_move.setStopPoint(square_move.getStopPoint());
                        square_move=null;
                        setType("circle");
                        break;
                    case "line":
                        // The same diameter mirroring as in the circle-to-line branch, using the
                        // square's centre and radius point.
                        line_move = new Line_movement(new Pair<>(square_move.getCenter().first * 2 - square_move.getRadius_point().first - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT, square_move.getCenter().second * 2 - square_move.getRadius_point().second - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT),
                                new Pair<>(square_move.getRadius_point().first - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT, square_move.getRadius_point().second - Line_movement.TOUCH_POINT_COMPANSATING_CONSTANT));
                        line_move.setSpeed(speed);
                        line_move.setSprites(square_move.getSprites());
                        line_move.setText(square_move.getText());
                        line_move.setStopPoint(square_move.getStopPoint());
                        square_move=null;
                        setType("line");
                        break;
                }
                break;
            // A point is a line_move whose ends coincide, so the new shape starts from that centre
            // and radius point with the layer's direction.
            case "point":
                switch (move){
                    case "square":
                        square_move = new Square_movement(line_move.getCenter(), line_move.getRadius_point());
                        square_move.setDirection(direction);
                        square_move.setSprites(line_move.getSprites());
                        square_move.setStopPoint(line_move.getStopPoint());
                        square_move.setText(line_move.getText());
                        line_move=null;
                        setType("square");
                        break;
                    case "heart":
                        heart_move=new Heart_movement(line_move.getCenter(), line_move.getRadius_point());
                        heart_move.setDirection(direction);
                        Log.v("center_and_radius2",String.valueOf(line_move.getCenter().first)+","+
                                String.valueOf(line_move.getCenter().second)+" "+
                                line_move.getRadius_point().first+","+line_move.getRadius_point().second);
                        heart_move.setSprites(line_move.getSprites());
                        heart_move.setText(line_move.getText());
                        heart_move.setStopPoint(line_move.getStopPoint());
                        line_move=null;
                        setType("heart");
                        break;
                    case "circle":
                        circle_move=new Circle_movement(line_move.getCenter(), line_move.getRadius_point());
                        circle_move.setDirection(direction);
                        Log.v("center_and_radius2",String.valueOf(line_move.getCenter().first)+","+
                                String.valueOf(line_move.getCenter().second)+" "+
                                line_move.getRadius_point().first+","+line_move.getRadius_point().second);
                        circle_move.setSprites(line_move.getSprites());
                        circle_move.setText(line_move.getText());
                        circle_move.setStopPoint(line_move.getStopPoint());
                        line_move=null;
                        setType("circle");
                        break;
                    // Only the tag changes to "line"; the three set calls store back the values
                    // the line already has.
                    case "line":
                        setType("line");
                        line_move.setSprites(line_move.getSprites());
                        line_move.setText(line_move.getText());
                        line_move.setStopPoint(line_move.getStopPoint());
                        break;
                }
        }
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getSelected_X() {
        return selected_X;
    }

    public void setSelected_X(float selected_X) {
        this.selected_X = selected_X;
    }

    public float getSelected_y() {
        return selected_Y;
    }

    public void setSelected_y(float selected_y) {
        this.selected_Y = selected_y;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        // Circle speed is divided by 282.7433388230814 and heart speed by 90 (so 180 gives a heart
        // speed of 2.0); square and line take it as is, and each non-null movement is updated.
        if (this.circle_move != null) this.circle_move.setSpeed(speed*Math.pow(282.7433388230814,-1));
        if (this.square_move != null) this.square_move.setSpeed(speed);
        if (this.line_move != null) this.line_move.setSpeed(speed);
        if (this.heart_move != null) this.heart_move.setSpeed(speed*Math.pow(90,-1));
        this.speed = speed;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Only the active movement rebuilds its sprite list; a type not matched here, such as
        // "point", updates only the stored count.
        switch (getType()){
            case "line":
                this.line_move.change_sprites_count(count);
                break;
            case "square":
                this.square_move.change_sprites_count(count);
                break;
            case "heart":
                this.heart_move.change_sprites_count(count);
                break;
            case "circle":
                this.circle_move.change_sprites_count(count);
                break;
        }
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        // The line movement takes the flag through setRotation, and the closed shapes through
        // setDirection.
        switch (getType()){
            case "line":
                this.line_move.setRotation(direction);
                break;
            case "square":
                this.square_move.setDirection(direction);
                break;
            case "heart":
                this.heart_move.setDirection(direction);
                break;
            case "circle":
                this.circle_move.setDirection(direction);
                break;
        }
        this.direction = direction;
    }

    public int getRadius() { return radius; }

    /**
     * Draws the active movement's sprites through touch_draw; line and point share line_move.
     */
    public void draw_current_object(Canvas canvas){
        switch (getType()){
            case "line":
            case "point":
                this.line_move.touch_draw(canvas);
                break;
            case "square":
                this.square_move.touch_draw(canvas);
                break;
            case "heart":
                this.heart_move.touch_draw(canvas);
                break;
            case "circle":
                this.circle_move.touch_draw(canvas);
                break;
        }
    }
    /**
     * Returns the first sprite's frame, cut from its sheet by getImage, or null when the movement
     * has no sprites; the Context is not used.
     */
    public Bitmap get_current_image(Context context){
        switch (getType()){
            case "line":
            case "point":
                if (!line_move.getSprites().isEmpty())
                    return getImage(line_move.getSprites().get(0).image_name, true);
                else  return null;
            case "square":
                if (!square_move.getSprites().isEmpty())
                    return getImage(square_move.getSprites().get(0).image_name, true);
                else  return null;
            case "heart":
                if (!heart_move.getSprites().isEmpty())
                    return getImage(heart_move.getSprites().get(0).image_name, true);
                else  return null;
            case "circle":
                if (!circle_move.getSprites().isEmpty())
                    return getImage(circle_move.getSprites().get(0).image_name, true);
                else  return null;

        }
        return null;
    }

    /**
     * Draws the active movement's path outline with the given Paint; line and point both use
     * line_move.
     */
    public void draw_current_line(Canvas canvas, Paint paint){
        switch (getType()){
            case "line":
            case "point":
                this.line_move.line_draw(canvas,paint);
                break;
            case "square":
                this.square_move.line_draw(canvas,paint);
                break;
            case "heart":
                this.heart_move.line_draw(canvas,paint);
                break;
            case "circle":
                this.circle_move.line_draw(canvas,paint);
                break;

        }
    }

    /**
     * Passes the radius to the active movement and then records it; type "point" matches no case
     * here.
     */
    public void setRadius(int radius) {
        Log.i(TAG,"radius_changed");
        switch (getType()){
            case "line":
                // A line receives three times the value, so a radius of 40 becomes 120.
                this.line_move.change_Radius(radius*3);
                break;
            case "square":
                this.square_move.change_Radius(radius);
                break;
            case "heart":
                this.heart_move.change_Radius(radius);
                break;
            case "circle":
                this.circle_move.change_Radius(radius);
                Log.v("Radius_2",String.valueOf(radius));
                break;

        }
        this.radius = radius;
    }

    public void setSize(int size) {
        // without sprites the size applies to the text, kept centred on its old position
        switch (getType()){
            case "line":
                if (!line_move.getSprites().isEmpty())
                    this.line_move.change_size(size);
                else {
                    // For example, text "abc" at size 20 with a new size of 100 becomes size 40
                    // (100/2.5), and currentx moves left by (40−20)·0.6·3/2 = 18, which is half
                    // the estimated width growth.
                    line_move.getText().currentx -= ((size / 2.5) - line_move.getText().size) * 0.6 * line_move.getText().text.length() / 2;
                    line_move.getText().size = (int) (size / 2.5);
                }

                break;
            case "square":
                if (!square_move.getSprites().isEmpty())
                    this.square_move.change_size(size);
                else {
                    square_move.getText().currentx -= ((size / 2.5) - square_move.getText().size) * 0.6 * square_move.getText().text.length() / 2;
                    square_move.getText().size = (int) (size / 2.5);
                }
                break;
            case "heart":
                if (!heart_move.getSprites().isEmpty())
                    this.heart_move.change_size(size);
                else {
                    heart_move.getText().currentx -= ((size / 2.5) - heart_move.getText().size) * 0.6 * heart_move.getText().text.length() / 2;
                    heart_move.getText().size = (int) (size / 2.5);
                }
                break;
            case "circle":
                if (!circle_move.getSprites().isEmpty())
                    this.circle_move.change_size(size);
                else {
                    circle_move.getText().currentx -= ((size / 2.5) - circle_move.getText().size) * 0.6 * circle_move.getText().text.length() / 2;
                    circle_move.getText().size = (int) (size / 2.5);
                }
                break;
            case "point":
                if (!line_move.getSprites().isEmpty())
                    this.line_move.change_size(size);
                else {
                    line_move.getText().currentx -= ((size / 2.5) - line_move.getText().size) * 0.6 * line_move.getText().text.length() / 2;
                    line_move.getText().size = (int) (size / 2.5);
                }
                break;
        }
        // The requested size is stored unscaled, even when only the text was resized to size/2.5.
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field travels inside one Bundle, and its keys must match those read back in the Parcel
     * constructor. The picture and the selected coordinates are not written, so a restored layer
     * has a null picture and a selection of 0,0. A text layer, with no sprites, writes no
     * image_name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        // getCurrentType must find a movement here; the "image_name" entry is written but never
        // read back by the Parcel constructor.
        if (!getCurrentType().getSprites().isEmpty())
        switch (getType()){
            case "line":
            case "point":
                bundle.putString("image_name", line_move.getSprites().get(0).getImage_name());
                break;
            case "square":
                bundle.putString("image_name", square_move.getSprites().get(0).getImage_name());
                break;
            case "heart":
                bundle.putString("image_name", heart_move.getSprites().get(0).getImage_name());
                break;
            case "circle":
                bundle.putString("image_name", circle_move.getSprites().get(0).getImage_name());
                break;
        }
        // Inactive movements are null and are written as null, so only the active one comes back
        // on restore.
        bundle.putParcelable("circle", this.circle_move);
        bundle.putParcelable("square", this.square_move);
        bundle.putParcelable("line", this.line_move);
        bundle.putParcelable("heart", this.heart_move);
        bundle.putString("name", this.name);
        bundle.putInt("speed", this.speed);
        bundle.putInt("count", this.count);
        bundle.putString("type", this.type);
        bundle.putBoolean("direction", this.direction);
        bundle.putInt("radius", this.radius);
        bundle.putInt("size", this.size);
        dest.writeBundle(bundle);
    }

}
