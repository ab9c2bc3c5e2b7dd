/*
 * Parcelable snapshot of a sprite's position, grid, start point, size and image name, used to move
 * sprites through Android parcels without their bitmaps. convert turns a list of Sprites into
 * snapshots, and unpack rebuilds Sprites from them. Each rebuilt sprite reloads its bitmap by name
 * and starts with a null surface view, which the caller must set. writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.BrivoLix.animator.project.Sprites_movements;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class SpritesInfo implements Parcelable {
    private float x;
    private float y;
    private int columns;
    private int rows;
    private String image_name;
    private float startX;
    private float startY;
    private String move_line;
    private int size;

    public SpritesInfo(float x , float y , int columns , int rows , float startX , float startY,String image_name,int size) {
        this.x = x;
        this.y = y;
        this.image_name = image_name;
        this.columns = columns;
        this.rows = rows;
        this.size=size;
        this.startX = startX;
        this.startY = startY;

    }
    /**
     * Reads in exactly the order writeToParcel writes: x, y, columns, rows, size, move_line,
     * image_name, startX, startY. Any mismatch shifts every later value.
     */
    protected SpritesInfo(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
        columns = in.readInt();
        rows = in.readInt();
        size=in.readInt();
        this.move_line = in.readString();
        image_name = in.readString();
        startX = in.readFloat();
        startY = in.readFloat();
    }

    /**
     * Copies currentx and currenty into x and y, so a snapshot records where each sprite is now
     * rather than its start. Speeds, frame index and bitmap are not kept. An empty list gives an
     * empty list.
     */
    public static ArrayList<SpritesInfo> convert(ArrayList<Sprites> sprites){

        ArrayList<SpritesInfo> infosprites = new ArrayList<>();
        for (Sprites sprite : sprites){
            infosprites.add(new SpritesInfo(sprite.currentx,sprite.currenty,sprite.columns,sprite.rows,sprite.startX,sprite.startY,sprite.image_name,sprite.size));
        }
        return infosprites;
    }
    public static ArrayList<Sprites> unpack(ArrayList<SpritesInfo> info){
        ArrayList<Sprites> sprites = new ArrayList<>();
        Iterator<SpritesInfo> iterator = info.iterator();
        while (iterator.hasNext()){
            SpritesInfo spriteInfo = iterator.next();
            // The null surface view means each returned sprite needs setSurfaceview before
            // checkWall runs. The Sprites constructor also loads the bitmap by name, which makes
            // this the costly step of a restore.
            sprites.add(new Sprites(null , spriteInfo));
        }
        return sprites;
    }
    public float getX() {
        return x;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeInt(this.columns);
        dest.writeInt(this.rows);
        dest.writeInt(size);
        dest.writeString(this.move_line);
        // writeString accepts null, so a null image_name or move_line reads back as null.
        dest.writeString(this.image_name);

        dest.writeFloat(this.startX);
        dest.writeFloat(this.startY);
    }
    /**
     * Android uses CREATOR to rebuild instances and arrays when this type is read from a Parcel.
     */
    public static final Creator<SpritesInfo> CREATOR = new Creator<SpritesInfo>() {
        @Override
        public SpritesInfo createFromParcel(Parcel source) {
            return new SpritesInfo(source);
        }

        @Override
        public SpritesInfo[] newArray(int size) {
            return new SpritesInfo[size];
        }
    };
}
