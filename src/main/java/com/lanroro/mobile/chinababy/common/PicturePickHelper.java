/*
 * Runs three image flows through activity results: camera capture into a cache file shared through
 * a FileProvider, a gallery pick, and a square crop. Each perform method stores its listener and
 * the Uris it needs in fields, so a new flow overwrites the previous flow's state.
 * callOnActivityResult matches the request code and delivers either a Uri or a decoded Bitmap.
 * getBitmap decodes any content Uri with subsampling, and the crop flow falls back to it when no
 * inline bitmap comes back.
 */
package com.lanroro.mobile.chinababy.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera, picks one from the gallery or crops one, through intents started
 * on the given activity. The activity forwards its results to callOnActivityResult.
 */
public class PicturePickHelper {

    private static final String Tag = "PicturePickHelper";

    /**
     * These codes must not clash with other request codes the host activity uses, because
     * callOnActivityResult switches on them.
     */
    private static final int REQUEST_CAMERA_CAPTURE = 0x3A01;
    private static final int REQUEST_LOCAL_PICK = 0x3A02;
    private static final int REQUEST_PICTURE_CROP = 0x3A03;

    // neither edge of a decoded picture is more than about this many pixels
    private static final int MAX_DECODE_EDGE = 1024;
    /**
     * Requested crop output edge, in pixels.
     */
    private static final int CROP_SIZE = 300;

    /**
     * Fixed file names, so each new capture or crop replaces the previous file.
     */
    private static final String CAMERA_FILE = "pick_camera.jpg";
    private static final String CROP_FILE = "pick_crop.jpg";

    public interface OnPicturePickListener {
        void onComplete(Uri uri);
    }

    public interface OnPictureCropListener {
        void onComplete(Bitmap bitmap);
    }

    private Activity activity;
    private OnPicturePickListener pickListener;
    private OnPictureCropListener cropListener;
    private Uri cameraUri;
    private Uri cropInputUri;
    private Uri cropOutputUri;

    public PicturePickHelper(Activity activity) {
        this.activity = activity;
    }

    public void performCameraCapture(OnPicturePickListener listener) {
        pickListener = listener;
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared for this package. The camera app writes into this Uri, which is why write
        // permission is granted.
        cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                newCacheFile(CAMERA_FILE));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA_CAPTURE);
    }

    public void performLocalPicturePick(OnPicturePickListener listener) {
        pickListener = listener;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Falls back to GET_CONTENT when no app handles ACTION_PICK for images.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        activity.startActivityForResult(intent, REQUEST_LOCAL_PICK);
    }

    public void performPictureCrop(Uri uri, OnPictureCropListener listener) {
        cropListener = listener;
        cropInputUri = uri;
        // File the cropper is asked to write. It is read back if the result extras hold no bitmap.
        cropOutputUri = Uri.fromFile(newCacheFile(CROP_FILE));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The cropper needs read access to the input, for example a FileProvider Uri from the
        // camera flow.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // Asks for both an inline "data" bitmap and a file at EXTRA_OUTPUT. The result handler
        // accepts whichever one arrives.
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_PICTURE_CROP);
    }

    public void callOnActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result calls no listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA_CAPTURE:
                // The camera returns no Uri of its own when EXTRA_OUTPUT is set, so the stored
                // cameraUri is reported.
                if (pickListener != null && cameraUri != null) {
                    pickListener.onComplete(cameraUri);
                }
                break;
            case REQUEST_LOCAL_PICK:
                if (pickListener != null && data != null && data.getData() != null) {
                    pickListener.onComplete(data.getData());
                }
                break;
            case REQUEST_PICTURE_CROP:
                // Tries the inline bitmap first, then the output file, then the uncropped input.
                // The listener is called only if one of them yields a bitmap.
                Bitmap bitmap = null;
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Object value = extras.get("data");
                        if (value instanceof Bitmap) {
                            bitmap = (Bitmap) value;
                        }
                    }
                }
                if (bitmap == null && cropOutputUri != null) {
                    bitmap = getBitmap(cropOutputUri);
                }
                if (bitmap == null && cropInputUri != null) {
                    bitmap = getBitmap(cropInputUri);
                }
                if (bitmap != null && cropListener != null) {
                    cropListener.onComplete(bitmap);
                }
                break;
            default:
                break;
        }
    }

    // decodes the picture subsampled so neither edge is far above MAX_DECODE_EDGE; null on failure
    public Bitmap getBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(uri, bounds);
            // The bounds pass fills outWidth and outHeight without allocating pixels. A
            // non-positive size means the stream did not decode as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Doubles the sample size while one more halving would still leave an edge of 1024 or
            // more. For a 4000x3000 picture, 4000/2 = 2000 ≥ 1024 sets the size to 2. Then 4000/4
            // = 1000 and 3000/4 = 750 stop the loop, so the picture decodes at 2000x1500.
            while (bounds.outWidth / (sampleSize * 2) >= MAX_DECODE_EDGE
                    || bounds.outHeight / (sampleSize * 2) >= MAX_DECODE_EDGE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return decode(uri, options);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.e(Tag, "getBitmap failed: " + uri, e);
            return null;
        }
    }

    /**
     * Opens a fresh stream on each call, because the bounds pass consumes its stream. The finally
     * block closes the stream even when decoding throws.
     */
    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // A resolver that gives no stream is treated as no bitmap.
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private File newCacheFile(String name) {
        // Creates the cache folder first so the file can be written into it.
        Storage.createPath();
        File file = new File(Storage.getCacheDir(), name);
        // Deletes any leftover file with this name, so a later read sees only what the new capture
        // or crop wrote.
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
}
