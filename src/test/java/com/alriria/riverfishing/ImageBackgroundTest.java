/*
 * Renders ImageBackground views into bitmaps and checks every pixel. One test covers how an image
 * is cropped to fill the view. The other covers images chosen by the layout or by a resource name
 * at run time. draw lays a view out at a fixed size and paints it onto a canvas, and
 * assertAllPixels compares each pixel against one colour.
 */
package com.alriria.riverfishing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBackgroundTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aWideImageKeepsItsMiddleColumnsAndATallOneItsTopRows() {
		// Three bands of 100 pixels each, across for the wide image, down for the tall one.
		Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		Bitmap tall = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
		int[] bands = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < 3; i++) {
			fill(wide, i * 100, 0, bands[i]);
			fill(tall, 0, i * 100, bands[i]);
		}

		ImageBackground view = new ImageBackground(context);
		view.setImageBitmap(wide);
		// The 300x100 image scales to the view's height of 100 and is cropped to its centre, so
		// only the green band at x 100 to 199 shows.
		assertAllPixels(Color.GREEN, draw(view, 100, 100));

		view = new ImageBackground(context);
		view.setImageBitmap(tall);
		// The 100x300 image scales to a width of 100 and keeps its top, so only the red rows 0 to
		// 99 show.
		assertAllPixels(Color.RED, draw(view, 100, 100));
	}

	@Test
	public void drawsTheImageNamedByTheLayoutOrByARemoteName() {
		// Both the inflated layout image and the remotely named image are expected to fill the
		// view with this single colour.
		int background = Color.rgb(0x1B, 0x4D, 0x5E);
		View layout = LayoutInflater.from(context).inflate(R.layout.main, null);
		assertAllPixels(background, draw(layout.findViewById(R.id.expansionBackgroundImage), 480, 800));

		ImageBackground remote = new ImageBackground(context);
		remote.setRemoteImage(context, "expansion_title_background");
		assertAllPixels(background, draw(remote, 200, 300));
	}

	private static void fill(Bitmap bitmap, int left, int top, int color) {
		for (int x = left; x < left + 100; x++) {
			for (int y = top; y < top + 100; y++) {
				bitmap.setPixel(x, y, color);
			}
		}
	}

	private static Bitmap draw(View view, int width, int height) {
		// There is no measure pass, so layout alone gives the view its size before drawing.
		view.layout(0, 0, width, height);
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(out));
		return out;
	}

	private static void assertAllPixels(int color, Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Hex strings make a failing pixel's expected and actual colours readable in the
				// message.
				assertEquals("pixel " + x + "," + y, Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(x, y)));
			}
		}
	}
}
