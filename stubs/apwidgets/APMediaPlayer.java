/*
 * Small replacement for the APWidgets library's apwidgets.APMediaPlayer: plays a sound from the
 * sketch's assets through android.media.MediaPlayer.
 */
package apwidgets;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import processing.core.PApplet;

public class APMediaPlayer {
	private final PApplet sketch;
	private final MediaPlayer player = new MediaPlayer();

	public APMediaPlayer(PApplet sketch) {
		this.sketch = sketch;
	}

	/** Opens the named asset and prepares the player to play it. */
	public void setMediaFile(String filename) {
		try (AssetFileDescriptor fd = sketch.getAssets().openFd(filename)) {
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
		} catch (IOException e) {
			throw new RuntimeException("Cannot play " + filename, e);
		}
	}

	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	public void start() {
		player.start();
	}

	public void release() {
		player.release();
	}
}
