/*
 * Shows a single full-screen how-to-play picture once its assets finish loading, drawing a
 * progress bar until then, and goes back to the menu on a left click or the Back key. update()
 * polls the shared AssetManager, and when it reports completion, assignResources() fetches the
 * texture and registers this object for input. The state then flips to Active, which switches
 * render() from the bar to the picture. resume() drops back to Loading so the same path runs
 * again.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class StateHowto extends com.dratatec.berilsoftlite.State {
	private enum State {
		Loading, Active
	}

	private State _state = State.Loading;

	private TextureRegion _imgBackground = null;

	/**
	 * Set by touchDown and cleared by resume, so touchUp only leaves this screen for a release
	 * whose press this screen also received.
	 */
	private boolean _readyToChange = false;

	// -------------------------------------------------------------------------
	// CONSTRUCTOR
	// -------------------------------------------------------------------------

	public StateHowto(DrataTecLite parent) {
		super(parent);
	}

	// -------------------------------------------------------------------------
	// PUBLIC UTILITIES
	// -------------------------------------------------------------------------

	@Override
	public void load() {

		_parent.getAssetManager();

	}

	@Override
	public void unload() {

		_imgBackground = null;

		_parent.getAssetManager();

	}

	@Override
	public void assignResources() {

		AssetManager assets = _parent.getAssetManager();

		// Background image
		Texture temp = assets.get("data/board/HowPlayBlack_p.png",
				Texture.class);
		temp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Takes the 1200x800 area starting at the texture's top-left corner as the backdrop.
		_imgBackground = new TextureRegion(temp, 0, 0, 1200, 800);

		Gdx.input.setInputProcessor(this);
	}

	// -------------------------------------------------------------------------
	// PUBLIC ADAPTERS
	// -------------------------------------------------------------------------

	@Override
	public void update(double deltaT) {

		if (_state == State.Loading) {

			AssetManager assets = _parent.getAssetManager();
			if (assets.update()) {
				assignResources();
				_state = State.Active;
			}

		}

	}

	@Override
	public void render() {

		SpriteBatch batch = _parent.getSpriteBatch();

		if (_state == State.Loading) {

			batch.draw(_parent._bm, 88, 400);
			_parent._emptyNinePatch.draw(batch, 50, 200, 1100, 50);
			// Fill width scales with progress: at 0.5 the bar is 550 of its 1100 pixels and the
			// label reads 50%; the int cast truncates, so 0.999 shows 99%.
			_parent._fullNinePatch.draw(batch, 50, 200,
					1100 * _parent.getAssetManager().getProgress(), 50);
			_parent._loadfont.drawMultiLine(batch, ((int) (_parent
					.getAssetManager().getProgress() * 100) + "%"), 600, 247, 0,
					BitmapFont.HAlignment.CENTER);
		}

		else {

			// Background image

			batch.draw(_imgBackground, 0, 0);

		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		_readyToChange = true;

		return false;

	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {

		if (button == Input.Buttons.LEFT && _readyToChange)
			_parent.changeState("StateMenu");

		return false;

	}

	@Override
	public boolean keyDown(int keycode) {

		if (keycode == Input.Keys.BACK) {
			_parent.changeState("StateMenu");
		}

		return false;

	}

	@Override
	public void resume() {

		_readyToChange = false;	
		_state = State.Loading; // to force reload files

	}

}
