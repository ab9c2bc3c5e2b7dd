/*
 * Carries a project's name, layer list and preview bitmap through a Parcel so the three can pass
 * between components. The Parcel constructor reads name, typed layer list and bitmap in exactly
 * the order writeToParcel writes them. CREATOR is how Android finds that constructor when it
 * unpacks the parcel, so a change to either side must be made to the other.
 */
package com.BrivoLix.animator.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.BrivoLix.animator.project.main.Layer;

import java.util.ArrayList;

/**
 * What a project saves: its name and its layers. The preview is transient, so it stays out of
 * projectData.json and is written to preview.png on its own.
 */
public class ProjectInfo implements Parcelable {
    private String projectName;
    private ArrayList<Layer> layers;
    /**
     * Marked transient, yet writeToParcel still writes it, so a parcelled ProjectInfo keeps its
     * preview.
     */
    private transient Bitmap preview;

    public ProjectInfo(String projectName, ArrayList<Layer> layers, Bitmap preview) {
        this.projectName = projectName;
        this.layers = layers;
        this.preview = preview;
    }

    protected ProjectInfo(Parcel in) {
        projectName = in.readString();
        // Pairs with writeTypedList below, each item rebuilt through Layer.CREATOR; a list written
        // as null comes back as null.
        layers = in.createTypedArrayList(Layer.CREATOR);
        preview = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<ProjectInfo> CREATOR = new Creator<ProjectInfo>() {
        @Override
        public ProjectInfo createFromParcel(Parcel in) {
            return new ProjectInfo(in);
        }

        @Override
        public ProjectInfo[] newArray(int size) {
            return new ProjectInfo[size];
        }
    };

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    @Override
    public String toString() {
        return "ProjectInfo{projectName=" + projectName + ", layers=" + layers + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectName);
        dest.writeTypedList(layers);
        dest.writeParcelable(preview, flags);
    }
}
