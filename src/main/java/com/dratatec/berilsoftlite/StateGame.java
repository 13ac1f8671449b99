/*
 * Runs the in-game screen of a gem-moving puzzle on a 10 by 7 grid. update advances the clock, the
 * drop countdown and the State machine; render draws the board, side panel, floating scores and
 * fireworks; the touch handlers turn clicks into selections, moves and button actions. A selected
 * gem moves along a path from Board into an empty cell, and Board.checkMatched returns the group
 * it completes. A non-empty group is animated through ChangingGems and DisappearingGems, then
 * deleted and scored at 5 points per gem times the level. Every _timeToFill seconds the head of
 * the _rndSquares queue is dropped onto the board; a full board ends the game and an empty one
 * advances the level. While in Loading, update polls the parent's AssetManager and calls
 * assignResources when it finishes, and load must have created the fonts before render draws text.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

public class StateGame extends com.dratatec.berilsoftlite.State{
	public static final String FONT_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.;,{}\"\u00ef\u00bf\u00bd`'<>";
	/**
	 * Loading waits for assets; InitialGems, NextLevel, ChangingGems and DisappearingGems are
	 * timed phases driven by _animTime in update; Wait and SelectedGem accept board clicks; Paused
	 * keeps the interrupted state in _statePrevious so resuming can restore it.
	 */
	public static enum State {Loading, InitialGems, Wait, SelectedGem, ChangingGems, DisappearingGems, NextLevel, Paused, GameOver};
	/**
	 * Bottom-left corner of cell (0,0) in world units; cells are 98 apart on both axes, so cell
	 * (x,y) starts at (207+98x, 58+98y), e.g. (2,1) starts at (403,156).
	 */
	private static final Vector2 gemsInitial = new Vector2(207f, 58f);
	// Assignin Resources
	private TextureRegion[][] _boardImages;
	/**
	 * Full-size gem regions for the gem group chosen in assignResources; the T-suffixed set on the
	 * next line holds the matching 48-unit thumbnails used for the queue.
	 */
	private TextureRegion _imgBoard, _imgWhite, _imgRed, _imgPurple, _imgOrange, _imgGreen, _imgYellow, _imgBlue, _imgBlack;
	private TextureRegion _imgWhiteT, _imgRedT, _imgPurpleT, _imgOrangeT, _imgGreenT, _imgYellowT, _imgBlueT, _imgBlackT;
	private TextureRegion[] _imgLevel, _stageImages, _butonImages;
	private TextureRegion _imgSelector, _imgSelectorRed, _imgScoreBackground, _imgTimeBackground;
	private TextureRegion _imgBeryl, _imgRandGem, _imgGameOver, _imgLimited;
	/**
	 * All five buttons are placed by _buttonY entries, with only the big resume button drawn at
	 * its own x of 499.
	 */
	private Button _resetButton, _musicButton, _exitButton, _pauseButton, _resumeBigButton;
	/**
	 * Created in load and disposed in unload, so render needs load to have run first.
	 */
	private BitmapFont _fontScore, _fontTime, _fontTextNew;
	private Sound _match1SFX, _selectSFX;
	// Buttons Images
	private TextureRegion buttonPause, buttonPauseOver, buttonResume, buttonResumeOver;
	private TextureRegion buttonSound, buttonSoundOver, buttonMute, buttonMuteOver;
	// Stage Variables
	private int _level =  1, _points;
	/**
	 * _gameTime counts seconds played and _timeToFill counts down to the next gem drop; both stop
	 * while Paused or GameOver.
	 */
	private double _gameTime, _timeToFill;
	/**
	 * _buttonY is indexed by role: 0 logo, 1 queue panel, 2 thumbnails, 3 level image, 4 and 5
	 * score background and text, 6 and 7 time background and text, 8 pause, 9 music, 10 reset, 11
	 * exit, 12 big resume, 13 game-over image, 14 limited banner.
	 */
	private int _buttonX = 3, _buttonY[] = new int[] {648, 582, 590, 516, 410, 455, 304, 352, 238, 172, 106, 40, 350, 350, 364};
	private State _state, _statePrevious;
	// Object Vars
	private int _maxLevel;
	private Board _board;
	/**
	 * _coord is the scratch object getCoord returns; _selectedSquareFirst is the picked gem, or
	 * (-1,-1) when none; checkClickedSquareNew makes _selectedSquareSecond the same object as
	 * _coord, so later getCoord calls also change it.
	 */
	private Coord _coord, _selectedSquareFirst, _selectedSquareSecond;
	/**
	 * Cells matched by the last move, read by the scoring, animation and deletion steps in update.
	 */
	private Array<Coord> _groupedSquares;
	/**
	 * Queue of upcoming gems; index 0 drops next, and refills keep it at four entries.
	 */
	private Array<Square> _rndSquares;
	private Vector3 _mousePos = null;
	private Array<FloatingScore> _floatingScores;
	// Animation Vars
	private double _animTime, _animTotalTime, _animTotalInitTime;
	private ParticleEffect _effect;
	private ParticleEffectPool _effectPool;
	// Temporary var
	private String _txtTime;
	private Array<ParticleEffectPool.PooledEffect> _effects; // Fireworks

	public StateGame(DrataTecLite beriLMania) {
		super(beriLMania);
			// Board Image
		_boardImages = new TextureRegion[17][3]; // [image][gem group]
		_imgLevel = new TextureRegion[10];
		_stageImages = new TextureRegion[10];
		_butonImages = new TextureRegion[22];
			// Stage Variables
		_state = State.Loading;
		_statePrevious = null;
		_maxLevel = DrataTecLite.getMaxLevel();
		_resetButton = new Button(_parent, _buttonX, _buttonY[10]);
		_musicButton = new Button(_parent, _buttonX, _buttonY[9]);
		_exitButton = new Button(_parent, _buttonX, _buttonY[11]);
		_pauseButton = new Button(_parent, _buttonX, _buttonY[8]);
		_resumeBigButton = new Button(_parent, 499, _buttonY[12]);
			// Object Vars
		_board = new Board();
		_txtTime = "";
		_coord = new Coord();
		_selectedSquareFirst = new Coord(-1, -1);
		_selectedSquareSecond = new Coord(-1, -1);
		_floatingScores = new Array<FloatingScore>();
		_mousePos = new Vector3();
		_effect = new ParticleEffect();
		// One fireworks template is loaded with its images from the data folder; the pool starts
		// with room for 20 copies and keeps at most 100 freed ones.
		_effect.load(Gdx.files.internal("data/fireworks"), Gdx.files.internal("data"));
		_effectPool = new ParticleEffectPool(_effect, 20,
			100);
		_effects = new Array<ParticleEffectPool.PooledEffect>();
		_rndSquares = new Array<Square>();
		
		// init sets the animation durations and calls resetGame, so a board and a gem queue exist
		// before any asset has loaded.
		init();
	}

	public void load() {
		// Two sizes come from the LCD font and one from the text font; each generator is disposed
		// once its fonts are made.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/lcd.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter fntParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		fntParam.size = 46;
		_fontTime = generator.generateFont(fntParam);
		fntParam.size = 38;
		_fontScore = generator.generateFont(fntParam);
		generator.dispose();
		generator = new FreeTypeFontGenerator(Gdx.files.internal("data/normal.ttf"));
		fntParam.size = 65;
		_fontTextNew = generator.generateFont(fntParam);
		generator.dispose();
		_fontScore.setColor(Color.ORANGE);
		_fontTime.setColor(Color.ORANGE);
		
		// Loading this screen always starts a fresh game at level 1.
		resetGame();
	}

	/**
	 * Disposes the fonts and drops every other reference, including the button backgrounds.
	 * assignResources must run again before render can draw.
	 */
	public void unload() {
		_imgBoard = null;
		_imgWhite = null;
		_imgRed = null;
		_imgPurple = null;
		_imgOrange = null;
		_imgGreen = null;
		_imgYellow = null;
		_imgBlue = null;
		_imgBlack = null;
		_imgWhiteT = null;
		_imgRedT = null;
		_imgPurpleT = null;
		_imgOrangeT = null;
		_imgGreenT = null;
		_imgYellowT = null;
		_imgBlueT = null;
		_imgBlackT = null;
		_imgBeryl = null;
		_imgRandGem = null;
		_imgGameOver = null;
		_imgLimited = null;
		buttonPause = null;
		buttonPauseOver = null;
		buttonResume = null;
		buttonResumeOver = null;
		buttonSound = null;
		buttonSoundOver = null;
		buttonMute = null;
		buttonMuteOver = null;
		_imgSelector = null;
		_imgSelectorRed = null;
		_imgScoreBackground = null;
		_imgTimeBackground = null;
		
		_fontTime.dispose();
		_fontScore.dispose();
		_fontTextNew.dispose();
		_fontTime = null;
		_fontScore = null;
		_fontTextNew = null;
		
		_match1SFX = null;
		_selectSFX = null;
		
		_resetButton.setBackground(null);
		_exitButton.setBackground(null);
		_musicButton.setBackground(null);
		_pauseButton.setBackground(null);
		_resumeBigButton.setBackground(null);
	
	}

	public void assignResources() {
		super.assignResources();
		
		AssetManager assetManager = _parent.getAssetManager();
		// Entries 0 to 2 are the gem sets for each gem group and entry 3 is the shared button
		// atlas; linear filtering smooths scaled drawing.
		Texture[] textureA = new Texture[4]; // kid-man-woman-buttons
		textureA[0] = assetManager.get("data/kid/kid.png", Texture.class);
		textureA[0].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		textureA[1] = assetManager.get("data/man/man.png", Texture.class);
		textureA[1].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		textureA[2] = assetManager.get("data/woman/woman.png", Texture.class);
		textureA[2].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		textureA[3] = assetManager.get("data/button/butonlar.png", Texture.class);
		textureA[3].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		for (int j=0;j<3;j++) {
			// The board background is the 1009 by 716 block at the top-left of each gem texture.
			_boardImages[0][j] = new TextureRegion(textureA[j], 0, 0, 1009, 716);
		}
		// Gems lie in a row at y=768 in 96-unit steps, so row i starts at x=(i-1)*96, e.g. i=3
		// starts at x=192.
		for (int i=1;i<9;i++) { 
			for (int j=0;j<3;j++) {
				_boardImages[i][j] = new TextureRegion(textureA[j], (i -1) * 96, 768, 96, 96); // id, type
			}
		}
		// Thumbnails lie at y=864 with the same 96-unit stride but a 48 by 48 size, e.g. i=10
		// starts at x=96.
		for (int i=9;i<17;i++) { 
			for (int j=0;j<3;j++) {
				_boardImages[i][j] = new TextureRegion(textureA[j], (i - 9) * 96, 864, 48, 48); // id, type
			}
		}
		// Level images form a column at x=192 in 64-unit steps, so level 3 (index 2) is at y=128.
		for (int i =0;i<10;i++) {
			_imgLevel[i] = new TextureRegion(textureA[3], 192, i * 64, 184, 64);
		}
		for (int i =0;i<10;i++) {
			_stageImages[i] = new TextureRegion(textureA[3], 384, i * 64, 184, 64);
		}
		_butonImages[0] = new TextureRegion(textureA[3], 384, 896, 500, 115); // game over
		_butonImages[1] = new TextureRegion(textureA[3], 0, 896, 96, 96); // selector
		_butonImages[2] = new TextureRegion(textureA[3], 192, 896, 96, 96); // selectorR
		_butonImages[3] = new TextureRegion(textureA[3], 0, 0, 184, 120); // beryl
		_butonImages[4] = new TextureRegion(textureA[3], 0, 832, 184, 64); // button home
		_butonImages[5] = new TextureRegion(textureA[3], 192, 832, 184, 64); // button home over
		_butonImages[6] = new TextureRegion(textureA[3], 0, 768, 184, 64); // button reset
		_butonImages[7] = new TextureRegion(textureA[3], 192, 768, 184, 64); // button reset over
		_butonImages[8] = new TextureRegion(textureA[3], 0, 704, 184, 64); // button mute
		_butonImages[9] = new TextureRegion(textureA[3], 192, 704, 184, 64); // button mute over
		_butonImages[10] = new TextureRegion(textureA[3], 384, 704, 184, 64); // button sound
		_butonImages[11] = new TextureRegion(textureA[3], 576, 704, 184, 64); // button sound over
		_butonImages[12] = new TextureRegion(textureA[3], 0, 640, 184, 64); // button pause
		_butonImages[13] = new TextureRegion(textureA[3], 192, 640, 184, 64); // button pause over
		_butonImages[14] = new TextureRegion(textureA[3], 384, 640, 184, 64); // button resume
		_butonImages[15] = new TextureRegion(textureA[3], 576, 640, 184, 64); // button resume over
		_butonImages[16] = new TextureRegion(textureA[3], 576, 0, 394, 100); // button resume big
		_butonImages[17] = new TextureRegion(textureA[3], 576, 128, 394, 100); // button resume big over
		_butonImages[18] = new TextureRegion(textureA[3], 0, 384, 184, 64); // random Gem
		_butonImages[19] = new TextureRegion(textureA[3], 0, 128, 184, 104); // score background
		_butonImages[20] = new TextureRegion(textureA[3], 0, 256, 184, 104); // time background
		_butonImages[21] = new TextureRegion(textureA[3], 384, 768, 512, 80); // limited
			
		// Only the column for the current gem group is kept in the named fields; the other columns
		// stay unused until assignResources runs again.
		_imgBoard = _boardImages[0][DrataTecLite.getGemGroup()];
		_imgWhite = _boardImages[1][DrataTecLite.getGemGroup()];
		_imgRed = _boardImages[2][DrataTecLite.getGemGroup()];
		_imgPurple = _boardImages[3][DrataTecLite.getGemGroup()];
		_imgOrange = _boardImages[4][DrataTecLite.getGemGroup()];
		_imgGreen = _boardImages[5][DrataTecLite.getGemGroup()];
		_imgYellow = _boardImages[6][DrataTecLite.getGemGroup()];
		_imgBlue = _boardImages[7][DrataTecLite.getGemGroup()];
		_imgBlack = _boardImages[8][DrataTecLite.getGemGroup()];
		_imgWhiteT = _boardImages[9][DrataTecLite.getGemGroup()];
		_imgRedT = _boardImages[10][DrataTecLite.getGemGroup()];
		_imgPurpleT = _boardImages[11][DrataTecLite.getGemGroup()];
		_imgOrangeT = _boardImages[12][DrataTecLite.getGemGroup()];
		_imgGreenT = _boardImages[13][DrataTecLite.getGemGroup()];
		_imgYellowT = _boardImages[14][DrataTecLite.getGemGroup()];
		_imgBlueT = _boardImages[15][DrataTecLite.getGemGroup()];
		_imgBlackT = _boardImages[16][DrataTecLite.getGemGroup()];
		_imgScoreBackground= _butonImages[19];
		_imgBeryl = _butonImages[3];
		_imgRandGem = _butonImages[18];
		_imgGameOver = _butonImages[0];
		_imgLimited = _butonImages[21];
		_imgSelector = _butonImages[1];
		_imgSelectorRed = _butonImages[2];
		_imgTimeBackground = _butonImages[20];
		TextureRegion buttonRestart = _butonImages[6];
		TextureRegion buttonRestartOver = _butonImages[7];
		TextureRegion buttonHome = _butonImages[4];
		TextureRegion buttonHomeOver = _butonImages[5];
		TextureRegion buttonResumeBig = _butonImages[16];
		TextureRegion buttonResumeBigOver = _butonImages[17];
		buttonPause = _butonImages[12];
		buttonPauseOver = _butonImages[13];
		buttonResume = _butonImages[14];
		buttonResumeOver = _butonImages[15];
		buttonMute = _butonImages[8];
		buttonMuteOver = _butonImages[9];
		buttonSound = _butonImages[10];
		buttonSoundOver = _butonImages[11];
		
		_resetButton.setBackground(buttonRestart);
		_exitButton.setBackground(buttonHome);
		_pauseButton.setBackground(buttonPause);
		_resumeBigButton.setBackground(buttonResumeBig);
		_resetButton.setBackgroundOver(buttonRestartOver);
		_exitButton.setBackgroundOver(buttonHomeOver);
		_pauseButton.setBackgroundOver(buttonPauseOver);
		_resumeBigButton.setBackgroundOver(buttonResumeBigOver);
		// The music button shows the action a click would take: the sound icon while muted, the
		// mute icon otherwise.
		if (DrataTecLite.isMuted()) {
			_musicButton.setBackground(buttonSound);
			_musicButton.setBackgroundOver(buttonSoundOver);
		} else {
			_musicButton.setBackground(buttonMute);
			_musicButton.setBackgroundOver(buttonMuteOver);
		}
		
		_match1SFX = assetManager.get("data/fireworks.ogg", Sound.class);
		_selectSFX = assetManager.get("data/select.ogg", Sound.class);
		
		// Registering here, after the assets exist, means touch and key events reach this screen
		// only once it can respond to them.
		Gdx.input.setInputProcessor(this); // If we have an input, input handled here	
	}

	public void update(double deltaT) {		
		// The pointer is read and unprojected every frame, so hover tests in render use world
		// coordinates that match the camera.
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		_parent.getCamera().unproject(_mousePos);

		if (_state != State.Loading) {
			int numParticles, i;
			
			// Particles advance on the graphics frame delta rather than deltaT, and they keep
			// moving while paused or after game over.
			numParticles = _effects.size;
			for (i=0;i<numParticles;i++) {
				_effects.get(i).update(Gdx.graphics.getDeltaTime());
			}
			
			if (_state != State.Paused && _state != State.GameOver) {
				_gameTime += deltaT;
				_timeToFill -= deltaT;
			}
			
			// Formats the clock. For example, 125.7 s gives m=2 and s=5, so "2:05"; 3725 s gives
			// m=62, so h=1, s=3725-3720=5 and m=2, so "1:02:05".
			if (_gameTime > 0) {
				int h, m, s;
				
				m = (int)(_gameTime / 60);
				if (m > 59) {
					h = m / 60;
					s = (int)(_gameTime - m * 60);
					m = m - (h * 60);
					
					_txtTime = "" + h;
					
					if (m < 10) {
						_txtTime += ":0" + m;
					} else {
						_txtTime += ":" + m;
					}
					
					if (s < 10) {
						_txtTime += ":0" + s;
					} else {
						_txtTime += ":" + s;
					}
				} else {
					s = (int)(_gameTime - m * 60);
					
					_txtTime = "" + m;
					if (s < 10) {
						_txtTime += ":0" + s;
					} else {
						_txtTime += ":" + s;
					}
				}
			}
			
			// The state check stops the full-board fireworks from restarting on every later frame.
			// This test runs before this frame's drop, so a board filled by the drop is caught on
			// the next frame.
			if (_board.boardFull()) {
				if (_state != State.GameOver) {
					_state = State.GameOver;
					gemsOutScreenNew();
				}
			}
			
			// At the last level an empty board ends the game without fireworks. Otherwise the
			// level increments now, so the board generated when NextLevel finishes belongs to the
			// new level.
			if (_board.boardEmpty() && _state != State.NextLevel && _state != State.GameOver) {
				if (_level >= _maxLevel) {
					_state = State.GameOver;
				} else {
					_state = State.NextLevel;
					_level++;
					gemsOutScreenNew();
				}
			}
			
			// The head of the queue is removed, one random gem appended and the countdown reset
			// only when fillRandom succeeds. If it fails, _timeToFill stays at or below zero and
			// the drop is retried on every frame.
			if (_timeToFill <= 0) {
				if (_board.fillRandom(_rndSquares.get(0))) {
					_rndSquares.removeIndex(0);
					
					if (_rndSquares.size < 4) {
						_rndSquares.add(new Square(Square.numToType(MathUtils.random(1, _board.getGemCount(_level)))));
					}
					_timeToFill = getTimeToFill(_level);
				}
			}
			
			removeEndedFloatingScores();
			removeEndedParticles();
			
			// The opening phase lasts 1 s; touchDown selects gems only in Wait, so clicks on the
			// board do nothing until it ends.
			if (_state == State.InitialGems) {
				_animTime += deltaT;
				if (_animTime >= _animTotalInitTime) {
					_state = State.Wait;
					_animTime = 0;
				}
			}
			
			// After the 0.3 s move phase the match is scored and its fireworks start, and the gems
			// then stay on screen for another 0.3 s.
			if (_state == State.ChangingGems) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.DisappearingGems;
					if (!DrataTecLite.isMuted()) {
						playMatchSound();
					}
					
					createFloatingScoresNew(_selectedSquareSecond.x, _selectedSquareSecond.y);
					
					_animTime = 0;
				}
			}
			
			if (_state == State.DisappearingGems) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.Wait;
					
					// A group of exactly five whose first cell isn't white turns the next queued
					// gem white. That check must run before the deletions below empty the cell it
					// reads.
					if (_groupedSquares.size == 5) {						
						if (_board.getSquare(_groupedSquares.get(0).x, _groupedSquares.get(0).y).getType() != Square.Type.sqWhite) {
							_rndSquares.get(0).setType(Square.Type.sqWhite);
						}
					}
					
					// Each matched cell is emptied and its maze entry set to 0.
					for (i=0;i<_groupedSquares.size;i++) {
						_board.del(_groupedSquares.get(i).x, _groupedSquares.get(i).y);
						_board.setMaze(_groupedSquares.get(i).x, _groupedSquares.get(i).y, 0);
					}
					
					_animTime = 0;
				}
			}
			
			// In GameOver, _animTime wraps back to 0 every _animTotalInitTime seconds.
			if (_state == State.GameOver) {
				_animTime += deltaT;
				if (_animTime >= _animTotalInitTime) {
					_animTime = 0;
				}
			}
			
			// After 0.3 s the new level's board is built, the countdown reset for that level and
			// the queue replaced with four fresh gems, and the opening phase begins.
			if (_state == State.NextLevel){
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.InitialGems;
					_board.generate(_level);
					_timeToFill = getTimeToFill(_level);
					_rndSquares.clear();
					for (i=0;i<4;i++) {
						_rndSquares.add(new Square(Square.numToType(MathUtils.random(1, _board.getGemCount(_level)))));
					}
					
					_animTime = 0;
				}
			}
			
			
		} else {
			// AssetManager.update loads part of the queue each frame and returns true once
			// everything queued has loaded; only then can the regions be built.
			if (_parent.getAssetManager().update()) {
				assignResources();
					
				_state = State.InitialGems;
			}
		}
	}

	/**
	 * Finished effects go back to the pool. Stepping i and the count back makes the element that
	 * shifts into slot i get checked next.
	 */
	private void removeEndedParticles() {
		int numParticles = _effects.size;
		for (int i=0;i<numParticles;i++) {
			ParticleEffectPool.PooledEffect effect = _effects.get(i);
			if (effect.isComplete()) {
				_effectPool.free(effect);
				_effects.removeIndex(i);
				
				i--;
				numParticles--;
			}
		}
	}

	/**
	 * Uses the same in-place removal as removeEndedParticles, stepping back after each removal so
	 * no entry is skipped.
	 */
	private void removeEndedFloatingScores() {
		int numScores = _floatingScores.size;
		for (int i=0;i<numScores;i++) {
			if (_floatingScores.get(i).isFinished()) {
				_floatingScores.removeIndex(i);
				i--;
				numScores--;
			}
		}
	}

	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
	
		if (_state != State.Loading) {
			int i;
			float ix, iy;
			TextureRegion img = null;
			TextureRegion imgRndSquare = null;
	
			batch.draw(_imgBoard, 191f, 42f);
			batch.draw(_imgBeryl, _buttonX, _buttonY[0]);
			batch.draw(_imgRandGem, _buttonX, _buttonY[1]);
			
			// The game-over image replaces the limited banner, which appears only when the maximum
			// level is below 5.
			if (_state == State.GameOver) {
				batch.draw(_imgGameOver, 450f, _buttonY[13]);
			} else if ((DrataTecLite.getMaxLevel())<5) {
				batch.draw(_imgLimited, 445f, _buttonY[14]);
			}
			
			// Queue entry 2 is drawn at x=19, entry 1 at x=71 and entry 0 at x=123, so the next
			// gem to drop is the rightmost thumbnail.
			if (_rndSquares.size > 0) {
				imgRndSquare = getRandThumb(2);
				if (imgRndSquare != null) {
					batch.draw(imgRndSquare, 19f, _buttonY[2]);
				}
				imgRndSquare = getRandThumb(1);
				if (imgRndSquare != null) {
					batch.draw(imgRndSquare, 71f, _buttonY[2]);
				}
				imgRndSquare = getRandThumb(0);
				if (imgRndSquare != null) {
					batch.draw(imgRndSquare, 123f, _buttonY[2]);
				}
			}
			
			// Levels 1 to 10 map to _imgLevel rows 0 to 9.
			batch.draw(_imgLevel[_level - 1], _buttonX, _buttonY[3]);
			
			_resetButton.render((int)_mousePos.x, (int)_mousePos.y);
			_musicButton.render((int)_mousePos.x, (int)_mousePos.y);
			_exitButton.render((int)_mousePos.x, (int)_mousePos.y);
			_pauseButton.render((int)_mousePos.x, (int)_mousePos.y);
			if (_state == State.Paused) {
				_resumeBigButton.render((int)_mousePos.x, (int)_mousePos.y);
			}
			
			batch.draw(_imgScoreBackground, _buttonX, _buttonY[4]); 
			// Right-aligns the score at x=165 by subtracting the text width; the clock below is
			// aligned the same way.
			_fontScore.draw(batch, "" + _points, 165f - _fontScore.getBounds("" + _points).width, _buttonY[5]);
			
			batch.draw(_imgTimeBackground, _buttonX, _buttonY[6]);
			_fontTime.draw(batch, _txtTime, 165f - _fontTime.getBounds(_txtTime).width, _buttonY[7]);
			
			// The board contents are hidden while paused or after game over; only floating scores
			// and fireworks still draw then.
			if (_state != State.GameOver && _state != State.Paused) {
				if (overGem((int)_mousePos.x, (int)_mousePos.y)) {
					Coord coord = getCoord(((int)_mousePos.x), ((int)_mousePos.y));
					
					// The hover frame marks a movable, non-empty gem in Wait, or in SelectedGem an
					// empty cell that getPath can reach from the selected gem.
					if (_state == State.Wait && _board.canMove(coord.x, coord.y)
						&& _board.getSquare(coord.x, coord.y).getType() != Square.Type.sqEmpty) { 
						batch.draw(_imgSelector, (int)gemsInitial.x + coord.x * 98, (int)gemsInitial.y + coord.y * 98);
					}
					if (_board.getSquare(coord.x, coord.y).getType() == Square.Type.sqEmpty
						&& _state == State.SelectedGem) {
						if (_board.getPath(_selectedSquareFirst.x, _selectedSquareFirst.y, coord.x, coord.y) != null) {
							batch.draw(_imgSelector, (int)gemsInitial.x + coord.x * 98, (int)gemsInitial.y + coord.y * 98);
						}
					}
				}
				
				if (_state == State.SelectedGem) {
					batch.draw(_imgSelectorRed, (int)gemsInitial.x + _selectedSquareFirst.x * 98, (int)gemsInitial.y + _selectedSquareFirst.y * 98);
				}
			
				// Covers 10 columns by 7 rows. img is reset after each cell, so empty or unknown
				// types draw nothing.
				for (i=0;i<10;i++) {
					for (int j=0;j<7;j++) {
						switch (_board.getSquare(i,j).getType()) {
							case sqWhite:
								img = _imgWhite;
								break;
							case sqRed:
								img = _imgRed;
								break;
							case sqPurple:
								img = _imgPurple;
								break;
							case sqOrange:
								img = _imgOrange;
								break;
							case sqGreen:
								img = _imgGreen;
								break;
							case sqYellow:
								img = _imgYellow;
								break;
							case sqBlue:
								img = _imgBlue;
								break;
							case sqBlack:
								img = _imgBlack;
								break;
							default:
								break;
						}
						if (img != null) {
							ix = gemsInitial.x + (i) * 98;
							iy = gemsInitial.y + (j) * 98;
							
							batch.draw(img, ix, iy);
						}
						img = null;
					}
				}
			}
			
			// Drawn after the board so scores and fireworks appear on top of the gems.
			int numScores = _floatingScores.size;
			for (i=0;i<numScores;i++) {
				_floatingScores.get(i).draw();
			}
			
			int numParticles = _effects.size;
			for (i=0;i<numParticles;i++) {
				_effects.get(i).draw(batch);
			}
		} else {
			// Loading screen: the bar fills by progress times 1100 units, e.g. 0.42 fills 462
			// units and shows "42%".
			batch.draw(_parent._bm, 88f, 400f);
			_parent._emptyNinePatch.draw(batch, 50f, 200f, 1100f, 50f);
			_parent._fullNinePatch.draw(batch, 50f, 200f, ((_parent.getAssetManager().getProgress()) * 1100f), 50f);
			_parent._loadfont.drawMultiLine(batch, (int)(_parent.getAssetManager().getProgress() * 100)+"%", 600f, 247f, 0f, BitmapFont.HAlignment.CENTER);
		}
	}

	public boolean keyDown(int keyCode) {
		 // The BACK key returns to the menu; returning false leaves the event unconsumed.
		 if (keyCode == (Keys.BACK) ) {
			 _parent.changeState("StateMenu");
		 }	
		 
		return false;
	} 

	public boolean keyUp(int keyCode) {
		return false;
	}

	/**
	 * Only the left button is handled. While paused, the pause button acts as resume and restores the
	 * state saved when pausing.
	 */
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen coordinates are unprojected into the same world space that the buttons and the
		// grid use.
		if (button == Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.getCamera().unproject(_mousePos);
			
			if (_state == State.Paused) {
				if (_exitButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
					_parent.changeState("StateMenu");	
				} else if (_pauseButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
					_pauseButton.setBackground(buttonPause);
					_pauseButton.setBackgroundOver(buttonPauseOver);
					_state = _statePrevious;
				} else if (_musicButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {	
					if (DrataTecLite.isMuted()) {
						DrataTecLite.invertMute();
						_musicButton.setBackground(buttonMute);
						_musicButton.setBackgroundOver(buttonMuteOver);
					} else {
						DrataTecLite.invertMute();
						_musicButton.setBackground(buttonSound);
						_musicButton.setBackgroundOver(buttonSoundOver);				
					}
				} else if (_resetButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
					_state = State.InitialGems;
					_pauseButton.setBackground(buttonPause);
					_pauseButton.setBackgroundOver(buttonPauseOver);
					
					gemsOutScreenNew();
					resetGame();
				} else if (_resumeBigButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
					_pauseButton.setBackground(buttonPause);
					_pauseButton.setBackgroundOver(buttonPauseOver);
					_state = _statePrevious;
				} else if (overGem((int)_mousePos.x, (int)_mousePos.y)) {
					if (!DrataTecLite.isMuted()) {
						_selectSFX.play();
					}
					
					if (_state == State.Wait) {						
						Coord coord = getCoord(((int)_mousePos.x), ((int)_mousePos.y));
						if (_board.canMove(coord.x, coord.y) &&
							_board.getSquare(coord.x, coord.y).getType() != Square.Type.sqEmpty) {
							_state = State.SelectedGem;
							_selectedSquareFirst.x = coord.x;
							_selectedSquareFirst.y = coord.y; 
						}
					} else if (_state == State.SelectedGem) {
						// A second click that fails as a move, because the cell is occupied or
						// unreachable, clears the selection.
						if (!checkClickedSquareNew((int)_mousePos.x, (int)_mousePos.y)) { 
								_selectedSquareFirst.x = -1;
								_selectedSquareFirst.y = -1;
								_state = State.Wait;
							}
					}
				}
			} else if (_exitButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
				_parent.changeState("StateMenu");
			} else if (_pauseButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
				// Pausing is refused after game over; otherwise the current state is saved so
				// resuming can return to it, even mid-animation.
				if (_state != State.GameOver) {
					_pauseButton.setBackground(buttonResume);
					_pauseButton.setBackgroundOver(buttonResumeOver);
					
					_statePrevious = _state;
					_state = State.Paused;
				}
			} else if (_musicButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
				if (DrataTecLite.isMuted()) {
					DrataTecLite.invertMute();
					_musicButton.setBackground(buttonMute);
					_musicButton.setBackgroundOver(buttonMuteOver);
				} else {
					DrataTecLite.invertMute();
					_musicButton.setBackground(buttonSound);
					_musicButton.setBackgroundOver(buttonSoundOver);				
				}
			} else if (_resetButton.isClicked((int)_mousePos.x, (int)_mousePos.y)) {
				// Fireworks burst over every cell, then resetGame rebuilds level 1 and InitialGems
				// replays the opening phase.
				_state = State.InitialGems;
				
				gemsOutScreenNew();
				resetGame();
			} else if (overGem((int)_mousePos.x, (int)_mousePos.y)) {
				if (!DrataTecLite.isMuted()) {
					_selectSFX.play();
				}
	
				if (_state == State.Wait) {						
					Coord coord = getCoord(((int)_mousePos.x), ((int)_mousePos.y));
					if (_board.canMove(coord.x, coord.y) &&
							_board.getSquare(coord.x, coord.y).getType() != Square.Type.sqEmpty) {
							_state = State.SelectedGem;
							_selectedSquareFirst.x = coord.x;
							_selectedSquareFirst.y = coord.y; 
						}
				} else if (_state == State.SelectedGem) {
					if (!checkClickedSquareNew((int)_mousePos.x, (int)_mousePos.y)) { 
						_selectedSquareFirst.x = -1;
						_selectedSquareFirst.y = -1;
						_state = State.Wait;
					}
				}
			}
		}
		
		return false;
	} 

	/**
	 * Supports drag and drop: releasing on a cell other than the selected gem tries a move just
	 * like a second click, while releasing on the selected gem keeps the selection so a plain
	 * click still works.
	 */
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.getCamera().unproject(_mousePos);
			
			if (_state == State.SelectedGem) {
				Coord res = getCoord(((int)_mousePos.x), ((int)_mousePos.y));
				if (!(res.x == _selectedSquareFirst.x && res.y == _selectedSquareFirst.y)) {
					if (!checkClickedSquareNew((int)_mousePos.x, (int)_mousePos.y)) {
					_selectedSquareFirst.x = -1;
					_selectedSquareFirst.y = -1;
					_state = State.Wait;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Starts one firework centred on each of the 70 cells, offset by 48 units, about half a cell.
	 */
	private void gemsOutScreenNew() {		
		for (int x = 0;x< 10;x++) {
			for(int y = 0;y< 7;y++) {
				ParticleEffectPool.PooledEffect newEffect = _effectPool.obtain();
				newEffect.setPosition((gemsInitial.x + (x) * 98) + 48,
					(gemsInitial.y + (y) * 98) + 48);
				newEffect.start();
				_effects.add(newEffect);
			} 
		}
	}
	
	private void init() {
		_animTime = 0;
		_animTotalTime = 0.3;
		_animTotalInitTime = 1;
		resetGame();
	}
	
	/**
	 * The bounds are strict and the grid spans 980 by 686 units from gemsInitial.
	 */
	private boolean overGem(int mX, int mY) {
		if (mX > gemsInitial.x && mX < gemsInitial.x + 98 * 10 &&
			mY > gemsInitial.y && mY < gemsInitial.y + 98 * 7) {
			return true;
		}
		
		return false;
	}

	/**
	 * Division by the cell size, rounded down, e.g. mX=400 gives (400-207)/98=1, and a point left
	 * of or below the grid gives a negative cell, which is off the board. Returns the shared
	 * _coord, which every call overwrites, so a held result changes on the next call.
	 */
	private Coord getCoord(int mX, int mY) {
		_coord.x = (int)Math.floor((mX - gemsInitial.x) / 98);
		_coord.y = (int)Math.floor((mY - gemsInitial.y) / 98);
		
		return _coord;
	}

	/**
	 * Awards matchSize*5*level points, e.g. 4 gems at level 3 give 60. The label sits 5 units
	 * inside the first grouped cell, with one firework on each grouped cell.
	 */
	private void createFloatingScoresNew(int x, int y) {
		int matchSize = _groupedSquares.size;
		
		_floatingScores.add(new FloatingScore(_parent, _fontTextNew, ((matchSize * 5) * _level),
				gemsInitial.x + (_groupedSquares.get(0).x * 98) + 5,
					gemsInitial.y + (_groupedSquares.get(0).y * 98) + 5));
		for (int i=0;i<matchSize;i++) {
			ParticleEffectPool.PooledEffect newEffect = _effectPool.obtain();
			newEffect.setPosition((gemsInitial.x + (_groupedSquares.get(i).x * 98)) + 48,
				(gemsInitial.y + (_groupedSquares.get(i).y * 98)) + 48);
			newEffect.start();
			_effects.add(newEffect);
		}
		_points += (matchSize * 5) * _level;
	}

	/**
	 * Subtracts moveScore*level and shows it as a negative label, e.g. movePoint 3 at level 2
	 * costs 6 points.
	 */
	private void createFloatingScoresMove(int x, int y, int moveScore) {
		_floatingScores.add(new FloatingScore(_parent, _fontTextNew, (moveScore * -1) * _level,
				gemsInitial.x + (x * 98) + 5,
					gemsInitial.y + (y * 98) + 5));
		_points -= (_level * moveScore);
	}

	/**
	 * Returns true only when the target is empty and getPath finds a route, after performing the
	 * move. A match switches to ChangingGems and leaves the selection for update; no match charges
	 * the path cost, clears the selection and returns to Wait. On false nothing changes, and the
	 * caller clears the selection.
	 */
	private boolean checkClickedSquareNew(int mX, int mY) {
		boolean result = true;

		_selectedSquareSecond = getCoord(mX, mY);
		if (_board.getSquare(_selectedSquareSecond.x, _selectedSquareSecond.y) != null
				&& _board.getSquare(_selectedSquareSecond.x, _selectedSquareSecond.y).getType() == Square.Type.sqEmpty
					&& _state == State.SelectedGem) {
			if ((_board.getPath(_selectedSquareFirst.x, _selectedSquareFirst.y,
					_selectedSquareSecond.x, _selectedSquareSecond.y)) != null) {
						
						// movePoint is the path length minus one, computed before move changes the
						// board.
						int movePoint = _board.getPath(_selectedSquareFirst.x, _selectedSquareFirst.y,
								_selectedSquareSecond.x, _selectedSquareSecond.y).size() - 1;
				_board.move(_selectedSquareFirst.x, _selectedSquareFirst.y,
						_selectedSquareSecond.x, _selectedSquareSecond.y);	

							// The moved gem's new cell is passed first and its old cell second.
							_groupedSquares = _board.checkMatched(_selectedSquareSecond.x,
								_selectedSquareSecond.y, _selectedSquareFirst.x, _selectedSquareFirst.y);
			
				if (_groupedSquares.size != 0) {
					_state = State.ChangingGems;
				} else {
						//moveScore floating
						createFloatingScoresMove(_selectedSquareSecond.x, _selectedSquareSecond.y, movePoint);
						_selectedSquareFirst.x =-1;
						_selectedSquareFirst.y =-1;
						
						_state = State.Wait;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	private void playMatchSound() {
		_match1SFX.play();
	}
	
	/**
	 * Leaves _state unchanged; each caller sets the state it needs.
	 */
	private void resetGame() {
		_points = 0;
		_level = 1; 
		_board.generate(_level);
		_gameTime = 0;
	
		_timeToFill = getTimeToFill(_level);
		
		_rndSquares.clear();
		for (int i=0;i<4;i++) {
			_rndSquares.add(new Square(Square.numToType(MathUtils.random(1, _board.getGemCount(_level)))));
		}
	}

	/**
	 * Going back to Loading makes update poll assets again and call assignResources, which
	 * rebuilds the regions and re-registers input.
	 */
	public void resume() {
		_state = State.Loading;
	}

	/**
	 * Seconds between drops: 10 at levels 1 to 2, 9 at 3 to 4, 8 at 5 to 6, 7 at 7 to 8, 6 at 9
	 * and 5 at 10; any other level gets 10.
	 */
	public int getTimeToFill(int level) {
		int time = 10;
		
		switch (level) {
			case 1: time = 10;
			break;
			case 2: time = 10;
			break;
			case 3: time = 9;
			break;
			case 4: time = 9;
			break;
			case 5: time = 8;
			break;
			case 6: time = 8;
			break;
			case 7: time = 7;
			break;
			case 8: time = 7;
			break;
			case 9: time = 6;
			break;
			case 10: time = 5;
			break;
		}
		
		return time;
	}
	
	/**
	 * Maps queue entry i to its thumbnail and returns null for any other type, which render skips.
	 */
	public TextureRegion getRandThumb(int i) {
		TextureRegion img = null;
		
		switch (_rndSquares.get(i).getType())   {
			case sqWhite:
				img = _imgWhiteT;
				break;
			case sqRed:
				img = _imgRedT;
				break;
			case sqPurple:
				img = _imgPurpleT;
				break;
			case sqOrange:
				img = _imgOrangeT;
				break;
			case sqGreen:
				img = _imgGreenT;
				break;
			case sqYellow:
				img = _imgYellowT;
				break;
			case sqBlue:
				img = _imgBlueT;
				break;
			case sqBlack:
				img = _imgBlackT;
				break;
			default:
				break;
		}
		return img;
	}
}
