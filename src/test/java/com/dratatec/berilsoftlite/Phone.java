package com.dratatec.berilsoftlite;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The app as a person uses it: MainActivity under Robolectric, with the stand-in GL thread
 * drawing frames, touched and keyed where a person would.
 */
class Phone {
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	private final View view = Gdx.graphics instanceof com.badlogic.gdx.backends.android.AndroidGraphics
			? ((com.badlogic.gdx.backends.android.AndroidGraphics) Gdx.graphics).getView() : null;

	/** Lets the main looper and the frames run until the condition holds. */
	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(10);
		}
	}

	/** Waits until a screen of this class takes the input, and returns it. */
	<T extends InputProcessor> T screen(Class<T> type) {
		waitFor(type.getSimpleName(), () -> type.isInstance(Gdx.input.getInputProcessor()));
		return type.cast(Gdx.input.getInputProcessor());
	}

	/** A press at a point of the 1200x800 world. */
	void press(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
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
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 1200f,
				(800 - y) * view.getHeight() / 800f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void back() {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Reads a private field, where nothing that the app shows tells its value. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
