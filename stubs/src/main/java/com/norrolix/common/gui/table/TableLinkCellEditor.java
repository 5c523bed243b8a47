/* Stand-in for the maker's GUI table class TableLinkCellEditor: a cell editor showing an SWT Link in a table cell. */
package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

public class TableLinkCellEditor extends CellEditor {
	private final CommonTableViewer viewer;
	private final String linkText;

	public TableLinkCellEditor(CommonTableViewer viewer, int style, String linkText) {
		super();
		this.viewer = viewer;
		this.linkText = linkText;
		setStyle(style);
		// Created here, not by super(parent), so that linkText is already set.
		create(viewer.getTable());
	}

	@Override
	protected Control createControl(Composite parent) {
		Link link = new Link(parent, getStyle());
		link.setText(linkText == null ? "" : linkText);
		link.setBackground(parent.getBackground());
		return link;
	}

	public void addSelectionListener(int row, int col, SelectionListener listener) {
		if (getControl() != null && !getControl().isDisposed()) {
			((Link) getControl()).addSelectionListener(listener);
		}
	}

	/** Removes the link from that cell and from the viewer. */
	public void deactiveEditor(int col, int row) {
		if (viewer.getCellEditor(row, col) == this) {
			viewer.setCellEditor(row, col, null);
		}
		dispose();
	}

	@Override
	protected Object doGetValue() {
		return linkText;
	}

	@Override
	protected void doSetFocus() {
		if (getControl() != null && !getControl().isDisposed()) {
			getControl().setFocus();
		}
	}

	@Override
	protected void doSetValue(Object value) {
	}
}
