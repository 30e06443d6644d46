/*
 * Loads an image file as a Bitmap inside a coroutine and memoizes it in the shared BitmapCache. A
 * first decode pass reads only the dimensions. From those it picks a power-of-two sample so that
 * both sides stay at or above the requested size, then decodes for real. Returns null when the
 * file is missing or cannot be decoded.
 */
package app.core2;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;

public final class FileBitmapLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String path;
    public final int size;

    public FileBitmapLoader(String path, int size, Continuation continuation) {
        super(2, continuation);
        this.path = path;
        this.size = size;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh instance bound to the caller's continuation and runs it straight through;
        // invokeSuspend never suspends.
        FileBitmapLoader bitmapLoader = (FileBitmapLoader) create((CoroutineScope) scope, (Continuation) continuation);
        return bitmapLoader.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        File file = new File(this.path);
        if (file.exists()) {
            // Including the modification time makes an edited file miss the cache instead of
            // returning the stale bitmap.
            String key = this.path + '|' + this.size + '|' + file.lastModified();
            LruCache<String, Bitmap> cache = BitmapCache.bitmapCache;
            Bitmap bitmap = cache.get(key);
            if (bitmap != null) {
                return bitmap;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                if (options.outWidth > 0) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    int outW = options.outWidth;
                    int outH = options.outHeight;
                    int sample = 1;
                    if (size > 0) {
                        // Halves while both halves stay at least size. For example, a 1000x800
                        // file with size 200 goes to 500x400 and then 250x200, giving sample 4. A
                        // size of 0 or less keeps the full resolution.
                        while (outW / 2 >= size && outH / 2 >= size) {
                            outW /= 2;
                            outH /= 2;
                            sample *= 2;
                        }
                    }
                    bounds.inSampleSize = sample;
                    // RGB_565 uses two bytes per pixel instead of four, at the cost of alpha.
                    bounds.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap2 = BitmapFactory.decodeFile(path, bounds);
                    if (bitmap2 != null) {
                        cache.put(key, bitmap2);
                        return bitmap2;
                    }
                }
            } catch (Exception exception) {
                Log.w("Chiami/ImageCache", "Could not decode " + path, exception);
            } catch (OutOfMemoryError error) {
                // Frees every cached bitmap to recover memory before giving up on this one.
                BitmapCache.bitmapCache.evictAll();
                Log.w("Chiami/ImageCache", "Out of memory decoding " + path, error);
            }
        }
        return null;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FileBitmapLoader(path, size, completion);
    }
}
