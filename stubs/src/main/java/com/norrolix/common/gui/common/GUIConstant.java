/* Stand-in for the maker's GUI library class GUIConstant: layout spacings. */
package com.norrolix.common.gui.common;

public interface GUIConstant {
	int VERTICAL_SMALL_SPACING = 5;
	int HORIZONTAL_SPACING = 10;
	int VERTICAL_MAGIN = 10;
	int HORIZONTAL_MAGIN = 10;
}
