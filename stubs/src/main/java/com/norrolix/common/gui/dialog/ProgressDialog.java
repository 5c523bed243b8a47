/* Stand-in for the maker's GUI library class ProgressDialog: runs a task off the UI thread behind a modal progress window. */
package com.norrolix.common.gui.dialog;

import java.util.concurrent.atomic.AtomicBoolean;

import com.norrolix.common.gui.util.SWTUtility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public final class ProgressDialog {
	private ProgressDialog() {
	}

	public abstract static class Task {
		private volatile boolean canceled;

		public abstract void run() throws Exception;

		public String getTitle() {
			return "";
		}

		public String getName() {
			return "";
		}

		public boolean isCancelable() {
			return true;
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void handleException(Throwable t) {
		}

		public void afterFinish() {
		}
	}

	/**
	 * Call on the UI thread. Runs task.run() on a worker thread and dispatches events until it ends
	 * or is cancelled, then calls handleException (if run threw) and afterFinish here.
	 */
	public static void runWithProgress(Shell parent, Task task) {
		Display display = parent != null && !parent.isDisposed() ? parent.getDisplay() : Display.getDefault();
		int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		Shell shell = parent != null && !parent.isDisposed() ? new Shell(parent, style) : new Shell(display, style);
		shell.setText(task.getTitle());
		shell.setLayout(new GridLayout());
		Label label = new Label(shell, SWT.WRAP);
		label.setText(task.getName());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
		GridData barData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		barData.widthHint = 360;
		bar.setLayoutData(barData);
		boolean cancelable = task.isCancelable();
		if (cancelable) {
			Button cancel = new Button(shell, SWT.PUSH);
			cancel.setText("Cancel");
			cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			cancel.addListener(SWT.Selection, e -> task.setCanceled(true));
		}
		shell.addListener(SWT.Close, e -> {
			e.doit = false;
			if (cancelable) {
				task.setCanceled(true);
			}
		});
		shell.pack();
		SWTUtility.centerShell(shell);
		shell.open();

		AtomicBoolean done = new AtomicBoolean();
		Throwable[] thrown = new Throwable[1];
		Thread worker = new Thread(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				thrown[0] = t;
			} finally {
				done.set(true);
				if (!display.isDisposed()) {
					display.asyncExec(() -> { });
				}
			}
		}, "ProgressDialog: " + task.getName());
		worker.setDaemon(true);
		worker.start();
		while (!done.get() && !task.isCanceled() && !display.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (!shell.isDisposed()) {
			shell.dispose();
		}
		if (done.get() && thrown[0] != null) {
			task.handleException(thrown[0]);
		}
		task.afterFinish();
	}
}
