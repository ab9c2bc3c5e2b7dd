/*
 * Carries one sprite sheet through a Parcel and hands its fields out to readers. A Sticker can,
 * for example, travel as an Intent extra in a broadcast. The Parcel constructor reads name,
 * bitmap, rows and columns in the order writeToParcel writes them, and changing one side without
 * the other misreads every later field.
 */
package com.BrivoLix.animator.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sprite sheet: its name, its picture and the grid of frames it is cut into.
 */
public class Sticker implements Parcelable {
    /**
     * Package-private, so code in this package reads these without the getters; only the name has
     * a setter.
     */
    String name;
    Bitmap picture;
    /**
     * Rows and columns cut the picture into a grid: one cell is picture width / columns by picture
     * height / rows.
     */
    int rows;
    int columns;

    public Sticker(String name, Bitmap picture, int rows, int columns) {
        this.name = name;
        this.picture = picture;
        this.rows = rows;
        this.columns = columns;
    }

    protected Sticker(Parcel in) {
        name = in.readString();
        picture = in.readParcelable(Bitmap.class.getClassLoader());
        rows = in.readInt();
        columns = in.readInt();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(picture, flags);
        dest.writeInt(rows);
        dest.writeInt(columns);
    }
}
