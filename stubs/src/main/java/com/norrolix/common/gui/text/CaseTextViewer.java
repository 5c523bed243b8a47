/* Stand-in for the maker's GUI library class CaseTextViewer: holds a single-line Text. */
package com.norrolix.common.gui.text;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CaseTextViewer {
	private final Text text;

	public CaseTextViewer(Composite parent, int style) {
		text = new Text(parent, style);
	}

	public Text getControl() {
		return text;
	}
}
