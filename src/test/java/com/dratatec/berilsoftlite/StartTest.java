/*
 * Starts the app and checks that it reaches the menu with the highest playable level set to 1.
 */
package com.dratatec.berilsoftlite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnTheMenuWithTheRefusedLicenceLimitingPlayToLevelOne() {
		Phone phone = new Phone();
		phone.screen(StateMenu.class);
		assertEquals(1, DrataTecLite.getMaxLevel());
	}
}
