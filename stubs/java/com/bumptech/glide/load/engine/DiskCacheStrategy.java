// Stand-in for the Glide 3 image library (com.bumptech.glide), which no registry serves.
package com.bumptech.glide.load.engine;

/**
 * What a load keeps in the disk cache. The stand-in keeps no cache, so the value is only carried.
 */
public enum DiskCacheStrategy {
    SOURCE
}
