package com.soldazo.soldazo.filter;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops list images to a centred square so every thumbnail has the same shape.
 */
public class ImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
        if (result != source) {
            // Picasso requires the source to be recycled when a new bitmap is returned
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "square()";
    }
}
