/* Stand-in for the maker's GUI library class ColorFactory: shared, cached SWT colours. */
package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class ColorFactory {
	private static final Map<Integer, Color> COLORS = new HashMap<Integer, Color>();

	private ColorFactory() {
	}

	public static synchronized Color getColor(int r, int g, int b) {
		return COLORS.computeIfAbsent((r << 16) | (g << 8) | b, k -> new Color(Display.getDefault(), r, g, b));
	}
}
