/*
 * Loads each icon once, when the class is initialized, and falls back to a blank image when the
 * file is absent.
 */
package com.callebex.np.image;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 图标,从本包的images/下读取;没有图片时为空白图标
 */
public class IconFactory {
	public static Icon iccalendar16 = loadIcon("calendar16.png", 16);

	static Icon loadIcon(String name, int size) {
		// The relative name resolves against this class's package.
		URL url = IconFactory.class.getResource("images/" + name);
		if (url != null)
			return new ImageIcon(url);
		return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
	}
}
