/*
 * Tests reach the app only through Phone. It builds and starts MainActivity, sends touches as
 * MotionEvents scaled from world points to the view's pixels, and sends the back key as key
 * events, while the GL thread draws frames on its own. Time passes only while waiting: waitFor
 * idles the main looper and sleeps in 10 ms steps, and frames waits on the frame counter, so input
 * the GL thread handles has taken effect before a check reads state. Reflection reads private
 * fields and the list of played sounds, and a recording proxy over Gdx.gl reports which textures
 * are bound.
 */
package com.dratatec.berilsoftlite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * The app as a person uses it: MainActivity under Robolectric, with the stand-in GL thread
 * drawing frames, touched and keyed where a person would, at points of the 1200x800 world.
 */
class Phone {
	/**
	 * setup takes the activity through create, start and resume, so frames are being drawn by the
	 * time a test begins.
	 */
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity activity = controller.get();
	final DrataTecLite game = (DrataTecLite) activity.getApplicationListener();
	private final View view = ((AndroidGraphics) activity.getGraphics()).getView();
	private final Set<Integer> boundTextures = ConcurrentHashMap.newKeySet();
	/**
	 * The frame id after which glBindTexture calls count; it is volatile because the GL thread
	 * reads it.
	 */
	private volatile long since;

	/**
	 * Lets the main looper and the frames run until the condition holds, then until the frame
	 * in progress has ended. Robolectric's clock, which the frames' time comes from, moves on
	 * here only, as fast as the real one.
	 */
	void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// 2000 rounds of about 10 ms, some 20 s, before the test fails.
			if (i == 2000) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
		}
		frames();
	}

	/** Lets two frames begin, with the clock standing: the input sent is then handled. */
	void frames() {
		long frame = Gdx.graphics.getFrameId();
		// Two frames, not one, because the frame under way at the call may have begun before the
		// input arrived.
		for (int i = 0; Gdx.graphics.getFrameId() < frame + 2; i++) {
			if (i == 2000) {
				fail("timed out waiting for a frame");
			}
			sleep(1);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a screen of this class takes the input, and returns it. */
	<T extends State> T screen(Class<T> type) {
		// Screens make themselves the input processor once they are ready, so that marks a screen
		// as live.
		waitFor(type.getSimpleName(), () -> type.isInstance(Gdx.input.getInputProcessor()));
		return type.cast(Gdx.input.getInputProcessor());
	}

	/** Runs the task on the GL thread, between two frames, as libGDX's postRunnable does. */
	void onGlThread(Runnable task) {
		// postRunnable runs the task on the GL thread at a later frame, and frames waits until
		// that frame is past.
		Gdx.app.postRunnable(task);
		frames();
	}

	void press(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
	}

	void drag(float x, float y) {
		send(MotionEvent.ACTION_MOVE, x, y);
	}

	void release(float x, float y) {
		send(MotionEvent.ACTION_UP, x, y);
	}

	void touch(float x, float y) {
		press(x, y);
		release(x, y);
	}

	private void send(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// World y grows up and pixel y grows down: on a 1200x800 view, world (600, 100) is pixel
		// (600, 700).
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 1200f,
				(800 - y) * view.getHeight() / 800f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void back() {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** How many sounds the app has played: the SoundPool's playbacks. */
	int soundsPlayed() {
		// soundPool is read from Gdx.audio by reflection, and its Robolectric shadow records each
		// play.
		List<?> played = field(Shadow.extract(field(Gdx.audio, "soundPool")), "playedSounds");
		return played.size();
	}

	/** The textures that the frames from now on draw with. */
	Set<Integer> drawnTextures() {
		// The proxy is installed once; later calls only reset the start frame and the set.
		if (!(Gdx.gl instanceof Recorder)) {
			GL20 gl = Gdx.gl20;
			Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {GL20.class, Recorder.class}, (proxy, method, args) -> {
						// Binds from frames up to and including since are skipped, so only frames
						// drawn after this call count.
						if (method.getName().equals("glBindTexture") && Gdx.graphics.getFrameId() > since) {
							// args[1] is the texture handle of glBindTexture(target, texture).
							boundTextures.add((Integer) args[1]);
						}
						return method.invoke(gl, args);
					});
		}
		since = Gdx.graphics.getFrameId();
		boundTextures.clear();
		frames();
		return boundTextures;
	}

	/**
	 * Marks the recording proxy so that it is never wrapped a second time.
	 */
	private interface Recorder {
	}

	/** Reads a private field, where nothing that the app shows tells its value. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the owner's own class, not at its superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
