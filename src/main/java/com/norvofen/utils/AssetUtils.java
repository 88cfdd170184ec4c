/*
 * Finds resource IDs by name through reflection on the app's generated R class, plus a helper that
 * opens asset streams. Each typed getter pairs the context's package name with one resource type
 * ("array", "string", "id", "anim", "layout" or "drawable"). Any lookup failure yields 0, which is
 * never a valid resource ID.
 */
package com.norvofen.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    static public int getStringArrId(Context context, final String resName) {
        String packageName = context.getPackageName();
        return getResourseIdByName(packageName, "array", resName);
    }

    static public int getStringId(Context context, final String resName) {
        String packageName = context.getPackageName();
        return getResourseIdByName(packageName, "string", resName);
    }

    static public int getResId(Context context, final String resName) {
        String packageName = context.getPackageName();
        return getResourseIdByName(packageName, "id", resName);
    }

    static public int getAniId(Context context, final String resName) {
        String packageName = context.getPackageName();
        return getResourseIdByName(packageName, "anim", resName);
    }

    static public int getLayoutId(Context context, final String resName) {
        String packageName = context.getPackageName();
        return getResourseIdByName(packageName, "layout", resName);
    }

    static public int getDrawableResID(Context context, final String resName) {
        String packageName = context.getPackageName();
        return getResourseIdByName(packageName, "drawable", resName);
    }

    /**
     * Loads packageName + ".R" and picks the nested class whose name after '$' equals className;
     * for example "com.example.R$layout" splits into ["com.example.R", "layout"]. It then reads
     * the static int field called name. The R class must live under exactly that package name. A
     * missing class or field is logged and gives 0.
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
     * Returns null when the asset cannot be opened; the caller owns the returned stream and must
     * close it.
     */
    static public InputStream getAssetsFileStream(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
