/*
 * Shows a modal dialog with two tabs for entering database connection details: host, port, user
 * name and password on the first, and an SSL directory and keystore password on the second. An
 * existing UserID given to the constructor prefills the fields, with its stored password decoded
 * first. Both the test-login button and OK run verifyUserIDPro, which checks every field and then
 * rebuilds userIDClass from them with the password in plain text. service() delegates to
 * testLogin, which opens and immediately closes a JDBC connection built from userIDClass.
 * okPressed replaces the plain password with its encoded form before closing, and callers read the
 * result through getUserIDClass.
 */
package com.norrolix.serviceviewer.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractTitleAreaDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.ObjectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.Globals;
import com.norrolix.tool.model.UserID;
import com.norrolix.tool.util.CryptDllUtil;
import com.norrolix.tool.util.LoadJDBCUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateUserIDDialog extends AbstractTitleAreaDialog {

	private Text hostText;

	private Text portText;

	private CaseTextViewer userNameTv;

	private Text userPassWdText;

	private Text sslDirText;

	private Text sslPwdText;

	/**
	 * Holds the connection being edited. It is read to prefill the fields, replaced by a new
	 * instance on every successful validation, and returned to the caller after OK.
	 */
	private UserID userIDClass;

	public CreateUserIDDialog(Shell parent) {
		super(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.PRIMARY_MODAL
				| SWT.RESIZE);
		this.setHelpAvailable(false);
	}

	protected void afterCreate() {
		super.afterCreate();
		this.getShell().setSize(500, 400);
	}

	public CreateUserIDDialog(Shell parent, UserID userIDClass) {
		this(parent);
		// Stores the result of ObjectUtil.depthObject on the argument rather than the argument
		// itself.
		this.userIDClass = (UserID) ObjectUtil.depthObject(userIDClass);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		setMessage(Messages
				.getMessage("ServiceViewer.CreateUserIDDialog.Title"),
				IMessageProvider.NONE);

		// The folder holds two tabs. The first is a two-column grid of label and field pairs; the
		// second is a three-column grid of label, field and browse button.
		CTabFolder folder = new CTabFolder(composite, SWT.TOP | SWT.MULTI
				| SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		folder.setLayoutData(gd);

		CTabItem item1 = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
		item1.setText(
				Messages.getMessage("ServiceViewer.CreateUserIDDialog.Item1.Title"));

		Composite composite1 = new Composite(folder, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 440;
		composite1.setLayoutData(gd);

		GridLayout gl = new GridLayout();
		gl.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.marginHeight = GUIConstant.VERTICAL_MAGIN;
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		composite1.setLayout(gl);

		Label ipLabel = new Label(composite1, SWT.NONE);
		ipLabel.setText(Messages
				.getMessage("ServiceViewer.CreateUserIDDialog.IpLabel.Text"));

		hostText = new Text(composite1, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label portLabel = new Label(composite1, SWT.NONE);
		portLabel.setText(
				Messages.getMessage("ServiceViewer.CreateUserIDDialog.PortLabel.Text"));

		portText = new Text(composite1, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label userNameLabel = new Label(composite1, SWT.NONE);
		userNameLabel.setText(
				Messages.getMessage("ServiceViewer.CreateUserIDDialog.UserNameLabel.Text"));

		userNameTv = new CaseTextViewer(composite1, SWT.BORDER);
		userNameTv.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label userPassWdLabel = new Label(composite1, SWT.NONE);
		userPassWdLabel.setText(Messages
				.getMessage("ServiceViewer.CreateUserIDDialog.UserPassWdLabel.Text"));

		userPassWdText = new Text(composite1, SWT.PASSWORD | SWT.BORDER);
		userPassWdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Button testLogin = new Button(composite1, SWT.PUSH);
		testLogin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false,
				2, 1));
		testLogin.setText(
				Messages.getMessage("ServiceViewer.CreateUserIDDialog.TestLogin.Text"));
		// Validation runs first and also rebuilds userIDClass from the current fields, so the
		// connection test uses exactly what the user typed, including the plain password.
		testLogin.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (!verifyUserIDPro()) {
					return;
				}

				// A non-null Throwable means the test failed. The warning shows the cause's
				// message when there is a cause, because testLogin wraps connection errors in a
				// RuntimeException.
				Throwable t = CreateUserIDDialog.this.doService();
				if (t != null) {
					SimpleMessageDialog.openWarning(
							CreateUserIDDialog.this.getShell(),
							t.getCause() == null ? t.getMessage() : t
									.getCause().getMessage());
				} else {
					SimpleMessageDialog.openInformation(CreateUserIDDialog.this
							.getShell(), Messages
							.getMessage("ServiceViewer.Message.ConnectSuccess"));
				}
			}
		});

		item1.setControl(composite1);

		CTabItem item2 = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
		item2.setText(
				Messages.getMessage("ServiceViewer.CreateUserIDDialog.Item2.Title"));

		Composite composite2 = new Composite(folder, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 440;
		composite2.setLayoutData(gd);
		gl = new GridLayout();
		gl.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.marginHeight = GUIConstant.VERTICAL_MAGIN;
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		composite2.setLayout(gl);

		Label sslPathLabel = new Label(composite2, SWT.NONE);
		sslPathLabel.setText(Messages
				.getMessage("ServiceViewer.CreateUserIDDialog.SslPathLabel.Text"));

		sslDirText = new Text(composite2, SWT.BORDER);
		gd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		sslDirText.setLayoutData(gd);

		Button sslDirBtn = new Button(composite2, SWT.PUSH);
		sslDirBtn.setText(Messages
				.getMessage("ServiceViewer.CreateUserIDDialog.SslDirBtn.Text"));

		Label sslPwdLabel = new Label(composite2, SWT.NONE);
		sslPwdLabel.setText(Messages
				.getMessage("ServiceViewer.CreateUserIDDialog.SslPwdLabel.Text"));

		sslPwdText = new Text(composite2, SWT.PASSWORD | SWT.BORDER);
		// The password field spans the text and button columns so it lines up with the directory
		// field above it.
		gd = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		sslPwdText.setLayoutData(gd);

		item2.setControl(composite2);

		folder.setSelection(0);

		sslDirBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(CreateUserIDDialog.this
						.getShell());
				dialog.setMessage(Messages
						.getMessage("ServiceViewer.Message.SecretKeyFilePath"));
				// DirectoryDialog.open returns null when the user cancels. trimToEmpty turns that
				// into an empty string, so cancelling leaves the existing path unchanged.
				String dir = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isNotEmpty(dir)) {
					sslDirText.setText(dir);
				}
			}
		});

		// Prefilling happens only for a UserID with a non-empty name. A null or blank one leaves
		// every field empty.
		if (userIDClass != null && StringUtil.isNotEmpty(userIDClass.getName())) {
			hostText.setText(userIDClass.getIp());
			portText.setText(userIDClass.getPort());
			userNameTv.getControl().setText(userIDClass.getName());
			String decodeStr = "";
			try {
				// The stored password is encoded. If decoding fails, an error is shown and the
				// password field is left empty while the other fields are still filled.
				decodeStr = CryptDllUtil.decodeStr(userIDClass.getPassword());
			} catch (Exception e) {
				SimpleMessageDialog
						.openError(
								this.getShell(),
								Messages
										.getMessage("dmservcie.view.osservice_table_viewer.falied_to_decode_userid_pwd"),
								e);
			}
			userPassWdText.setText(decodeStr);

			// The SSL password is filled only together with a non-empty SSL path.
			if (StringUtil.isNotEmpty(userIDClass.getSslPath())) {
				sslDirText.setText(userIDClass.getSslPath());
				sslPwdText.setText(userIDClass.getSslPwd());
			}

		}

		return composite;
	}

	/**
	 * The dialog stays open when validation or encoding fails, because super.okPressed is reached
	 * only after both succeed.
	 */
	protected void okPressed() {
		if (!verifyUserIDPro()) {
			return;
		}

		String encodeStr = "";
		try {
			// Encoding the password can fail. On failure, userIDClass keeps the plain password
			// that verifyUserIDPro just stored, and the early return keeps the dialog open.
			encodeStr = CryptDllUtil.encodeStr(userPassWdText.getText());
		} catch (Exception e) {
			SimpleMessageDialog
					.openError(
							this.getShell(),
							Messages
									.getMessage("dmservcie.view.osservice_table_viewer.falied_to_encode_userid_pwd"),
							e);
			return;
		}

		// The fields are re-read here, so everything matches what verifyUserIDPro stored except
		// the password, which is now encoded.
		userIDClass.setName(StringUtil.trimToEmpty(userNameTv.getControl()
				.getText()));
		userIDClass.setPassword(encodeStr);
		userIDClass.setIp(StringUtil.trimToEmpty(hostText.getText()));
		userIDClass.setPort(StringUtil.trimToEmpty(portText.getText()));
		userIDClass.setSslPath(StringUtil.trimToEmpty(sslDirText.getText()));
		userIDClass.setSslPwd(StringUtil.trimToEmpty(sslPwdText.getText()));

		super.okPressed();
	}

	protected void service() {
		testLogin();
	}

	/**
	 * configureShell picks a size by platform: 450x300 when SystemUtil.getOS returns 1, otherwise
	 * 500x370. afterCreate separately sets a fixed 500x400.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		if (SystemUtil.getOS() == 1) {
			newShell.setSize(450, 300);
		} else {
			newShell.setSize(500, 370);
		}

		newShell.setText(Messages
				.getMessage("ServiceViewer.Message.InputConnectionInfo"));

		SWTUtility.centerShell(newShell);
	}

	/**
	 * Checks run in field order and stop at the first failure, which gets its own error message.
	 * Only when all checks pass is userIDClass replaced.
	 */
	private boolean verifyUserIDPro() {
		if (StringUtil.isEmpty(StringUtil.trimToEmpty(hostText.getText()))) {
			SimpleMessageDialog.openError(this.getShell(),
					Messages.getMessage("ServiceViewer.Message.InputIpAddress"));

			return false;
		}

		String portStr = portText.getText().trim();
		if (StringUtil.isEmpty(portStr)) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("ServiceViewer.Message.PortCantBeEmpty"));

			return false;
		}

		if (!StringUtil.isDigit(portStr)) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("ServiceViewer.Message.PortMustBeNumber"));
			return false;
		}

		// The port is checked as a double rather than an int, so a very long digit string cannot
		// overflow. For example, "99999999999" becomes about 1e11 and fails the range check. The
		// accepted range is 1024 to 65535 inclusive, so "80" is rejected and "8080" passes.
		double port = Double.valueOf(portStr);
		if ((port > 65535) || (port < 1024)) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("ServiceViewer.Message.PortOutOfRange"));

			return false;
		}

		if (StringUtil.isEmpty(StringUtil.trimToEmpty(userNameTv.getControl()
				.getText()))) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("ServiceViewer.Message.InputUserName"));

			return false;
		}

		if (StringUtil.isEmpty(StringUtil.trimToEmpty(userPassWdText.getText()))) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("ServiceViewer.Message.InputPassword"));

			return false;
		}

		// The SSL path is optional. It is rejected only when it is non-empty and does not exist on
		// disk.
		String sslPath = StringUtil.trimToEmpty(sslDirText.getText());
		if (StringUtil.isNotEmpty(sslPath) && !new File(sslPath).exists()) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("ServiceViewer.Message.SecretKeyFilePathNotExist"));

			return false;
		}

		// A new UserID is built here, so any fields of the earlier object that this dialog does
		// not edit are not carried over.
		userIDClass = new UserID();
		userIDClass.setName(StringUtil.trimToEmpty(userNameTv.getControl()
				.getText()));
		userIDClass.setPassword(StringUtil.trimToEmpty(userPassWdText.getText()));
		userIDClass.setIp(StringUtil.trimToEmpty(hostText.getText()));
		userIDClass.setPort(StringUtil.trimToEmpty(portText.getText()));
		userIDClass.setSslPath(StringUtil.trimToEmpty(sslDirText.getText()));
		userIDClass.setSslPwd(StringUtil.trimToEmpty(sslPwdText.getText()));

		return true;
	}

	/**
	 * The JDBC driver is loaded from Globals.DM_HOME before the URL is built and the connection is
	 * opened.
	 */
	private void testLogin() {
		LoadJDBCUtil.loadJDBCJar(Globals.DM_HOME);

		String jdbcUrl = "jdbc:dm://" + userIDClass.getIp() + ":"
				+ userIDClass.getPort() + "?canConnStandby=true";

		String sslDir = userIDClass.getSslPath();
		if (StringUtil.isNotEmpty(sslDir)) {
			jdbcUrl += "&sslFilesPath=" + sslDir;
			if (StringUtil.isNotEmpty(sslDir)) {
				jdbcUrl += "&sslKeystorePass=" + userIDClass.getSslPwd();
			}

		}

		Connection conn = null;
		try {
			// This connects with the password currently in userIDClass. After verifyUserIDPro,
			// that password is plain text.
			conn = LoadJDBCUtil.getConnection(jdbcUrl, userIDClass.getName(),
					userIDClass.getPassword());
		} catch (Exception e) {
			// Any connection failure is rethrown unchecked, with the original exception as its
			// cause.
			throw new RuntimeException(e);
		} finally {
			// The connection only proves that a login works, so it is closed straight away. An
			// error while closing is ignored.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ignored) {
				}
			}
		}
	}

	/**
	 * Returns the object created by verifyUserIDPro, or the constructor's copy if validation never
	 * passed. After OK it holds the trimmed fields and the encoded password.
	 */
	public UserID getUserIDClass() {
		return userIDClass;
	}

	/**
	 * Replacing the object after the dialog area is built does not refill the fields, because
	 * prefilling happens only in createDialogArea.
	 */
	public void setUserIDClass(UserID userIDClass) {
		this.userIDClass = userIDClass;
	}
}
