/*
 * Draws the main menu with three character buttons plus tutorial and quit buttons, and shows a
 * load progress bar until the shared AssetManager has finished. update() polls the manager each
 * frame; on completion it calls assignResources() to cut the textures into regions, hand them to
 * the buttons and register this object for input, then switches to Active. update() also turns the
 * cursor position into camera coordinates, which render() passes to every button, while
 * touchDown() converts the touch itself and picks a target state. A character pick first stores a
 * gem group index through a static setter, and resume() returns to Loading so the regions are
 * fetched again.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

public class StateMenu extends com.dratatec.berilsoftlite.State {

	public enum State {
		Loading, Active
	}

	private State _state = State.Loading;

	private TextureRegion _imgBackground = null;

	/**
	 * Field initializers run after super(parent) returns, so these buttons receive the _parent
	 * value the superclass constructor left; the numbers are the positions given to each Button.
	 */
	private Button _kid = new Button(
					_parent,
					420, 220),
			_man = new Button(
					_parent,
					810, 220),
			_woman = new Button(
					_parent,
					30, 220);
	
	private Button _howToPlay = new Button(
			_parent,
			20, 40),
	_exit = new Button(
			_parent,
			620, 40);

	/**
	 * Reused for every conversion; update() and touchDown() both overwrite it, and render() reads
	 * the value update() left.
	 */
	private Vector3 _mousePos = new Vector3();

	// -------------------------------------------------------------------------
	// CONSTRUCTOR
	// -------------------------------------------------------------------------

	public StateMenu(DrataTecLite parent) {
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

		// Drops every region reference the state holds, both normal and over images, so nothing
		// here keeps pointing at texture data after leaving.
		_imgBackground = null;

		_kid.setBackground(null);
		_man.setBackground(null);
		_woman.setBackground(null);
		_howToPlay.setBackground(null);
		_exit.setBackground(null);

		_kid.setBackgroundOver(null);
		_man.setBackgroundOver(null);
		_woman.setBackgroundOver(null);
		_howToPlay.setBackgroundOver(null);
		_exit.setBackgroundOver(null);

		_parent.getAssetManager();

	}

	@Override
	public void assignResources() {

		AssetManager assets = _parent.getAssetManager();

		// Background image
		Texture temp = assets.get("data/board/HomePageBlack_p.png",
				Texture.class);
		temp.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		_imgBackground = new TextureRegion(temp, 0, 0, 1200, 800);

		// ------------------------------------------------------------------
		// MENU'S BUTTONS
		// ------------------------------------------------------------------

		Texture temp_Kid = assets.get("data/board/kid360_p.png", Texture.class);
		temp_Kid.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Every button image is cut the same way, as a fixed-size region from the texture's
		// top-left corner: 360x360 for the characters and 560x120 for the two wide buttons.
		TextureRegion btnKid = new TextureRegion(temp_Kid, 0, 0, 360, 360);

		Texture temp_Man = assets.get("data/board/man360_p.png", Texture.class);
		temp_Man.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion btnMan = new TextureRegion(temp_Man, 0, 0, 360, 360);

		Texture temp_Woman = assets.get("data/board/woman360_p.png",
				Texture.class);
		temp_Woman.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion btnWoman = new TextureRegion(temp_Woman, 0, 0, 360, 360);

		Texture temp_Kid2 = assets.get("data/board/kid360Over_p.png",
				Texture.class);
		temp_Kid2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion btnDownKid = new TextureRegion(temp_Kid2, 0, 0, 360, 360);

		Texture temp_Man2 = assets.get("data/board/man360Over_p.png",
				Texture.class);
		temp_Man2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion btnDownMan = new TextureRegion(temp_Man2, 0, 0, 360, 360);

		Texture temp_Woman2 = assets.get("data/board/woman360Over_p.png",
				Texture.class);
		temp_Woman2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion btnDownWoman = new TextureRegion(temp_Woman2, 0, 0, 360, 360);

		Texture temp_HowToPlay = assets.get("data/board/HowToPlay_p.png", Texture.class);
		temp_HowToPlay.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion btnHowToPlay = new TextureRegion(temp_HowToPlay, 0, 0, 560, 120);
		
		Texture temp_HowToPlay2 = assets.get("data/board/HowToPlayOver_p.png", Texture.class);
		temp_HowToPlay2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion downHowToPlay = new TextureRegion(temp_HowToPlay2, 0, 0, 560, 120);
		
		
		Texture temp_Exit = assets.get("data/board/Exit_p.png", Texture.class);
		temp_Exit.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion btnExit = new TextureRegion(temp_Exit, 0, 0, 560, 120);
		
		Texture temp_Exit2 = assets.get("data/board/ExitOver_p.png", Texture.class);
		temp_Exit2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion downExit = new TextureRegion(temp_Exit2, 0, 0, 560, 120);
		
	
		// assign textures to each button object
		_kid.setBackground(btnKid);
		_man.setBackground(btnMan);
		_woman.setBackground(btnWoman);
		_howToPlay.setBackground(btnHowToPlay);
		_exit.setBackground(btnExit);
		
		_kid.setBackgroundOver(btnDownKid);
		_man.setBackgroundOver(btnDownMan);
		_woman.setBackgroundOver(btnDownWoman);
		_howToPlay.setBackgroundOver(downHowToPlay);
		_exit.setBackgroundOver(downExit);
		
		// This object becomes the input processor only here, after all buttons have their images.
		Gdx.input.setInputProcessor(this);

	}

	// -------------------------------------------------------------------------
	// PUBLIC ADAPTERS
	// -------------------------------------------------------------------------

	@Override
	public void update(double deltaT) {

		// screen vs camera coordinate
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		// unproject maps screen pixels into the camera's world coordinates, flipping y because
		// screen y grows downward; the result is truncated to int before use.
		_parent.getCamera().unproject(_mousePos);
		
		if (_state == State.Loading) {

			// Continue loading assets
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
			_parent._fullNinePatch.draw(batch, 50, 200,
					1100 * _parent.getAssetManager().getProgress(), 50);
			// Same bar as the how-to screen: fill width is 1100 times progress, so 0.25 gives 275
			// pixels and a 25% label.
			_parent._loadfont.drawMultiLine(batch, ((int) (_parent
					.getAssetManager().getProgress() * 100) + "%"), 600, 247, 0,
					BitmapFont.HAlignment.CENTER);
		}

		else {

			// Background image

			batch.draw(_imgBackground, 0, 0);

			// Each button gets the cursor position computed in the last update(), truncated to
			// whole units.
			_kid.render((int) _mousePos.x, (int) _mousePos.y);
			_man.render((int) _mousePos.x, (int) _mousePos.y);
			_woman.render((int) _mousePos.x, (int) _mousePos.y);
			_howToPlay.render((int) _mousePos.x, (int) _mousePos.y);
			_exit.render((int) _mousePos.x, (int) _mousePos.y);

		}

	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		// screen vs camera coordinate
		if (button == Input.Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.getCamera().unproject(_mousePos);

			// Checks run in a fixed order (exit, tutorial, kid, man, woman), so if areas
			// overlapped the earliest match would win and only one state change happens per touch.
			if (_exit.isClicked(
					(int) _mousePos.x, (int) _mousePos.y)) {
				_parent.changeState("StateQuit");
			}

			else if (_howToPlay.isClicked(
					(int) _mousePos.x, (int) _mousePos.y)) {
				_parent.changeState("StateTutorial");
			}

			else if (_kid.isClicked(
					(int) _mousePos.x, (int) _mousePos.y)) {
				// Kid, man and woman map to gem group 0, 1 and 2, and the group is set before the
				// game state is requested.
				DrataTecLite.setGemGroup(0);

				_parent.changeState("StateGame");
			}

			else if (_man.isClicked(
					(int) _mousePos.x, (int) _mousePos.y)) {
				DrataTecLite.setGemGroup(1);

				_parent.changeState("StateGame");
			}

			else if (_woman.isClicked(
					(int) _mousePos.x, (int) _mousePos.y)) {
				DrataTecLite.setGemGroup(2);

				_parent.changeState("StateGame");
			}

		}

		return false;

	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {

		return false;

	}

	@Override
	public boolean keyDown(int keycode) {

		// Back quits from the menu, while the how-to screen sends Back here.
		if (keycode == Input.Keys.BACK) {
			_parent.changeState("StateQuit");
		}

		return false;

	}

	@Override
	public void resume() {

		// Makes the next update() poll the loader and rerun assignResources() before render()
		// draws the buttons again.
		_state = State.Loading;

	}

}
