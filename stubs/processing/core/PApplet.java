/*
 * Stand-in for the Processing for Android engine's processing.core.PApplet, an Activity.
 * The sketch lifecycle, touch input, timing, random numbers, colours, maths, asset loading and
 * Table CSV files do their real work; the drawing calls draw nothing (the renderer is not rebuilt).
 */
package processing.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Random;

import processing.data.Table;
import processing.data.TableRow;

public class PApplet extends Activity {
	public static final float PI = (float) Math.PI;
	public static final int CORNER = 0;
	public static final int CENTER = 3;
	public static final int LANDSCAPE = 2;
	public static final int CLOSE = 2;
	public static final int ROUND = 2;
	public static final int TRIANGLES = 9;

	public int displayWidth, displayHeight, width, height;
	public int mouseX, mouseY;
	public boolean mousePressed;
	public String sketchPath;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Random random = new Random();
	private long startTime;
	private boolean setupDone;

	/** One frame: setup() before the first, then draw(), about 60 times a second. */
	private final Runnable frame = new Runnable() {
		public void run() {
			if (!setupDone) {
				setupDone = true;
				setup();
			}
			draw();
			// 1000 / 60 is 16 in int maths, and the next frame is posted once draw() ends. Frames
			// thus run on the main looper 16 ms apart, rather than on a thread of their own at
			// Processing's 60 fps target.
			handler.postDelayed(this, 1000 / 60);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		width = sketchWidth();
		height = sketchHeight();
		sketchPath = getFilesDir().getAbsolutePath();
		startTime = SystemClock.uptimeMillis();
		setContentView(new View(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				mouseX = (int) event.getX();
				mouseY = (int) event.getY();
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mousePressed = true;
					mousePressed();
					break;
				case MotionEvent.ACTION_MOVE:
					mouseDragged();
					break;
				case MotionEvent.ACTION_UP:
					mousePressed = false;
					mouseReleased();
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		resume();
		handler.post(frame);
	}

	@Override
	public void onPause() {
		super.onPause();
		pause();
		handler.removeCallbacks(frame);
	}

	public void setup() {
	}

	public void draw() {
	}

	public void mousePressed() {
	}

	public void mouseDragged() {
	}

	public void mouseReleased() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public int sketchWidth() {
		return displayWidth;
	}

	public int sketchHeight() {
		return displayHeight;
	}

	public void orientation(int which) {
		setRequestedOrientation(which == LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** The frames run all the time, so there is nothing to ask for. */
	public void redraw() {
	}

	public int millis() {
		return (int) (SystemClock.uptimeMillis() - startTime);
	}

	public float random(float high) {
		if (high == 0 || high != high) {
			return 0;
		}
		float value;
		do {
			value = random.nextFloat() * high;
		} while (value == high);
		return value;
	}

	public float random(float low, float high) {
		if (low >= high) {
			return low;
		}
		return low + random(high - low);
	}

	public static float abs(float n) {
		return Math.abs(n);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float cos(float angle) {
		return (float) Math.cos(angle);
	}

	public static float sin(float angle) {
		return (float) Math.sin(angle);
	}

	public static int floor(float n) {
		return (int) Math.floor(n);
	}

	public static float radians(float degrees) {
		return degrees * PI / 180;
	}

	public static float map(float value, float start1, float stop1, float start2, float stop2) {
		return start2 + (stop2 - start2) * ((value - start1) / (stop1 - start1));
	}

	/** An opaque colour packed as ARGB, each part clamped to 0..255. */
	public int color(float r, float g, float b) {
		return 0xff000000 | channel(r) << 16 | channel(g) << 8 | channel(b);
	}

	private static int channel(float value) {
		return (int) Math.max(0, Math.min(255, value));
	}

	/** The named asset decoded, or null when there is none. */
	public PImage loadImage(String filename) {
		try (InputStream in = getAssets().open(filename)) {
			return new PImage(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			return null;
		}
	}

	public PFont createFont(String name, float size) {
		return new PFont(Typeface.createFromAsset(getAssets(), name), size);
	}

	/** Reads a CSV file whose first line names the columns (the "header" option). */
	public Table loadTable(String path, String options) {
		// options is ignored: the first line is always taken as column names, values are split on
		// bare commas, and path is opened as given. Processing's loadTable reads a header only
		// with the "header" option, parses quoted CSV fields and resolves names against the
		// sketch's folders.
		Table table = new Table();
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			for (String name : in.readLine().split(",")) {
				table.addColumn(name);
			}
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				TableRow row = table.addRow();
				String[] values = line.split(",", -1);
				System.arraycopy(values, 0, row.values, 0, Math.min(values.length, row.values.length));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return table;
	}

	public boolean saveTable(Table table, String path) {
		// Values are joined by bare commas, unquoted, whatever the extension is; Processing picks
		// the format from the extension and quotes CSV fields that hold commas.
		try (PrintWriter out = new PrintWriter(path)) {
			out.println(String.join(",", table.columns));
			for (TableRow row : table.rows) {
				out.println(String.join(",", row.values));
			}
			return !out.checkError();
		} catch (IOException e) {
			return false;
		}
	}

	// The drawing calls: the renderer is not rebuilt, so they draw nothing.

	public void rectMode(int mode) {
	}

	public void ellipseMode(int mode) {
	}

	public void imageMode(int mode) {
	}

	public void fill(int rgb) {
	}

	public void fill(int rgb, float alpha) {
	}

	public void fill(float v1, float v2, float v3) {
	}

	public void fill(float v1, float v2, float v3, float alpha) {
	}

	public void noFill() {
	}

	public void stroke(float gray) {
	}

	public void stroke(float v1, float v2, float v3) {
	}

	public void noStroke() {
	}

	public void strokeWeight(float weight) {
	}

	public void strokeJoin(int join) {
	}

	public void tint(float gray, float alpha) {
	}

	public void tint(float v1, float v2, float v3, float alpha) {
	}

	public void noTint() {
	}

	public void pushMatrix() {
	}

	public void popMatrix() {
	}

	public void translate(float x, float y) {
	}

	public void rotate(float angle) {
	}

	public void scale(float x, float y) {
	}

	public void rect(float a, float b, float c, float d) {
	}

	public void rect(float a, float b, float c, float d, float tl, float tr, float br, float bl) {
	}

	public void ellipse(float a, float b, float c, float d) {
	}

	public void arc(float a, float b, float c, float d, float start, float stop) {
	}

	public void image(PImage img, float a, float b, float c, float d) {
	}

	public void beginShape() {
	}

	public void beginShape(int kind) {
	}

	public void vertex(float x, float y) {
	}

	public void endShape() {
	}

	public void endShape(int mode) {
	}

	public void textFont(PFont font, float size) {
	}

	public void text(String str, float x1, float y1, float x2, float y2) {
	}
}
