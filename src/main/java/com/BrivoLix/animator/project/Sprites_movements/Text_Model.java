/*
 * Parcelable state of a text item: its string, size, colour, current and start position,
 * direction, and the shadow, fill and reverse flags. Both constructors start with shadow on and
 * fill and reverse off. The parcel form packs every field into one Bundle keyed by field name, so
 * read order need not match write order, and a missing key falls back to the Bundle default.
 */
package com.BrivoLix.animator.project.Sprites_movements;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Text_Model implements Parcelable {

    public  String text;
    public   int size;
    public   float currentx;
    public   float currenty;
    public float startX;
    public float startY;
    public int color;
    public boolean shadow;
    public boolean fill_mode;
    transient MySurfaceView surfaceview;
    boolean reverse;
    public transient Paint paint = new Paint();
    public int direction;

    /**
     * text is not set here and stays null until the caller assigns it.
     */
    public Text_Model(MySurfaceView surfaceview , float currentx, float currenty, float startX, float startY, int size, int color) {
        this.surfaceview=surfaceview;
        this.reverse=false;
        this.shadow=true;
        this.currentx = currentx;
        this.currenty = currenty;
        this.size = size;
        this.fill_mode=false;
        this.color = color;
        this.startX = startX;
        this.direction=0;
        this.startY = startY;
    }

    protected Text_Model(Parcel in) {
        // The Bundle reads below replace every one of these defaults, so a missing boolean key
        // gives false and a missing int gives 0.
        this.reverse=false;
        this.shadow=true;
        this.fill_mode=false;
        this.direction=0;
        Bundle bundle = in.readBundle();
        text = bundle.getString("text");
        size = bundle.getInt("size");
        reverse=bundle.getBoolean("reverse");
        currentx = bundle.getFloat("currentx");
        currenty= bundle.getFloat("currenty");
        fill_mode=bundle.getBoolean("fill_mode");
        startX = bundle.getFloat("startX");
        shadow=bundle.getBoolean("shadow");
        startY = bundle.getFloat("startY");
        color = bundle.getInt("color");
        // A stored colour of 0 is transparent black and is also the Bundle default for a missing
        // key. It is replaced by white, so a colour of 0 never survives a round trip.
        if (color == 0){
            color=Color.WHITE;
        }

        direction= bundle.getInt("direction");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // surfaceview and paint are not written, so a restored model has a null view and a new
        // Paint from its field initializer.
        Bundle bundle = new Bundle();
        bundle.putFloat("currentx", currentx);
        bundle.putFloat("currenty", currenty);
        bundle.putInt("size", size);
        bundle.putString("text", text);
        bundle.putFloat("startX", startX);
        bundle.putFloat("startY", startY);
        bundle.putInt("color", color);
        bundle.putBoolean("shadow", shadow);
        bundle.putBoolean("fill_mode", fill_mode);
        bundle.putBoolean("reverse", reverse);
        bundle.putInt("direction", direction);
        dest.writeBundle(bundle);
    }

    public static final Creator<Text_Model> CREATOR = new Creator<Text_Model>() {
        @Override
        public Text_Model createFromParcel(Parcel source) {
            return new Text_Model(source);
        }

        @Override
        public Text_Model[] newArray(int size) {
            return new Text_Model[size];
        }
    };

}
