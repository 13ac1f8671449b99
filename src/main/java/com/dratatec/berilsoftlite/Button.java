/*
 * Draws an image at a fixed world position and hit-tests points against it, taking its size from
 * the background region; render shows the over image whenever the point it is given lies inside.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An image at a fixed place in world coordinates, as big as the image. It shows its over image
 * while the pointer is on it.
 */
public class Button {
	private DrataTecLite _parent;
	private int _x, _y;
	private TextureRegion _background, _backgroundOver;

	public Button(DrataTecLite parent, int x, int y) {
		_parent = parent;
		_x = x;
		_y = y;
	}

	public void setBackground(TextureRegion background) {
		_background = background;
	}

	public void setBackgroundOver(TextureRegion backgroundOver) {
		_backgroundOver = backgroundOver;
	}

	public void render(int x, int y) {
		_parent.getSpriteBatch().draw(isClicked(x, y) ? _backgroundOver : _background, _x, _y);
	}

	/** True when (x, y) is on the button. A button without an image is not there. */
	public boolean isClicked(int x, int y) {
		// The right and top edges are exclusive: a 100-wide button at x 200 covers x 200 to 299.
		return _background != null && x >= _x && x < _x + _background.getRegionWidth()
				&& y >= _y && y < _y + _background.getRegionHeight();
	}
}
