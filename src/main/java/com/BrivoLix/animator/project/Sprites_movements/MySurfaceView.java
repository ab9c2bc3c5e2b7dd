/*
 * A drawing surface that renders a list of animation layers (line, point, square, circle and heart
 * movement objects) on a background thread, places a new sprite or text layer where the user taps,
 * and then lets touches drag or rotate the current layer. A tap creates a Line_movement, wraps it
 * in a Layer, appends it to layers, makes it current_layer and opens an InspectorFragment on tab
 * 1, after which touchable is false and touches edit instead. SurfaceThread calls draw roughly
 * every 100 ms onto the holder canvas and, while a recording surface exists, onto that surface
 * too. Recording takes the order initializeRecorder, startRecording, stopRecording. layers,
 * current_layer and edit_mode are shared by the UI thread and the drawing thread, and the loops
 * over layers catch ConcurrentModificationException.
 */
package com.BrivoLix.animator.project.Sprites_movements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.BrivoLix.animator.ProjectActivity;
import com.BrivoLix.animator.R;
import com.BrivoLix.animator.project.fragments.InspectorFragment;
import com.BrivoLix.animator.project.main.Actor;
import com.BrivoLix.animator.project.main.Layer;
import com.BrivoLix.animator.project.workingfragments.ProjectFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = MySurfaceView.class.getSimpleName();
    /**
     * Created anew in each surfaceCreated and stopped and joined in surfaceDestroyed.
     */
    private SurfaceThread thread;
    /**
     * The recorder's input surface. It is non-null only between initializeRecorder and
     * stopRecording, and it is read and replaced only while holding this view's monitor.
     */
    private Surface videoSurface;
    /**
     * Assigned only after prepare succeeds, so a failed initializeRecorder keeps whatever recorder
     * was set before.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Set true only after MediaRecorder.start returns. stopRecording refuses to run while it is
     * false.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);

    public ArrayList<Circle_movement> getCircle_lines() {
        return circle_lines;
    }

    public void setCircle_lines(ArrayList<Circle_movement> circle_lines) {
        this.circle_lines = circle_lines;
    }

    public ArrayList<Line_movement> getLine_movements() {
        return line_movements;
    }

    public void setLine_movements(ArrayList<Line_movement> line_movements) {
        this.line_movements = line_movements;
    }

    public ArrayList<Square_movement> getSquare_lines() {
        return square_lines;
    }

    public void setSquare_lines(ArrayList<Square_movement> square_lines) {
        this.square_lines = square_lines;
    }



    /**
     * Each shape list is appended to by the matching set method. line_movements also receives the
     * Line_movement of every layer placed by touch.
     */
    public ArrayList<Circle_movement>circle_lines=new ArrayList<>();
    public ArrayList<Square_movement>square_lines=new ArrayList<>();
    public ArrayList<Line_movement>line_movements=new ArrayList<>();
    /**
     * The layers drawn in order on each frame. The UI thread appends to it while the drawing
     * thread iterates it, and setLayers replaces it with a copy.
     */
    public ArrayList<Layer>layers=new ArrayList<>();
    /**
     * Position checked by checkWall against the view bounds.
     */
    float currentx=0.0f;
    float currenty=0.0f;
    /**
     * The layer that touch moves or rotates and that draw highlights. It is set to the newest
     * layer when a layer is placed.
     */
    public Layer current_layer;
    /**
     * Grid size of the sprite sheet. Both are used as divisors to cut the first cell, so they must
     * be nonzero whenever sprite_image is set.
     */
    int sprite_rows;
    int sprite_columns;
    Circle_movement circle_movement;
    Line_movement line_movement;
    Square_movement square_movement;
    Paint paint;

    /**
     * Centers the circle on half the layout-param size of the fragment's surface view, not its
     * measured size. Example: params 1080x1920 give a center of (540,960). The radius point is
     * (300,300).
     */
    public void setCircle_movement() {
        this.circle_movement=new Circle_movement( new Pair<>(fragment.getMySurfaceView().getLayoutParams().width / 2, fragment.getMySurfaceView().getLayoutParams().height / 2), new Pair<>(300, 300));
        circle_lines.add(circle_movement);
        Log.v("xcenter,ycenter,xradiuspoint,yradiuspoint",""+circle_movement.center.first+" "+circle_movement.center.second+" "+circle_movement.radius_point.first+" "+circle_movement.radius_point.second);
    }

    /**
     * Same placement rule as the circle, with the radius point at (200,200).
     */
    public void setSquare_movement() {
        this.square_movement=new Square_movement( new Pair<>(fragment.getMySurfaceView().getLayoutParams().width / 2, fragment.getMySurfaceView().getLayoutParams().height / 2), new Pair<>(200, 200));
        square_lines.add(square_movement);


    }

    /**
     * Fixed endpoints (100,200) and (500,400), independent of the view size.
     */
    public void setLine_movement() {
        this.line_movement=new Line_movement( new Pair<>(100, 200), new Pair<>(500, 400));
        line_movements.add(line_movement);
    }

    public void setFragment(ProjectFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Owning fragment. It supplies the inspector host, the layer list, image_rest and the
     * surface-view size used for the background.
     */
    ProjectFragment fragment;

    public SurfaceThread getThread() {
        return thread;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }
    /**
     * Refreshed from getHeight and getWidth at every draw. checkWall reads them.
     */
    float height;
    float width;
    Bitmap background;
    /**
     * 300000 ms, that is five minutes, exposed through getStartTimeInMillis.
     */
    private static final long START_TIME_IN_MILLIS=300000;
    Bitmap sprite_image;
    boolean mTimerRunning;
    /**
     * Subtracted from a tap's coordinates to get a new layer's anchor. Example: a tap at (400,600)
     * anchors at (275,475). Text layers add it back for their drawing position.
     */
    private static final int TOUCH_POINT_COMPANSATING_CONSTANT=125;
    /**
     * When true and no sprite image is set, the next ACTION_DOWN places a text layer. onTouchEvent
     * then clears it.
     */
    public boolean IsTextAdded=false;
    public void setThread(SurfaceThread thread) {
        this.thread = thread;
    }

    public void setStart_state(int type) {
        start_state=type;
    }

    /**
     * While the image is non-null and touchable is true, the next ACTION_DOWN places this sheet as
     * a new sprite layer.
     */
    public void setSprite_image(Bitmap sprite_image,int columns,int rows) {
        this.sprite_image=sprite_image;
        sprite_columns=columns;
        sprite_rows=rows;
    }

    CountDownTimer countDownTimer;
    /**
     * Font size for new text layers. The layer size becomes 70*2.5 = 175.
     */
    int starting_text_size=70;
    public void setCountDownTimer(CountDownTimer countDownTimer) {
        this.countDownTimer=countDownTimer;
    }
    int count=0;
    int touch_count=0;
    int st=0;
    /**
     * True means the next ACTION_DOWN creates a layer. Placement sets it false, so later touches
     * edit current_layer until isTouchable(true) re-arms it.
     */
    boolean touchable=true;
    Bitmap img;
    Canvas canvas;

    /**
     * Copies the array into a raw list and appends that list as a single entry of coders. The
     * array must not be null, because its length is read.
     */
    public void setCoders(Parcelable[]parcelables){
        LinkedList copy=new LinkedList();
        for(int i=0;i<parcelables.length;i++){
            copy.add(parcelables[i]);
        }
        coders.addLast(copy);
    }

    private InspectorFragment inspectorFragment;
    /**
     * Velocities that checkWall reverses at the view edges.
     */
    float stepx=0,  stepy=0;
    boolean touchevent=false;
    /**
     * Registering the holder callback makes surfaceCreated start the drawing thread. The cast
     * requires the fragment to be attached to a ProjectActivity that holds the project tab layout.
     * Edit mode starts on.
     */
    public MySurfaceView(Context context, ProjectFragment fragment) {
        super(context);
        getHolder().addCallback(this);
        this.fragment=fragment;
        this.resources=getResources();
        this.edit_mode=true;
        this.tab=((ProjectActivity)fragment.requireActivity()).findViewById(R.id.project_tabs);
        this.start_state=0;
        setFocusable(true);
    }
    Resources resources;
    /**
     * Each entry is one setCoders call's copy of its parcelables.
     */
    LinkedList<LinkedList>coders=new LinkedList<LinkedList>();
    LinkedList<CountDownTimer>timers=new LinkedList<CountDownTimer>();
    LinkedList<Integer>counts=new LinkedList<Integer>();
    ArrayList<SpritesInfo>infoSprites=new ArrayList<>();
    public ArrayList<SpritesInfo> getInfoSprites() {
        return infoSprites;
    }

    public void setInfoSprites(ArrayList<SpritesInfo> infoSprites) {
        this.infoSprites = infoSprites;
    }
    String image_name;


    public void isTouchable(boolean t){
        touchable=t;
    }

    public Bitmap createPhoto(){
        // Returns the top-left cell of the sprite sheet. Example: a 400x200 sheet with 4 columns
        // and 2 rows gives a 100x100 cell. sprite_columns and sprite_rows must be nonzero.
        return Bitmap.createBitmap(sprite_image,0,0,sprite_image.getWidth()/sprite_columns,sprite_image.getHeight()/sprite_rows);
    }

    /**
     * Last touch coordinates. After a placement they hold the offset anchor, not the raw tap.
     */
    float touchxC,touchyC,touchxR,touchyR;
    /**
     * Frame counter shared by draw. It sets the highlight gray level and dash phase and moves each
     * edit-mode frame by the current layer's speed.
     */
    int i=0;
    public void setImageBackground(Bitmap bk) {
        background=bk;
    }
    public Bitmap getImageBackground() {
        return background;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so every surface creation gets a new one.
        // surfaceDestroyed joins the old one first.
        thread = new SurfaceThread(getHolder(),this);
        thread.start();
    }
    public void touch_screen_with_layer(){
    }
    ArrayList<Sprites>sprite=new ArrayList<Sprites>();
    int povt=0;


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Flips a velocity when the image touches or crosses an edge. Example: width 1080, image width
     * 100 and currentx 990 give 1090 >= 1080, so stepx changes sign. img must be set.
     */
    void checkWall(){
        if (currentx<=0||currentx+img.getWidth()>=width)
            stepx=-stepx;
        if (currenty<=0||currenty+img.getHeight()>=height)
            stepy=-stepy;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the volatile flag ends the loop. The join is retried after every interrupt, so
        // the method returns only once the thread has stopped locking the holder's canvas.
        boolean retry=true;
        thread.runBool=false;
        while(retry){
            try{
                thread.join();
                retry=false;
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }

    }
    int start_state;
    private long mTimeleftinmills;
    boolean move_obj=false;
    boolean rotate_obj=false;

    /**
     * Rebuilds the inspector for the last layer, which requires layers to be non-empty. The
     * preview is the sheet's first cell when a sprite image is set, or else the layer's own
     * current image if it has one.
     */
    public void set_restore_Inspector_fragment() {

        inspectorFragment =new InspectorFragment();
        inspectorFragment.setLayer(layers.get(layers.size() - 1));
        if(sprite_image!=null) {
            inspectorFragment.setImage(Bitmap.createBitmap(sprite_image, 0, 0, sprite_image.getWidth() / sprite_columns, sprite_image.getHeight() / sprite_rows));
        }else{
            if (layers.get(layers.size() - 1).get_current_image(getContext()) != null) {
                inspectorFragment.setImage(layers.get(layers.size() - 1).get_current_image(getContext()));
            }
        }
        fragment.setInspectorFragment(inspectorFragment);
    }

    private TabLayout tab;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchable) {
            if (sprite_image != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchevent = true;

                    touchxC = event.getX() - TOUCH_POINT_COMPANSATING_CONSTANT;
                    touchyC = event.getY() - TOUCH_POINT_COMPANSATING_CONSTANT;
                    // Both ends start at the anchor, so the new path has zero length until it is
                    // edited.
                    line_movements.add(new Line_movement(new Pair<>((int) touchxC, (int) touchyC), new Pair<>((int) touchxC, (int) touchyC)));
                    line_movements.get(line_movements.size() - 1).addSprite(new Sprites(this, sprite_image, touchxC, touchyC, sprite_columns, sprite_rows, touchxC, touchyC, image_name, 250));
                    // The Layer wraps the same Line_movement instance held in line_movements, so
                    // edits through either are shared.
                    layers.add(new Layer( line_movements.get(line_movements.size() - 1),getContext()));

                    inspectorFragment = new InspectorFragment();
                    inspectorFragment.setLayer(layers.get(layers.size() - 1));
                    Log.v("center_and_radius1", "" + line_movements.get(line_movements.size() - 1).getCenter().first + "," + line_movements.get(line_movements.size() - 1).getCenter().second + " " + line_movements.get(line_movements.size() - 1).getRadius_point().first + "," + line_movements.get(line_movements.size() - 1).getRadius_point().second);
                    inspectorFragment.setImage(Bitmap.createBitmap(sprite_image, 0, 0, sprite_image.getWidth() / sprite_columns, sprite_image.getHeight() / sprite_rows));
                    // The new inspector is handed over before tab 1 is selected, so the tab shows
                    // it and does not bring back the previous one.
                    this.fragment.setInspectorFragment(inspectorFragment);
                    tab.selectTab(tab.getTabAt(1));

                    setEdit_mode(true);
                    // Hands later touches to the edit branch below.
                    this.touchable = false;
                    this.fragment.setLayers(layers);
                    current_layer = layers.get(layers.size() - 1);

                        // Shows the new inspector in the tab container. The layer list and
                        // current_layer were set just before, so the inspector sees the new layer.
                        this.fragment.requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.project_tab_container, inspectorFragment).commit();
                }
            }else if(IsTextAdded){
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchevent=true;
                    touchxC=event.getX()-TOUCH_POINT_COMPANSATING_CONSTANT;
                    touchyC=event.getY()-TOUCH_POINT_COMPANSATING_CONSTANT;
                    line_movements.add(new Line_movement(new Pair<>((int)touchxC,(int)touchyC),new Pair<>((int)touchxC,(int)touchyC)));
                    // Centers the text horizontally on the tap using an estimated glyph width of
                    // 0.6 times the size. Example: size 70 and a 9-character name give 70*0.6*9/2
                    // = 189; a tap at x=400 gives anchor 275, +125 = 400, and 400-189 = 211.
                    line_movements.get(line_movements.size()-1).setText(new Text_Model(this,touchxC+TOUCH_POINT_COMPANSATING_CONSTANT-starting_text_size*0.6f*getResources().getString(R.string.new_layer_name).length()/2f,touchyC+TOUCH_POINT_COMPANSATING_CONSTANT,touchxC+TOUCH_POINT_COMPANSATING_CONSTANT,touchyC+TOUCH_POINT_COMPANSATING_CONSTANT,starting_text_size, Color.parseColor("#000000")));
                    line_movements.get(line_movements.size()-1).getText().text=getResources().getString(R.string.new_layer_name);
                    layers.add(new Layer( line_movements.get(line_movements.size() - 1),getContext()));
                    // 70*2.5 gives a layer size of 175.
                    layers.get(layers.size()-1).setSize((int) (starting_text_size*2.5));
                    inspectorFragment =new InspectorFragment();
                    inspectorFragment.setLayer(layers.get(layers.size() - 1));
                    Log.v("center_and_radius1", "" + line_movements.get(line_movements.size() - 1).getCenter().first + "," + line_movements.get(line_movements.size() - 1).getCenter().second + " " + line_movements.get(line_movements.size() - 1).getRadius_point().first + "," + line_movements.get(line_movements.size() - 1).getRadius_point().second);

                this.fragment.setInspectorFragment(inspectorFragment);
                tab.selectTab(tab.getTabAt(1));

                setEdit_mode(true);
                this.touchable=false;
                this.fragment.setLayers(layers);
                current_layer=layers.get(layers.size()-1);
                this.fragment.requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.project_tab_container,inspectorFragment).commit();
                // Cleared so that the next tap does not add a second text layer.
                IsTextAdded=false;
                }
            }
            return true;
        }
        // In edit mode a down only re-arms edit mode when it is off, and does no hit-test on that
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isEdit_mode()) {
                edit_mode = true;
            } else {
                if(current_layer!=null) {
                    // Type names map to codes. Unknown types keep -10 and fall to the default,
                    // whose handles are at (0,0).
                    int code = -10;
                    Pair<Integer, Integer> touch, rotate_touch;
                    String type=current_layer.getType();
                    switch (type){
                        case "line":
                            code=0;
                            break;
                        case "point":
                            code=1;
                            break;
                        case "square":
                            code=2;
                            break;
                        case "circle":
                            code=3;
                            break;
                        case "heart":
                            code=4;
                            break;
                    }
                    switch (code) {
                        case 0:
                        case 1:
                            Line_movement line = (Line_movement) current_layer.getCurrentType();
                            touch = line.getCenter();
                            rotate_touch = line.getRadius_point();
                            break;
                        case 2:
                            Square_movement square = (Square_movement) current_layer.getCurrentType();
                            touch = square.getCenter();
                            rotate_touch = square.getRadius_point();
                            break;
                        case 3:
                            Circle_movement circle = (Circle_movement) current_layer.getCurrentType();
                            touch = circle.getCenter();
                            rotate_touch = circle.getRadius_point();
                            break;
                        case 4:
                            Heart_movement heart = (Heart_movement) current_layer.getCurrentType();
                            touch = heart.getCenter();
                            rotate_touch = heart.getRadius_point();
                            break;
                        default:
                            touch = new Pair<>(0, 0);
                            rotate_touch = new Pair<>(0, 0);
                            break;

                    }
                    touchxC = event.getX();
                    touchyC = event.getY();
                    // A handle is hit when it lies strictly inside a 100x100 box around the
                    // finger. Example: touch (300,400) and center (320,430) give 250<320<350 and
                    // 350<430<450, so the center is grabbed. Both flags can be true if the handles
                    // are within 50 px of each other.
                    move_obj = (touchxC - 50 < touch.first && touch.first < touchxC + 50) && (touchyC - 50 < touch.second && touch.second < touchyC + 50);
                    rotate_obj = (touchxC - 50 < rotate_touch.first && rotate_touch.first < touchxC + 50) && (touchyC - 50 < rotate_touch.second && rotate_touch.second < touchyC + 50);
                }
            }

        }
        // move_obj and rotate_obj are recomputed only on ACTION_DOWN, so they persist across moves
        // until the next down.
        if (event.getAction() == MotionEvent.ACTION_MOVE){

            // Shifts the whole shape by the finger's offset from the old center. Example: center
            // (320,430), radius point (400,430) and finger (330,440) give a delta of (10,10), so
            // the radius point becomes (410,440) and the center (330,440).
            if (move_obj) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (current_layer != null) {
                    int code = -10;
                    String type=current_layer.getType();
                    switch (type){
                        case "line":
                            code=0;
                            break;
                        case "point":
                            code=1;
                            break;
                        case "square":
                            code=2;
                            break;
                        case "circle":
                            code=3;
                            break;
                        case "heart":
                            code=4;
                            break;
                    }
                    switch (code) {
                        case 0:
                        case 1:
                            Line_movement line = (Line_movement) current_layer.getCurrentType();
                            if(line.getText()!=null){
                                line.getText().currentx+=x-line.getCenter().first;
                                line.getText().currenty+=y-line.getCenter().second;
                            }
                            // The radius point and text are moved before setCenter because their
                            // delta reads the old center. Reversing the order would make the delta
                            // zero.
                            line.setRadius_point(new Pair<>(line.getRadius_point().first + x - line.getCenter().first, line.getRadius_point().second + y - line.getCenter().second));

                            line.setCenter(new Pair<>(x, y));

                            break;
                        case 2:
                            Square_movement square = (Square_movement) current_layer.getCurrentType();
                            if(square.getText()!=null){
                                square.getText().currentx+=x-square.getCenter().first;
                                square.getText().currenty+=y-square.getCenter().second;
                            }
                            square.setRadius_point(new Pair<>(square.getRadius_point().first + x - square.getCenter().first, square.getRadius_point().second + y - square.getCenter().second));

                            square.setCenter(new Pair<>(x, y));

                            break;
                        case 3:
                            Circle_movement circle = (Circle_movement) current_layer.getCurrentType();
                            if(circle.getText()!=null){
                                circle.getText().currentx+=x-circle.getCenter().first;
                                circle.getText().currenty+=y-circle.getCenter().second;
                            }
                            circle.setRadius_point(new Pair<>(circle.getRadius_point().first + x - circle.getCenter().first, circle.getRadius_point().second + y - circle.getCenter().second));

                            circle.setCenter(new Pair<>(x, y));

                            break;
                        case 4:
                            Heart_movement heart = (Heart_movement) current_layer.getCurrentType();
                            if(heart.getText()!=null){
                                heart.getText().currentx+=x-heart.getCenter().first;
                                heart.getText().currenty+=y-heart.getCenter().second;
                            }
                            heart.setRadius_point(new Pair<>(heart.getRadius_point().first + x - heart.getCenter().first, heart.getRadius_point().second + y - heart.getCenter().second));

                            heart.setCenter(new Pair<>(x, y));

                            break;

                    }
                }
            }
            // Of all the types, only line layers (code 0) respond to rotation. The others compute
            // a code and change nothing.
            if (rotate_obj) {

                int x = (int) event.getX();
                int y = (int) event.getY();
                if (current_layer != null) {
                    int code = -10;
                    String type=current_layer.getType();
                    switch (type){
                        case "line":
                            code=0;
                            break;
                        case "point":
                            code=1;
                            break;
                        case "square":
                            code=2;
                            break;
                        case "circle":
                            code=3;
                            break;
                    }
                    if (code == 0) {
                        Line_movement line = (Line_movement) current_layer.getCurrentType();
                        line.change_line(x, y);
                        // The layer radius is a third of the finger's distance from the center.
                        // Example: center (100,100) and finger (400,500) give a distance of 500
                        // and a radius of 166.
                        current_layer.setRadius((int) Math.sqrt(Math.pow(line.center.first - x, 2) + Math.pow(line.center.second - y, 2)) / 3);
                    }
                }
            }

        }

        return true;
    }



    /**
     * Called by the drawing thread for both the holder canvas and the recorder canvas. It paints
     * the background, then either the edit view (static frames plus the current layer's object and
     * dashed path) or the play view (each layer's animated draw).
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        width=getWidth();
        height=getHeight();
        if(fragment.getMySurfaceView().getImageBackground()==null){
            canvas.drawARGB(255,255,255,255);
        }else{
            // Copies the top-left region of the background, the size of the surface view's right
            // and bottom, onto the same region 1:1 without scaling.
            canvas.drawBitmap(getImageBackground(),new Rect(0,0,fragment.getMySurfaceView().getRight(),fragment.getMySurfaceView().getBottom()),new Rect(0,0,fragment.getMySurfaceView().getRight(),fragment.getMySurfaceView().getBottom()),paint);
        }
        this.canvas=canvas;
        // Dashed stroke for the current layer's path. Its gray level and dash phase both come from
        // i, so the dashes appear to crawl as i changes.
        Paint p=new Paint();

        p.setStyle(Paint.Style.STROKE);
        Path path = new Path();

        // floorMod keeps the channel in 0..254 even when i goes negative. Example: i = -10 gives
        // 245.
        p.setColor(Color.rgb(Math.floorMod(i,255),Math.floorMod(i,255),Math.floorMod(i,255)));

        path.addCircle(0.0f, 0.0f, 16, Path.Direction.CW);

// Dashed line.
        p.setPathEffect(new DashPathEffect(new float[] { 32, 16 }, i));

        p.setStrokeWidth(8);
        // The layer-count badge on tab 2 is updated only on API 28 and above, on the main thread:
        // the drawing thread draws here too.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P&&layers!=null) {
            ((ProjectActivity) getContext()).runOnUiThread(() -> tab.getTabAt(2).getOrCreateBadge().setNumber(layers.size()));
        }
        // Edit mode draws each layer's static frame and then the current layer's live object and
        // path on top.
        if(isEdit_mode()){
            if (!layers.isEmpty()) {
                try {
                    for (Layer lay : layers) {
                        int code=-10;
                        String type=lay.getType();
                        switch (type){
                            case "line":
                                code=0;
                                break;
                            case "point":
                                code=1;
                                break;
                            case "square":
                                code=2;
                                break;
                            case "circle":
                                code=3;
                                break;
                            case "heart":
                                code=4;
                                break;
                        }
                        switch (code) {
                            case 0:
                            case 1:
                                Line_movement line_movement = (Line_movement) lay.getCurrentType();
                                line_movement.onstatic_draw(canvas);
                                break;
                            case 2:
                                Square_movement squaremove = (Square_movement) lay.getCurrentType();
                                squaremove.onstatic_draw(canvas);
                                break;
                            case 3:
                                Circle_movement mover = (Circle_movement) lay.getCurrentType();
                                mover.onstatic_draw(canvas);
                                break;
                            case 4:
                                Heart_movement heart_movement = (Heart_movement) lay.getCurrentType();
                                heart_movement.onstatic_draw(canvas);
                                break;
                        }
                    }
                } catch (ConcurrentModificationException c) {
                    Log.d("concurrentm", "" + c);
                }

                if (current_layer != null) {
                    // Advances the dash phase by speed/2+3 per frame, negated when the layer's
                    // direction flag is true. Example: speed 10 moves i by 8 each frame.
                    i+=(current_layer.getDirection()? -((current_layer.getSpeed()/2)+3):(current_layer.getSpeed()/2)+3);
                    current_layer.draw_current_object(canvas);
                    current_layer.draw_current_line(canvas, p);

                }

            }
        }else{
            // Play mode calls each layer's animated draw. Unknown types are skipped.
            if (!layers.isEmpty()) {
                try {
                    for (Layer lay : layers) {
                        int code=-10;
                        String type=lay.getType();
                        switch (type){
                            case "line":
                                code=0;
                                break;
                            case "point":
                                code=1;
                                break;
                            case "square":
                                code=2;
                                break;
                            case "circle":
                                code=3;
                                break;
                            case "heart":
                                code=4;
                                break;
                        }
                        switch (code) {
                            case 0:
                                Line_movement line = (Line_movement) lay.getCurrentType();
                                line.draw(canvas);
                                break;
                            case 1:
                                Line_movement point = (Line_movement) lay.getCurrentType();
                                point.draw(canvas);
                                break;
                            case 2:
                                Square_movement squaremove = (Square_movement) lay.getCurrentType();
                                squaremove.draw(canvas);
                                break;
                            case 3:
                                Circle_movement mover = (Circle_movement) lay.getCurrentType();
                                mover.draw(canvas);
                                break;
                            case 4:
                                Heart_movement heart_movement = (Heart_movement) lay.getCurrentType();
                                heart_movement.draw(canvas);
                                break;
                            default:

                                break;
                        }
                    }
                } catch (ConcurrentModificationException c) {
                    Log.d("concurrentm", "" + c);
                }

            }

        }


    }
/**
 * Renders a view into a new ARGB_8888 bitmap, with its background drawable or else white under it.
 * The view must have nonzero width and height, because Bitmap.createBitmap rejects zero or
 * negative sizes.
 */
public static Bitmap getBitmapFromView(View v) {
    Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
            Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(returnedBitmap);
    Drawable bgDrawable = v.getBackground();
    if (bgDrawable != null) {
        bgDrawable.draw(canvas);
    } else {
        canvas.drawColor(Color.WHITE);
    }
    v.draw(canvas);
    return returnedBitmap;
}




    /**
     * Drawing loop bound to one holder. It also captures snapshots while key is 1.
     */
    public class SurfaceThread extends Thread {


        /**
         * Volatile so that the write from surfaceDestroyed on the UI thread stops the loop.
         */
        volatile boolean runBool = true;
        /**
         * lastFrameTime throttles drawing to at most one frame per 100 ms, about ten per second.
         */
        long lastFrameTime,ticktime;
        final SurfaceHolder Holder;
        /**
         * While 1, every drawn frame is also captured into frames.
         */
        int key;
        ArrayList<Bitmap>frames;
        Bitmap BITI;
        MySurfaceView view;


        public SurfaceThread(SurfaceHolder holder, MySurfaceView view) {
            Holder= holder;
            key = 0;
            frames=new ArrayList<>();
            this.view=view;
            lastFrameTime = System.currentTimeMillis();
        }

        @Override
        public void run() {

            // Each pass reads the clock and draws only once more than 100 ms have passed since the
            // last frame.
            while (runBool) {
                Canvas canvas = null;
                Canvas c = null;
                long now = System.currentTimeMillis();
                if (now-lastFrameTime>100) {
                    lastFrameTime = now;
                    if (Holder!= null) {
                        // lockCanvas can return null while the surface is not ready. Then this
                        // pass skips the holder drawing and the unlock.
                        canvas = Holder.lockCanvas();
                        synchronized (Holder) {
                                if (canvas != null) {
                                    view.draw(canvas);
                                    if (key == 1) {
                                        // A separate render of the view into a fresh bitmap. The
                                        // same bitmap is added four times, so ten frames per
                                        // second become forty entries.
                                        Bitmap tmp = getBitmapFromView(view);

                                        frames.add(tmp);
                                        frames.add(tmp);
                                        frames.add(tmp);
                                        frames.add(tmp);

                                    }

                            }
                        }
                    }
                    // videoSurface is set only by initializeRecorder and released by stopRecording, both
                    // under this view's lock. Until then nothing is sent to the recorder.
                    synchronized (MySurfaceView.this) {
                    if(videoSurface!=null){
                        // Locks the whole view-sized region of the recorder surface and posts it
                        // right after drawing.
                        c =videoSurface.lockCanvas(new Rect(0,0, view.getWidth(), view.getHeight()));
                        synchronized (videoSurface) {
                            if (c != null) {
                                 view.draw(c);
                                 videoSurface.unlockCanvasAndPost(c);
                                }

                            }
                    }
                    }

                    // Every successful lock is matched by exactly one unlockCanvasAndPost.
                    if (canvas != null) {

                        Holder.unlockCanvasAndPost(canvas);

                    }
                }
            }

        }
        public void setKey(int key) {
            this.key = key;
        }

        public ArrayList<Bitmap> getFrames() {

            return frames;
        }

        public int getKey() {
            return key;
        }

    }



    /**
     * The MediaRecorder calls run in the order its state machine requires: listeners and the video
     * source first, then the output format, then encoder, rate, size and file, and prepare last.
     * The requested width and height are scaled down to fit the size limits.
     */
    public void initializeRecorder(File outputFile, int width, int height, int sensorOrientation, MediaRecorder.OnErrorListener errorListener, MediaRecorder.OnInfoListener infoListener) throws IOException {
        /*
         * @param outputFile - File object to which video recording will be saved
         * @param width - width in pixels of the area being recorded
         * @param height - height in pixels of the area being recorded
         * @param sensorOrientation - orientation hint for the final video
         * @param errorListener - Listener for any MediaRecorder errors
         * @param infoListener - Listener for any MediaRecorder info messages
         */
        MediaRecorder newMediaRecorder = new MediaRecorder();

        newMediaRecorder.setOnInfoListener(infoListener);
        newMediaRecorder.setOnErrorListener(errorListener);

        // Set the video source where frames will come from.
        newMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        // Set up a surface we will use for recording, releasing one an earlier recording left
        synchronized (this) {
            if (videoSurface != null)
                videoSurface.release();
            // A persistent surface is created here and attached with setInputSurface. Once it is
            // non-null, the drawing thread starts drawing into it.
            videoSurface = MediaCodec.createPersistentInputSurface();
        }
        newMediaRecorder.setInputSurface(videoSurface);

        // Configure the MediaRecorder settings
        newMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        newMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        // 12 Mbit/s at 30 fps, capped at 15 s. When the cap is reached the recorder reports it
        // through the info listener.
        newMediaRecorder.setVideoEncodingBitRate(12000000);
        newMediaRecorder.setVideoFrameRate(30);
        newMediaRecorder.setMaxDuration(15000);
        float aspectRatio;
        // Limit the video size to 2280x1080 (or 1080x2280), keeping the aspect ratio
        if (width > height) {
            // In the landscape branch, a ratio above 9/19 means the height limits the size.
            // Example: 3000x1500 gives a = 0.5 > 0.4737, so the size becomes 2160x1080. 4560x1080
            // gives a = 0.2368, so it becomes 2280x540.
            aspectRatio=(float)9/19;
            if (width > 2280 || height > 1080) {
                float a=(float) height/width;
                if (a>aspectRatio){
                    height=1080;
                    width=(int)Math.floor(height/a);
                }else{
                    width=2280;
                    height=(int)Math.floor(width*a);

                }
            }
        }else{
            // Square sizes take this portrait branch. Example: 1500x3000 gives a = 2 < 2.111, so
            // width 1080 and height floor(1080*2) = 2160.
            aspectRatio=19.0f/9;
            if (width > 1080 || height > 2280) {
                float a=(float) height/width;
                if (a>aspectRatio){
                    height=2280;
                    width=(int)Math.floor(height/a);
                }else{
                    width=1080;
                    height=(int)Math.floor(width*a);

                }
            }
        }
        newMediaRecorder.setVideoSize(width, height);
        newMediaRecorder.setOrientationHint(sensorOrientation);
        newMediaRecorder.setOutputFile(outputFile.getPath());
        // If prepare fails, videoSurface stays assigned to the new persistent surface while the
        // new recorder is released.
        try {
            newMediaRecorder.prepare();
        } catch (IOException | RuntimeException e) {
            newMediaRecorder.release();
            throw e;
        }

        // The field is replaced only once prepare has succeeded. If prepare throws, the new
        // recorder is released and the previous recorder reference is kept.
        mediaRecorder = newMediaRecorder;
    }

    /**
     * Requires a successful initializeRecorder before it. If start throws IllegalStateException,
     * the recorder is reset and released and false is returned.
     */
    public boolean startRecording() {
        /*
         * @return true if recording started successfully, false otherwise
         */
        boolean result = true;
        try {
            mediaRecorder.start();
            isRecording.set(true);
        } catch (IllegalStateException e) {
            result = false;
            isRecording.set(false);
            mediaRecorder.reset();
            mediaRecorder.release();
        }

        return result;
    }

    /**
     * The recorder and its input surface are always released in finally, so every new recording
     * needs a fresh initializeRecorder.
     */
    public boolean stopRecording() throws IllegalStateException {
        /*
         *
         * @return true if recording stopped correctly, false otherwise
         * @throws IllegalStateException if no recording is in progress
         */
        boolean result = true;
        // Checked first, so a call without a started recording changes nothing.
        if (!isRecording.get()) {
            throw new IllegalStateException("No recording in progress yet.");
        }

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded. The
            // method then returns false and isRecording stays true.
            mediaRecorder.stop();
            isRecording.set(false);
        } catch (RuntimeException e) {
            result = false;
        }finally {
            mediaRecorder.release();
            // The drawing thread stops drawing into the recorder's surface, which is released.
            synchronized (this) {
                videoSurface.release();
                videoSurface = null;
            }
        }

        return result;
    }

    /**
     * True selects the edit rendering in draw and enables handle hit-testing. False selects
     * animated playback.
     */
    public boolean isEdit_mode() {
        return edit_mode;
    }

    public void setEdit_mode(boolean edit_mode) {
        Log.d(TAG,"setEdit_mode("+edit_mode+")");
        this.edit_mode = edit_mode;
    }

    boolean edit_mode;
    public long getStartTimeInMillis(){
        return START_TIME_IN_MILLIS;
    }
    public long getmTimeleftinmills(){
        return mTimeleftinmills;
    }
    public void setmTimeleftinmills(long time){
        this.mTimeleftinmills=time;
    }

    /**
     * Delegates to the fragment, which owns the actor list.
     */
    public void addItem(Actor actor) {
        fragment.addItem(actor);
    }

    public ArrayList<Sprites> getSprite() {
        return sprite;
    }

    public void setSprite(ArrayList<Sprites> sprite) {
        this.sprite = sprite;
    }
    /**
     * An empty list changes nothing. Otherwise each layer's sprites are rebuilt through image_rest
     * and bound to this view. The last sprite handled sets sprite_image, sprite_rows and sprite_columns.
     */
    public void setLayers(ArrayList<Layer>l){
        if (!l.isEmpty()) {
            try {
                for (Layer lay : l) {
                    int code=-10;
                    String type=lay.getType();
                    switch (type){
                        case "line":
                            code=0;
                            break;
                        case "point":
                            code=1;
                            break;
                        case "square":
                            code=2;
                            break;
                        case "circle":
                            code=3;
                            break;
                        case "heart":
                            code=4;
                            break;
                    }
                    switch (code) {
                        case 0:
                        case 1:
                            Line_movement line = (Line_movement) lay.getCurrentType();
                            // image_rest rebuilds the saved sprites. Each rebuilt sprite is bound
                            // to this view, and its sheet and grid become the view's current ones.
                            ArrayList<Sprites>sp=fragment.image_rest(line.getSprites());
                            for(Sprites sprite:sp){
                                sprite.setSurfaceview(this);
                                this.sprite_rows=sprite.rows;
                                this.sprite_image=sprite.image;
                                this.sprite_columns=sprite.columns;
                            }
                            line.setSprites(sp);
                            lay.setLine_move(line);
                            break;
                        case 2:
                            Square_movement squaremove = (Square_movement) lay.getCurrentType();
                            ArrayList<Sprites>sp1=fragment.image_rest(squaremove.getSprites());
                            for(Sprites sprite:sp1){
                                sprite.setSurfaceview(this);
                                this.sprite_rows=sprite.rows;
                                this.sprite_image=sprite.image;
                                this.sprite_columns=sprite.columns;
                            }
                            squaremove.setSprites(sp1);
                            lay.setSquare_move(squaremove);
                            break;
                        case 3:
                            // Same rebuild for circle layers. The list is logged before it is
                            // rebuilt.
                            Circle_movement mover = (Circle_movement) lay.getCurrentType();

                            Log.v("OBJECT_NULL_I_AM_SORRY",mover.getSprites().toString());
                            ArrayList<Sprites>sp2=fragment.image_rest(mover.getSprites());
                            if(!sp2.isEmpty()) {
                                for (Sprites sprite : sp2) {
                                    sprite.setSurfaceview(this);
                                    this.sprite_rows = sprite.rows;
                                    this.sprite_image = sprite.image;
                                    this.sprite_columns = sprite.columns;
                                }
                            }
                            mover.setSprites(sp2);
                            lay.setCircle_move(mover);
                            break;
                        case 4:
                            Heart_movement heart = (Heart_movement) lay.getCurrentType();
                            ArrayList<Sprites>sp3=fragment.image_rest(heart.getSprites());
                            for(Sprites sprite:sp3){
                                sprite.setSurfaceview(this);
                                this.sprite_rows=sprite.rows;
                                this.sprite_image=sprite.image;
                                this.sprite_columns=sprite.columns;
                            }
                            heart.setSprites(sp3);
                            lay.setHeart_move(heart);
                            break;
                    }
                }
                // The view keeps a new list holding the same layers, while the fragment receives
                // the caller's list itself.
                layers=new ArrayList<>(l);
                fragment.setLayers(l);
            } catch (ConcurrentModificationException c) {
                Log.d("concurrentm", "" + c);
            }

        }
    }
}
