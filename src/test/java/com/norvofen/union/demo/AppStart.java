package com.norvofen.union.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dallatro.plugins.MainActivity;
import com.dallatro.plugins.PermissionMgr;
import com.karumi.dexter.DexterActivity;
import com.norvofen.union.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric, with the SDK server stand-in behind the
 * JVM's proxy setting: the manifest's application (NetGameApp), then its launcher MainActivity.
 * The game then asks for storage access, which the user grants in Dexter's prompt. It prints the
 * log and what the game receives, and saves a screenshot to target/start-screenshot.png. Run it
 * with the README's start command; it is not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        SdkTestSupport.server();
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PermissionMgr.checkPermissionJni();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, prompt).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        SdkTestSupport.waitFor(() -> UnityPlayer.received().size() > 1);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start-screenshot.png");
        for (String[] m : UnityPlayer.received()) {
            System.out.println("== the game received " + m[0] + "." + m[1] + ": " + m[2]);
        }
    }
}
