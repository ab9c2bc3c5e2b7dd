/*
 * Moves a set of sprite-sheet sprites around a heart-shaped curve, or a lone text label when there
 * are no sprites. The curve is centred on center and scaled by the distance from center to
 * radius_point. Each draw() call advances a per-sprite angle through getCurrentPoint, picks an
 * animation column and a sheet row from getDirection, and blits one cell per sprite. onstatic_draw
 * lays the sprites out evenly at rest, and line_draw plots the curve itself. current_angle is
 * indexed in step with sprites and spritesInfo mirrors sprites for parceling, so setSprites,
 * addSprite and change_sprites_count keep the three in line.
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

/**
 * A sprite at index i reads and writes current_angle at the same index i, so current_angle must
 * hold at least as many entries as sprites before draw() runs.
 */
public class Heart_movement implements moveable, Parcelable {
    Pair<Integer,Integer> center;
    Pair<Integer,Integer> radius_point;
    double speed;
    /**
     * Grows by speed / 3 on every draw() call and is compared with stop_point; onstatic_draw
     * resets it to 0, and it is not written to the Parcel.
     */
    float sum_angle;
    /**
     * Angles in radians. getCurrentPoint folds any value that reaches ±2π back to 0, so stored
     * values stay inside (-2π, 2π).
     */
    ArrayList<Double> current_angle;

    ArrayList<Sprites> sprites;
    ArrayList<SpritesInfo> spritesInfo;
    Text_Model text;
    transient Bitmap image;
    /**
     * 0 means the motion never stops; otherwise motion stops once sum_angle reaches stop_point ·
     * π/4. For example, stop_point = 8 gives 2π ≈ 6.283, which at speed 0.3 (0.1 per frame) takes
     * about 63 frames.
     */
    int stop_point;
    /**
     * true makes getCurrentPoint add to the angles, false makes it subtract; it is parceled under
     * the key "destination".
     */
    boolean direction;
    /**
     * speed and stop_point keep their default 0 and text stays null, so nothing moves until
     * setSpeed is called.
     */
    public Heart_movement(Pair<Integer, Integer> center, Pair<Integer, Integer> radius_point) {
        this.center = center;
        this.radius_point = radius_point;
        this.direction = true;
        this.current_angle=new ArrayList<>();
        this.sprites=new ArrayList<>();
        this.spritesInfo=new ArrayList<>();
    }

    /**
     * The given lists are stored as they are, not copied; current_angle needs one entry per sprite
     * for draw() to index it.
     */
    public Heart_movement(Pair<Integer, Integer> center,Pair<Integer, Integer> radius_point, ArrayList<Double> current_angle, double speed, boolean direction, ArrayList<Sprites> sprites) {
        this.center = center;
        this.radius_point = radius_point;
        this.direction = direction;
        this.current_angle=current_angle;
        this.sprites=sprites;
        this.speed = speed;
        this.spritesInfo=SpritesInfo.convert(sprites);
    }
    protected Heart_movement(Parcel in) {
        // The class loader is passed so the Text_Model and SpritesInfo entries inside the Bundle
        // can be rebuilt.
        Bundle bundle=in.readBundle(getClass().getClassLoader());
        current_angle=new ArrayList<>();
        text=bundle.getParcelable("text_model");
        // Angles travel as strings and are parsed back here; when the key is absent the list stays
        // empty.
        if(bundle.getStringArrayList("angles")!=null){
            ArrayList<String> angl=new ArrayList<>(bundle.getStringArrayList("angles"));
            for(int i=0;i<angl.size();i++){
                current_angle.add(Double.parseDouble(angl.get(i)));
            }
        }
        center=new Pair<Integer, Integer>(bundle.getInt("centerx"),bundle.getInt("centery"));
        radius_point=new Pair<Integer, Integer>(bundle.getInt("radiuspointx"),bundle.getInt("radiuspointy"));
        // Keys must match the ones writeToParcel uses; sum_angle and image are not restored and
        // start at 0 and null.
        direction=bundle.getBoolean("destination");
        speed=bundle.getDouble("speed");
        stop_point=bundle.getInt("stop_point");
        Log.v("LET'S SEE SPRITES",bundle.getParcelableArrayList("sprites").toString());
        // sprites is rebuilt from spritesInfo, so spritesInfo must be refreshed whenever sprites
        // changes, as the constructors, setSprites() and addSprite() do.
        spritesInfo=bundle.getParcelableArrayList("sprites");
        sprites=SpritesInfo.unpack(spritesInfo);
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

    public void setText(Text_Model text) {
        this.text = text;

        // With no sprites this divides by zero in double arithmetic, giving Infinity. sin and cos
        // of Infinity are NaN, and casting NaN to int yields 0, so x and y both become 0 and the
        // text sits at the centre.
        double phi=2*Math.PI/sprites.size();
        int x = (int) (1 * (Math.pow(Math.sin(phi),3))*16);

        int y = (int) (1 * (13*Math.cos(phi)-5*Math.cos(2*phi)));

        if(text!=null){
            // Appends one extra angle of 2π for the label. With no sprites, draw() reads it at
            // index 0, so the text branch of draw() relies on this call having happened.
            current_angle.add(Math.PI*2);
            // Shifts the label left by 0.3 × text size per character; size 40 with a 5-character
            // text moves it 60 px.
            text.currentx=center.first+x-text.size*0.3f*(text.text.length());
            text.currenty=center.second+y;

        }



    }

    @Override
    public void setCenter(Pair<Integer, Integer> center) {
        this.center = center;
    }

    @Override
    public void setRadiusPoint(Pair<Integer, Integer> radpoint){
     this.radius_point=radpoint;
    }

    @Override
    public Pair<Integer, Integer> getCurrentPoint(double speed,  int position) {
        if(direction){
            // Each call moves this sprite's angle by speed/3. draw() calls this once per sprite
            // per frame, so an angle moves speed / 3 per frame, as sum_angle does.
            current_angle.set(position,current_angle.get(position)+speed/3);
        }
        else{
            current_angle.set(position,current_angle.get(position)-speed/3);
        }
        // Euclidean distance from center to radius_point. Centre (100,100) and point (103,104)
        // give 5, and since 16·sin³ spans ±16, the heart is about 160 px wide.
        float radius = (float) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));

        // heart curve: x = 16 sin^3(phi), y = 13cos(phi) - 5cos(2phi) - 2cos(3phi) - cos(4phi), scaled by radius
        double phi=current_angle.get(position);
        // The terms are scaled by radius before the point is cast to int, so it lies on the curve
        // line_draw draws; at phi = 0 this gives x = 0, y = 5, so the point sits 5 * radius above
        // center.
        double x = (1 * (Math.pow(Math.sin(phi),3))*16);

        double y = (1 * (13*Math.cos(phi)-5*Math.cos(2*phi)-2*Math.cos(3*phi)-Math.cos(4*phi)));
        // Subtracting half of the first sprite's size turns the curve point into a top-left
        // corner, so the sprite's middle lies on the curve. All sprites use index 0's size here.
        if(!sprites.isEmpty()) {
            x = (int) (x * radius + center.first - sprites.get(0).size / 2);
            y = (int) (-(y * radius) + center.second - sprites.get(0).size / 2);
        }
        else{
            x = (int) (x * radius + center.first);
            y = (int) (-(y * radius) + center.second);
        }
        Log.v("coordinates",String.valueOf(x)+" "+String.valueOf(y));
        Log.v("coordinates",""+current_angle+""+phi);
        // The wrap happens after the point is computed, so the returned point uses the
        // overshooting angle. For example, 6.2 + 0.1 = 6.3 ≥ 2π is drawn at 6.3 and then stored as
        // 0.0.
        if(current_angle.get(position)>=2*Math.PI || current_angle.get(position)<=-2*Math.PI ) current_angle.set(position,0.0);

        return new Pair<>((int) x,(int) y);
    }

    @Override
    public Pair<Integer, Integer> getTextPoint(double speed) {
        return null;
    }

    public void change_Radius(int radiusRequired){
        // Integer division, so 125 becomes 10.
        int radiusToBe=radiusRequired/12;
        // An axis on which the points agree keeps the center's coordinate.
        int finalx=center.first;int finaly=center.second;
        // Truncated to int before being stored as a float. It is 0 only when both axes agree, and
        // then none of the branches below that divide by it run.
        float radius = (int)Math.sqrt(Math.pow(center.first-radius_point.first,2)+Math.pow(center.second-radius_point.second,2));
        // Each axis moves radius_point along the ray from center. Centre (0,0), point (30,40) and
        // radiusToBe 10 give radius 50 and the new point (6,8), which lies exactly 10 away.
        if(center.first> radius_point.first){
            finalx=center.first-(int)(radiusToBe*(Math.abs(center.first- radius_point.first))/radius);
        }
        else if(center.first< radius_point.first){
            finalx=center.first+(int)(radiusToBe*(Math.abs(center.first- radius_point.first))/radius);
        }
        if(center.second> radius_point.second){
            finaly=(int)(center.second-(Math.abs(center.second- radius_point.second)*radiusToBe)/radius);
        }
        else if(center.second< radius_point.second){
             finaly=(int)(center.second+(Math.abs(center.second- radius_point.second)*radiusToBe)/radius);
        }
        // When radius_point coincides with center there is no direction to follow, so it is pushed
        // diagonally by radiusToBe / √2 on each axis. With radiusToBe = 10 that is (+7, +7).
        if((center.second).equals(radius_point.second) && (radius_point.first).equals(center.first)){
            finalx=(int)(radiusToBe/Math.sqrt(2))+center.first;
            finaly=(int)(radius+radiusToBe/Math.sqrt(2))+center.second;
        }
        radius_point=new Pair<>(finalx,finaly);
        Log.v("Radius_3",String.valueOf(finalx)+" "+String.valueOf(finaly));
    }

    @Override
    public void setRotation(boolean isRight) {
        direction=isRight;
    }

    /**
     * Returns the same field as isDirection.
     */
    public boolean getRotation(){
        return direction;
    }
    /**
     * Returns the live list, so changes made by the caller affect the next draw.
     */
    public ArrayList<Double> getCurrent_angle() {
        return current_angle;
    }

    public void setCurrent_angle(ArrayList<Double> current_angle) {
        this.current_angle = current_angle;
    }

    public void setImage(Bitmap image) {
        this.image = image;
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
        // Clearing first drops any label entry as well; setText below appends it again.
        current_angle.clear();
        for(int i=0;i<sprites.size();i++){
            // Spreads sprites evenly around the curve; 4 sprites get 0, π/2, π and 3π/2.
            current_angle.add(i*2*Math.PI/sprites.size());
        }
        this.sprites = sprites;
        // Runs after sprites is assigned because setText divides by sprites.size() of the new
        // list.
        setText(text);
        spritesInfo=SpritesInfo.convert(sprites);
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

    /**
     * Maps the angle to a sheet row that draw() multiplies by height_1. With direction true,
     * |angle| ≤ 3 gives row 2 and up to 6 gives row 1; direction false swaps the two. So angle 4.5
     * turning right picks row 1.
     */
    @Override
    public int getDirection(Sprites sprite, int position) {
        Log.v("watch_this_angle",String.valueOf(current_angle.get(position)));
        if(direction) {
            if (Math.abs(current_angle.get(position)) <= 3) {
                sprite.direction = 2;
            } else if (Math.abs(current_angle.get(position)) <= 6) {
                // Above 6 (up to 2π) neither branch fires and the sprite keeps the row from its
                // previous call.
                sprite.direction = 1;
            }
        }
        else{
            if (Math.abs(current_angle.get(position)) <= 3) {
                sprite.direction = 1;
            } else if (Math.abs(current_angle.get(position)) <= 6) {
                sprite.direction = 2;
            }


        }
        return sprite.direction;
    }

    @Override
    public void addSprite(Sprites sprite) {
        sprites.add(sprite);
        // The new sprite starts at angle 0 rather than being respaced, so it shares that spot with
        // any sprite already there until setSprites runs.
        current_angle.add(0.0);
        spritesInfo=SpritesInfo.convert(sprites);
    }

    @Override
    public int getCount() {
        return sprites.size();
    }

    @Override
    public Bitmap getSprite_Image() {
        // Without a set image, this falls back to the first sprite's top-left cell. A 400×300
        // sheet with 4 columns and 3 rows yields a 100×75 crop at (0,0).
        if(image!=null) return image;
        else{
            if(!sprites.isEmpty()){

                Bitmap sp=sprites.get(0).image;
                return Bitmap.createBitmap(sp,0,0,sp.getWidth()/sprites.get(0).columns,sp.getHeight()/sprites.get(0).rows);
            }
            return null;
        }

    }

    @Override
    public void change_sprites_count(int count) {
        // With no sprites there is nothing to copy, so the call does nothing; a count of 0 or less
        // on a non-empty list removes every sprite.
        if(!this.sprites.isEmpty()) {
            while (this.sprites.size() < count)  {
                // The padding copies index 0, so each entry keeps its own position and frame.
                Sprites first = this.sprites.get(0);
                this.sprites.add(new Sprites(first.surfaceview, first.image, first.currentx, first.currenty, first.columns, first.rows, first.startX, first.startY, first.image_name, first.size));
            }
                while (this.sprites.size() > count)
                    this.sprites.remove(this.sprites.size() - 1);

            // Respaces all angles evenly and refreshes spritesInfo for the new length.
            setSprites(this.sprites);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Keeps growing after the stop point is reached, so the stop condition stays true on later
        // frames.
        sum_angle+=speed/3;
        if(!sprites.isEmpty()) {
            for (int i = 0; i < sprites.size(); i++) {
                if(stop_point!=0){
                    // Once stopped, the sprite is still drawn and animated, but getCurrentPoint
                    // receives 0, so its angle no longer changes.
                    if(sum_angle>=(stop_point*(Math.PI/4))){
                        Log.v("Rotatation_st",String.valueOf(getRotation()));
                        Pair<Integer, Integer> point = getCurrentPoint(0,i);
                        sprites.get(i).currentx = point.first;
                        sprites.get(i).currenty = point.second;
                        // Pre-increments and then wraps; with 4 columns the frame runs 0, 1, 2, 3,
                        // 0.
                        sprites.get(i).currentFrame = ++sprites.get(i).currentFrame % sprites.get(i).columns;
                        sprites.get(i).cadrx = sprites.get(i).currentFrame * sprites.get(i).width_1;
                        Log.v("Current angle_for you",String.valueOf(current_angle.get(i)));

                        sprites.get(i).cadry = getDirection(sprites.get(i),i) * sprites.get(i).height_1;

                        // The source cell is picked by column cadrx and row cadry; the destination
                        // is a size × size square at the sprite's position.
                        Rect src=new Rect(sprites.get(i).cadrx,sprites.get(i).cadry,sprites.get(i).cadrx+sprites.get(i).width_1,sprites.get(i).cadry+sprites.get(i).height_1);
                        Rect dst=new Rect((int)(sprites.get(i).currentx),(int)sprites.get(i).currenty,(int)(sprites.get(i).currentx+sprites.get(i).size),(int)(sprites.get(i).currenty+sprites.get(i).size));

                        canvas.drawBitmap( sprites.get(i).image, src, dst, sprites.get(i).paint);
                    }
                    else{
                        Log.v("Rotatation_st",String.valueOf(getRotation()));
                        // Before the stop point, the sprite advances by the full speed.
                        Pair<Integer, Integer> point = getCurrentPoint(getSpeed(),i);
                        sprites.get(i).currentx = point.first;
                        sprites.get(i).currenty = point.second;
                        sprites.get(i).currentFrame = ++sprites.get(i).currentFrame % sprites.get(i).columns;
                        sprites.get(i).cadrx = sprites.get(i).currentFrame * sprites.get(i).width_1;
                        Log.v("Current angle_for you",String.valueOf(current_angle.get(i)));

                        sprites.get(i).cadry = getDirection(sprites.get(i),i) * sprites.get(i).height_1;

                        Rect src=new Rect(sprites.get(i).cadrx,sprites.get(i).cadry,sprites.get(i).cadrx+sprites.get(i).width_1,sprites.get(i).cadry+sprites.get(i).height_1);
                        Rect dst=new Rect((int)(sprites.get(i).currentx),(int)sprites.get(i).currenty,(int)(sprites.get(i).currentx+sprites.get(i).size),(int)(sprites.get(i).currenty+sprites.get(i).size));

                        canvas.drawBitmap( sprites.get(i).image, src, dst, sprites.get(i).paint);

                    }
                }
                else{
                    Log.v("Rotatation_st",String.valueOf(getRotation()));
                    // With stop_point 0, the sprite always moves.
                    Pair<Integer, Integer> point = getCurrentPoint(getSpeed(),i);
                    sprites.get(i).currentx = point.first;
                    sprites.get(i).currenty = point.second;
                    sprites.get(i).currentFrame = ++sprites.get(i).currentFrame % sprites.get(i).columns;
                    sprites.get(i).cadrx = sprites.get(i).currentFrame * sprites.get(i).width_1;
                    Log.v("Current angle_for you",String.valueOf(current_angle.get(i)));

                    sprites.get(i).cadry = getDirection(sprites.get(i),i) * sprites.get(i).height_1;

                    Rect src=new Rect(sprites.get(i).cadrx,sprites.get(i).cadry,sprites.get(i).cadrx+sprites.get(i).width_1,sprites.get(i).cadry+sprites.get(i).height_1);
                    Rect dst=new Rect((int)(sprites.get(i).currentx),(int)sprites.get(i).currenty,(int)(sprites.get(i).currentx+sprites.get(i).size),(int)(sprites.get(i).currenty+sprites.get(i).size));

                    canvas.drawBitmap( sprites.get(i).image, src, dst, sprites.get(i).paint);

                }

            }
        }
        else{
            // With no sprites, the label follows angle index 0 and is shifted left by the same
            // per-character estimate as setText.
            if(text!=null){
                if(stop_point!=0){
                    if(sum_angle>=(stop_point*(Math.PI/4))){
                        Pair<Integer, Integer> point = getCurrentPoint(0,0);
                        text.currentx = point.first- (text.size) * 0.3f * text.text.length();
                        text.currenty = point.second;
                    }
                    else{
                        Pair<Integer, Integer> point = getCurrentPoint(getSpeed(),0);
                        text.currentx = point.first- (text.size) * 0.3f * text.text.length();
                        text.currenty =  point.second;

                    }
                }
                else{
                    Pair<Integer, Integer> point = getCurrentPoint(getSpeed(),0);
                    text.currentx = point.first- (text.size) * 0.3f * text.text.length();
                    text.currenty =  point.second;
                }
                // The Paint is rebuilt on every frame from the current Text_Model, so changes to
                // color, size or style show on the next draw.
                Paint textp=new Paint();
                textp.setAntiAlias(true);
                textp.setColor(getText().color);
                textp.setTextSize(getText().size);
                if(!getText().fill_mode) {
                    // When fill_mode is off, the text is drawn as a 2 px outline.
                    textp.setStrokeWidth(2);
                    textp.setStyle(Paint.Style.STROKE);
                }
                else{
                    textp.setStyle(Paint.Style.FILL);
                }
                // The shadow radius is one eighth of the text size, so size 40 gives 5, with a
                // fixed (10,10) offset.
                if(getText().shadow) textp.setShadowLayer(((float)getText().size/8), 10, 10, Color.BLACK);
                canvas.drawText(getText().text,getText().currentx,getText().currenty,textp);
            }


        }


    }

    /**
     * Draws the handle at center: a filled circle of radius 30, then an 8 px ring on the same
     * circle drawn second so it sits on top.
     */
    public void touch_draw(Canvas canvas) {
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#A6F2DE"));
        canvas.drawCircle(center.first,center.second,30,paint);

        paint=new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.parseColor("#1BDEAA"));
        canvas.drawCircle(center.first,center.second,30,paint);
    }

    public void change_size(int size) {
        // The loop variable shadows the field but points at each element of it.
        for(Sprites sprites:sprites){
            sprites.size=size;
        }
        // Besides refreshing spritesInfo, this resets every angle to even spacing, so sprites jump
        // back to their start positions.
        setSprites(sprites);
    }

    @Override
    public void onstatic_draw(Canvas canvas) {
        // Restarts the stop countdown and, through setSprites, respaces the angles before anything
        // is drawn.
        sum_angle=0;
        setSprites(sprites);
        setText(text);
        if(!sprites.isEmpty()) {
            Log.v("center_and_radius3",String.valueOf(center.first)+","+String.valueOf(center.second)+" "+ String.valueOf(radius_point.first)+","+ String.valueOf(radius_point.second));
            for (int i = 0; i < sprites.size(); i++) {

                // Same radius as getCurrentPoint but truncated to int.
                int radius = (int) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
                // Same even spacing that setSprites stores, so the next draw() starts from the
                // positions shown here.
                double phi=2*i*Math.PI/sprites.size();
                double x = (1 * (Math.pow(Math.sin(phi),3))*16);

                double y = (1 * (13*Math.cos(phi)-5*Math.cos(phi*2)-2*Math.cos(phi*3)-Math.cos(phi*4)));

                // Each sprite is offset by its own size here, where getCurrentPoint uses only the
                // first sprite's size.
                x=radius*x+center.first-(sprites.get(i).size)/2;
                y=-(radius*y)+center.second-(sprites.get(i).size)/2;
                sprites.get(i).currentx = (int) x;
                sprites.get(i).currenty =  (int) y;
                sprites.get(i).cadrx = (sprites.get(i).currentFrame) * sprites.get(i).width_1;

                // The row is fixed at 0 at rest, whatever getDirection would pick.
                sprites.get(i).cadry = 0 * sprites.get(i).height_1;

                Rect src=new Rect(sprites.get(i).cadrx,sprites.get(i).cadry,sprites.get(i).cadrx+sprites.get(i).width_1,sprites.get(i).cadry+sprites.get(i).height_1);
                Rect dst=new Rect((int)(sprites.get(i).currentx),(int)sprites.get(i).currenty,(int)(sprites.get(i).currentx+sprites.get(i).size),(int)(sprites.get(i).currenty+sprites.get(i).size));

                canvas.drawBitmap( sprites.get(i).image, src, dst, sprites.get(i).paint);

            }
        }
        else{
            if(text!=null){
                int radius = (int) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
                // At 2π, cos gives 1.0, so y = 13 − 5 = 8 and x = 0. The baseline therefore sits 8
                // · radius above center; radius 5 puts it 40 px up.
                double phi=2*Math.PI;
                int x = (int) ((Math.pow(Math.sin(phi),3))*16);

                int y = (int) ((13*Math.cos(phi)-5*Math.cos(2*phi)));

                x=radius*x+center.first;
                y=-(radius*y)+center.second;
                text.currentx = x-(text.size)*0.3f*(text.text.length());
                text.currenty =  y;

                Paint textp=new Paint();
                textp.setAntiAlias(true);
                textp.setColor(getText().color);
                textp.setTextSize(getText().size);
                if(!getText().fill_mode) {
                    textp.setStrokeWidth(2);
                    textp.setStyle(Paint.Style.STROKE);
                }
                else{
                    textp.setStyle(Paint.Style.FILL);
                }
                if(getText().shadow) textp.setShadowLayer(((float)getText().size/8), 10, 10, Color.BLACK);
                canvas.drawText(getText().text,getText().currentx,getText().currenty,textp);
            }

        }
    }

    @Override
    public void line_draw(Canvas canvas, Paint paint) {

        // Kept as a float, unlike the truncated radius in onstatic_draw.
        float radius = (float) Math.sqrt(Math.pow(center.first - radius_point.first, 2) + Math.pow(center.second - radius_point.second, 2));
        // The outline is sampled at 400 points of the curve the sprites follow.
        for (int ang = 0; ang < 400; ang++) {
            // Step of 2π / 400 ≈ 0.0157 rad.
            double phi=2*ang*Math.PI/400f;
            float x = (float) ((1) * (Math.pow(Math.sin(phi),3))*16);

            float y = (float) (((1) * (13*Math.cos(phi)-5*Math.cos(phi*2)-2*Math.cos(phi*3)-Math.cos(phi*4))));
            // No sprite-size offset is applied, so the dots trace the path of sprite middles.
            x=radius*x+center.first;
            y=-(radius*y)+center.second;
            canvas.drawPoint(x, y, paint);
        }
        Log.v("Center_X",String.valueOf(center.first));
        Log.v("Center_Y",String.valueOf(center.second));
        Log.v("Radius_Point_X",String.valueOf(radius_point.first));
        Log.v("Radius_Point_Y",String.valueOf(radius_point.second));
        Log.v("first_square",String.valueOf(Math.pow(center.first-radius_point.first,2)));
        Log.v("second_square",String.valueOf(Math.pow(center.second-radius_point.second,2)));
        Log.v("radius_square",String.valueOf(Math.pow(center.second-radius_point.second,2)+Math.pow(center.first-radius_point.first,2)));
        Log.v("sqrt_from_zero",String.valueOf(Math.sqrt(Math.sqrt(Math.pow(center.first-radius_point.first,2)+Math.pow(center.second-radius_point.second,2)))));
        Log.v("Radius",String.valueOf(radius));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle=new Bundle();
        bundle.putInt("centerx",center.first);
        bundle.putInt("centery",center.second);
        bundle.putParcelable("text_model",text);
        bundle.putInt("radiuspointx",radius_point.first);
        bundle.putInt("radiuspointy",radius_point.second);
        bundle.putBoolean("destination",direction);
        bundle.putInt("stop_point",stop_point);
        // spritesInfo is written instead of sprites, so it must reflect the current sprites before
        // parceling.
        bundle.putParcelableArrayList("sprites",spritesInfo);
        ArrayList<String> angl=new ArrayList<>();
        // Angles are written as strings, which the Parcel constructor parses back into doubles.
        for(double angle:current_angle){
            angl.add(String.valueOf(angle));
        }
        bundle.putStringArrayList("angles",angl);
        bundle.putDouble("speed",speed);
        dest.writeBundle(bundle);
    }
    /**
     * Used by the Android Parcelable machinery to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<Heart_movement> CREATOR = new Creator<Heart_movement>() {
        @Override
        public Heart_movement createFromParcel(Parcel in) {
            return new Heart_movement(in);
        }

        @Override
        public Heart_movement[] newArray(int size) {
            return new Heart_movement[size];
        }
    };
}
