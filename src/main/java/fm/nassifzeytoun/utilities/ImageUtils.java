package fm.nassifzeytoun.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.Surface;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Bitmap and camera helpers for captured photos and the karaoke camera preview.
 */
public class ImageUtils {

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Rotates the bitmap upright as the photo file's EXIF orientation tells. Returns the bitmap as
     * it is when the file has no rotation or cannot be read.
     */
    public static Bitmap adjustBitmap(String path, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap fixOrientation(String path, Bitmap bitmap) {
        return adjustBitmap(path, bitmap);
    }

    public static Bitmap correctOrientation(String path, Bitmap bitmap) {
        return adjustBitmap(path, bitmap);
    }

    /**
     * Adds the bitmap to the device's picture gallery and returns its content URI as text, or null.
     */
    public static String storeBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);
    }

    public static String saveBitmap(Context context, Bitmap bitmap) {
        return storeBitmap(context, bitmap);
    }

    /**
     * The largest preview size the camera supports.
     */
    public static Camera.Size getBestPreviewSize(Camera camera) {
        Camera.Size best = null;
        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            if (best == null || size.width * size.height > best.width * best.height)
                best = size;
        }
        return best;
    }

    /**
     * Turns the preview so it shows upright for the activity's current screen rotation.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
