/*
 * A plain holder for a decoded bitmap, its name and whether loading has finished.
 */
package com.weldavel.barnyardsliderfree;

import android.graphics.Bitmap;

public class LoadedTexture
{
    // Texture contents
    public Bitmap bitmap;
    public String name;
    public boolean loaded;
}
