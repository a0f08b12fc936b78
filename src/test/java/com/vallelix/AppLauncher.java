/*
 * A test without assertions that runs the app under Robolectric with native graphics and reports
 * to standard output. It prints the application class, the speakerphone state before start, after
 * resume and after pause, and the class of each child of android.R.id.content. It also prints
 * where the screenshot went.
 */
package com.vallelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (README: the start command): MainApplication, then MainActivity
 * through create, resume and pause; prints what it did and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test
  public void start() throws Exception {
    System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
    AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    System.out.println("Speakerphone before start: " + audioManager.isSpeakerphoneOn());

    // setup() runs create, start, postCreate and resume and then makes the activity visible, so
    // the window has a laid-out size.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    ViewGroup content = controller.get().findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      System.out.println("android.R.id.content child " + i + ": " + content.getChildAt(i).getClass().getName());
    }
    System.out.println("Speakerphone after resume: " + audioManager.isSpeakerphoneOn());

    View window = controller.get().getWindow().getDecorView();
    // createBitmap throws IllegalArgumentException if the decor view has zero width or height.
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    // FileOutputStream throws FileNotFoundException when the target directory does not exist;
    // try-with-resources closes the file either way.
    try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/screenshot.png");

    controller.pause();
    System.out.println("Speakerphone after pause: " + audioManager.isSpeakerphoneOn());
  }
}
