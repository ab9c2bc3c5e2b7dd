// A stand-in for Firebase Storage's StorageReference, written for this project; it is not the
// real SDK. A reference is a path under the folder that FirebaseStorage serves; slashes are
// normalised, so child("sprites/").child("version.txt") is <folder>/sprites/version.txt.
// getBytes and getFile read the file at once and return an already finished Task of
// play-services-tasks; listeners added without an executor still run later, on the main thread.
// A task fails when no folder is set, the file is missing, or (getBytes) it is over maxSize.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    /** Segments joined by single slashes, no leading or trailing slash; "" is the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty())
                continue;
            if (joined.length() > 0)
                joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** The path from the root, starting with a slash. */
    public String getPath() {
        return "/" + path;
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    /** The object's bytes; fails if it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try {
            File source = findObject();
            if (source.length() > maxDownloadSizeBytes)
                throw new IOException(getPath() + " is " + source.length()
                        + " bytes, more than the limit of " + maxDownloadSizeBytes);
            return Tasks.forResult(Files.readAllBytes(source.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Copies the object into destinationFile; the task's result is that file. */
    public Task<File> getFile(File destinationFile) {
        try {
            Files.copy(findObject().toPath(), destinationFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(destinationFile);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File findObject() throws FileNotFoundException {
        File folder = storage.getFolder();
        if (folder == null)
            throw new FileNotFoundException("No storage folder: set the system property "
                    + FirebaseStorage.DIR_PROPERTY + " or the variable " + FirebaseStorage.DIR_VARIABLE);
        File object = new File(folder, path);
        if (!object.isFile())
            throw new FileNotFoundException("Object does not exist at " + getPath() + " (" + object + ")");
        return object;
    }
}
