/* Stand-in for the maker's GUI library class ExceptionDialog: a JFace ErrorDialog with the stack trace as details. */
package com.norrolix.tool.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class ExceptionDialog {
	private static final String ID = "com.norrolix.tool";

	private ExceptionDialog() {
	}

	/** Shows msg, the throwable's message as the reason and its stack trace under Details. */
	public static void showException(Shell shell, String msg, Throwable t) {
		if (t == null) {
			MessageDialog.openError(shell, "Error", msg == null ? null : msg.replace("&", "&&"));
			return;
		}
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		MultiStatus status = new MultiStatus(ID, IStatus.ERROR, (t.getMessage() == null ? t.toString() : t.getMessage()).replace("&", "&&"), t);
		for (String line : trace.toString().split("\\R")) {
			status.add(new Status(IStatus.ERROR, ID, line.replace("\t", "    ")));
		}
		ErrorDialog.openError(shell, "Error", msg == null ? null : msg.replace("&", "&&"), status);
	}

	public static void showCommonException(Shell shell, String msg, Throwable t) {
		showException(shell, msg, t);
	}
}
