/*
 * Decides from a stored timestamp whether a download is due, then fetches the settings text and
 * checks that it parses as JSON with format 1. It writes the text to a file in the files
 * directory, and only after that updates AppHelpers.cachedConfig and the timestamp. Every failure
 * returns false before the timestamp moves, so a failed attempt is retried on the next call rather
 * than after the full interval.
 */
package app.contacts;

import app.core.ResultUtils;

import kotlin.io.FilesKt;

import kotlin.text.Charsets;

import app.lock.MathUtils;

import app.callback.BinaryCallback;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

    // Downloads the settings file at most once every "refresh_hours" hours and saves it
    // next to the app's files.
    public final class RemoteConfigFetch extends SuspendLambda implements BinaryCallback {
        public final Context context;

        public RemoteConfigFetch(Context context, Continuation continuation) {
            super(2, continuation);
            this.context = context;
        }

        /**
         * Downloads the settings when they are due, on the calling thread, which must not be the
         * main one; true when new settings were saved.
         */
        public static boolean refresh(Context context) {
            // The body has no suspension point, so calling invokeSuspend directly with no
            // continuation returns the Boolean outcome.
            return (Boolean) new RemoteConfigFetch(context, null).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Continuation create(Object obj, Continuation continuation) {
            return new RemoteConfigFetch(this.context, continuation);
        }

        @Override
        public final Object invoke(Object obj, Object obj2) {
            return ((RemoteConfigFetch) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultUtils.throwOnFailure(obj);
            Context context = this.context;
            SharedPreferences sharedPreferences = context.getSharedPreferences("chiami_remote", Context.MODE_PRIVATE);
            // The interval comes from the current settings, defaults to 6 when absent, and is
            // passed through MathUtils.clampInt with bounds 1 and 168.
            int refreshHours = MathUtils.clampInt(AppHelpers.loadConfig(context).optInt("refresh_hours", 6), 1, 168);
            long fetchedAt = sharedPreferences.getLong("fetched_at", 0L);
            long currentTimeMillis = System.currentTimeMillis();
            // With 6 hours the wait is 21,600,000 ms, and the long literal keeps the product in
            // long arithmetic. A missing timestamp reads as 0, so the first call fetches; a
            // timestamp later than the clock gives a negative gap, and fetching is skipped.
            if (currentTimeMillis - fetchedAt < refreshHours * 3600000L) {
                return false;
            }
            String body = ApiClient.fetchFromAnyHost("/config/v1/chiami.json");
            if (body == null) {
                return false;
            }
            JSONObject config;
            try {
                config = new JSONObject(body);
            } catch (Exception e2) {
                Log.w("Chiami/Config", "Downloaded settings are not valid", e2);
                return false;
            }
            // A missing format key reads as 0 and is rejected like any value other than 1.
            if (config.optInt("format", 0) != 1) {
                Log.w("Chiami/Config", "Downloaded settings use a format this version does not know");
                return false;
            }
            try {
                File file = new File(context.getFilesDir(), "chiami_config.json");
                // The raw downloaded text is saved rather than the parsed object, and the
                // in-memory copy changes only after this write succeeds, so the file and the cache
                // agree.
                FilesKt.writeText(file, body, Charsets.UTF_8);
            } catch (Exception e) {
                Log.w("Chiami/Config", "Could not save the settings", e);
                return false;
            }
            AppHelpers.cachedConfig = config;
            // The saved time is the one read before the download; apply writes it in the
            // background.
            sharedPreferences.edit().putLong("fetched_at", currentTimeMillis).apply();
            return Boolean.TRUE;
        }
    }
