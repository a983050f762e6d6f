/*
 * Stand-in for the phone's camera app, a device that the Robolectric host does not have. It
 * answers MediaStore.ACTION_IMAGE_CAPTURE as a camera app does when the request names no
 * EXTRA_OUTPUT: with a small picture (a plain grey 64 x 48 bitmap) in the result's "data" extra.
 */
package com.torvifen.stubs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

public class CameraStandIn {

    /** The result Intent that the camera gives back for the request. */
    public static Intent takePicture(Intent request) {
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            throw new IllegalArgumentException("not a camera request: " + request);
        }
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        return new Intent().putExtra("data", picture);
    }
}
