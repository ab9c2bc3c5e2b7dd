/*
 * Operations for a numbered cache of background pictures and stickers under a given cache folder,
 * plus per-content-type version records to compare against a server version and update.
 */
package com.BrivoLix.animator.data;

import android.graphics.Bitmap;

import java.io.File;

public interface CacheManager {
    boolean setBackgroundToCache(File cacheDir, int number, Bitmap background);
    boolean setSpriteToCache(File cacheDir, int num, Sticker sticker);
    Bitmap getBackgroundFromCache(File cacheDir, int num);
    Sticker getSpriteFromCache(File cacheDir, int num);
    boolean areVersionsEquals(File cacheDir, int serverVersion, String contentType);
    boolean setVersion(File cacheDir, int serverVersion, String type);
}
