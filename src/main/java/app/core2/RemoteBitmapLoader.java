/*
 * Downloads an https image in a coroutine, decodes it downsampled, and memoizes the result in
 * SharedCaches.cache by URL. A URL whose fetch or decode produced no bitmap is added to
 * SharedCaches.pendingKeys, so later calls skip it and return null while it stays there.
 */
package app.core2;

import app.contacts.AppHelpers;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class RemoteBitmapLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;

    public RemoteBitmapLoader(String url, Continuation continuation) {
        super(2, continuation);
        this.url = url;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RemoteBitmapLoader(url, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        RemoteBitmapLoader bitmapLoader = (RemoteBitmapLoader) create((CoroutineScope) scope, (Continuation) continuation);
        return bitmapLoader.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        String url = this.url;
        Bitmap bitmap = null;
        // Non-https URLs and URLs that failed before return null without touching the network.
        if (url.startsWith("https://") && !SharedCaches.pendingKeys.contains(url)) {
            Bitmap cached = SharedCaches.cache.get(url);
            if (cached != null) {
                return cached;
            }
            byte[] bytes = AppHelpers.fetchUrlBytes(307200, url, "image/*");
            if (bytes != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        int sample = 1;
                        // Doubles the sample while both sides at the next step would stay at least
                        // 192. For example, 1000x800 allows 2 (500x400) and 4 (250x200) but not 8
                        // (125x100), giving sample 4.
                        while (options.outWidth / (sample * 2) >= 192 && options.outHeight / (sample * 2) >= 192) {
                            sample *= 2;
                        }
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = sample;
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
                    }
                } catch (Exception | OutOfMemoryError ignored) {
                    // An undecodable download is handled as a failed one below.
                }
            }
            if (bitmap == null) {
                // Records the failure so the URL is not downloaded again.
                SharedCaches.pendingKeys.add(url);
            } else {
                SharedCaches.cache.put(url, bitmap);
            }
        }
        return bitmap;
    }
}
