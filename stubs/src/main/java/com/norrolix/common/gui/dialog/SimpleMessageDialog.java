/* Stand-in for the maker's GUI library class SimpleMessageDialog: one-call JFace message boxes. */
package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public final class SimpleMessageDialog {
	private SimpleMessageDialog() {
	}

	public static boolean openConfirm(Shell shell, String msg) {
		return MessageDialog.openConfirm(shell, "Confirm", text(msg));
	}

	public static void openError(Shell shell, String msg) {
		MessageDialog.openError(shell, "Error", text(msg));
	}

	/** The message, followed by the throwable's own text when that says something more. */
	public static void openError(Shell shell, String msg, Throwable t) {
		String reason = t == null ? null : t.getMessage() == null ? t.toString() : t.getMessage();
		if (reason != null && !reason.equals(msg)) {
			msg = msg == null || msg.isEmpty() ? reason : msg + "\n\n" + reason;
		}
		openError(shell, msg);
	}

	public static void openWarning(Shell shell, String msg) {
		MessageDialog.openWarning(shell, "Warning", text(msg));
	}

	public static void openInformation(Shell shell, String msg) {
		MessageDialog.openInformation(shell, "Information", text(msg));
	}

	/** Labels take '&' as a mnemonic mark: double it so it shows. */
	static String text(String msg) {
		return msg == null ? null : msg.replace("&", "&&");
	}
}
