/*
 * Runs the libGDX application. create builds the 1200x800 camera, the batch and the loading-screen
 * assets, queues every texture and sound on the AssetManager, and then opens the menu. Each frame
 * clears the screen, advances the current State by the frame's delta, and draws that State between
 * begin and end of the shared batch under the camera's projection. changeState switches screens by
 * name, unloading the old State before it loads the new one. Static fields hold settings that
 * outlive any one screen: the platform resolver, the highest level, the chosen gem group and the
 * mute flag.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The game: it holds the assets, the batch and the 1200x800 camera that every screen draws in,
 * runs the current screen and changes screens by name.
 */
public class DrataTecLite implements ApplicationListener {
	/** Every texture and sound that the screens get from the AssetManager. */
	private static final String[] TEXTURES = {"data/board/HomePageBlack_p.png", "data/board/HowPlayBlack_p.png",
		"data/board/kid360_p.png", "data/board/man360_p.png", "data/board/woman360_p.png",
		"data/board/kid360Over_p.png", "data/board/man360Over_p.png", "data/board/woman360Over_p.png",
		"data/board/HowToPlay_p.png", "data/board/HowToPlayOver_p.png", "data/board/Exit_p.png",
		"data/board/ExitOver_p.png", "data/kid/kid.png", "data/man/man.png", "data/woman/woman.png",
		"data/button/butonlar.png"};
	private static final String[] SOUNDS = {"data/fireworks.ogg", "data/select.ogg"};

	/**
	 * Must be set before create runs, because create calls loadFont on it.
	 */
	private static PlatformResolver _platformResolver;
	private static volatile int _maxLevel = 10;
	/**
	 * Index of the gem image set; MenuTest shows that the kid, man and woman buttons set it to 0,
	 * 1 and 2.
	 */
	private static int _gemGroup;
	/**
	 * Shared by all screens; GameTest expects no sounds to play while it is set.
	 */
	private static boolean _muted;

	// The loading screen that every screen draws: logo, progress bar and percent.
	Texture _bm;
	NinePatch _emptyNinePatch, _fullNinePatch;
	BitmapFont _loadfont;

	private AssetManager _assetManager;
	private SpriteBatch _batch;
	private OrthographicCamera _camera;
	private State _state;

	public static void setPlatformResolver(PlatformResolver platformResolver) {
		_platformResolver = platformResolver;
	}

	public static void setMaxLevel(int maxLevel) {
		_maxLevel = maxLevel;
	}

	public static int getMaxLevel() {
		return _maxLevel;
	}

	public static void setGemGroup(int gemGroup) {
		_gemGroup = gemGroup;
	}

	public static int getGemGroup() {
		return _gemGroup;
	}

	public static boolean isMuted() {
		return _muted;
	}

	public static void invertMute() {
		_muted = !_muted;
	}

	public AssetManager getAssetManager() {
		return _assetManager;
	}

	public SpriteBatch getSpriteBatch() {
		return _batch;
	}

	public OrthographicCamera getCamera() {
		return _camera;
	}

	@Override
	public void create() {
		_camera = new OrthographicCamera();
		// With yDown false the origin is bottom-left and y grows upward; every screen and Button
		// works in these 1200x800 units, whatever the display size.
		_camera.setToOrtho(false, 1200, 800);
		_batch = new SpriteBatch();

		_bm = new Texture(Gdx.files.internal("data/loading/logo.png"));
		// The 8-pixel borders keep their size when the bar is stretched, so only the middle of the
		// texture grows.
		_emptyNinePatch = new NinePatch(new Texture(Gdx.files.internal("data/loading/barEmpty.png")), 8, 8, 8, 8);
		_fullNinePatch = new NinePatch(new Texture(Gdx.files.internal("data/loading/barFull.png")), 8, 8, 8, 8);
		_loadfont = _platformResolver.loadFont("data/normal.ttf", StateGame.FONT_CHARACTERS, 40);

		// Queued only: the screens poll the manager in update and take the assets when it is done.
		_assetManager = new AssetManager();
		for (String texture : TEXTURES) {
			_assetManager.load(texture, Texture.class);
		}
		for (String sound : SOUNDS) {
			_assetManager.load(sound, Sound.class);
		}

		// BACK reaches the screens instead of closing the activity.
		Gdx.input.setCatchBackKey(true);
		// Last, so the menu's load runs with the manager, batch and camera already in place.
		changeState("StateMenu");
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// update runs before the batch begins and may call changeState; render on the next line
		// then reads _state again, so it draws the new State.
		_state.update(Gdx.graphics.getDeltaTime());

		_camera.update();
		_batch.setProjectionMatrix(_camera.combined);
		_batch.begin();
		_state.render();
		_batch.end();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// Only the current State hears of a resume; pause does nothing.
		_state.resume();
	}

	@Override
	public void dispose() {
		// The manager disposes every texture and sound it loaded.
		_assetManager.dispose();
		_batch.dispose();
	}

	/**
	 * "StateQuit" ends the app. Any other name unloads the current screen and loads a new one:
	 * "StateGame", "StateTutorial", "StateHowto", else the menu.
	 */
	public void changeState(String name) {
		// Checked before unload, so quitting leaves the current State loaded.
		if (name.equals("StateQuit")) {
			Gdx.app.exit();
			return;
		}
		if (_state != null) {
			_state.unload();
		}
		if (name.equals("StateGame")) {
			_state = new StateGame(this);
		} else if (name.equals("StateTutorial")) {
			_state = new StateTutorial(this);
		} else if (name.equals("StateHowto")) {
			_state = new StateHowto(this);
		} else {
			// Unknown names, including "StateMenu", fall through to the menu.
			_state = new StateMenu(this);
		}
		// The old State is already unloaded here, so two screens are never loaded at once.
		_state.load();
	}
}
