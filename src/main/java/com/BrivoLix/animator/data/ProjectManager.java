/*
 * Operations on named projects: listing, renaming, creating and deleting them, and reading or
 * writing each project's saved info, preview picture and background picture. Names identify
 * projects, and several calls may throw IOException.
 */
package com.BrivoLix.animator.data;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.LinkedList;

public interface ProjectManager {
    LinkedList<String> getProjectNames();
    boolean rename(String currentName, String newName);
    Bitmap getPreview(String projectName);
    int addProject(String projectName) throws IOException;
    boolean deleteProject(String projectName);
    ProjectInfo getProjectInfo(String name) throws IOException;
    Bitmap getBackground(String projectName);
    boolean setBackground(String projectName, Bitmap background) throws  IOException;
    void saveProject(String name, ProjectInfo projectInfo, Bitmap previewImage) throws IOException;
}
