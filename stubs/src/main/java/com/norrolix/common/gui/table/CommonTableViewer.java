/* Stand-in for the maker's GUI table class CommonTableViewer: a TableViewer drawn by its subclass, with per-cell editors. */
package com.norrolix.common.gui.table;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class CommonTableViewer extends TableViewer {
	private static final String TABLE_EDITOR = "tableEditor";
	// Cell editors by (column, row); columns counted without the row header.
	private final Map<Point, CellEditor> cellEditors = new HashMap<>();

	public CommonTableViewer(Composite parent, int style) {
		super(parent, style);
		// Subclass methods are only called later, from setElements and the labelling.
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new CellLabelProvider());
	}

	protected abstract Object getColumnText(Object element, int column);

	protected Image getColumnImage(Object element, int column) {
		return null;
	}

	protected int getColumnStyle(int column) {
		return SWT.LEFT;
	}

	protected int getColumnWidth(int column) {
		return 100;
	}

	public boolean isLinesVisible() {
		return true;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	private int offset() {
		return isRowHeaderVisible() ? 1 : 0;
	}

	public void setElements(String[] columns, Object[] rows) {
		Table table = getTable();
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		if (isRowHeaderVisible()) {
			new TableColumn(table, SWT.RIGHT).setWidth(40);
		}
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(table, getColumnStyle(i));
			column.setText(columns[i] == null ? "" : columns[i]);
			column.setWidth(getColumnWidth(i));
		}
		table.setHeaderVisible(true);
		table.setLinesVisible(isLinesVisible());
		setElements(rows);
	}

	public void setElements(Object[] rows) {
		Object[] newRows = rows == null ? new Object[0] : rows;
		Object[] oldRows = getInput() instanceof Object[] ? (Object[]) getInput() : new Object[0];
		// Drop the editors of rows whose element is gone; the labelling adds back what it needs.
		cellEditors.entrySet().removeIf(entry -> {
			int row = entry.getKey().y;
			boolean gone = row >= newRows.length || row >= oldRows.length || !Objects.equals(oldRows[row], newRows[row]);
			if (gone) {
				disposeEditor(entry.getValue());
			}
			return gone;
		});
		setInput(newRows);
	}

	public Object[] getSelectionElements() {
		return ((IStructuredSelection) getSelection()).toArray();
	}

	public void setSelection(int index) {
		Table table = getTable();
		if (index < 0 || index >= table.getItemCount()) {
			return;
		}
		table.setSelection(index);
		Event event = new Event();
		event.item = table.getItem(index);
		table.notifyListeners(SWT.Selection, event);
	}

	public void addSelectionListener(SelectionListener listener) {
		getTable().addSelectionListener(listener);
	}

	public int getElementIndex(Object element) {
		if (getInput() instanceof Object[]) {
			Object[] rows = (Object[]) getInput();
			for (int i = 0; i < rows.length; i++) {
				if (Objects.equals(rows[i], element)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Sets (or with null removes) the editor of a cell; a replaced editor is disposed. */
	public void setCellEditor(int row, int col, CellEditor editor) {
		CellEditor old = editor == null ? cellEditors.remove(new Point(col, row)) : cellEditors.put(new Point(col, row), editor);
		if (old != null && old != editor) {
			disposeEditor(old);
		}
	}

	private void disposeEditor(CellEditor editor) {
		Control control = editor.getControl();
		if (control != null && !control.isDisposed() && control.getData(TABLE_EDITOR) instanceof TableEditor) {
			((TableEditor) control.getData(TABLE_EDITOR)).dispose();
		}
		editor.dispose();
	}

	public CellEditor getCellEditor(int row, int col) {
		return cellEditors.get(new Point(col, row));
	}

	/** Shows the editor of that cell over the cell (later, if its row is not there yet). */
	public void activeCellEditor(int col, int row) {
		CellEditor editor = getCellEditor(row, col);
		Table table = getTable();
		if (editor == null || table.isDisposed()) {
			return;
		}
		if (row >= table.getItemCount()) {
			table.getDisplay().asyncExec(() -> {
				if (!table.isDisposed() && getCellEditor(row, col) == editor && row < table.getItemCount()) {
					activeCellEditor(col, row);
				}
			});
			return;
		}
		if (editor.getControl() == null) {
			editor.create(table);
		}
		Control control = editor.getControl();
		if (control == null || control.isDisposed() || row < 0) {
			return;
		}
		if (control.getData(TABLE_EDITOR) instanceof TableEditor) {
			((TableEditor) control.getData(TABLE_EDITOR)).dispose();
		}
		int column = col + offset();
		TableEditor tableEditor = new TableEditor(table);
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		tableEditor.minimumWidth = size.x;
		tableEditor.minimumHeight = size.y;
		tableEditor.horizontalAlignment = column < table.getColumnCount() ? table.getColumn(column).getAlignment() : SWT.LEFT;
		tableEditor.setEditor(control, table.getItem(row), column);
		control.setData(TABLE_EDITOR, tableEditor);
		control.setVisible(true);
		// During labelling the row has no position yet: place the control again afterwards.
		table.getDisplay().asyncExec(() -> {
			if (!control.isDisposed() && control.getData(TABLE_EDITOR) == tableEditor) {
				tableEditor.layout();
			}
		});
	}

	private class CellLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex < offset()) {
				return String.valueOf(getElementIndex(element) + 1);
			}
			Object text = CommonTableViewer.this.getColumnText(element, columnIndex - offset());
			return text == null ? "" : String.valueOf(text);
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return columnIndex < offset() ? null : CommonTableViewer.this.getColumnImage(element, columnIndex - offset());
		}
	}
}
