/*
 * Runs under native graphics so the drawn picture holds real pixels. visibleTexts walks the decor
 * view for the printed lines, and writePng draws the same view into the file. It asserts nothing,
 * so it passes whenever the start reaches a next screen.
 */
package com.wellevia.morethan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * The start: the backend stand-in, then the app as Android starts it (the manifest's Application and its
 * launcher activity), the main looper run until the launcher hands on to the next screen. Prints that
 * screen's activity and visible texts and writes a picture of it to target/. Run by the README's start
 * command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set up before the launch, as in the tests, so the start has its server.
        AppTestSupport.server();
        Activity launcher = AppTestSupport.launch();
        Activity next = AppTestSupport.show(AppTestSupport.nextScreen(launcher));
        System.out.println("Screen: " + next.getClass().getName());
        for (String text : visibleTexts(next.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // Named after the screen's class, e.g. target/start-IndicatorPageActivity.png when a clean
        // start leads to the guide.
        File png = new File("target/start-" + next.getClass().getSimpleName() + ".png");
        writePng(next.getWindow().getDecorView(), png);
        System.out.println("Picture: " + png.getPath());
    }

    /**
     * Walks depth-first, parent before children in child order. A view that is not VISIBLE drops
     * its whole subtree, and buttons count because they are TextViews.
     */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void writePng(View view, File file) throws Exception {
        // At least 1 by 1, because Bitmap.createBitmap rejects a zero size, as for a view never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ when it is missing; the result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
