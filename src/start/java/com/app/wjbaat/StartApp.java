/*
 * Runs the Run test class through JUnitCore, prints the trace of each failure and exits with 0
 * only if every test passed, otherwise 1. Run starts the app through AppTestBase and prints the
 * server's base URL, the title and the visible texts. It then saves a picture of the screen.
 */
package com.app.wjbaat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the backend's stand-in on this machine, then the app's launcher activity under
 * Robolectric, which plays the phone. Prints the texts that the first screen shows and draws it into
 * target/start-screen.png.
 */
public class StartApp
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics makes draw() paint real pixels into the bitmap.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run extends AppTestBase
	{
		@Test
		public void start() throws Exception
		{
			startApp();
			View screen = main.getWindow().getDecorView();
			System.out.println("Backend stand-in: " + server.baseUrl());
			System.out.println("Screen: " + main.TopTitle.getText());
			printTexts(screen);
			// Sized to the decor view; a width or height of 0 makes createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The target directory must already exist, or FileOutputStream throws.
			FileOutputStream out = new FileOutputStream("target/start-screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture of the screen: target/start-screen.png");
		}

		/**
		 * Walks the view tree depth first and skips hidden views together with all their children.
		 * It prints each non-empty TextView text indented by two spaces; buttons print too, since
		 * Button extends TextView.
		 */
		static void printTexts(View view)
		{
			if (!view.isShown())
			{
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			{
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					printTexts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
