/*
 * A CardView subclass that keeps the Context it was built with, next to fields for a project name
 * and a preview bitmap.
 */
package com.BrivoLix.animator.main;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.cardview.widget.CardView;

public class ProjectCard extends CardView {
    private String projectName;
    private Context context;
    private Bitmap preview;

    public ProjectCard(Context context) {
        super(context);
        this.context = context;
    }
}
