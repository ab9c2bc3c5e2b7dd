/*
 * Parcels a single int, the width, so an item survives a saved state; the Parcel constructor is
 * the only constructor, and setWidth is the only way to change the width later.
 */
package com.BrivoLix.animator.project.main;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the scene kept across state saves; its width follows the display.
 */
public class Actor implements Parcelable {
    private int width;

    protected Actor(Parcel in) {
        width = in.readInt();
    }

    public static final Creator<Actor> CREATOR = new Creator<Actor>() {
        @Override
        public Actor createFromParcel(Parcel in) {
            return new Actor(in);
        }

        @Override
        public Actor[] newArray(int size) {
            return new Actor[size];
        }
    };

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, matching the single readInt in the Parcel constructor.
        dest.writeInt(width);
    }
}
