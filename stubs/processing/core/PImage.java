/*
 * Stand-in for Processing's processing.core.PImage: holds the bitmap that loadImage decoded.
 */
package processing.core;

import android.graphics.Bitmap;

public class PImage {
	public Bitmap bitmap;

	public PImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
