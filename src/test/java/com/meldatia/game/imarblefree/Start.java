/*
 * Drives MarbleActivity through create, start, resume and visible with a launcher intent, then
 * runs pending main-looper work, renders the decor view into a bitmap and writes that bitmap out
 * as a PNG.
 */
package com.meldatia.game.imarblefree;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the game as the launcher does and saves its window to target/screen.png. No test: run it
 * with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MarbleActivity activity = Robolectric.buildActivity(MarbleActivity.class, launch)
                .create().start().resume().visible().get();
        // Runs the queued main-thread tasks first, so the drawn frame includes the work the
        // activity posted.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
