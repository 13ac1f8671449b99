/*
 * Runs a scripted tutorial on a six-by-three gem board: on each page the player moves the gem at
 * cell (1,0) onto the empty cell (4,1) to make a match. The constructor and load reset the board
 * to page 1. update polls the asset manager while Loading, then calls assignResources, which cuts
 * the texture regions and makes this object the input processor. touchDown and touchUp move _state
 * from Wait to SelectedGem and, through checkClickedSquareNew, to ChangingGems. update then steps
 * the timed states with the shared _animTime, removes matched gems, and loads the next page
 * through setupTutorial once the board is empty. render draws whatever the current _state calls
 * for.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dratatec.berilsoftlite.Square.Type;

public class StateTutorial extends com.dratatec.berilsoftlite.State {

	public static final String FONT_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.;,{}\"\u00ef\u00bf\u00bd`'<>";

	/**
	 * Bottom-left corner of the gem grid in camera coordinates; each cell is 196 pixels square (2
	 * * 98), so the 6x3 grid covers 1176 by 588 pixels.
	 */
	private static final Vector2 gemsInitial = new Vector2(13, 2);

	private int _level = 1;
	/**
	 * Current tutorial page; setupTutorial handles values 1 to 5, and any value of 6 or more shows
	 * the closing message and leads to GameOver.
	 */
	private int _page = 1;
	private int _buttonX = 3;
	/**
	 * Index 0 places the Beryl image and the three text lines, and index 1 places the exit button.
	 */
	private int[] _buttonY = {648, 582, 590, 516, 410, 455, 304, 352, 238, 172, 106, 40, 350, 350, 364};
	/**
	 * Single timer shared by every timed state; each transition in update sets it back to 0.
	 */
	private double _animTime;
	private double _animTotalInitTime;
	private double _animTotalTime;
	private TextureRegion _imgBoardTutorial;
	private TextureRegion _imgBeryl;
	private TextureRegion _imgSelector;
	private TextureRegion _imgSelectorRed;
	private TextureRegion _imgWhite;
	private TextureRegion _imgRed;
	private TextureRegion _imgPurple;
	private TextureRegion _imgOrange;
	private TextureRegion _imgGreen;
	private TextureRegion _imgYellow;
	private TextureRegion _imgBlue;
	private TextureRegion _imgBlack;
	private Array<Coord> _groupedSquares;
	private Vector3 _mousePos = null;
	private Coord _coord = new Coord();
	/**
	 * First index: 0 is the full board picture, 1 to 8 are 96-pixel gems and 9 to 16 are 48-pixel
	 * gems. Second index: which of the three gem textures the region comes from.
	 */
	private TextureRegion[][] _boardImages;
	private TextureRegion[] _imgLevel;
	private TextureRegion[] _stageImages;
	private TextureRegion[] _butonImages;
	private Sound _match1SFX;
	private Sound _selectSFX;
	/**
	 * Inside this class, State means the nested enum below, not the superclass.
	 */
	private State _state;
	private BitmapFont _fontText;
	private Button _exitButton;
	private Board _board;
	private String _txtTutorial0;
	private String _txtTutorial1;
	private String _txtTutorial2;
	/**
	 * Cell of the gem picked up in SelectedGem; (-1,-1) while nothing is selected.
	 */
	private Coord _selectedSquareFirst;
	private Coord _selectedSquareSecond;
	private Array<FloatingScore> _floatingScores;
	private ParticleEffect _effect;
	private ParticleEffectPool _effectPool;
	private Array<PooledEffect> _effects;

	public enum State {
		Loading,
		InitialGems,
		Wait,
		SelectedGem,
		ChangingGems,
		DisappearingGems,
		NextLevel,
		Paused,
		GameOver,
		Page1,
		Page2,
		Page3,
		Page4,
		Page5
	}

	public StateTutorial(DrataTecLite parent) {
		super(parent);
		_floatingScores = new Array<FloatingScore>();
		// 17 image kinds by 3 gem groups, filled in assignResources.
		_boardImages = new TextureRegion[17][3];
		_imgLevel = new TextureRegion[10];
		_stageImages = new TextureRegion[10];
		_butonImages = new TextureRegion[22];

		_state = State.Loading;
		_level = 1;

		_exitButton = new Button(_parent, this._buttonX, this._buttonY[1] + 20);
		_board = new Board();

		_txtTutorial0 = "";
		_txtTutorial1 = "";
		_txtTutorial2 = "";
		_selectedSquareFirst = new Coord(-1, -1);
		_selectedSquareSecond = new Coord(-1, -1);

		_mousePos = new Vector3();
		_effect = new ParticleEffect();
		// Loads the fireworks particle definition, with its images looked up in the data folder;
		// this effect is the template for every pooled copy.
		_effect.load(Gdx.files.internal("data/fireworks"), Gdx.files.internal("data"));
		// Pool starts with 40 effects and keeps at most 200 freed ones for reuse.
		_effectPool = new ParticleEffectPool(_effect, 40, 200);
		_effects = new Array<PooledEffect>();

		// init sets the animation durations before resetGame, so the timers are valid even before
		// load is called.
		init();
	}

	@Override
	public void load() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/normal.ttf"));
		FreeTypeFontParameter fntParam = new FreeTypeFontParameter();
		fntParam.size = 65;
		_fontText = generator.generateFont(fntParam);
		// The generator is only needed to build the font, so it is released once the font exists.
		generator.dispose();
		_fontText.setColor(Color.WHITE);

		// Puts the board back on page 1 each time the screen is loaded.
		resetGame();
	}

	@Override
	public void unload() {
		_imgBoardTutorial = null;
		_imgWhite = null;
		_imgRed = null;
		_imgPurple = null;
		_imgOrange = null;
		_imgGreen = null;
		_imgYellow = null;
		_imgBlue = null;
		_imgBlack = null;
		_imgBeryl = null;
		_imgSelector = null;
		_imgSelectorRed = null;
		// The font was generated in load and belongs to this screen, so it is disposed here; load
		// must run again before the next render.
		_fontText.dispose();
		_fontText = null;
		_match1SFX = null;
		_selectSFX = null;
		_exitButton.setBackground(null);
	}

	@Override
	public void assignResources() {
		super.assignResources();
		AssetManager assetManager = _parent.getAssetManager();
		Texture[] textureA = new Texture[4];
		textureA[0] = assetManager.get("data/kid/kid.png", Texture.class);
		textureA[0].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		textureA[1] = assetManager.get("data/man/man.png", Texture.class);
		textureA[1].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		textureA[2] = assetManager.get("data/woman/woman.png", Texture.class);
		textureA[2].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		textureA[3] = assetManager.get("data/button/butonlar.png", Texture.class);
		textureA[3].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		int i;
		int j;
		// Region 0 of each gem group is the whole 1009x716 board picture from that group's
		// texture.
		for (j = 0; j < 3; j++)
			_boardImages[0][j] = new TextureRegion(textureA[j], 0, 0, 1009, 716);
		// Gems 1 to 8 sit side by side in a row at y = 768. For example, gem 3 starts at x = (3 -
		// 1) * 96 = 192.
		for (i = 1; i < 9; i++)
			for (j = 0; j < 3; j++)
				_boardImages[i][j] = new TextureRegion(textureA[j], (i - 1) * 96, 768, 96, 96);
		// Smaller 48-pixel versions of the same eight gems, one row lower at y = 864, also spaced
		// 96 pixels apart.
		for (i = 9; i < 17; i++)
			for (j = 0; j < 3; j++)
				_boardImages[i][j] = new TextureRegion(textureA[j], (i - 9) * 96, 864, 48, 48);
		// Ten stacked 64-pixel strips: level labels in the column at x = 192, stage labels at x =
		// 384.
		for (i = 0; i < 10; i++)
			_imgLevel[i] = new TextureRegion(textureA[3], 192, i * 64, 184, 64);
		for (i = 0; i < 10; i++)
			_stageImages[i] = new TextureRegion(textureA[3], 384, i * 64, 184, 64);

		_butonImages[0] = new TextureRegion(textureA[3], 384, 896, 500, 115);
		_butonImages[1] = new TextureRegion(textureA[3], 0, 896, 96, 96);
		_butonImages[2] = new TextureRegion(textureA[3], 192, 896, 96, 96);
		_butonImages[3] = new TextureRegion(textureA[3], 0, 0, 184, 120);
		_butonImages[4] = new TextureRegion(textureA[3], 0, 832, 184, 64);
		_butonImages[5] = new TextureRegion(textureA[3], 192, 832, 184, 64);
		_butonImages[6] = new TextureRegion(textureA[3], 0, 768, 184, 64);
		_butonImages[7] = new TextureRegion(textureA[3], 192, 768, 184, 64);
		_butonImages[8] = new TextureRegion(textureA[3], 0, 704, 184, 64);
		_butonImages[9] = new TextureRegion(textureA[3], 192, 704, 184, 64);
		_butonImages[10] = new TextureRegion(textureA[3], 384, 704, 184, 64);
		_butonImages[11] = new TextureRegion(textureA[3], 576, 704, 184, 64);
		_butonImages[12] = new TextureRegion(textureA[3], 0, 640, 184, 64);
		_butonImages[13] = new TextureRegion(textureA[3], 192, 640, 184, 64);
		_butonImages[14] = new TextureRegion(textureA[3], 384, 640, 184, 64);
		_butonImages[15] = new TextureRegion(textureA[3], 576, 640, 184, 64);
		_butonImages[16] = new TextureRegion(textureA[3], 576, 0, 394, 100);
		_butonImages[17] = new TextureRegion(textureA[3], 576, 128, 394, 100);
		_butonImages[18] = new TextureRegion(textureA[3], 0, 384, 184, 64);
		_butonImages[19] = new TextureRegion(textureA[3], 0, 128, 184, 104);
		_butonImages[20] = new TextureRegion(textureA[3], 0, 256, 184, 104);
		_butonImages[21] = new TextureRegion(textureA[3], 384, 768, 512, 80);

		// getGemGroup must be 0, 1 or 2, because it indexes the second dimension of _boardImages,
		// which has size 3.
		_imgBoardTutorial = new TextureRegion(textureA[DrataTecLite.getGemGroup()], 112, 112, 590, 296);
		_imgWhite = _boardImages[1][DrataTecLite.getGemGroup()];
		_imgRed = _boardImages[2][DrataTecLite.getGemGroup()];
		_imgPurple = _boardImages[3][DrataTecLite.getGemGroup()];
		_imgOrange = _boardImages[4][DrataTecLite.getGemGroup()];
		_imgGreen = _boardImages[5][DrataTecLite.getGemGroup()];
		_imgYellow = _boardImages[6][DrataTecLite.getGemGroup()];
		_imgBlue = _boardImages[7][DrataTecLite.getGemGroup()];
		_imgBlack = _boardImages[8][DrataTecLite.getGemGroup()];
		_imgBeryl = _butonImages[3];
		_imgSelector = _butonImages[1];
		_imgSelectorRed = _butonImages[2];
		TextureRegion buttonHome = _butonImages[4];
		TextureRegion buttonHomeOver = _butonImages[5];
		_exitButton.setBackground(buttonHome);
		_exitButton.setBackgroundOver(buttonHomeOver);

		_match1SFX = assetManager.get("data/fireworks.ogg", Sound.class);
		_selectSFX = assetManager.get("data/select.ogg", Sound.class);

		// Input is routed here only after the regions exist, so touch handlers never see
		// unassigned images.
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void update(double deltaT) {
		// The pointer is unprojected every frame so that render's hover checks use world
		// coordinates.
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		_parent.getCamera().unproject(_mousePos);
		if (_state == State.Loading) {
			// update returns true once every queued asset has loaded. Until then the state stays
			// Loading and only the progress bar is drawn.
			if (_parent.getAssetManager().update()) {
				assignResources();
				_state = State.InitialGems;
			}
		} else {
			// Update the emitter [particle effect]
			final int lengthEmitter = _effects.size;
			for (int i = 0; i < lengthEmitter; i++) {
				// Effects advance by the real frame time from Gdx.graphics, not by deltaT.
				_effects.get(i).update(Gdx.graphics.getDeltaTime());
			}

			// NextLevel and GameOver are excluded so that one cleared board advances _page only
			// once. For example, clearing page 5 sets _page to 6 and NextLevel; setupTutorial(6)
			// leaves the board empty, so on the following frame _page >= 6 gives GameOver.
			if (_board.boardEmpty() && _state != State.NextLevel && _state != State.GameOver) {
				if (_page >= 6) {
					_state = State.GameOver;
				} else {
					_state = State.NextLevel;
					_page++;
				}
			}
			removeEndedFloatingScores();
			removeEndedParticles();
			if (_state == State.InitialGems) {
				_animTime += deltaT;
				// Gems are shown for _animTotalInitTime (1.0 s) before input is accepted in Wait.
				if (_animTime >= _animTotalInitTime) {
					_state = State.Wait;
					_animTime = 0.0;
				}
			}
			if (_state == State.ChangingGems) {
				_animTime += deltaT;
				// After the 0.3 s swap time, the match sound and one firework per matched cell
				// start together.
				if (_animTime >= _animTotalTime) {
					_state = State.DisappearingGems;
					if (!DrataTecLite.isMuted()) {
						playMatchSound();
					}
					createFloatingScoresNew(_selectedSquareSecond.x, _selectedSquareSecond.y);
					_animTime = 0.0;
				}
			}
			if (_state == State.DisappearingGems) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.Wait;
					int i;
					// Matched cells are cleared, and their maze value is set back to 0, the value
					// setupTutorial uses for open cells in the play area.
					for (i = 0; i < _groupedSquares.size; i++) {
						_board.del(_groupedSquares.get(i).x, _groupedSquares.get(i).y);
						_board.setMaze(_groupedSquares.get(i).x, _groupedSquares.get(i).y, 0);
					}
					_animTime = 0.0;
				}
			}

			if (_state == State.GameOver) {
				_animTime += deltaT;
				// In GameOver the timer just wraps every 1.0 s and the state never changes here.
				if (_animTime >= _animTotalInitTime) {
					_animTime = 0.0;
				}
			}
			if (_state == State.NextLevel) {
				_animTime += deltaT;
				// After 0.3 s the next page is laid out and its gems get the 1.0 s intro.
				if (_animTime >= _animTotalTime) {
					_state = State.InitialGems;
					setupTutorial(_page);
					_animTime = 0.0;
				}
			}
		}
	}

	private void removeEndedParticles() {
		int lengthEmitter = _effects.size;
		for (int i = 0; i < lengthEmitter; i++) {
			PooledEffect effect = _effects.get(i);
			// A finished effect goes back to the pool before it is removed from the active list.
			if (effect.isComplete()) {
				_effectPool.free(effect);
				_effects.removeIndex(i);
				// Stepping i and the length back keeps the element that shifts into slot i from
				// being skipped.
				i--;
				lengthEmitter--;
			}
		}
	}

	private void removeEndedFloatingScores() {
		int numScores = _floatingScores.size;
		for (int i = 0; i < numScores; i++) {
			// Same in-place removal as removeEndedParticles: decrementing i and the count rechecks
			// the shifted element.
			if (_floatingScores.get(i).isFinished()) {
				_floatingScores.removeIndex(i);
				i--;
				numScores--;
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		if (_state == State.Loading) {
			batch.draw(_parent._bm, 88, 400);
			_parent._emptyNinePatch.draw(batch, 50, 200, 1100, 50);
			// The filled bar width scales with progress. For example, progress 0.5 draws 550 of
			// the 1100 pixels.
			_parent._fullNinePatch.draw(batch, 50, 200, _parent.getAssetManager().getProgress() * 1100, 50);
			_parent._loadfont.drawMultiLine(batch,
					(int) (_parent.getAssetManager().getProgress() * 100) + "%",
					600,
					247,
					0,
					HAlignment.CENTER);
		} else {
			// The board picture is stretched to 1180x592, slightly larger than the 1176x588 grid
			// it sits behind.
			batch.draw(_imgBoardTutorial, 11, 0, 1180, 592);
			batch.draw(_imgBeryl, _buttonX, _buttonY[0] + 20);
			this._exitButton.render((int) _mousePos.x, (int) _mousePos.y);
			// The three text lines are drawn at y = 788, 728 and 668, above the board.
			_fontText.draw(batch, _txtTutorial0, 200, _buttonY[0] + 140);
			_fontText.draw(batch, _txtTutorial1, 200, _buttonY[0] + 80);
			_fontText.draw(batch, _txtTutorial2, 200, _buttonY[0] + 20);
			TextureRegion img = null;
			int i;
			if (_state != State.GameOver) {
				if (_state != State.Paused) {
					// Fixed markers: the target cell (4,1) at (797, 198) and the source cell (1,0)
					// at (209, 2).
					batch.draw(_imgSelector, (int) gemsInitial.x + 4 * 196, (int) gemsInitial.y + 1 * 196, 196, 196);
					batch.draw(_imgSelectorRed, (int) gemsInitial.x + 1 * 196, (int) gemsInitial.y + 0 * 196, 196, 196);
					if (overGem((int) _mousePos.x, (int) _mousePos.y)) {
						Coord coord = getCoord((int) _mousePos.x, (int) _mousePos.y);
						if (_state == State.Wait) {
							if (_board.canMove(coord.x, coord.y)
									&& _board.getSquare(coord.x, coord.y).getType() != Type.sqEmpty) {
								// Hover highlighting is limited to the scripted source cell,
								// matching the only cell touchDown accepts.
								if (coord.x == 1 && coord.y == 0)
								{
									batch.draw(_imgSelector,
											(int) gemsInitial.x + coord.x * 2 * 98,
											(int) gemsInitial.y + coord.y * 2 * 98,
											196,
											196);
								}
							}
						}

						if (_board.getSquare(coord.x, coord.y).getType() == Type.sqEmpty
								&& _state == State.SelectedGem) {
							// The target is highlighted only when Board reports a path from the
							// selected gem and the cell is (4,1).
							if (_board.getPath(_selectedSquareFirst.x,
									_selectedSquareFirst.y,
									coord.x,
									coord.y) != null) {
								if (coord.x == 4 && coord.y == 1) {
									batch.draw(_imgSelector,
											(int) gemsInitial.x + coord.x * 2 * 98,
											(int) gemsInitial.y + coord.y * 2 * 98,
											196,
											196);
								}
							}
						}

					}

					if (_state == State.SelectedGem) {
						batch.draw(_imgSelectorRed,
								(int) gemsInitial.x + _selectedSquareFirst.x * 2 * 98,
								(int) gemsInitial.y + _selectedSquareFirst.y * 2 * 98,
								196,
								196);
					}

					// Only the 6x3 play area is drawn. Empty squares hit the default branch and
					// leave img null, so nothing is drawn for them.
					for (i = 0; i < 6; i++) {
						for (int j = 0; j < 3; j++) {
							switch (_board.getSquare(i, j).getType()) {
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
								float imgX = gemsInitial.x + i * 2 * 98;
								float imgY = gemsInitial.y + j * 2 * 98;
								batch.draw(img, imgX, imgY, 196, 196);
							}
							// Clearing img stops a previous cell's image from being drawn on an
							// empty cell.
							img = null;
						}
					}
				}
			}
			// Floating scores and effects are drawn in every state after loading, including
			// GameOver.
			int length = _floatingScores.size;
			for (i = 0; i < length; i++) {
				_floatingScores.get(i).draw();
			}
			length = _effects.size;
			for (i = 0; i < length; i++) {
				_effects.get(i).draw(batch);
			}
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			_parent.changeState("StateMenu");
		}
		// Returning false leaves the key event unconsumed.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.getCamera().unproject(_mousePos);
			if (this._exitButton.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_parent.changeState("StateMenu");
			} else if (overGem((int) _mousePos.x, (int) _mousePos.y)) {
				if (!DrataTecLite.isMuted()) {
					_selectSFX.play();
				}
				if (_state == State.Wait) {
					Coord coord = getCoord((int) _mousePos.x, (int) _mousePos.y);
					if (_board.canMove(coord.x, coord.y)
							&& _board.getSquare(coord.x, coord.y).getType() != Type.sqEmpty) {
						// Only the scripted gem at (1,0) can be picked up, and only if Board
						// allows it to move and it is not empty.
						if (coord.x == 1 && coord.y == 0) {
							_state = State.SelectedGem;
							_selectedSquareFirst.x = coord.x;
							_selectedSquareFirst.y = coord.y;
						}
					}
				} else if (_state == State.SelectedGem) {
					Coord coord = getCoord((int) _mousePos.x, (int) _mousePos.y);
					if (coord.x == 4 && coord.y == 1) {
						// A false result means the target was not empty or had no path, so the
						// selection is dropped.
						if (!checkClickedSquareNew((int) _mousePos.x, (int) _mousePos.y)) {
							_selectedSquareFirst.x = -1;
							_selectedSquareFirst.y = -1;
							_state = State.Wait;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.getCamera().unproject(_mousePos);
			if (_state == State.SelectedGem) {
				// No overGem check is done here; any coordinate other than (4,1) is ignored below.
				Coord res = getCoord((int) _mousePos.x, (int) _mousePos.y);
				if (res.x != _selectedSquareFirst.x || res.y != _selectedSquareFirst.y) {
					if (res.x == 4 && res.y == 1) {
						if (!checkClickedSquareNew((int) _mousePos.x, (int) _mousePos.y)) {
							_selectedSquareFirst.x = -1;
							_selectedSquareFirst.y = -1;
							_state = State.Wait;
						}
					}
				}
			}
		}
		return false;
	}

	private void init() {
		_animTime = 0;
		_animTotalTime = 0.3;
		_animTotalInitTime = 1.0;
		resetGame();
	}

	private boolean overGem(int mX, int mY) {
		// Strict bounds: pixels exactly on the grid edge count as outside. x must lie in (13,
		// 1189) and y in (2, 590).
		return (mX > gemsInitial.x && mX < gemsInitial.x + 1176 && mY > gemsInitial.y && mY < gemsInitial.y + 588);
	}

	/**
	 * Integer division picks the cell. For example, (900, 300) gives ((900 - 13) / 196, (300 - 2)
	 * / 196) = (4, 1). The returned object is always the shared _coord, so each call overwrites
	 * the previous result.
	 */
	private Coord getCoord(int mX, int mY) {
		_coord.x = (mX - (int) gemsInitial.x) / 196;
		_coord.y = (mY - (int) gemsInitial.y) / 196;
		return _coord;
	}

	private void createFloatingScoresNew(int x, int y) {
		final int matchSize = _groupedSquares.size;
		for (int j = 0; j < matchSize; j++) {
			PooledEffect newEffect = _effectPool.obtain();
			// Each effect is centred in its cell: the 96 offset is about half of 196. For example,
			// cell (4,1) gives (893, 294).
			newEffect.setPosition(gemsInitial.x + _groupedSquares.get(j).x * 2 * 98 + 96, gemsInitial.y
					+ _groupedSquares.get(j).y * 2 * 98 + 96);
			newEffect.start();
			_effects.add(newEffect);
		}
	}

	private boolean checkClickedSquareNew(int mX, int mY) {
		boolean valid = true;
		// _selectedSquareSecond now refers to the shared _coord, so later getCoord calls change
		// its fields.
		_selectedSquareSecond = getCoord(mX, mY);
		if (_board.getSquare(_selectedSquareSecond.x, _selectedSquareSecond.y).getType() == Type.sqEmpty
				&& _state == State.SelectedGem) {
			if (_board.getPath(_selectedSquareFirst.x,
					_selectedSquareFirst.y,
					_selectedSquareSecond.x,
					_selectedSquareSecond.y) != null) {
				// The move is applied before checkMatched, so Board sees the gem already in its
				// new cell.
				_board.move(_selectedSquareFirst.x,
						_selectedSquareFirst.y,
						_selectedSquareSecond.x,
						_selectedSquareSecond.y);
				_groupedSquares = _board.checkMatched(_selectedSquareSecond.x,
						_selectedSquareSecond.y,
						_selectedSquareFirst.x,
						_selectedSquareFirst.y);
				// On a match, update runs the swap and removal animations. Without one, the gem
				// stays moved and the selection resets.
				if (_groupedSquares.size != 0) {
					_state = State.ChangingGems;
				} else {
					_selectedSquareFirst.x = -1;
					_selectedSquareFirst.y = -1;
					_state = State.Wait;
				}
			} else {
				valid = false;
			}

		} else {
			valid = false;
		}
		// True whenever the move was made, whether or not it matched.
		return valid;
	}

	private void playMatchSound() {
		_match1SFX.play();
	}

	private void resetGame() {
		_level = 1;
		_page = 1;
		// generate fills the board, and setupTutorial then overwrites it with the page-1 layout.
		_board.generate(_level);
		setupTutorial(_page);
	}

	@Override
	public void resume() {
		// Forces update to poll the asset manager again and rerun assignResources before the
		// regions are used.
		_state = State.Loading;
	}

	private void setupTutorial(int page) {
		int i, j;
		// Every page clears a 10x7 area to empty with maze value 1, opens the 6x3 play area with
		// 0, then marks each placed gem's cell with 1.
		switch (page) {
			case 1:
				_txtTutorial0 = "To make a match; Move The Beryl that has red";
				_txtTutorial1 = "background to the green cell which is adjacent";
				_txtTutorial2 = "to at least two same type Beryls...";
				for (i = 0; i < 10; i++)
					for (j = 0; j < 7; j++) {
						_board.getSquare(i, j).setType(Type.sqEmpty);
						_board.setMaze(i, j, 1);
					}
				for (i = 0; i < 6; i++)
					for (j = 0; j < 3; j++)
						_board.setMaze(i, j, 0);
				// Page 1: moving (1,0) to (4,1) puts the red gem next to the reds at (4,2) above
				// and (5,1) to the right.
				_board.getSquare(1, 0).setType(Type.sqRed);
				_board.setMaze(1, 0, 1);
				_board.getSquare(4, 2).setType(Type.sqRed);
				_board.setMaze(4, 2, 1);
				_board.getSquare(5, 1).setType(Type.sqRed);
				_board.setMaze(5, 1, 1);
				break;
			case 2:
				_txtTutorial0 = "To make a match; Move The Beryl that has red";
				_txtTutorial1 = "background to the green cell which is adjacent";
				_txtTutorial2 = "to at least two same type Beryls...";
				for (i = 0; i < 10; i++)
					for (j = 0; j < 7; j++) {
						_board.getSquare(i, j).setType(Type.sqEmpty);
						_board.setMaze(i, j, 1);
					}
				for (i = 0; i < 6; i++)
					for (j = 0; j < 3; j++)
						_board.setMaze(i, j, 0);
				_board.getSquare(1, 0).setType(Type.sqRed);
				_board.setMaze(1, 0, 1);
				_board.getSquare(4, 2).setType(Type.sqRed);
				_board.setMaze(4, 2, 1);
				// Page 2 puts the partners above and below the target, at (4,2) and (4,0).
				_board.getSquare(4, 0).setType(Type.sqRed);
				_board.setMaze(4, 0, 1);
				break;
			case 3:
				_txtTutorial0 = "To make a match; Move The Beryl that has red";
				_txtTutorial1 = "background to the green cell which is adjacent";
				_txtTutorial2 = "to at least two same type Beryls...";
				for (i = 0; i < 10; i++)
					for (j = 0; j < 7; j++) {
						_board.getSquare(i, j).setType(Type.sqEmpty);
						_board.setMaze(i, j, 1);
					}
				for (i = 0; i < 6; i++)
					for (j = 0; j < 3; j++)
						_board.setMaze(i, j, 0);
				_board.getSquare(1, 0).setType(Type.sqRed);
				_board.setMaze(1, 0, 1);
				// Page 3 puts the partners left and right of the target, at (3,1) and (5,1).
				_board.getSquare(3, 1).setType(Type.sqRed);
				_board.setMaze(3, 1, 1);
				_board.getSquare(5, 1).setType(Type.sqRed);
				_board.setMaze(5, 1, 1);
				break;
			case 4:
				_txtTutorial0 = "To make a match; Move The Beryl that has red";
				_txtTutorial1 = "background to the green cell which is adjacent";
				_txtTutorial2 = "to at least two same type Beryls...";
				for (i = 0; i < 10; i++)
					for (j = 0; j < 7; j++) {
						_board.getSquare(i, j).setType(Type.sqEmpty);
						_board.setMaze(i, j, 1);
					}
				for (i = 0; i < 6; i++)
					for (j = 0; j < 3; j++)
						_board.setMaze(i, j, 0);
				_board.getSquare(1, 0).setType(Type.sqRed);
				_board.setMaze(1, 0, 1);
				_board.getSquare(4, 2).setType(Type.sqRed);
				_board.setMaze(4, 2, 1);
				_board.getSquare(5, 1).setType(Type.sqRed);
				_board.setMaze(5, 1, 1);
				_board.getSquare(4, 0).setType(Type.sqRed);
				_board.setMaze(4, 0, 1);
				// Page 4 surrounds the target on three sides and adds a red at (0,0), which does
				// not touch (4,1).
				_board.getSquare(0, 0).setType(Type.sqRed);
				_board.setMaze(0, 0, 1);
				break;
			case 5:
				_txtTutorial0 = "To make a match; Move The Joker Beryl that has";
				_txtTutorial1 = "red background to the green cell which is";
				_txtTutorial2 = "adjacent to at least two Beryls...";
				for (i = 0; i < 10; i++)
					for (j = 0; j < 7; j++) {
						_board.getSquare(i, j).setType(Type.sqEmpty);
						_board.setMaze(i, j, 1);
					}
				for (i = 0; i < 6; i++)
					for (j = 0; j < 3; j++)
						_board.setMaze(i, j, 0);
				// Page 5 puts a white gem at the source with a red and an orange beside the
				// target; Board.checkMatched decides whether this counts as a match.
				_board.getSquare(1, 0).setType(Type.sqWhite);
				_board.setMaze(1, 0, 1);
				_board.getSquare(4, 2).setType(Type.sqRed);
				_board.setMaze(4, 2, 1);
				_board.getSquare(5, 1).setType(Type.sqOrange);
				_board.setMaze(5, 1, 1);
				break;

			// The closing page places no gems, so the board stays empty and update moves on to
			// GameOver.
			case 6:
			default:
				_txtTutorial0 = "";
				_txtTutorial1 = "Press HOME & Enjoy Beryl Mania...";
				_txtTutorial2 = "";
		}
	}

}
