/*
 * Moves animated sprites around the outline of a square and draws them on an Android Canvas; when
 * there are no sprites, it moves a single text instead. The square is centred on center, and its
 * half-side is the larger of the x and y offsets of radius_point from the centre; rect holds that
 * square. setSprites spaces the entries evenly around the square and stores each one's position in
 * current_point and its edge code in sides at the same index, with the text's entry after the
 * sprites. Each draw call advances the entries through getCurrentPoint, which turns at the
 * corners, and picks a sprite-sheet cell from the frame counter and the edge code. The Parcel
 * constructor and writeToParcel pass the state through a Bundle and rebuild rect and radius from
 * the two points.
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

public class Square_movement implements moveable, Parcelable {
    /**
     * Number of half-sides of travel after which draw stops the movement; 0 means draw never stops
     * it.
     */
    int stop_point;
    Text_Model text;
    /**
     * Speed accumulated by draw since the last onstatic_draw, compared against stop_point; it is a
     * distance along the path, not an angle.
     */
    float sum_angle;
    Pair<Integer,Integer> center;
    double speed;
    /**
     * true makes a point on the right edge go down, then left along the bottom, up the left edge
     * and right along the top; false runs the edges in the opposite order.
     */
    boolean direction;
    /**
     * Half-side of the square, the larger of the two offsets of radius_point from center, kept in
     * step with rect whenever rect is rebuilt.
     */
    int radius;
    /**
     * One path point per entry, parallel to sides: sprite entries come first, and the text entry,
     * if any, comes after them.
     */
    ArrayList<Pair<Integer, Integer>> current_point;
    ArrayList<Sprites> sprites;
    /**
     * Only the larger of its x and y offsets from center affects the square; its direction from
     * the centre does not.
     */
    Pair<Integer,Integer> radius_point;
    /**
     * Edge code per entry: 0 moves down (y grows), 1 moves left, 2 moves right and 3 moves up.
     */
    ArrayList<Integer> sides;
    /**
     * getCurrentPoint reads only its width and height, while line_draw uses its position too.
     */
    Rect rect;

    /**
     * Starts with empty sprite, side and point lists, no text, zero speed and stop_point 0, so
     * nothing moves or stops until those are set.
     */
    public Square_movement(Pair<Integer,Integer> center, Pair<Integer,Integer> radpoint)
    {
        this.center = center;
        this.radius_point = radpoint;
        this.direction = true;
        current_point = new ArrayList<>();
        sprites = new ArrayList<>();
        // A tie between the offsets takes the else branch, which gives the same size. For example,
        // centre (100,100) and radpoint (130,140) give offsets 30 and 40, so rect (60,60,140,140)
        // and radius 40.
        if (Math.abs(center.first-radpoint.first)>Math.abs(center.second-radpoint.second)){
            rect = new Rect(center.first - Math.abs(center.first-radius_point.first),
                    center.second - Math.abs(center.first-radius_point.first),
                    center.first + Math.abs(center.first-radius_point.first),
                    center.second + Math.abs(center.first-radius_point.first));
            radius = Math.abs(center.first-radpoint.first);
        }
        else{
            rect = new Rect(center.first - Math.abs(center.second-radius_point.second),
                    center.second - Math.abs(center.second-radius_point.second),
                    center.first + Math.abs(center.second-radius_point.second),
                    center.second + Math.abs(center.second-radius_point.second));
            radius = Math.abs(center.second-radpoint.second);
        }
        sides = new ArrayList<>();
    }

    /**
     * The argument is a distance along the ray, not a half-side. With centre (100,100) and
     * radius_point (130,140), radius 100 gives the point (160,180), so the half-side becomes 80.
     */
    public void change_Radius(int radius){
        int curr_x = center.first;
        int curr_y = center.second;
        // This scales radius_point along the ray from the centre so its distance becomes radius.
        // For example, centre (100,100) and radius_point (130,140) give currentRadius 50, and
        // radius 100 moves the point to (160,180).
        int currentRadius = (int)Math.sqrt(Math.pow(center.first-radius_point.first, 2)+Math.pow(center.second-radius_point.second, 2));

        // When a coordinate equals the centre's, its branch is skipped and that coordinate keeps
        // the centre's unless the coincident case below sets it. Because those branches are
        // skipped, a zero currentRadius is never used as a divisor.
        if (center.first > radius_point.first){
            // Multiplying before dividing keeps integer precision: offset 30, radius 100 and
            // currentRadius 50 give 3000/50 = 60, not 30*(100/50) computed in the wrong order with
            // truncation.
            curr_x = center.first - Math.abs(center.first - radius_point.first)*radius/currentRadius;
        }
        else if(center.first < radius_point.first){
            curr_x = center.first + Math.abs(center.first - radius_point.first)*radius/currentRadius;
        }
        if(center.second > radius_point.second)
        {
            curr_y = center.second - Math.abs(center.second - radius_point.second)*radius/currentRadius;
        }
        else if(center.second < radius_point.second)
        {
            curr_y = center.second + Math.abs(center.second - radius_point.second)*radius/currentRadius;
        }
        // When the centre and radius_point coincide, the new point is placed diagonally, radius/√2
        // below and to the right of the centre. Radius 10 gives an offset of (7,7).
        if (center.second.equals(radius_point.second) && radius_point.first.equals(center.first)){
            curr_x = center.first+(int)(radius/Math.sqrt(2));
            curr_y = center.second+(int)(currentRadius+radius/Math.sqrt(2));
        }
        // rect and this.radius are computed from the new radius_point, and setSprites then lays
        // out the sprites (and the text, through setText) on the same square.
        this.radius_point = new Pair<>(curr_x, curr_y);
        if (Math.abs(center.first-radius_point.first)>Math.abs(center.second-radius_point.second)){
            rect = new Rect(center.first - Math.abs(center.first-radius_point.first),
                    center.second - Math.abs(center.first-radius_point.first),
                    center.first + Math.abs(center.first-radius_point.first),
                    center.second + Math.abs(center.first-radius_point.first));
            this.radius = Math.abs(center.first-radius_point.first);
        }
        else{
            rect = new Rect(center.first - Math.abs(center.second-radius_point.second),
                    center.second - Math.abs(center.second-radius_point.second),
                    center.first + Math.abs(center.second-radius_point.second),
                    center.second + Math.abs(center.second-radius_point.second));
            this.radius = Math.abs(center.second-radius_point.second);
        }
        setSprites(this.sprites);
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
    public void setStopPoint(int stp) { this.stop_point = stp;}
    /**
     * The text starts at the middle of the right edge, where setSprites puts sprite 0, and takes
     * the matching edge code. It reads rect's current width, so rect must be built before this is
     * called. A null text adds no entry.
     */
    public void setText(Text_Model text){
        int y = center.second;
        int x =center.first+rect.width()/2;
        this.text = text;
        if (text != null){
            // The text's entry follows the sprite entries, so sprite i keeps entry i, and draw
            // reads index 0 for the text when there are no sprites. Each call with non-null text
            // adds one more entry to sides and current_point.
            if (direction){sides.add(0);}
            else{sides.add(3);}
            this.text.currentx = x;
            this.text.currenty = y;
            this.current_point.add(new Pair<Integer, Integer>(x, y));
        }
    }

    /**
     * Besides drawing the centre marker, a filled cyan disc of radius 30 with an 8-pixel outline,
     * this rebuilds rect and radius, which picks up a new center or radius_point set without a
     * rebuild.
     */
    public void touch_draw(Canvas canvas) {
        if (Math.abs(center.first-radius_point.first)>Math.abs(center.second-radius_point.second)){
            rect = new Rect(center.first - Math.abs(center.first-radius_point.first),
                    center.second - Math.abs(center.first-radius_point.first),
                    center.first + Math.abs(center.first-radius_point.first),
                    center.second + Math.abs(center.first-radius_point.first));
            radius = Math.abs(center.first-radius_point.first);
        }
        else{
            rect = new Rect(center.first - Math.abs(center.second-radius_point.second),
                    center.second - Math.abs(center.second-radius_point.second),
                    center.first + Math.abs(center.second-radius_point.second),
                    center.second + Math.abs(center.second-radius_point.second));
            radius = Math.abs(center.second-radius_point.second);
        }
        Paint res = new Paint();
        res.setStyle(Paint.Style.FILL);
        res.setColor(Color.CYAN);
        canvas.drawCircle(center.first, center.second, 30, res);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.parseColor("#1BDEAA"));
        canvas.drawCircle(center.first, center.second, 30, paint);
    }
    protected Square_movement(Parcel in) {
        // The class loader is passed so the Parcelable text model and sprite info inside the
        // Bundle can be created.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        ArrayList<Pair<Integer, Integer>> curp = new ArrayList<>();
        current_point = new ArrayList<>();
        this.text =  bundle.getParcelable("text_model");
        // Points are stored as two parallel lists. When the X list is absent, current_point stays
        // empty until the next setSprites.
        if (bundle.getParcelableArrayList("current_pointX")!= null) {
            ArrayList<Integer> cur_pt_x = new ArrayList<Integer>((ArrayList) bundle.getParcelableArrayList("current_pointX"));
            ArrayList<Integer> cur_pt_y = new ArrayList<Integer>((ArrayList) bundle.getParcelableArrayList("current_pointY"));
            for(int i=0; i<cur_pt_x.size(); i++)
            {
                // The lists are paired by index, so the Y list must be at least as long as the X
                // list.
                curp.add(new Pair(cur_pt_x.get(i), cur_pt_y.get(i)));
            }
            current_point = curp;
        }
        this.center = new Pair<>(bundle.getInt("centerx"), bundle.getInt("centery"));
        this.radius_point = new Pair<>(bundle.getInt("radiuspointx"), bundle.getInt("radiuspointy"));
        // The key "destination" holds direction, and it must match the key writeToParcel uses.
        this.direction = bundle.getBoolean("destination");
        this.speed = bundle.getDouble("speed");
        this.stop_point = bundle.getInt("stop_point");
        this.sides = bundle.getIntegerArrayList("sides");
        // requireNonNull throws a NullPointerException if the Bundle has no "sprites" list.
        this.sprites = SpritesInfo.unpack(Objects.requireNonNull(bundle.getParcelableArrayList("sprites")));
        // rect and radius are not stored in the Bundle and are rebuilt here from center and
        // radius_point. sum_angle starts again at 0.
        if (Math.abs(center.first-radius_point.first)>Math.abs(center.second-radius_point.second)){
            rect = new Rect(center.first - Math.abs(center.first-radius_point.first),
                    center.second - Math.abs(center.first-radius_point.first),
                    center.first + Math.abs(center.first-radius_point.first),
                    center.second + Math.abs(center.first-radius_point.first));
            radius = Math.abs(center.first-radius_point.first);
        }
        else{
            rect = new Rect(center.first - Math.abs(center.second-radius_point.second),
                    center.second - Math.abs(center.second-radius_point.second),
                    center.first + Math.abs(center.second-radius_point.second),
                    center.second + Math.abs(center.second-radius_point.second));
            radius = Math.abs(center.second-radius_point.second);
        }
    }

    /**
     * Standard Parcelable factory through which Android rebuilds instances from a Parcel.
     */
    public static final Creator<Square_movement> CREATOR = new Creator<Square_movement>() {
        @Override
        public Square_movement createFromParcel(Parcel in) {
            return new Square_movement(in);
        }

        @Override
        public Square_movement[] newArray(int size) {
            return new Square_movement[size];
        }
    };

    /**
     * rect is not rebuilt here. Movement still works because getCurrentPoint uses only rect's
     * size, which a new centre doesn't change, while setSprites measures the half-side directly.
     */
    @Override
    public void setCenter(Pair<Integer, Integer> center) {
        this.center = center;
        setSprites(this.sprites);
    }

    /**
     * Only stores the point: rect, radius and the layout stay as they were until change_Radius,
     * touch_draw or setSprites runs.
     */
    @Override
    public void setRadiusPoint(Pair<Integer, Integer> radpoint) {
        this.radius_point = radpoint;
    }

    // Moves the point along its current side; at a corner it switches to the next side for the current direction.
    @Override
    public Pair<Integer, Integer> getCurrentPoint(double speed, int idx) {

        // An idx beyond current_point or sides throws IndexOutOfBoundsException, which
        // onstatic_draw catches.
        int x = this.current_point.get(idx).first;
        int y = this.current_point.get(idx).second;
        switch(sides.get(idx)) {
            // Example: half-side 50, centre y 100, y 145 and speed 10 give y 155. Since 55 ≥ 50,
            // the edge switches, and the next edge starts from y 155 rather than the corner.
            case 0:
                y = (int) (y + speed);
                if (rect.height()/2<=y-center.second){
                    if (direction)
                    {
                        sides.set(idx, 1);
                    }
                    else
                    {
                        sides.set(idx, 2);
                    }
                }
                break;
            case 1:
                // Moving left along the bottom until x is a half-side left of the centre.
                x = (int) (x - speed);
                if (rect.width()/2<=center.first-x){
                    if(direction)
                    {
                        sides.set(idx, 3);
                    }
                    else
                    {
                        sides.set(idx, 0);
                    }
                }
                break;
            case 2:
                // Moving right along the top until x is a half-side right of the centre.
                x = (int) (x + speed);
                if (rect.width()/2<=x - center.first){
                    if(direction)
                    {
                        sides.set(idx, 0);
                    }
                    else
                    {
                        sides.set(idx, 3);
                    }
                }
                break;
            case 3:
                // Moving up the left edge until y is a half-side above the centre.
                y = (int) (y - speed);
                if (rect.height()/2<=center.second-y){
                    if(direction)
                    {
                        sides.set(idx, 2);
                    }
                    else
                    {
                        sides.set(idx, 1);
                    }
                }
                break;
            default:
                break;
        }
        // The advanced point is stored, so the next call continues from here.
        this.current_point.set(idx, new Pair<Integer, Integer>(x, y));
        return new Pair<Integer, Integer>(x, y);

    }

    @Override
    public Pair<Integer, Integer> getTextPoint(double speed) {
        return null;
    }

    @Override
    public void setRotation(boolean direction) {
        // Only the flag changes: existing entries keep their edge codes and follow the new order
        // from their next corner. setDirection also lays them out again.
        this.direction = direction;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(double x, double y){
    }

    public double getSpeed() {
        return speed;
    }

    @Override
    public int getDirection(Sprites sprites, int idx) {
        return 0;
    }

    /**
     * The new sprite is placed but the others are not respaced; its entry is appended after any
     * existing entries, including a text entry.
     */
    @Override
    public void addSprite(Sprites sprites) {
        int current_pointx;
        int current_pointy;
        this.sprites.add(sprites);
        this.sides.add(3);
        // Inset by half the sprite size from the bottom-right corner, moving up. With radius 50,
        // centre (100,100) and size 20, the point is (140,140).
        current_pointx = radius+center.first-sprites.size/2;
        current_pointy = radius+center.second-sprites.size/2;
        this.current_point.add(new Pair<Integer, Integer>(current_pointx, current_pointy));
        Log.v("first_square_point", String.valueOf(this.getRect().right+this.center.first)+" "+String.valueOf(this.getRect().bottom+this.center.second));
    }

    /**
     * Counts all entries in sides, so a text entry adds one to the number of sprites.
     */
    @Override
    public int getCount() {
        return this.sides.size();
    }

    public boolean getRotation(){
        return direction;
    }

    /**
     * Returns the live list, so changes made by a caller move the entries.
     */
    public ArrayList<Pair<Integer, Integer>> getCurrent_point() {
        return current_point;
    }

    public void setCurrent_point(ArrayList<Pair<Integer, Integer>> current_point) {
        this.current_point = current_point;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public boolean isDirection() {
        return direction;
    }

    public void setDirection(boolean direction) {
        // Unlike setRotation, this lays the sprites out again so their edge codes follow the new
        // order at once.
        this.direction = direction;
        setSprites(this.sprites);
    }

    public ArrayList<Integer> getSides() {
        return sides;
    }

    public void setSides(ArrayList<Integer> sides) {
        this.sides = sides;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    @Override
    public ArrayList<Sprites> getSprites() {
        return sprites;
    }

    /**
     * Rebuilds current_point and sides from scratch, so it also removes a stale text entry or any
     * entry added by addSprite. An empty list leaves only the text entry.
     */
    public void setSprites( ArrayList<Sprites> sprites) {
        this.current_point.clear();
        this.sides.clear();
        // This is the half-side used by rect, so the sprites start on the square they turn on.
        int radius = Math.max(Math.abs(center.first-radius_point.first), Math.abs(center.second-radius_point.second));
        for(int i=0; i<sprites.size(); i++)
        {
            int current_pointx = 0;
            int current_pointy = 0;
            // Sprites are spaced by angle. For 4 sprites the angles are 0, π/2, π and 3π/2, which
            // puts one sprite at the middle of each edge: right, bottom, left and top.
            double angle = 2*Math.PI*i/sprites.size();
            if (angle<=Math.PI/4 || angle>=(7*Math.PI)/4) {
                current_pointy = (int) (center.second + Math.sin(angle) * radius);
                // draw centres the sprite on its point, so pulling x in by half the size keeps the
                // sprite inside the right edge. The same inset applies on the other edges.
                current_pointx = center.first + radius-sprites.get(i).size/2;
                if(direction)
                {
                    this.sides.add(0);
                }
                else
                {
                    this.sides.add(3);
                }
            }
            else if (angle>(Math.PI/4) && angle<=(3*Math.PI)/4) {
                current_pointx = (int) (center.first + Math.cos(angle) * radius);
                current_pointy = center.second + radius-sprites.get(i).size/2;
                if(direction)
                {
                    this.sides.add(1);
                }
                else
                {
                    this.sides.add(2);
                }
            }
            else if(angle>(3*Math.PI)/4 && angle<=(5*Math.PI)/4){
                current_pointy = (int) (center.second + Math.sin(angle) * radius);
                current_pointx = (center.first - radius+sprites.get(i).size/2);
                if(direction)
                {
                    this.sides.add(3);
                }
                else
                {
                    this.sides.add(0);
                }
            }
            else if(angle>(5*Math.PI)/4 && angle <(7*Math.PI)/4){
                current_pointx = (int) (center.first + Math.cos(angle) * radius);
                current_pointy = (center.second - radius + sprites.get(i).size/2);
                if(direction)
                {
                    this.sides.add(2);
                }
                else
                {
                    this.sides.add(1);
                }
            }
            current_point.add(new Pair<Integer, Integer>(current_pointx, current_pointy));
        }
        // setText runs after the lists are cleared and refilled, so the text entry comes after
        // the sprite entries.
        this.setText(this.text);
        // The list is stored last. The argument may be the field itself, as it is when called from
        // setCenter and change_size.
        this.sprites = sprites;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public Pair<Integer, Integer> getRadius_point() {
        return radius_point;
    }

    public void setRadius_point(Pair<Integer, Integer> radius_point) {
        this.radius_point = radius_point;
    }

    public Pair<Integer,  Integer> getCenter() {
        return center;
    }

    @Override
    public Bitmap getSprite_Image(){
        if(sprites.isEmpty()){
            return null;
        }
        Bitmap sprite = sprites.get(0).image;
        return Bitmap.createBitmap(sprite, 0, 0, sprite.getWidth() / sprites.get(0).columns, sprite.getHeight() / sprites.get(0).rows);
    }

    @Override
    public void change_sprites_count(int count) {
        // An empty list is left as it is, since there is no sprite to copy.
        if(!this.sprites.isEmpty()){
            while (this.sprites.size() < count)
            {
                // This pads with copies of index 0, each with its own position and frame.
                Sprites first = this.sprites.get(0);
                this.sprites.add(new Sprites(first.surfaceview, first.image, first.currentx, first.currenty, first.columns, first.rows, first.startX, first.startY, first.image_name, first.size));
            }
            // Extra sprites are removed from the end, so the first ones keep their order. The list
            // is then laid out again.
            while (this.sprites.size() > count)
            {
                this.sprites.remove(this.sprites.size()-1);
            }
            setSprites(this.sprites);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Added once per frame, before the stop test, whether or not anything moves.
        sum_angle += speed;
        if(!sprites.isEmpty()){
            for (int idx = 0; idx < this.sprites.size(); idx++) {
                if(stop_point != 0){
                    // Movement stops when the accumulated speed reaches stop_point times the
                    // square's half-side, an eighth of its outline. For example, stop_point 3 and
                    // half-side 50 stop it at 150. After that the points advance by 0, but frames
                    // keep cycling.
                    if(sum_angle >= stop_point*Math.max(Math.abs(center.first - radius_point.first), Math.abs(center.second - radius_point.second))){
                        Pair<Integer, Integer> point = getCurrentPoint(0, idx);
                        sprites.get(idx).currentx = (point.first - sprites.get(idx).size/2);
                        sprites.get(idx).currenty = (point.second - sprites.get(idx).size/2);
                        // The increment and the modulo cycle through the sheet columns. With 4
                        // columns the frame goes 3 → 0.
                        sprites.get(idx).currentFrame = ++sprites.get(idx).currentFrame % sprites.get(idx).columns;
                        sprites.get(idx).cadrx = sprites.get(idx).currentFrame * sprites.get(idx).width_1;
                        // The sheet row is the edge code, so row 0 to row 3 hold the images for
                        // moving down, left, right and up.
                        sprites.get(idx).cadry = sides.get(idx) * sprites.get(idx).height_1;

                        // Source is one cell of the sheet, and the destination is a size × size
                        // square at the sprite's top-left.
                        Rect src = new Rect( sprites.get(idx).cadrx,  sprites.get(idx).cadry,  sprites.get(idx).cadrx +  sprites.get(idx).width_1,  sprites.get(idx).cadry +  sprites.get(idx).height_1);
                        Rect dst = new Rect((int)  sprites.get(idx).currentx, (int)  sprites.get(idx).currenty, (int)  sprites.get(idx).currentx +  sprites.get(idx).size, (int)  sprites.get(idx).currenty +  sprites.get(idx).size);
                        canvas.drawBitmap( sprites.get(idx).image, src, dst,  sprites.get(idx).paint);
                    }
                    else{
                        // getCurrentPoint advances and stores the point, so it is read once per
                        // frame and x and y come from the same step.
                        Pair<Integer, Integer> point = getCurrentPoint(getSpeed(), idx);
                        sprites.get(idx).currentx = (point.first  - sprites.get(idx).size/2);
                        sprites.get(idx).currenty = (point.second - sprites.get(idx).size/2);
                        sprites.get(idx).currentFrame = ++sprites.get(idx).currentFrame % sprites.get(idx).columns;
                        sprites.get(idx).cadrx = sprites.get(idx).currentFrame * sprites.get(idx).width_1;
                        sprites.get(idx).cadry = sides.get(idx) * sprites.get(idx).height_1;

                        Rect src = new Rect( sprites.get(idx).cadrx,  sprites.get(idx).cadry,  sprites.get(idx).cadrx +  sprites.get(idx).width_1,  sprites.get(idx).cadry +  sprites.get(idx).height_1);
                        Rect dst = new Rect((int)  sprites.get(idx).currentx, (int)  sprites.get(idx).currenty, (int)  sprites.get(idx).currentx +  sprites.get(idx).size, (int)  sprites.get(idx).currenty +  sprites.get(idx).size);
                        canvas.drawBitmap( sprites.get(idx).image, src, dst,  sprites.get(idx).paint);
                    }
                }
                else {
                    Pair<Integer, Integer> point = getCurrentPoint(getSpeed(), idx);
                    sprites.get(idx).currentx = (point.first - sprites.get(idx).size/2);
                    sprites.get(idx).currenty = (point.second - sprites.get(idx).size / 2);
                    sprites.get(idx).currentFrame = ++sprites.get(idx).currentFrame % sprites.get(idx).columns;
                    sprites.get(idx).cadrx = sprites.get(idx).currentFrame * sprites.get(idx).width_1;
                    sprites.get(idx).cadry = sides.get(idx) * sprites.get(idx).height_1;

                    Rect src = new Rect(sprites.get(idx).cadrx, sprites.get(idx).cadry, sprites.get(idx).cadrx + sprites.get(idx).width_1, sprites.get(idx).cadry + sprites.get(idx).height_1);
                    Rect dst = new Rect((int) sprites.get(idx).currentx, (int) sprites.get(idx).currenty, (int) sprites.get(idx).currentx + sprites.get(idx).size, (int) sprites.get(idx).currenty + sprites.get(idx).size);
                    canvas.drawBitmap(sprites.get(idx).image, src, dst, sprites.get(idx).paint);
                }
            }
        }
        else{
            if(text != null)
            {
                if(stop_point != 0) {
                    if (sum_angle >= stop_point * Math.max(Math.abs(center.first - radius_point.first), Math.abs(center.second - radius_point.second))) {
                        Pair<Integer, Integer> point = getCurrentPoint(0, 0);
                        // Shifts the text left by 0.3 of its size per character. Size 40 and
                        // "Hello" give 60 pixels.
                        text.currentx = point.first - (0.3f * text.size * text.text.length());
                        text.currenty = point.second;
                    } else {
                        Pair<Integer, Integer> point = getCurrentPoint(getSpeed(), 0);
                        text.currentx = point.first - (0.3f * text.size * text.text.length());
                        text.currenty = point.second;
                    }
                }
                else {
                    Pair<Integer, Integer> point = getCurrentPoint(getSpeed(), 0);
                    text.currentx = point.first - (0.3f * text.size * text.text.length());
                    text.currenty = point.second;
                }
                // When fill_mode is false, the text is drawn as a 2-pixel outline. A shadow adds a
                // black layer blurred by size/8 and offset 10 pixels right and down.
                Paint text_paint = new Paint();
                text_paint.setAntiAlias(true);
                text_paint.setColor(this.text.color);
                text_paint.setTextSize(this.text.size);
                if(!this.text.fill_mode)
                {
                    text_paint.setStrokeWidth(2);
                    text_paint.setStyle(Paint.Style.STROKE);
                }
                else
                {
                    text_paint.setStyle(Paint.Style.FILL);
                }
                if(this.text.shadow){
                    text_paint.setShadowLayer(this.text.size/8f,10,10, Color.BLACK);
                }
                canvas.drawText(this.text.text, this.text.currentx, this.text.currenty, text_paint);
            }
        }
    }

    /**
     * The layout insets depend on size, so the sprites are laid out again after resizing.
     */
    public void change_size(int size) {
        for(Sprites sprite: sprites)
        {
            sprite.size = size;
        }
        setSprites(sprites);
    }

    @Override
    public void onstatic_draw(Canvas canvas) {
        // Resetting sum_angle lets the stop_point count start over when the animation runs again.
        sum_angle = 0;
        // setSprites clears the lists after setText adds its entry and then adds the text again,
        // so one text entry remains.
        setText(text);
        setSprites(sprites);
        if(!sprites.isEmpty()){
            int numm = sprites.size();
            Log.v("square", numm+"");
            for (int idx = 0; idx < numm; idx++) {
                try{
                // Speed 0 keeps the point where setSprites put it. A point already at a corner
                // threshold may still switch edges here.
                sprites.get(idx).currentx = (getCurrentPoint(0, idx).first - sprites.get(idx).size/2);
                sprites.get(idx).currenty = (getCurrentPoint(0, idx).second - sprites.get(idx).size/2);
                sprites.get(idx).cadrx = sprites.get(idx).currentFrame * sprites.get(idx).width_1;
                // The static frame always uses row 0 of the sheet, whatever the edge.
                sprites.get(idx).cadry = 0;
                current_point.set(idx, new Pair<Integer, Integer>((int)sprites.get(idx).currentx+sprites.get(idx).size/2, (int)sprites.get(idx).currenty+sprites.get(idx).size/2));


                Rect src = new Rect( sprites.get(idx).cadrx,  sprites.get(idx).cadry,  sprites.get(idx).cadrx +  sprites.get(idx).width_1,  sprites.get(idx).cadry +  sprites.get(idx).height_1);
                Rect dst = new Rect((int)  sprites.get(idx).currentx, (int)  sprites.get(idx).currenty, (int)  sprites.get(idx).currentx +  sprites.get(idx).size, (int)  sprites.get(idx).currenty +  sprites.get(idx).size);
                canvas.drawBitmap( sprites.get(idx).image, src, dst,  sprites.get(idx).paint);
            }
                catch(IndexOutOfBoundsException e)
                {
                    setSprites(sprites);
                    return;
                }
        }
        }
        else{
            if(text != null){
                Paint text_paint = new Paint();
                text_paint.setAntiAlias(true);

                // With no entries, the text keeps its previous position.
                if(!current_point.isEmpty()) {
                    text.currentx = getCurrentPoint(0, 0).first - (0.3f * text.size * text.text.length()) ;
                    text.currenty = getCurrentPoint(0, 0).second;
                }
                text_paint.setColor(this.text.color);
                text_paint.setTextSize(this.text.size);
                if(!this.text.fill_mode)
                {
                    text_paint.setStrokeWidth(2);
                    text_paint.setStyle(Paint.Style.STROKE);
                }
                else
                {
                    text_paint.setStyle(Paint.Style.FILL);
                }
                if(this.text.shadow){
                    text_paint.setShadowLayer(this.text.size/8f,10,10, Color.BLACK);
                }
                canvas.drawText(this.text.text, this.text.currentx, this.text.currenty, text_paint);
            }
        }
    }

    @Override
    public void line_draw(Canvas canvas, Paint paint) {
        // Draws the square at rect's stored position with the caller's paint. rect is not rebuilt
        // here, so it reflects the last rebuild.
        canvas.drawRect(rect, paint);
        Log.v("Center_X", String.valueOf(center.first));
        Log.v("Center_Y", String.valueOf(center.second));
        Log.v("Radius_Point_X", String.valueOf(radius_point.first));
        Log.v("Radius_Point_Y", String.valueOf(radius_point.second));
        // Logs the straight-line distance to radius_point, which is not the half-side when both
        // offsets are non-zero.
        Log.v("Radius", String.valueOf(Math.sqrt(Math.pow(center.first - radius_point.first, 2)+Math.pow(center.second-radius_point.second, 2))));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // rect, radius and sum_angle are not written; the Parcel constructor rebuilds the first
        // two and starts sum_angle at 0.
        Bundle bundle = new Bundle();
        bundle.putInt("centerx", this.center.first);
        bundle.putInt("centery", this.center.second);
        bundle.putInt("radiuspointx", this.radius_point.first);
        bundle.putInt("stop_point", this.stop_point);
        bundle.putParcelable("text_model", this.text);
        bundle.putInt("radiuspointy", this.radius_point.second);
        bundle.putBoolean("destination", this.direction);
        // Pairs are split into parallel X and Y lists that the Parcel constructor joins back by
        // index.
        ArrayList curr_p_x = new ArrayList<>();
        ArrayList curr_p_y = new ArrayList<>();
        for (Pair<Integer, Integer> pair: current_point){
            curr_p_x.add(pair.first);
            curr_p_y.add(pair.second);
        }
        bundle.putParcelableArrayList("current_pointX", curr_p_x);
        bundle.putIntegerArrayList("sides", this.sides);
        bundle.putParcelableArrayList("current_pointY", curr_p_y);
        Log.v("Converted_Info", SpritesInfo.convert(this.sprites).toString());
        // Sprites are written through SpritesInfo.convert and read back with SpritesInfo.unpack.
        bundle.putParcelableArrayList("sprites", SpritesInfo.convert(this.sprites));
        bundle.putDouble("speed", this.speed);
        dest.writeBundle(bundle);
    }
}
