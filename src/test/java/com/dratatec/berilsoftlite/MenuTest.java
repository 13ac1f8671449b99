/*
 * Drives the menu with touches and the back key in a running app. Which image a button shows is
 * found from the textures bound while the next frames draw, compared by GL handle with what the
 * AssetManager loaded.
 */
package com.dratatec.berilsoftlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private final Phone phone = new Phone();

	private int texture(String name) {
		// Every asset gets a handle of its own, because the test GL names each new texture with a
		// fresh number.
		return phone.game.getAssetManager().get(name, Texture.class).getTextureObjectHandle();
	}

	@Test
	public void aButtonShowsItsOverImageUnderThePointer() {
		phone.screen(StateMenu.class);
		int kid = texture("data/board/kid360_p.png"), kidOver = texture("data/board/kid360Over_p.png");
		// A press at (600, 700) is off the kid button in the middle, so the plain image shows;
		// dragging onto (600, 400) swaps in the over image.
		phone.press(600, 700);
		assertTrue(phone.drawnTextures().contains(kid));
		assertFalse(phone.drawnTextures().contains(kidOver));

		phone.drag(600, 400);
		assertTrue(phone.drawnTextures().contains(kidOver));
		assertFalse(phone.drawnTextures().contains(kid));
		phone.release(600, 400);
		phone.screen(StateMenu.class);
	}

	@Test
	public void kidManAndWomanChooseTheGemSetAndOpenTheGame() {
		// The x of the kid, man and woman buttons, which set gem groups 0, 1 and 2.
		float[] buttonX = {600, 990, 210};
		for (int group = 0; group < 3; group++) {
			StateMenu menu = phone.screen(StateMenu.class);
			phone.touch(buttonX[group], 400);
			phone.screen(StateGame.class);
			assertEquals(group, DrataTecLite.getGemGroup());
			phone.back();
			// changeState always builds a new StateMenu, so a different object shows the return
			// has happened.
			phone.waitFor("a new menu", () -> phone.screen(StateMenu.class) != menu);
		}
	}

	@Test
	public void howToPlayOpensTheTutorial() {
		phone.screen(StateMenu.class);
		// (300, 100) is How to Play; Exit is at (900, 100).
		phone.touch(300, 100);
		phone.screen(StateTutorial.class);
	}

	@Test
	public void exitQuitsTheApp() {
		phone.screen(StateMenu.class);
		phone.touch(900, 100);
		phone.waitFor("the activity to finish", phone.activity::isFinishing);
	}

	@Test
	public void backQuitsTheApp() {
		phone.screen(StateMenu.class);
		phone.back();
		phone.waitFor("the activity to finish", phone.activity::isFinishing);
	}

	@Test
	public void theHowToScreenReturnsToTheMenuOnAPressThenARelease() {
		StateMenu menu = phone.screen(StateMenu.class);
		phone.onGlThread(() -> phone.game.changeState("StateHowto"));
		phone.screen(StateHowto.class);
		// A release alone leaves the how-to screen in place; it goes back only after a press
		// followed by a release.
		phone.release(600, 400);
		phone.frames();
		phone.screen(StateHowto.class);

		phone.touch(600, 400);
		phone.waitFor("a new menu", () -> phone.screen(StateMenu.class) != menu);
	}

	@Test
	public void backLeavesTheHowToScreenForTheMenu() {
		phone.screen(StateMenu.class);
		phone.onGlThread(() -> phone.game.changeState("StateHowto"));
		phone.screen(StateHowto.class);
		phone.back();
		phone.screen(StateMenu.class);
	}
}
