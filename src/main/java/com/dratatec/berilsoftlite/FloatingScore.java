/*
 * Draws a score that climbs 80 world units and fades to transparent over one second. The clock
 * advances only on draw, by the frame delta, and isFinished tells the owner when to drop the
 * score.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * A score that rises from where it was made and fades out over its short life.
 */
public class FloatingScore {
	private static final float LIFE = 1f, RISE = 80f;

	private DrataTecLite _parent;
	private BitmapFont _font;
	private String _text;
	private float _x, _y, _time;

	public FloatingScore(DrataTecLite parent, BitmapFont font, int score, float x, float y) {
		_parent = parent;
		_font = font;
		_text = "" + score;
		_x = x;
		_y = y;
	}

	public void draw() {
		_time += Gdx.graphics.getDeltaTime();
		// left runs from 1 to 0: after 0.25 s it is 0.75, so alpha is scaled by 0.75 and the text
		// sits 20 units above its start.
		float left = Math.max(0f, 1f - _time / LIFE);
		// The font is shared, so its colour is put back after this score is drawn.
		Color color = new Color(_font.getColor());
		_font.setColor(color.r, color.g, color.b, color.a * left);
		_font.draw(_parent.getSpriteBatch(), _text, _x, _y + RISE * (1f - left));
		_font.setColor(color);
	}

	public boolean isFinished() {
		return _time >= LIFE;
	}
}
