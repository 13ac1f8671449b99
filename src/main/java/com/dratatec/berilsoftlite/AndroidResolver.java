/*
 * Supplies the Android side of PlatformResolver: fonts are rasterised from a TrueType file with
 * FreeType, the language code comes from the default Locale, and format uses String.format with
 * the default locale.
 */
package com.dratatec.berilsoftlite;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * The platform services on Android.
 */
public class AndroidResolver implements PlatformResolver {

	@Override
	public BitmapFont loadFont(String file, String characters, int scale) {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(file));
		FreeTypeFontGenerator.FreeTypeFontParameter fntParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		fntParam.size = scale;
		fntParam.characters = characters;
		BitmapFont font = generator.generateFont(fntParam);
		// The generator is needed only to bake the glyphs, so it is disposed as soon as the font
		// exists; the BitmapFont keeps its own textures.
		generator.dispose();
		return font;
	}

	@Override
	public String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public String format(String format, Object... args) {
		return String.format(format, args);
	}
}
