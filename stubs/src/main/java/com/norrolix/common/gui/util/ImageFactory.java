/* Stand-in for the maker's GUI library class ImageFactory: images loaded from registered class loaders, cached. */
package com.norrolix.common.gui.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class ImageFactory {
	private static final List<String> PACKAGES = new ArrayList<String>();
	private static final List<ClassLoader> LOADERS = new ArrayList<ClassLoader>();
	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	private ImageFactory() {
	}

	public static synchronized void addImagePackage(String pkg) {
		String p = pkg.replace('.', '/').replaceAll("^/+|/+$", "");
		if (!PACKAGES.contains(p)) {
			PACKAGES.add(p);
		}
	}

	public static synchronized void addClassLoader(ClassLoader loader) {
		if (loader != null && !LOADERS.contains(loader)) {
			LOADERS.add(loader);
		}
	}

	/** The image at a classpath path, or at that name inside a registered package; null when none. */
	public static synchronized Image getImage(String path) {
		if (path == null) {
			return null;
		}
		Image image = IMAGES.get(path);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		List<String> names = new ArrayList<String>();
		names.add(path.replaceAll("^/+", ""));
		for (String p : PACKAGES) {
			names.add(p + "/" + path.replaceAll("^/+", ""));
		}
		List<ClassLoader> loaders = new ArrayList<ClassLoader>(LOADERS);
		loaders.add(ImageFactory.class.getClassLoader());
		for (String name : names) {
			for (ClassLoader loader : loaders) {
				try (InputStream in = loader.getResourceAsStream(name)) {
					if (in != null) {
						image = new Image(Display.getDefault(), in);
						IMAGES.put(path, image);
						return image;
					}
				} catch (Exception e) {
					// not an image this loader can read: try the next
				}
			}
		}
		return null;
	}
}
