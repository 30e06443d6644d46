/*
 * Decodes the image behind a content Uri into a thumbnail of about 160 pixels inside a coroutine,
 * memoized in the shared BitmapCache. It opens the stream twice: once to read only the bounds and
 * once to decode with the chosen sample size. Any failure returns null, and running out of memory
 * also clears the cache.
 */
package app.core2;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.io.CloseableKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.InputStream;

public final class UriBitmapLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri uri;
    public final Context context;

    public UriBitmapLoader(Uri uri, Context context, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((UriBitmapLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UriBitmapLoader(uri, context, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Context context = this.context;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        Uri uri = this.uri;
        // The target size is fixed at 160, so it is baked into the key.
        String key = "uri:" + uri + "|160";
        LruCache<String, Bitmap> cache = BitmapCache.bitmapCache;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                try {
                    BitmapFactory.decodeStream(inputStream, null, bounds);
                } catch (Throwable th) {
                    // Closes the stream while keeping the original throwable, then rethrows it to
                    // the outer handlers.
                    CloseableKt.closeFinally(inputStream, th);
                    throw th;
                }
                inputStream.close();
            }
            // Stays non-positive when the stream was null or its header could not be read.
            if (bounds.outWidth <= 0) {
                return null;
            }
            BitmapFactory.Options bounds2 = new BitmapFactory.Options();
            int outW = bounds.outWidth;
            int outH = bounds.outHeight;
            int sample = 1;
            // Halves while both halves stay at least 160; a 640x480 image gives sample 2, since
            // the next step, 160x120, would be too short.
            while (outW / 2 >= 160 && outH / 2 >= 160) {
                outW /= 2;
                outH /= 2;
                sample *= 2;
            }
            bounds2.inSampleSize = sample;
            bounds2.inPreferredConfig = Bitmap.Config.RGB_565;
            // A new stream is needed because the bounds pass consumed the first one.
            InputStream inputStream2 = context.getContentResolver().openInputStream(uri);
            if (inputStream2 == null) {
                return null;
            }
            Bitmap bitmap2;
            try {
                bitmap2 = BitmapFactory.decodeStream(inputStream2, null, bounds2);
            } catch (Throwable th2) {
                CloseableKt.closeFinally(inputStream2, th2);
                throw th2;
            }
            inputStream2.close();
            if (bitmap2 == null) {
                return null;
            }
            cache.put(key, bitmap2);
            return bitmap2;
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e2) {
            BitmapCache.bitmapCache.evictAll();
            return null;
        }
    }
}
