/*
 * Stand-in for Processing's processing.core.PFont: holds the typeface that createFont loaded.
 */
package processing.core;

import android.graphics.Typeface;

public class PFont {
	public Typeface typeface;
	public float size;

	public PFont(Typeface typeface, float size) {
		this.typeface = typeface;
		this.size = size;
	}
}
