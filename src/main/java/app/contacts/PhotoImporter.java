/*
 * Imports an image from a content Uri as a contact's face photo and returns the saved JPEG path,
 * or null on any failure. importInto runs the coroutine body synchronously. A first pass reads
 * only the image bounds so that a power-of-two sample size can shrink large images before full
 * decoding. The decoded bitmap is rotated by EXIF and saved as an original through AppHelpers. It
 * is then center-cropped to a square and written as a new file in the faces directory. Errors and
 * out-of-memory are logged, not thrown.
 */
package app.contacts;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.io.CloseableKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class PhotoImporter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Uri uri;
    public final long contactId;

    public PhotoImporter(Context context, Uri uri, long contactId, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.uri = uri;
        this.contactId = contactId;
    }

    /**
     * Imports the photo on the calling thread, which must not be the main one; the saved file's
     * path, or null.
     */
    public static String importInto(Context context, Uri uri, long contactId) {
        return (String) new PhotoImporter(context, uri, contactId, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PhotoImporter(this.context, this.uri, this.contactId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PhotoImporter) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode, decodeStream fills outWidth and outHeight without allocating
            // pixels.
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
                    CloseableKt.closeFinally(openInputStream, th);
                    throw th;
                }
                openInputStream.close();
            }
            // A stream that is not a decodable image leaves a non-positive size, so nothing is
            // written.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            int width = options.outWidth;
            int height = options.outHeight;
            // Halve the sample size target while both sides stay at least 1024 pixels.
            while (true) {
                width /= 2;
                // For example, 4000x3000 halves to 2000x1500, both at least 1024, so sampleSize
                // becomes 2. The next halving gives width 1000, which stops the loop, so the image
                // decodes at 2000x1500. Height is halved only after the width check passes.
                if (width < 1024 || (height = height / 2) < 1024) {
                    break;
                }
                sampleSize *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A second stream is needed because the bounds pass consumed the first one.
            InputStream openUriStream = AppHelpers.openUriStream(this.context, this.uri);
            if (openUriStream == null) {
                return null;
            }
            Bitmap decodeStream;
            try {
                decodeStream = BitmapFactory.decodeStream(openUriStream, null, decodeOptions);
            } catch (Throwable th2) {
                CloseableKt.closeFinally(openUriStream, th2);
                throw th2;
            }
            openUriStream.close();
            if (decodeStream == null) {
                return null;
            }
            // Both the saved original and the square crop use the rotated bitmap.
            Bitmap rotateByExif = AppHelpers.rotateByExif(this.context, this.uri, decodeStream);
            AppHelpers.saveOriginalPhoto(this.context, this.contactId, rotateByExif);
            Bitmap centerCropSquare = AppHelpers.centerCropSquare(rotateByExif);
            // The crop may return its input unchanged; recycling only a replaced bitmap keeps the
            // one about to be compressed usable.
            if (centerCropSquare != rotateByExif) {
                rotateByExif.recycle();
            }
            // The contact id and current milliseconds in the name make each import write a new
            // file instead of overwriting an earlier face.
            File file = new File(AppHelpers.getFacesDir(this.context), "face_" + this.contactId + "_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // Quality 88 is on JPEG's 0 to 100 scale.
                centerCropSquare.compress(Bitmap.CompressFormat.JPEG, 88, fileOutputStream);
            } catch (Throwable th3) {
                CloseableKt.closeFinally(fileOutputStream, th3);
                throw th3;
            }
            fileOutputStream.close();
            // Only the file path is returned, so the cropped bitmap is freed once it is written.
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
