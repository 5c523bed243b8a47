/* Stand-in for the maker's GUI library class AbstractDialog: a JFace TrayDialog with a service() hook. */
package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractDialog extends TrayDialog {
	private Point configuredSize;

	protected AbstractDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(style);
	}

	/** A size that a subclass's configureShell sets is kept as the initial size. */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.addListener(SWT.Resize, e -> {
			if (getContents() == null) {
				configuredSize = newShell.getSize();
			}
		});
	}

	@Override
	protected Point getInitialSize() {
		return configuredSize != null ? configuredSize : super.getInitialSize();
	}

	@Override
	public void create() {
		super.create();
		afterCreate();
	}

	/** Runs once the shell and its contents exist. */
	protected void afterCreate() {
	}

	/** False keeps OK from being the shell's default button. */
	protected boolean hasDefaultButton() {
		return true;
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return super.createButton(parent, id, label, defaultButton && hasDefaultButton());
	}

	protected abstract void service();

	/** Runs service() and returns what it threw, or null. */
	protected Throwable doService() {
		try {
			service();
			return null;
		} catch (Throwable t) {
			return t;
		}
	}
}
