package app.contacts;

import app.core.D2_2;
import app.core.G3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class PhotoImporter extends h3.j_2 implements o3.p_2 {
    public final Context context;
    public final Uri uri;
    public final long contactId;

    public PhotoImporter(Context context, Uri uri, long contactId, f3.d_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.uri = uri;
        this.contactId = contactId;
    }

    @Override
    public final f3.d_2 create(Object obj, f3.d_2 continuation) {
        return new PhotoImporter(this.context, this.uri, this.contactId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PhotoImporter) create((w3.u_2) obj, (f3.d_2) obj2)).invokeSuspend(b3.j_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        g3.a_2 coroutineSingletons = g3.a_2.COROUTINE_SUSPENDED;
        D2_2.b(obj);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixel memory is allocated for a
            // large image.
            options.inJustDecodeBounds = true;
            InputStream openInputStream;
            try {
                openInputStream = this.context.getContentResolver().openInputStream(this.uri);
            } catch (Exception e) {
                Log.w("Chiami/PhotoStore", "Could not open " + this.uri, e);
                openInputStream = null;
            }
            if (openInputStream != null) {
                try {
                    BitmapFactory.decodeStream(openInputStream, null, options);
                } catch (Throwable th) {
                    G3.a(openInputStream, th);
                    throw th;
                }
                openInputStream.close();
            }
            // This also covers a stream that could not be opened and data that did not decode as
            // an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Example: 4000x3000 halves to 2000x1500, both at least 1024, so sampleSize becomes 2.
            // The next halving gives a width of 1000 and stops. The result is always a power of
            // two.
            int sampleSize = 1;
            int width = options.outWidth;
            int height = options.outHeight;
            // Halve the sample size target while both sides stay at least 1024 pixels.
            while (true) {
                width /= 2;
                if (width < 1024 || (height = height / 2) < 1024) {
                    break;
                }
                sampleSize *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = sampleSize;
            options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A fresh stream is needed because the bounds pass consumed the first one.
            InputStream openUriStream = AppHelpers.openUriStream(this.context, this.uri);
            if (openUriStream == null) {
                return null;
            }
            Bitmap decodeStream;
            try {
                decodeStream = BitmapFactory.decodeStream(openUriStream, null, options2);
            } catch (Throwable th2) {
                G3.a(openUriStream, th2);
                throw th2;
            }
            openUriStream.close();
            if (decodeStream == null) {
                return null;
            }
            Bitmap rotateByExif = AppHelpers.rotateByExif(this.context, this.uri, decodeStream);
            // The original is saved after EXIF rotation but before cropping.
            AppHelpers.saveOriginalPhoto(this.context, this.contactId, rotateByExif);
            Bitmap centerCropSquare = AppHelpers.centerCropSquare(rotateByExif);
            // The uncropped bitmap is recycled only when cropping returned a new one. Otherwise it
            // is the same bitmap written out below.
            if (centerCropSquare != rotateByExif) {
                rotateByExif.recycle();
            }
            // The timestamp in the name gives each import of the same contact its own file.
            File file = new File(AppHelpers.getFacesDir(this.context), "face_" + this.contactId + "_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                centerCropSquare.compress(Bitmap.CompressFormat.JPEG, 88, fileOutputStream);
            } catch (Throwable th3) {
                G3.a(fileOutputStream, th3);
                throw th3;
            }
            fileOutputStream.close();
            centerCropSquare.recycle();
            return file.getAbsolutePath();
        } catch (Exception e2) {
            Log.w("Chiami/PhotoStore", "Could not import photo", e2);
            return null;
        } catch (OutOfMemoryError e3) {
            Log.w("Chiami/PhotoStore", "Photo too large to import", e3);
            return null;
        }
    }
}
