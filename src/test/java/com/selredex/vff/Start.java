/*
 * Native graphics mode and the fixed 360 by 640 dp xhdpi qualifiers give the decor view a real
 * size. That size sets the ARGB_8888 bitmap the window draws into before it is saved as a
 * full-quality PNG.
 */
package com.selredex.vff;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command: runs the app from its launcher intent, saves target/screen.png and prints the title and tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity activity = App.start();
        View screen = activity.getWindow().getDecorView();
        // setup has already measured the decor view, so at xhdpi's factor of two a 360 dp wide
        // screen gives a bitmap 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // missing directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + MainActivity.titleView.getText());
        for (int id : new int[] {R.id.txt_browser, R.id.txt_video, R.id.txt_download}) {
            System.out.println("Tab: " + ((TextView) activity.findViewById(id)).getText());
        }
    }
}
