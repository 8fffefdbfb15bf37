/*
 * Writes one key to a named preferences file, choosing the put method by the value's runtime type;
 * any other type is stored as its toString text. The nested EditorCompat singleton finishes the
 * edit. On API 21 and 22 it commits on its own HandlerThread, and on other levels it calls apply
 * by reflection, falling back to a direct commit when apply is missing or fails.
 */
package videodownload.player.free.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

    public static void savePreference(Context context, String configName, String key, Object value) {
        // A null value is skipped rather than removing the key, so the stored value stays.
        if (value == null) {
            return;
        }

        // Any exception during the edit is swallowed, so a failed write returns normally with
        // nothing saved.
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(configName, Context.MODE_PRIVATE).edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                EditorCompat.getInstance().commitInBackground(editor);
            } else {
                EditorCompat.getInstance().applyEditor(editor);
            }
        } catch (Exception e) {
        }
    }

    /**
     * apply() 的兼容实现
     */
    private static class EditorCompat {
        private static volatile EditorCompat instance;
        private Handler handler;

        private EditorCompat() {
            // The thread starts with the singleton and is never quit here. Its one looper serves
            // every commitInBackground call.
            HandlerThread thread = new HandlerThread("SharedPref Compat Thread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        public static EditorCompat getInstance() {
            if (instance == null) {
                synchronized (EditorCompat.class) {
                    instance = new EditorCompat();
                }
            }
            return instance;
        }

        /**
         * 反射apply方法
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * Resolved once when EditorCompat loads. It is null only if Editor has no public apply,
         * and then every applyEditor call goes to commit.
         */
        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        /**
         * apply方法实现，找不到时退回commit
         */
        public void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply is missing or its reflective call threw; commit writes
            // synchronously on the caller's thread.
            editor.commit();
        }

        /**
         * 在工作线程中commit。
         */
        public void commitInBackground(final SharedPreferences.Editor editor) {
            // Posts run one at a time on the single handler thread, so two saves made in order are
            // committed in that order.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    editor.commit();
                }
            });
        }
    }
}
