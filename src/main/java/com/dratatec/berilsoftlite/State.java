/*
 * The base of every screen. It extends InputAdapter so it can be handed to libGDX as the input
 * processor, and every callback a screen does not override returns false.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.InputAdapter;

/**
 * A screen of the game. DrataTecLite loads it when it becomes current, runs update and render
 * every frame, and unloads it when another screen takes over. A screen sets itself as the input
 * processor once its resources are assigned.
 */
public abstract class State extends InputAdapter {
	protected DrataTecLite _parent;

	public State(DrataTecLite parent) {
		_parent = parent;
	}

	public abstract void load();

	public abstract void unload();

	/**
	 * Empty by default, so screens with nothing to take need not override it.
	 */
	public void assignResources() {
	}

	/**
	 * deltaT is in seconds, since DrataTecLite passes the frame's delta time.
	 */
	public abstract void update(double deltaT);

	/** Draws inside the parent's batch, which render of DrataTecLite has begun. */
	public abstract void render();

	/** The app came back from a pause: the screen reloads its images. */
	public abstract void resume();
}
