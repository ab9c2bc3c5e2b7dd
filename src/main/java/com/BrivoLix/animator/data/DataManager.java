/*
 * Stores user projects and a download cache on the device file system. Each project is a folder
 * under one static storage directory holding projectData.json (ProjectInfo as Gson JSON),
 * preview.png and background.png. Public methods look the folder up by exact name and pass it to
 * private File-based helpers. The cache side works under a caller-supplied cache folder, with a
 * subfolder for each content type holding numbered backgrounds, sprite pictures with text info
 * files, and a version.txt that areVersionsEquals reads and setVersion writes. The storage
 * directory is shared by every instance, so newInstance must run before getProjectDir and
 * getProjectNames can return anything but null.
 */
package com.BrivoLix.animator.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Scanner;

public class DataManager implements ProjectManager, CacheManager {
    private static final String TAG = "DataHandler";
    /**
     * Static, so every instance shares it: each newInstance call replaces the directory for all
     * earlier instances too, and getInstance only reuses whatever was set last.
     */
    private static File userStorageDir;

    private static final String PROJECT_DATA_JSON = "projectData.json";
    private static final String PREVIEW_PNG = "preview.png";
    private static final String BACKGROUND_PNG = "background.png";

    public static final int BACKGROUNDS_COUNT = 5;
    public static final String BACKGROUNDS = "backgrounds";
    private static final String VERSION = "version";
    public static final String SPRITES = "sprites";
    public static final int SPRITES_COUNT = 8;

    /**
     * Private; instances come only from newInstance or getInstance, and construction is what sets
     * the shared directory.
     */
    private DataManager(File internalStorageDir) {
        userStorageDir = internalStorageDir;
    }

    /**
     * creates a new DataManager and sets the shared storage directory
     * @param internalStorageDir : directory path to store local data and projects
     * @return the new DataManager instance
     */
    public static DataManager newInstance(File internalStorageDir) {
        return new DataManager(internalStorageDir);
    }

    /**
     * creates a new DataManager using the previously set storage directory
     * @return the new DataManager instance
     */
    public static DataManager getInstance() {
        // If newInstance has never run, the field is still null, and the returned manager finds no
        // project and lists none.
        return newInstance(userStorageDir);
    }

    /**
     * gets dir of specified project
     * @param projectName
     * @return File or null if not found
     */
    private File getProjectDir(final String projectName) {
        if (userStorageDir == null) {
            Log.e(TAG, "userStorageDir == null!");
            return null;
        }

        // Matches the whole name exactly, with no isDirectory check, so a plain file with the
        // project's name is matched too; names are unique within one folder, so at most one entry
        // can match, and listFiles returning null for an unreadable directory also ends in null.
        File[] files = userStorageDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.equals(projectName);
            }
        });
        if (files != null && files.length > 0) {
            return files[0];
        } else {
            return null;
        }
    }

    /**
     * gets file in dir by specified name
     * @param folder
     * @param fileName
     * @return File or null if not found
     */
    private File getFileInDir(File folder, final String fileName) {
        // folder must be non-null; uses the same exact-name filter as getProjectDir, giving null
        // when the file is absent or the folder can't be listed.
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.equals(fileName);
            }
        });
        if (files != null && files.length > 0) {
            return files[0];
        } else {
            return null;
        }
    }

    /**
     * Returns only folder names, so stray files in the storage directory are skipped; null means
     * the directory is unset or unreadable, while an empty list means it holds no folders.
     */
    @Override
    public LinkedList<String> getProjectNames() {
        Log.d(TAG, "function getProjectNames() started!");
        LinkedList<String> list = new LinkedList<>();
        if (userStorageDir != null) {
            File[] projects = userStorageDir.listFiles();
            if (projects != null) {
                Log.d(TAG, "files: " + Arrays.toString(projects));
                for (File projectDir : projects) {
                    if (projectDir.isDirectory()) {
                        list.add(projectDir.getName());
                    }
                }
                return list;
            } else {
                Log.d(TAG, "projects are null");
                return null;
            }
        } else {
            Log.d(TAG, "internalStorageDir are null");
            return null;
        }
    }

    @Override
    public boolean rename(String projectName, String newName) {
        File dir = getProjectDir(projectName);
        if (dir != null) {
            // The new name is resolved in the same storage directory, so a project is only
            // renamed, never moved; renameTo reports failure as false rather than throwing.
            return dir.renameTo(new File(userStorageDir, newName));
        } else {
            return false;
        }
    }

    /**
     * A project made by addProject starts with an empty preview.png, which decodeFile can't
     * decode, so null comes back until saveProject writes a picture; a missing project or file
     * also gives null.
     */
    @Override
    public Bitmap getPreview(String projectName) {
        File dir = getProjectDir(projectName);
        File imgFile = null;
        if (dir != null) {
            imgFile = getFileInDir(dir, PREVIEW_PNG);
            Log.d(TAG, "imgFile: " + (imgFile != null ? imgFile.getPath() : null));
        }
        if (imgFile != null) {
            return BitmapFactory.decodeFile(imgFile.getPath());
        } else {
            return null;
        }
    }

    /**
     * sets preview image
     * @param dir
     * @param image
     * @return true if saved
     * @throws IOException
     */
    private boolean setProjectImage(File dir, Bitmap image) throws IOException {
        File imgFile = null;
        if (dir != null) {
            imgFile = getFileInDir(dir, PREVIEW_PNG);
        }
        // Writes only when preview.png is already present in dir; a project without one gets false
        // and no new file.
        if (imgFile != null) {
            imgFile = new File(dir, PREVIEW_PNG);
            if (!imgFile.exists()) {
                boolean success = imgFile.createNewFile();
                if (!success) {
                    return success;
                }
            }
            FileOutputStream fOut = new FileOutputStream(imgFile);
            // PNG is lossless, so compress ignores the quality 85; the result reports whether
            // encoding succeeded.
            boolean res = image.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.close();
            return res;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 if an entry with that name already exists, 0 when the folder and its empty
     * preview.png and projectData.json were all created, and -1 otherwise. Example: the folder is
     * made but projectData.json fails, so res turns false, deleteProject removes the half-built
     * folder and -1 is returned.
     */
    @Override
    public int addProject(String projectName) throws IOException {
        File projectDir = getProjectDir(projectName);
        if (projectDir != null) {
            return 1;
        }
        boolean res = true;
        projectDir = new File(userStorageDir, projectName);
        boolean success = projectDir.mkdir();
        // res collects every step with &=, so one failed step makes the whole call fail while the
        // remaining file creations still run and are logged.
        res &= success;
        Log.d(TAG, "Project " + projectDir.getName() + " created : " + success);

        // The files are attempted only inside a folder that was really created; a failed mkdir
        // goes straight to cleanup.
        if (success) {
            File image = new File(projectDir, PREVIEW_PNG);
            success = image.createNewFile();
            res &= success;
            Log.d(TAG, "Project " + image.getName() + " created : " + success);

            File jsonData = new File(projectDir, PROJECT_DATA_JSON);
            success = jsonData.createNewFile();
            res &= success;
            Log.d(TAG, "Project " + jsonData.getName() + " created : " + success);
        }
        // Cleanup goes through deleteProject, which looks the folder up by name again and just
        // returns false when mkdir never created it.
        if (!res) {
            deleteProject(projectName);
        }
        return res ? 0 : -1;
    }

    /**
     * Returns false when the project isn't found or any entry inside it can't be removed.
     */
    @Override
    public boolean deleteProject(String projectName) {
        File projectDir = getProjectDir(projectName);
        Log.d(TAG, "Deleting project: " + projectName);
        boolean res = deleteDir(projectDir);
        Log.d(TAG, "Deleted: " + res);
        return res;
    }

    /**
     * Depth-first: children are removed before their folder, because File.delete only removes
     * empty directories. A failed child doesn't stop the loop, so as much as possible is removed,
     * but then the && short-circuits and the folder itself is kept.
     */
    private boolean deleteDir(File dir) {
        if (dir != null) {
            boolean res = true;
            for (File file: dir.listFiles()) {
                if (file.isDirectory()) {
                    boolean success = deleteDir(file);
                    res &= success;
                } else {
                    boolean success = file.delete();
                    res &= success;
                }
            }
            return res && dir.delete();
        }
        return false;
    }

    /**
     * Public but not part of ProjectManager; resolves the folder by name and writes only the JSON,
     * leaving preview and background untouched. The project must exist, since the folder's path is
     * logged first.
     */
    public void setProjectInfo(String projectName, ProjectInfo projectInfo) throws IOException {
        File projectDir = getProjectDir(projectName);
        Log.d(TAG, "projectDir: " + projectDir.getPath());
        setProjectInfo(projectDir, projectInfo);
    }

    @Override
    public ProjectInfo getProjectInfo(String projectName) throws IOException{
        File projectDir = getProjectDir(projectName);
        return getProjectInfo(projectDir);
    }

    /**
     * A missing file throws FileNotFoundException. Lines are read whole, so whitespace inside
     * names and texts is kept. An empty file makes Gson return null.
     */
    private ProjectInfo getProjectInfo(File projectDir) throws IOException{
        // serializeNulls only affects writing, so here it just keeps the same Gson setup as
        // setProjectInfo.
        Gson gson = new GsonBuilder().serializeNulls().create();
        File jsonFile = new File(projectDir, PROJECT_DATA_JSON);
        StringBuilder sb = new StringBuilder();
        Scanner scanner = new Scanner(jsonFile);
        while (scanner.hasNextLine()){
            // Re-adding '\n' puts back the line breaks nextLine strips, so JSON spread over
            // several lines is handed to Gson in its stored layout.
            sb.append(scanner.nextLine()).append('\n');
        }
        scanner.close();
        Log.d(TAG, "jsonFile: " + sb.toString());
        ProjectInfo projectInfo = gson.fromJson(sb.toString(), ProjectInfo.class);
        if (projectInfo == null) {
            Log.d(TAG, "ProjectInfo is null ;( ", null);
            return null;
        }
        Log.d("IT_IS_NO_NULL!", projectInfo.toString());
        return projectInfo;
    }

    @Override
    public Bitmap getBackground(String projectName) {
        File projectDir = getProjectDir(projectName);
        return getBackground(projectDir);
    }

    /**
     * decodeFile gives null when background.png is missing or not a readable picture, for example
     * after setBackground was given a null bitmap.
     */
    private Bitmap getBackground(File projectDir) {
        File bgImage = new File(projectDir, BACKGROUND_PNG);
        return BitmapFactory.decodeFile(bgImage.getPath());
    }

    @Override
    public boolean setBackground(String projectName, Bitmap background) throws IOException {
        File projectDir = getProjectDir(projectName);
        return setBackground(projectDir, background);
    }

    /**
     * The picture is written to a file beside background.png and then renamed over it, so a
     * reader only ever sees a whole background.png. A null bitmap leaves an empty background.png
     * and returns false.
     */
    private boolean setBackground(File projectDir, Bitmap bitmap) throws IOException {
        File bgImage = new File(projectDir, BACKGROUND_PNG);
        File newImage = new File(projectDir, BACKGROUND_PNG + ".new");
        FileOutputStream fOut = new FileOutputStream(newImage);
        boolean res = false;
        if (bitmap != null) {
            res = bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
        }
        // The stream is closed before the rename so the PNG is fully flushed to the temporary file
        // that then replaces background.png.
        fOut.close();
        // The rename runs even when compress failed, so true needs both an encoded picture and a
        // successful swap.
        return newImage.renameTo(bgImage) && res;
    }

    /**
     * Writes projectData.json first and then the preview, which is only written when preview.png
     * already exists, as addProject creates it. preview must be non-null because its toString is
     * logged before the write.
     */
    @Override
    public void saveProject(String projectName, ProjectInfo projectInfo, Bitmap preview) throws IOException {
        File projectDir = getProjectDir(projectName);
        setProjectInfo(projectDir, projectInfo);
        Log.v("IMAGE_PREVIEW", preview.toString());
        setProjectImage(projectDir, preview);
        Log.d(TAG, "project saved successfully!");

    }

    /**
     * FileWriter truncates projectData.json and rewrites it in place; serializeNulls writes null
     * fields as explicit nulls instead of dropping them.
     */
    private void setProjectInfo(File projectDir, ProjectInfo projectInfo) throws IOException {
        Gson gson = new GsonBuilder().serializeNulls().create();
        File saveFile = new File(projectDir, PROJECT_DATA_JSON);
        Bundle bundle = new Bundle();
        bundle.putParcelable("projectInfo", projectInfo);
        String json = gson.toJson(projectInfo, ProjectInfo.class);
        Log.d(TAG, "json: " + json);
        FileWriter writer = new FileWriter(saveFile);
        writer.write(json);
        writer.close();
    }

    /**
     * Saves the picture as backgrounds/<num>.jpg at JPEG quality 85, e.g. num 3 gives
     * backgrounds/3.jpg. background must be non-null. The compress result is only logged, so true
     * means the file was opened, written and closed without an IOException.
     */
    @Override
    public boolean setBackgroundToCache(File parentCacheDir, int num, Bitmap background) {
        // Makes sure the backgrounds subfolder exists first, since FileOutputStream doesn't create
        // parent folders.
        boolean res = checkForDirInCacheCreated(parentCacheDir, BACKGROUNDS);
        if (!res) {
            return false;
        }
        File backgroundsDir = new File(parentCacheDir, BACKGROUNDS);
        File backgroundFile = new File(backgroundsDir, num + ".jpg");
        try {
            FileOutputStream fOut = new FileOutputStream(backgroundFile);
            boolean success = background.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            Log.d(TAG, "background number " + (num) + " has been saved to cache: " + success);
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each sprite takes two files in sprites/: the picture and a text file with rows, columns and
     * name, one per line, e.g. spriteNum 2 gives sprite2.png and sprite2Info.txt.
     */
    @Override
    public boolean setSpriteToCache(File cacheDir, int spriteNum, Sticker sprite) {
        boolean res = checkForDirInCacheCreated(cacheDir, SPRITES);
        if (!res) {
            Log.d(TAG, "checkForDirInCacheCreated is not successful");
            return false;
        }
        try {
            File spriteFile = new File(new File(cacheDir, SPRITES), "sprite" + spriteNum + ".png");
            FileOutputStream fOut = new FileOutputStream(spriteFile);
            // PNG is lossless, so quality 100 is ignored and any transparency in the sticker
            // picture is kept.
            boolean success = sprite.picture.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            Log.d(TAG, "sprite number " + (spriteNum) + " has been saved to cache: " + success);
            fOut.close();
            // now write info
            File spriteInfoFile = new File(new File(cacheDir, SPRITES), "sprite" + spriteNum + "Info.txt");
            if (!spriteInfoFile.exists()) {
                boolean isCreated = spriteInfoFile.createNewFile();
                if (!isCreated) {
                    Log.d(TAG, "spriteInfoFile.createNewFile() failed");
                    return false;
                }
            }
            PrintStream out = new PrintStream(spriteInfoFile);
            // The order rows, columns, name must match the order getSpriteFromCache reads them in;
            // PrintStream truncates any older info file, and a name containing a line break would
            // be cut at that break when read back.
            out.println(sprite.rows);
            out.println(sprite.columns);
            out.println(sprite.name);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Calling it creates the backgrounds folder if missing; null comes back when that fails or
     * when <num>.jpg is absent or can't be decoded.
     */
    @Override
    public Bitmap getBackgroundFromCache(File parentCacheDir, int num) {
        boolean res = checkForDirInCacheCreated(parentCacheDir, BACKGROUNDS);
        if(!res){
            return null;
        }
        String bgName = num + ".jpg";
        File backgroundsDir = new File(parentCacheDir, BACKGROUNDS);
        File file = new File(backgroundsDir, bgName);
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Rebuilds a Sticker from sprite<num>.png and sprite<num>Info.txt. Without the info file it
     * returns null; without the picture the Sticker is still built, holding a null picture.
     */
    @Override
    public Sticker getSpriteFromCache(File cacheDir, int num) {
        boolean res = checkForDirInCacheCreated(cacheDir, SPRITES);
        if(!res){
            return null;
        }
        String spriteName = "sprite" + num + ".png";
        File spriteDir = new File(cacheDir, SPRITES);
        Bitmap spritePicture = BitmapFactory.decodeFile(new File(spriteDir, spriteName).getPath());
        File infoFile = new File (spriteDir, "sprite" + num + "Info.txt");
        // parse info file
        if (!infoFile.exists()) {
            return null;
        }
        try {
            Scanner scanner = new Scanner(infoFile);
            // A non-numeric rows or columns line makes parseInt throw NumberFormatException, and a
            // file with fewer than three lines makes nextLine throw NoSuchElementException;
            // neither is caught here.
            int rows = Integer.parseInt(scanner.nextLine());
            int columns = Integer.parseInt(scanner.nextLine());
            // nextLine already drops the line ending, so the name is the whole third line as
            // setSpriteToCache wrote it.
            String name = scanner.nextLine().replace("\n", "");
            scanner.close();
            return new Sticker(name, spritePicture, rows, columns);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares the number stored in <type>/version.txt with serverVersion, e.g. stored 12 and
     * server 12 give true, server 13 gives false. A missing version file is created empty and
     * counts as unequal, so a fresh cache reads as out of date until setVersion runs.
     */
    @Override
    public boolean areVersionsEquals(File cacheDir, int serverVersion, String type) {
        boolean res = checkForDirInCacheCreated(cacheDir, type);
        if(!res){
            return false;
        }
        File dir = new File(cacheDir, type);
        File versionFile = new File(dir, "version.txt");
        if(!versionFile.exists() || versionFile.isDirectory()){
            try {
                versionFile.createNewFile();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // parse version file
        try {
            StringBuffer text = new StringBuffer();
            Scanner scanner = new Scanner(versionFile);
            // All whitespace-separated tokens are joined, so spaces or newlines around the number
            // are dropped; a file with no tokens returns false below instead of reaching parseInt.
            while(scanner.hasNext()){
                text.append(scanner.next());
            }
            scanner.close();
            if(text.toString().equals("")){
                return false;
            }
            // Non-numeric content makes parseInt throw NumberFormatException, which isn't caught.
            int myVersion = Integer.parseInt(text.toString());
            return myVersion == serverVersion;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true if the subfolder already exists, otherwise tries mkdir; mkdir fails when
     * cacheDir itself is missing or a plain file already has that name, so callers get false
     * instead of an exception.
     */
    private boolean checkForDirInCacheCreated(File cacheDir, String dirName){
        File dir = new File(cacheDir, dirName);
        if(!dir.isDirectory() || !dir.exists()){
            // creating directory
            return dir.mkdir();
        }
        return true;
    }

    /**
     * Writes serverVersion as decimal text to <type>/version.txt, replacing any earlier value,
     * e.g. 7 is stored as "7" for areVersionsEquals to read back. When type is BACKGROUNDS or
     * SPRITES, the version file sits in the same folder as those cached files.
     */
    @Override
    public boolean setVersion(File cacheDir, int serverVersion, String type) {
        boolean res = checkForDirInCacheCreated(cacheDir, type);
        if(!res){
            return false;
        }
        File dir = new File(cacheDir, type);
        File versionFile = new File(dir, "version.txt");
        // If version.txt is a directory, createNewFile gives false and the method stops with
        // false.
        if(!versionFile.exists() || versionFile.isDirectory()){
            try {
                boolean success = versionFile.createNewFile();
                if (!success) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // write version file
        try {
            // FileWriter truncates the file, so no digits of a longer older version remain.
            FileWriter writer = new FileWriter(versionFile);
            writer.write(String.valueOf(serverVersion));
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
