/*
 * Declares platform hooks for loading a bitmap font, reporting a default language and formatting
 * strings.
 */
package com.dratatec.berilsoftlite;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public interface PlatformResolver {
	BitmapFont loadFont(String file, String characters, int scale);
	String getDefaultLanguage();
	String format(String format, Object... args);
}
