package com.norvofen.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static lookups of the app's resource ids by name and of asset streams. Each id getter passes the
 * context's package name and one R type to getResourseIdByName.
 */
public class AssetUtils {
    static public int getStringArrId(Context context, final String resName) {
        String packageName = context.getPackageName();
        int resId = 0;
        resId = getResourseIdByName(packageName, "array", resName);
        return resId;
    }

    static public int getStringId(Context context, final String resName) {
        String packageName = context.getPackageName();
        int resId = 0;
        resId = getResourseIdByName(packageName, "string", resName);
        return resId;
    }

    static public int getResId(Context context, final String resName) {
        String packageName = context.getPackageName();
        int resId = 0;
        resId = getResourseIdByName(packageName, "id", resName);
        return resId;
    }

    static public int getAniId(Context context, final String resName) {
        String packageName = context.getPackageName();
        int resId = 0;
        resId = getResourseIdByName(packageName, "anim", resName);
        return resId;
    }

    static public int getLayoutId(Context context, final String resName) {
        String packageName = context.getPackageName();
        int resId = 0;
        resId = getResourseIdByName(packageName, "layout", resName);
        return resId;
    }

    static public int getDrawableResID(Context context, final String resName) {
        String packageName = context.getPackageName();
        int resId = 0;
        resId = getResourseIdByName(packageName, "drawable", resName);
        return resId;
    }

    /**
     * Reflects over the app's generated R class, whose nested classes are named like
     * "pkg.R$layout". Returns 0 when the R class, the type or the field is missing; exceptions are
     * printed, never thrown.
     */
    static public int getResourseIdByName(String packageName, String className, String name) {
        int resId = 0;
        Class r = null;
        Class[] classes = null;
        try {
            r = Class.forName(packageName + ".R");

            classes = r.getClasses();
            Class desireClass = null;

            for (int i = 0; i < classes.length; i++) {
                // split takes a regex, so '$' is escaped. "com.foo.R$string" gives "string" at
                // index 1.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];

                    break;
                }
            }

            if (desireClass != null)

                resId = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Returns null if the asset can't be opened. The caller owns the stream and must close it.
     */
    static public InputStream getAssetsFileStream(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            return is;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
