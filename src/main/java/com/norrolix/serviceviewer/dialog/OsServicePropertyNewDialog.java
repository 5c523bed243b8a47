/*
 * Runs a modal SWT dialog that registers, modifies, deletes or shows the properties of one
 * operating-system service, chosen by actionType. The constructor prepares the list of creatable
 * types before the widgets exist. createDialogArea and createServicePropArea then build rows for
 * the current serviceType, and afterCreate fills them from oldOsService. On OK, checkField
 * validates the input into a fresh newOsService and okPressed calls doService. service() does the
 * system work: sc commands and registry values on OS code 1, generated service scripts, init.d
 * moves or systemctl units elsewhere. The widget fields are shared state that is rebuilt on each
 * type change, so each one refers to the widget from the latest build only.
 */
package com.norrolix.serviceviewer.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.osservice.dm.DmOsServiceTypeUtil;
import com.norrolix.common.osservice.dm.Typeable;
import com.norrolix.common.osservice.dm.model.process.BaseDmProcess;
import com.norrolix.common.osservice.dm.model.process.DmAP;
import com.norrolix.common.osservice.dm.model.process.DmASMSvr;
import com.norrolix.common.osservice.dm.model.process.DmASMSvrM;
import com.norrolix.common.osservice.dm.model.process.DmAuditMonitor;
import com.norrolix.common.osservice.dm.model.process.DmCSS;
import com.norrolix.common.osservice.dm.model.process.DmCSSMonitor;
import com.norrolix.common.osservice.dm.model.process.DmGroupMonitor;
import com.norrolix.common.osservice.dm.model.process.DmInstanceMonitor;
import com.norrolix.common.osservice.dm.model.process.DmJobMonitor;
import com.norrolix.common.osservice.dm.model.process.DmMonitor;
import com.norrolix.common.osservice.dm.model.process.DmServer;
import com.norrolix.common.osservice.dm.model.process.DmWatcher;
import com.norrolix.common.osservice.dm.script.LinuxServiceShellWriter;
import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.ProcessCallable;
import com.norrolix.common.util.RegistryUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.serviceviewer.util.ServiceViewerUtil;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsMonService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.model.UserID;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Instances are single-use: a dialog with actionType 1 reads oldOsService only in the database
 * branches, while every other action reads oldOsService throughout, so callers must pass a
 * non-null service for actions 2, 3 and 5.
 */
public class OsServicePropertyNewDialog extends AbstractDialog {
	private static final Log log = LogFactory.getLog(OsServicePropertyNewDialog.class);
	/**
	 * Service being modified, viewed or deleted. It is left null for registration and supplies the
	 * initial values that initServicePropAreaData writes into the widgets.
	 */
	private OsService oldOsService;
	/**
	 * Built from scratch by checkField on each OK press and then read by service(),
	 * addRegKeyValues and createServiceShellFile. It stays null until the first validation that
	 * gets past the delete branch.
	 */
	private OsService newOsService;
	/**
	 * Going by the titles in configureShell: 1 registers, 2 modifies, 3 shows properties and 5
	 * deletes. isPropOrDelAction groups 3 and 5 as the read-only views.
	 */
	private int actionType;
	//服务类型
	private String serviceType;
	//服务类型名称  - 只在创建时使用
	private String[] serviceTypeNameArr;
	//服务名前缀 - 只在创建时使用
	private String[] serviceNamePrefixArr;
	//服务类型名称下拉列表框 - 只在创建时使用
	private Combo serviceTypeNameCombo;
	//服务名后缀 - 只在创建时使用
	private Text serviceNamePostfixText;
	//服务名
	private Text serviceNameText;
	//可创建的操作系统服务列表 - 只在创建时使用
	private List<OsMonService> osServiceList;
	//服务名前缀值标签 - 只在创建时使用
	private Label serviceNamePrefixValueLabel;
	//服务启动类型下拉列表框
	private Combo serviceStartTypeCombo;
	//服务描述
	private Text serviceDescText;
	//dmap 配置文件
	private Text dmapIniText;
	//dmamon  配置文件
	private Text dmamonIniText;
	//userid
	private Text userIdText;
	//dmwatcher 配置文件
	private Text watcherIniText;
	//monitor 配置文件
	private Text monitorIniText;
	/**
	 * Every control of the type-dependent property area, recorded in creation order so the type
	 * combo listener can dispose the whole area before it builds the one for another type.
	 */
	private List<Control> itemList;
	//dcr 配置文件
	private Text dcrIniText;
	//dpc_mode 参数 - 只在数据库服务使用
	private Text dpcModeText;
	//signkey_pass 参数 - 只在数据库服务使用
	private Text signkeyPassText;
	//enckey_pass 参数 - 只在数据库服务使用
	private Text enckeyPassText;
	//dm.ini 参数 - 只在数据库服务使用
	private Text dmIniText;
	//依赖服务
	private Text dependServiceText;
	//可执行文件路径
	private Text exePathText;
	//服务状态
	private Text statusText;
	/**
	 * User id edited for AMON and JMON services. The constructor seeds it from the old service,
	 * the configure button replaces it only on OK, and checkField copies it into newOsService.
	 */
	private UserID tmpUserID;
	//启动模式 - 只在数据库服务使用
	private Combo startModeCombo;
	/**
	 * Index i holds the description of start type i + 1, so a selection index plus one gives the
	 * start type (index 0 gives type 1, which service() treats as automatic).
	 */
	private static final String[] SERVICE_START_TYPE_ARR = new String[] {
		//自动
		OsService.OsServiceStartType.getDesc(1),
		//手动
		OsService.OsServiceStartType.getDesc(2),
		//禁用
		OsService.OsServiceStartType.getDesc(3)
	};
	/**
	 * Order matches initServicePropAreaData: state 1 shows entry 0, state 2 shows entry 1, and any
	 * other state shows entry 2.
	 */
	private static final String[] SERVICE_STATUS_ARR = new String[] {
		//运行
		Messages.getMessage("ServiceViewer.Status.Running"),
		//停止
		Messages.getMessage("ServiceViewer.Status.Stop"),
		//未知
		Messages.getMessage("ServiceViewer.Status.Unknown")
	};
	/**
	 * Index of the type whose property area is currently built. The combo listener compares
	 * against it to skip rebuilds, and checkField uses it to read the chosen entry of
	 * osServiceList.
	 */
	private int curServiceIndex = 0;
	/**
	 * actionType must be one of the values handled in configureShell and service(). For any action
	 * other than 1, oldOsService must not be null, because createDialogArea reads its name without
	 * a check.
	 */
	public OsServicePropertyNewDialog(Shell parentShell, int actionType, OsService oldOsService) {
		// PRIMARY_MODAL blocks the parent shell while the dialog is open, and RESIZE lets the
		// scrolled area grow with the window.
		super(parentShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL | SWT.RESIZE);
		this.actionType = actionType;
		if (oldOsService != null) {
			this.oldOsService = oldOsService;
			this.serviceType = oldOsService.getServiceType();
			//如果是属性监视服务，则需要从注册表中获取用户名进行显示
			if (Typeable.equals(serviceType, "AMON") || Typeable.equals(serviceType, "JMON")) {
				// The cast assumes every AMON or JMON service passed in is an OsMonService. The
				// stored id becomes the starting value for the user id dialog and for checkField.
				tmpUserID = ((OsMonService)oldOsService).getUserIDClass();
			}
		}
		// This must run before the dialog area is built, because createDialogArea fills the type
		// combo from serviceTypeNameArr.
		initDialog();
	}
	
	/**
	 * Sets size and title only. An actionType outside 1, 2, 3 and 5 gets no title.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The size is fixed before centerShell so that centering uses the final 600 by 480 bounds.
		newShell.setSize(600, 480);
		//创建对话框
		if (actionType == 1) {
			//注册服务
			newShell.setText(Messages.getMessage("ServiceViewer.RegisterServiceDialog.Title"));
		} else if (actionType == 2) {
			//修改服务
			newShell.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.modify_dialog_title"));
		} else if (actionType == 5) {
			//删除服务
			newShell.setText(Messages.getMessage("service_viewer.delete_service_dialog.title"));
		} else if (actionType == 3) {
			//属性服务
			newShell.setText(Messages.getMessage("ServiceViewer.OsServicePropertyDialog.Title"));
		}
		SWTUtility.centerShell(newShell);
		HelpSystem.setHelp(newShell, "com.norrolix.service.RegisterServiceDialog");
	}

	/**
	 * Runs initServicePropAreaData once for the initial type. It writes into the widgets built by
	 * createDialogArea, so those widgets must already exist when it runs.
	 */
	@Override
	protected void afterCreate() {
		//初始化服务属性区域数据
		initServicePropAreaData(serviceType);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The content goes into a vertically scrolling composite, so long type-specific forms can
		// scroll inside the fixed 600 by 480 shell.
		Composite tmpContainer = (Composite) super.createDialogArea(parent);
		ScrolledComposite scComp = new ScrolledComposite(tmpContainer, SWT.V_SCROLL);
		Composite rootContainer = SWTUtility.initScrolledComposite(scComp);
		GridLayout gridLayout = (GridLayout)rootContainer.getLayout();
		// Three columns: label, field and an optional button. Rows without a button let the field
		// span columns two and three.
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		
		// Only registration gets the type, prefix and postfix rows. Other actions show the fixed
		// name of the existing service.
		if (actionType == 1) {
			// 创建服务类型
			Label serviceTypeLabel = new Label(rootContainer, SWT.NONE);
			//服务类型
			serviceTypeLabel.setText(Messages.getMessage("service_viewer.register_service_dialog.service_type_label"));
			// READ_ONLY limits the combo to the prepared type names, whose indices match
			// osServiceList and serviceNamePrefixArr.
			serviceTypeNameCombo = new Combo(rootContainer, SWT.READ_ONLY | SWT.BORDER);
			serviceTypeNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			serviceTypeNameCombo.setItems(serviceTypeNameArr);
			//默认选中dmwatcher
			serviceTypeNameCombo.select(0);
			serviceTypeNameCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Reselecting the current type returns early, which keeps any values already
					// typed into the property area.
					int index = serviceTypeNameCombo.getSelectionIndex();
					//如果选择的服务类型没有改变，则什么都不作
					if (index == curServiceIndex) {
						return;
					}
					// The old property controls are disposed before the new ones are built. The
					// new ones are added to the end of the container, so they land after the
					// service name row, which is not in itemList.
					for (Control tmpControl : itemList) {
						tmpControl.dispose();
					}
					// The prefix label and the list entry share the same index, which keeps the
					// composed name in step with the new type.
					serviceNamePrefixValueLabel.setText(serviceNamePrefixArr[index]);
					//清除服务名后缀
					serviceNamePostfixText.setText("");
					// serviceType changes here. checkField, addRegKeyValues and
					// createServiceShellFile all branch on this field, so it must be updated
					// before the area is rebuilt.
					serviceType = osServiceList.get(index).getServiceType();
					createServicePropArea(rootContainer, serviceType);
					initServicePropAreaData(serviceType);
					// The container has to be laid out again for the newly created controls to get
					// positions and sizes.
					rootContainer.layout();
					// Updated last, after the rebuild succeeds, so the early-return check above
					// compares against the area that is actually shown.
					curServiceIndex = index;
				}
			});
			
			// 服务名前缀
			Label serviceNamePrefixLabel = new Label(rootContainer, SWT.NONE);
			//服务名前缀
			serviceNamePrefixLabel.setText(Messages.getMessage("service_viewer.register_service_dialog.service_name_prefix_label"));
			// Holds the prefix of the selected type. The postfix listener reads it back to compose
			// the full service name.
			serviceNamePrefixValueLabel = new Label(rootContainer, SWT.NONE);
			serviceNamePrefixValueLabel.setText(serviceNamePrefixArr[0]);
			serviceNamePrefixValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			// 服务名后缀	
			Label serviceNamePostfixLabel = new Label(rootContainer, SWT.NONE);
			//服务名后缀
			serviceNamePostfixLabel.setText(Messages.getMessage("service_viewer.register_service_dialog.service_name_post_label"));
			serviceNamePostfixText = new Text(rootContainer, SWT.BORDER);
			serviceNamePostfixText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			// The full name is always the prefix label followed by the postfix. For example,
			// prefix "P" and postfix "01" give "P01", and that is the text checkField reads.
			serviceNamePostfixText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					serviceNameText.setText(serviceNamePrefixValueLabel.getText() + serviceNamePostfixText.getText());
				}
			});
		} 
		
		//服务名
		Label serviceNameLabel = new Label(rootContainer, SWT.NONE);
		//服务名
		serviceNameLabel.setText(Messages.getMessage("service_viewer.register_service_dialog.service_name_label"));
		// Never editable. During registration it only mirrors prefix plus postfix, and for other
		// actions it shows oldOsService's name, which cannot change.
		serviceNameText = new Text(rootContainer, SWT.BORDER);
		serviceNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		serviceNameText.setEditable(false);
		if (actionType != 1) {
			serviceNameText.setText(oldOsService.getServiceName());
		}
		
		// Builds the property rows for serviceType. For registration this is the first type in the
		// list, set in initDialog.
		createServicePropArea(rootContainer, serviceType);
		
		// Registers rootContainer as the scrolled content after all rows exist, so the scroll
		// extent covers the full form.
		SWTUtility.setScrolledCompositeContent(scComp, rootContainer);
		return tmpContainer;
	}
	
	/**
	 * Recreates itemList on every call and appends rows in a fixed order: executable path and
	 * status (not for registration), start type, the rows for the type, and the description. Every
	 * field widget is stored in a shared field that checkField and initServicePropAreaData read
	 * later.
	 */
	private void createServicePropArea(Composite propComposite, String curServiceType) {
		itemList = new ArrayList<Control>();
		
		//可执行文件路径
		if (actionType != 1) {
			Label exePathLabel = new Label(propComposite, SWT.NONE);
			exePathLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.exec_path"));
			itemList.add(exePathLabel);
			exePathText = new Text(propComposite, SWT.READ_ONLY | SWT.BORDER);
			exePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			itemList.add(exePathText);
		}
		
		//服务启动类型
		Label startTypeLabel = new Label(propComposite, SWT.NONE);
		//服务启动类型
		startTypeLabel.setText(Messages.getMessage("service_viewer.register_service_dialog.service_start_type_label"));
		itemList.add(startTypeLabel);
		// The combo is created empty. initServicePropAreaData fills the items and chooses the
		// selection.
		serviceStartTypeCombo = new Combo(propComposite, SWT.READ_ONLY | SWT.BORDER);
		serviceStartTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		itemList.add(serviceStartTypeCombo);
		
		//服务状态
		if (actionType != 1) {
			Label statusLabel = new Label(propComposite, SWT.NONE);
			statusLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.status_type"));
			itemList.add(statusLabel);
			statusText = new Text(propComposite, SWT.READ_ONLY | SWT.BORDER);
			statusText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			itemList.add(statusText);
		}
		// When a browse button follows, the field spans one column and the button takes the third.
		// In property or delete views no button is created, so the field spans both. The one
		// GridData object is reused by the fields inside a single type branch.
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, isPropOrDelAction() ? 2 : 1, 1);
		//根据服务类型显示不同的控件
		if (Typeable.equals(curServiceType, "AP")) {
			// dmap 配置文件
			Label dmapIniLabel = new Label(propComposite, SWT.NONE);
			dmapIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dmap_ini_file"));
			itemList.add(dmapIniLabel);
			dmapIniText = new Text(propComposite, SWT.BORDER);
			dmapIniText.setLayoutData(gridData);
			itemList.add(dmapIniText);
			
			// Buttons exist only for registration and modification, since property and delete
			// views are read-only.
			if (!isPropOrDelAction()) {
				Button dmapIniButton = new Button(propComposite, SWT.NONE);
				//选择
				dmapIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				addSelectionListenerForIniButton(dmapIniButton, dmapIniText);
				itemList.add(dmapIniButton);
			}
		} 
		// AMON gets a user id, an audit ini and a dcr ini row. The dcr field always spans two
		// columns and has no browse button.
		if (Typeable.equals(curServiceType, "AMON")) {
			// userid
			Label userIdLabel = new Label(propComposite, SWT.NONE);
			userIdLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.userid_lable"));
			itemList.add(userIdLabel);
			// READ_ONLY because the user id is set only through the configure button and
			// CreateUserIDDialog.
			userIdText = new Text(propComposite, SWT.READ_ONLY | SWT.BORDER);
			userIdText.setLayoutData(gridData);
			itemList.add(userIdText);
			
			if (!isPropOrDelAction()) {
				Button userIdButton = new Button(propComposite, SWT.NONE);
				//配置
				userIdButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_config"));
				itemList.add(userIdButton);
				addSelectionListenerForUserIdButton(userIdButton, userIdText);
			}
			
			// amon 配置文件
			Label dmamonIniLabel = new Label(propComposite, SWT.NONE);
			dmamonIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dmamon_file"));
			itemList.add(dmamonIniLabel);
			dmamonIniText = new Text(propComposite, SWT.BORDER);
			dmamonIniText.setLayoutData(gridData);
			itemList.add(dmamonIniText);
			
			if (!isPropOrDelAction()) {
				Button dmamonIniButton = new Button(propComposite, SWT.NONE);
				//选择
				dmamonIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				itemList.add(dmamonIniButton);
				addSelectionListenerForIniButton(dmamonIniButton, dmamonIniText);
			}
			
			// dcr 配置文件
			Label dcrIniLabel = new Label(propComposite, SWT.NONE);
			dcrIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dcr_ini_file"));
			itemList.add(dcrIniLabel);
			dcrIniText = new Text(propComposite, SWT.BORDER);
			dcrIniText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			itemList.add(dcrIniText);
		} else if (Typeable.equals(curServiceType, "JMON")) {
			// userid
			Label userIdLabel = new Label(propComposite, SWT.NONE);
			userIdLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.userid_lable"));
			itemList.add(userIdLabel);
			userIdText = new Text(propComposite, SWT.READ_ONLY | SWT.BORDER);
			userIdText.setLayoutData(gridData);
			itemList.add(userIdText);
			
			if (!isPropOrDelAction()) {
				Button userIdButton = new Button(propComposite, SWT.NONE);
				//配置
				userIdButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_config"));
				itemList.add(userIdButton);
				addSelectionListenerForUserIdButton(userIdButton, userIdText);
			}
		} else if (Typeable.equals(curServiceType, "IMON")) {
			//暂不需要控件
		} else if (Typeable.isDb(curServiceType)) {
			//远程注册服务 不需要dmserver相关配置项
			if (!oldOsService.isRemote()) {
				//启动模式
				Label startModeLabel = new Label(propComposite, SWT.NONE);
				//启动模式
				startModeLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.start_mode"));
				itemList.add(startModeLabel);
				// Only two items are filled in later, "open" and "mount". checkField maps index 0
				// to model 1 and any other index to model 2.
				startModeCombo = new Combo(propComposite, SWT.READ_ONLY | SWT.BORDER);
				startModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				itemList.add(startModeCombo);
				
				// dm配置文件
				Label dmIniLabel = new Label(propComposite, SWT.NONE);
				dmIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dm_ini_file"));
				itemList.add(dmIniLabel);
				dmIniText = new Text(propComposite, SWT.BORDER);
				dmIniText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				itemList.add(dmIniText);
				
				// dcr 配置文件
				Label dcrIniLabel = new Label(propComposite, SWT.NONE);
				dcrIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dcr_ini_file"));
				itemList.add(dcrIniLabel);
				dcrIniText = new Text(propComposite, SWT.BORDER);
				dcrIniText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				itemList.add(dcrIniText);
				
				// dpc mode
				Label dpcModeLabel = new Label(propComposite, SWT.NONE);
				dpcModeLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dpc_mode"));
				itemList.add(dpcModeLabel);
				dpcModeText = new Text(propComposite, SWT.BORDER);
				dpcModeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				itemList.add(dpcModeText);
				
				// signkey pass
				Label signkeyPassLabel = new Label(propComposite, SWT.NONE);
				signkeyPassLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.signkey_pass"));
				itemList.add(signkeyPassLabel);
				signkeyPassText = new Text(propComposite, SWT.BORDER);
				signkeyPassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				itemList.add(signkeyPassText);
				
				// enckey pass
				Label enckeyPassLabel = new Label(propComposite, SWT.NONE);
				enckeyPassLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.enckey_pass"));
				itemList.add(enckeyPassLabel);
				enckeyPassText = new Text(propComposite, SWT.BORDER);
				enckeyPassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				itemList.add(enckeyPassText);
				
				// The dependency row is created only on OS code 1, or on OS code 2 when
				// Globals.IS_EL7 is set. initServicePropAreaData tests the same condition before
				// it writes to dependServiceText.
				if (SystemUtil.getOS() == 2 && Globals.IS_EL7
						|| SystemUtil.getOS() == 1) {
					// 依赖服务
					Label dependServiceLabel = new Label(propComposite, SWT.NONE);
					//依赖服务
					dependServiceLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.depend_service"));
					itemList.add(dependServiceLabel);
					dependServiceText = new Text(propComposite, SWT.BORDER);
					// Uses FILL vertically, unlike the other single-line fields. It still spans
					// two columns because the row has no button.
					dependServiceText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
					itemList.add(dependServiceText);
				}
			}
		} else if (Typeable.equals(curServiceType, "CSS")) {
			// dcr 配置文件
			Label dcrIniLabel = new Label(propComposite, SWT.NONE);
			dcrIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dcr_ini_file"));
			itemList.add(dcrIniLabel);
			dcrIniText = new Text(propComposite, SWT.BORDER);
			dcrIniText.setLayoutData(gridData);
			itemList.add(dcrIniText);
			
			if (!isPropOrDelAction()) {
				Button dcrIniButton = new Button(propComposite, SWT.NONE);
				//选择
				dcrIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				itemList.add(dcrIniButton);
				addSelectionListenerForIniButton(dcrIniButton, dcrIniText);
			}
		} else if (Typeable.equals(curServiceType, "ASM") || Typeable.equals(curServiceType, "ASMM")) {
			// dcr 配置文件
			Label dcrIniLabel = new Label(propComposite, SWT.NONE);
			dcrIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dcr_ini_file"));
			itemList.add(dcrIniLabel);
			dcrIniText = new Text(propComposite, SWT.BORDER);
			dcrIniText.setLayoutData(gridData);
			itemList.add(dcrIniText);
			
			if (!isPropOrDelAction()) {
				Button dcrIniButton = new Button(propComposite, SWT.NONE);
				//选择
				dcrIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				itemList.add(dcrIniButton);
				addSelectionListenerForIniButton(dcrIniButton, dcrIniText);
			}
			
			// Same platform condition as the database branch. On other platforms dependServiceText
			// is not rebuilt here, and checkField then skips the dependency check only when the
			// field is still null.
			if (SystemUtil.getOS() == 2 && Globals.IS_EL7
					|| SystemUtil.getOS() == 1) {
				// 依赖服务
				Label dependServiceLabel = new Label(propComposite, SWT.NONE);
				//依赖服务
				dependServiceLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.depend_service"));
				itemList.add(dependServiceLabel);
				dependServiceText = new Text(propComposite, SWT.BORDER);
				dependServiceText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
				itemList.add(dependServiceText);
			}
		} else if (Typeable.equals(curServiceType, "CSSM")) {
			// cssm 配置文件
			Label monitorIniLabel = new Label(propComposite, SWT.NONE);
			monitorIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.cssm_ini_file"));
			itemList.add(monitorIniLabel);
			// Read-only, so the path can only come from the browse button during registration or
			// modification, or from the old service.
			monitorIniText = new Text(propComposite, SWT.READ_ONLY | SWT.BORDER);
			monitorIniText.setLayoutData(gridData);
			itemList.add(monitorIniText);
			
			if (!isPropOrDelAction()) {
				Button monitorIniButton = new Button(propComposite, SWT.NONE);
				//选择
				monitorIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				itemList.add(monitorIniButton);
				addSelectionListenerForIniButton(monitorIniButton, monitorIniText);
			}
		} else if (Typeable.equals(curServiceType, "WATCHER")) {
			// watcher配置文件
			Label watcherIniLabel = new Label(propComposite, SWT.NONE);
			watcherIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dmwatcher_ini_file"));
			itemList.add(watcherIniLabel);
			watcherIniText = new Text(propComposite, SWT.BORDER);
			watcherIniText.setLayoutData(gridData);
			itemList.add(watcherIniText);
			
			if (!isPropOrDelAction()) {
				Button watcherIniButton = new Button(propComposite, SWT.NONE);
				//选择
				watcherIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				itemList.add(watcherIniButton);
				addSelectionListenerForIniButton(watcherIniButton, watcherIniText);
			}
		} else if (Typeable.equals(curServiceType, "MONITOR")) {
			// monitor配置文件
			Label monitorIniLabel = new Label(propComposite, SWT.NONE);
			monitorIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dmmonitor_ini_file"));
			itemList.add(monitorIniLabel);
			monitorIniText = new Text(propComposite, SWT.BORDER);
			monitorIniText.setLayoutData(gridData);
			itemList.add(monitorIniText);
			
			if (!isPropOrDelAction()) {
				Button monitorIniButton = new Button(propComposite, SWT.NONE);
				//选择
				monitorIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				itemList.add(monitorIniButton);
				addSelectionListenerForIniButton(monitorIniButton, monitorIniText);
			}
		} else if (Typeable.equals(curServiceType, "GRPMON")) {
			// grpmon配置文件
			Label grpmonIniLabel = new Label(propComposite, SWT.NONE);
			grpmonIniLabel.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dmgrpmon_ini_file"));
			itemList.add(grpmonIniLabel);
			// GRPMON reuses monitorIniText, so checkField, initServicePropAreaData and the
			// registry code all read the group monitor path through the same field as MONITOR and
			// CSSM.
			monitorIniText = new Text(propComposite, SWT.BORDER);
			monitorIniText.setLayoutData(gridData);
			itemList.add(monitorIniText);
			
			if (!isPropOrDelAction()) {
				Button grpmonIniButton = new Button(propComposite, SWT.NONE);
				//选择
				grpmonIniButton.setText(Messages.getMessage("dmservcie.dialog.os_service_property_dialog.button_select"));
				itemList.add(grpmonIniButton);
				addSelectionListenerForIniButton(grpmonIniButton, monitorIniText);
			}
		}
		
		//服务描述
		Label serviceDescLabel = new Label(propComposite, SWT.NONE);
		//服务描述
		serviceDescLabel.setText(Messages.getMessage("service_viewer.register_service_dialog.desc_label"));
		itemList.add(serviceDescLabel);
		//支持多行可滚动输入
		serviceDescText = new Text(propComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		serviceDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		itemList.add(serviceDescText);
	}
	
	/**
	 * Returns false to the base dialog's query about a default button.
	 */
	@Override
	protected boolean hasDefaultButton() {
		return false;
	}
	/**
	 * For actions 1 and 2 this reads newOsService, so checkField must have built it first.
	 * Failures are reported by throwing RuntimeException with a localized message.
	 */
	@Override
	protected void service() {
		// Every executable, template and generated script is resolved under Globals.DM_HOME/bin.
		String binPath = Globals.DM_HOME + SystemUtil.FILE_SEPARATOR + "bin";
		if (actionType == 1) {
			// OS code 1 works through sc commands and registry values. Every other code goes
			// through service scripts.
			if (SystemUtil.getOS() == 1) {
				// 必须先查找是否存在指定的可执行文件
				File serviceExeFile = new File(binPath + SystemUtil.FILE_SEPARATOR
						+ DmOsServiceTypeUtil.getOsServiceExeName(newOsService.getServiceType(), true) + ".exe");
				if (!serviceExeFile.exists()) {
					throw new RuntimeException(Messages.getMessage(
							"service_viewer.register_service_dialog.error.exe_file_not_exist", new Object[] { serviceExeFile.getName() }));
				}
				
				String command = "";
				Runtime runtime = Runtime.getRuntime();
				Process process = null;
				String[] commandArray = new String[0];
				ExecutorService executorService = Executors.newSingleThreadExecutor();
				ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
				String servicesKey = "HKLM\\SYSTEM\\CurrentControlSet\\Services\\";
				//查询注册表中是否已存在该服务
				List<String> watchServiceList = RegistryUtil.getSubKeys(servicesKey + newOsService.getServiceName());
				//若已注册则先卸载
				if (watchServiceList.size() > 0) {
					try {
						//开始删除已存在的服务
						log.info(Messages.getMessage("service_viewer.register_service_dialog.log.start_delete_exist_service", 
								new Object[] {newOsService.getServiceName()}));

						String commandStop = "sc stop " + newOsService.getServiceName();
						String commandDelete = "sc delete " + newOsService.getServiceName();
						// waitFor after each command makes the stop finish before the delete, and
						// the delete finish before sc create runs.
						process = runtime.exec(commandStop);
						process.waitFor();
						process = runtime.exec(commandDelete);
						process.waitFor();
						
						log.info(Messages.getMessage("service_viewer.register_service_dialog.log.delete_exist_service_finish", 
								new Object[] {newOsService.getServiceName()}));
					} catch (Exception e) {
						//删除已存在的服务失败
						log.error(Messages.getMessage("service_viewer.register_service_dialog.log.delete_exist_service_fail", 
								new Object[] {newOsService.getServiceName()}));
					}
				}
				//注册服务
				log.info(Messages.getMessage("service_viewer.register_service_dialog.log.reg_service", 
						new Object[] {newOsService.getServiceName()}));
				// binPath is quoted because it carries arguments: dmsvc.exe, then the type's
				// executable name (false form), then the service name with the type prefix cut
				// off. For example, prefix "Abc" and name "AbcX1" pass "X1". "start= auto" is
				// added only for start type 1, and "depend=" only when a dependency is set.
				command = "sc create " 
						+ newOsService.getServiceName() + " binPath= "
						//binPath 后面带有参数，需要用""包起来
						+ "\"" + binPath + SystemUtil.FILE_SEPARATOR 
						+ "dmsvc.exe " + DmOsServiceTypeUtil.getOsServiceExeName(newOsService.getServiceType(), false) + " " 
						+ newOsService.getServiceName().substring(DmOsServiceTypeUtil.getOsServiceNamePrefix(newOsService.getServiceType()).length()) 
						+ "\" " + (newOsService.getServiceStartType().getStartType() == 1 ? "start= auto" : "")
						+ " DisplayName= " + newOsService.getServiceName()
						+ (StringUtil.isEmpty(newOsService.getDependentService()) ? "" : (" depend= " + newOsService.getDependentService()));
				commandArray = ProcessCallable.getCmdArray(command);
				// The processor is reset before each submission, so isValid reflects only the
				// command being run now.
				processProcessor.reset();
				//执行并等待有效
				executorService.submit(new ProcessCallable(commandArray, binPath, processProcessor, true));
				// Polls every 100 ms until the process result is valid. This wait has no time
				// limit, and an interrupt only starts another poll.
				while (!processProcessor.isValid()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
								
				// A failed sc create throws with the process error text attached. The registry
				// values and the description are then never written.
				if (!processProcessor.isSuccess()) {
					//注册服务失败
					throw new RuntimeException(Messages.getMessage("service_viewer.register_service_dialog.log.reg_service_fail",
							new Object[] {newOsService.getServiceName()}) + " : " + processProcessor.getErrorInfo());
				}
				
				//往注册表增加信息
				addRegKeyValues();
				//增加描述
				command = "sc description "
						+ newOsService.getServiceName() + " \"" + newOsService.getDescription() + "\""
						;
				commandArray = ProcessCallable.getCmdArray(command);
				processProcessor.reset();
				//执行并等待有效
				executorService.submit(new ProcessCallable(commandArray, binPath, processProcessor));
				// shutdown accepts no further tasks, but the description command already submitted
				// still runs. The loop below waits for its result, which is not checked.
				executorService.shutdown();
				while (!processProcessor.isValid()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			} else {
				// The template is named after the type's service name prefix. Only its existence
				// is checked here, and the script itself is produced by createServiceShellFile.
				File serviceExeTemplateFile = new File(binPath + SystemUtil.FILE_SEPARATOR + "service_template" 
						+ SystemUtil.FILE_SEPARATOR
						//模板文件名为服务名前缀
						+ DmOsServiceTypeUtil.getOsServiceNamePrefix(newOsService.getServiceType()));
				if (!serviceExeTemplateFile.exists()) {
					throw new RuntimeException(Messages.getMessage(
							"service_viewer.register_service_dialog.error.exe_file_not_exist", new Object[] { serviceExeTemplateFile.getName() }));
				}
				
				// The bin copy of the script is named exactly after the service. The init.d path
				// below uses the same name, which is why the later move keeps the name.
				String binServicePath = binPath + SystemUtil.FILE_SEPARATOR + newOsService.getServiceName();
				File binServiceFile = new File(binServicePath);

				String systemServicePath = OsServiceConstant.LINUX_INITD_SERVICE_DIR
						+ SystemUtil.FILE_SEPARATOR + newOsService.getServiceName();
				File systemServiceFile = new File(systemServicePath);
			
				try {
					//根据配置创建文件内容
					createServiceShellFile(binPath);
					
					// The script has to be executable before it can be run or moved into place as
					// a service script.
					LinuxServiceUtil.chmod755ToFile(binServiceFile);
					if (SystemUtil.isRoot()) {
						// When running as root, the script takes the owner and group of DM_HOME,
						// so that its owner matches that of the installation directory. An empty
						// or null result leaves ownership unchanged.
						String[] ownerAndGroupName = SystemUtil.getOwnerGroupPowerOfDirForLinux(Globals.DM_HOME);
						if (ownerAndGroupName != null && ownerAndGroupName.length != 0) {
							SystemUtil.chownToFile(binServiceFile, ownerAndGroupName, false);
						}
					}
					
					//设置描述
					LinuxServiceUtil.setServiceDesc(binPath + SystemUtil.FILE_SEPARATOR + "service_desc_list",
							newOsService.getServiceName(), newOsService.getDescription());
					
					// checkField refuses start type 1 for non-root users on these platforms, so
					// this branch is normally reached with root rights. Manual and disabled
					// services stay as bin scripts only.
					if (newOsService.getServiceStartType().getStartType() == 1) {
						// auto模式 需要root权限
						if (SystemUtil.isRoot()) {
							if (Globals.IS_EL7) {
								// 创建el7服务配置文件
								LinuxServiceUtil.createEL7ServiceFile(Globals.DM_HOME, binServiceFile, 
										DmOsServiceTypeUtil.getDmOsServiceDesc(newOsService.getServiceType(), Locale.US),
										newOsService.getDependentService(), true);
								String[] commands = new String[] { "systemctl", "enable",
										newOsService.getServiceName() + ".service" };
								ExecutorService executorService = Executors.newSingleThreadExecutor();
								ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
								processProcessor.reset();
								executorService.submit(new ProcessCallable(commands, null, processProcessor));
								executorService.shutdown();
								ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
							} else {
								// Without EL7 the script is moved into the init.d directory, made
								// executable again at its new path, and registered through
								// createLinuxService.
								FileUtil.move(binServiceFile, systemServiceFile);
								LinuxServiceUtil.chmod755ToFile(systemServiceFile);
								// 因为linux下所有的服务service脚本名 与对应服务名都是一样的
								LinuxServiceUtil.createLinuxService(newOsService.getServiceName(), 
										newOsService.getServiceType());
							}
						}
					}
				} catch (IOException e) {
					throw new RuntimeException(Messages.getMessage(
							"service_viewer.register_service_dialog.log.reg_service_fail",
							new Object[] { newOsService.getServiceName() }), e);
				}
			}
			//注册服务完成
			log.info(Messages.getMessage(
					"service_viewer.register_service_dialog.log.reg_service_finish",
					new Object[] { newOsService.getServiceName() }));
		} else if (actionType == 2) {
			// Modification on OS code 1 rewrites all registry values for the type from
			// newOsService, whether or not they changed.
			if (SystemUtil.getOS() == 1) {
				String command = "";
				String[] commandArray = new String[0];
				ExecutorService executorService = Executors.newSingleThreadExecutor();
				ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
				//往注册表增加信息
				addRegKeyValues();
				//修改描述
				if (!oldOsService.getDescription().equals(newOsService.getDescription())) {
					command = "sc description "
						+ oldOsService.getServiceName() + " \"" + newOsService.getDescription() + "\""
						;
					commandArray = ProcessCallable.getCmdArray(command);
					processProcessor.reset();
					//执行并等待有效
					executorService.submit(new ProcessCallable(commandArray, binPath, processProcessor));
					executorService.shutdown();
					while (!processProcessor.isValid()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}
			} else {
				// On non-Windows systems the service script is regenerated from the new settings
				// each time the service is modified.
				createServiceShellFile(binPath);
			}
		
			// A start type change goes through ServiceViewerUtil together with the new dependency.
			// Any failure is rethrown with its own message, so okPressed reports it.
			int newServiceStartType = newOsService.getServiceStartType().getStartType();
			if (newServiceStartType != oldOsService.getServiceStartType().getStartType()) {
				try {
					ServiceViewerUtil.changeServiceStartType(oldOsService, newServiceStartType, newOsService.getDependentService());
				} catch (Exception e1) {
					throw new RuntimeException(e1.getMessage(), e1);
				}
			}
			// On a changed description, the entry in bin/service_desc_list is rewritten.
			if (!StringUtil.equals(newOsService.getDescription(), oldOsService.getDescription())) {
				//设置描述
				LinuxServiceUtil.setServiceDesc(binPath + SystemUtil.FILE_SEPARATOR + "service_desc_list",
						newOsService.getServiceName(), newOsService.getDescription());
			}
			//更新服务配置文件
			if (Globals.IS_EL7 && 
					newOsService.getServiceStartType().getStartType() == 1
					&& !StringUtil.equals(newOsService.getDependentService(), oldOsService.getDependentService())) {
				try {
					// Builds the path with "/" separators under DM_HOME, and points at the same
					// bin script that registration used for this name.
					String binServiceFilePath = Globals.DM_HOME + "/bin/" + newOsService.getServiceName();
					File binServiceFile = new File(binServiceFilePath);
					LinuxServiceUtil.createEL7ServiceFile(Globals.DM_HOME, binServiceFile, 
							DmOsServiceTypeUtil.getDmOsServiceDesc(newOsService.getServiceType(), Locale.US),
							newOsService.getDependentService(), true);
				} catch (IOException e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			}
		} else if (actionType == 5) {
			// Deletion uses only oldOsService. checkField has already confirmed that the service
			// exists and is stopped.
			String serviceName = oldOsService.getServiceName();
			if (SystemUtil.getOS() == 1) {
				// sc delete runs with a bounded wait of 5000. Its success flag decides whether the
				// registry cleanup below happens.
				ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
				ExecutorService executorService = Executors.newSingleThreadExecutor();
				String command = "sc delete " + serviceName;
				String[] commands = ProcessCallable.getCmdArray(command);
				processProcessor.reset();
				executorService.submit(new ProcessCallable(commands, null, processProcessor));
				executorService.shutdown();
				ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
				
				// The Norrolix registry key is removed only after sc delete succeeds. A failed
				// delete leaves both the service and its values in place.
				if (!processProcessor.isSuccess()) {
					throw new RuntimeException(Messages.getMessage("dbca.dropdialog.log.dropinstservice.errorinfo",
							new Object[] {serviceName}));
				}
				
				RegistryUtil.deleteKey("HKLM\\Software\\Dameng\\" + serviceName);
			} else if (SystemUtil.getOS() == 7) {
				// On OS code 7, deleting the bin script is the whole removal.
				File serviceFile = new File(new File(Globals.DM_HOME, "bin"), serviceName);
				FileUtil.delete(serviceFile);
			} else {
				// Only root on EL7 touches the systemd unit: it is disabled first and then its
				// file is deleted, and a failed delete throws. delLinuxService runs afterwards on
				// these platforms.
				if (Globals.IS_EL7 && SystemUtil.isRoot()) {
					File systemctlServiceFile = new File(Globals.EL7_SYSTEMD_PATH 
							+ SystemUtil.FILE_SEPARATOR + serviceName + ".service");
					if (systemctlServiceFile.exists()) {
						String[] commands = new String[] { "systemctl", "disable", serviceName + ".service" };
						ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
						ExecutorService executorService = Executors.newSingleThreadExecutor();
						processProcessor.reset();
						executorService.submit(new ProcessCallable(commands, null, processProcessor));
						executorService.shutdown();
						ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
						if (!systemctlServiceFile.delete()) {
							throw new RuntimeException(Messages.getMessage("service_viewer.delete_service_dialog.del_systemctl_file_fail", 
									new Object[] {serviceName + ".service"}));
						}
					}
				}
				LinuxServiceUtil.delLinuxService(serviceName, new File(Globals.DM_HOME, "bin").getPath(), oldOsService.getServiceType());
			}
			//删除服务完成
			log.info(Messages.getMessage(
					"service_viewer.delete_service_dialog.del_service_finish",
					new Object[] { serviceName }));
		}
		
	}
	
	@Override
	protected void okPressed() {
		// The properties view skips validation and the service work and simply closes. Every other
		// action must pass checkField and a doService run without error.
		if (actionType != 3) {
			if (!checkField()) {
				return;
			}
			
			// A non-null Throwable means the service work failed. The matching error dialog is
			// shown and the dialog stays open, so the user can correct the input and try again.
			Throwable t = this.doService();
			
	        if (t != null) {
	        	if (actionType == 1) {
	        		ExceptionDialog.showCommonException(getShell(), 
	        				Messages.getMessage("service_viewer.register_service_dialog.failed_to_create_service", new Object[] {newOsService.getServiceName()}), t);
	        	} else if (actionType == 2) {
	        		ExceptionDialog.showCommonException(getShell(), 
	        				Messages.getMessage("service_viewer.register_service_dialog.failed_to_modify_service", new Object[] {oldOsService.getServiceName()}), t);
	        	} else if (actionType == 5) {
	        		ExceptionDialog.showCommonException(getShell(), 
	        				Messages.getMessage("service_viewer.register_service_dialog.failed_to_delete_service", new Object[] {oldOsService.getServiceName()}), t);
	        	}
	        	return;
	        }
		}
		
        // Reached on success or in properties mode, and closes the dialog through the base class.
        super.okPressed();
	}

	/**
	 * 校验字段
	 */
	private boolean checkField() {
		// Deletion validates against a fresh service list instead of oldOsService. A service that
		// is gone, still running (any state other than 2), or automatic with a system service file
		// while the user is not root is refused with a warning.
		if (actionType == 5) {
			//删除
			List<OsService> existOsServiceList = ServiceUtil.getOsServiceList(true);
			OsService tmpDelOsService = null;
			for (OsService tmpOsService : existOsServiceList) {
				// Names are compared case-sensitively here, unlike checkSameServiceName, which
				// ignores case.
				if (tmpOsService.getServiceName().equals(oldOsService.getServiceName())) {
					tmpDelOsService = tmpOsService;
					break;
				}
			}
			if (tmpDelOsService == null) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.delete_service_dialog.service_not_exist", 
						new Object[] {oldOsService.getServiceName()}));
				return false;
			}
			if (tmpDelOsService.getServiceState().getState() != 2) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.delete_service_dialog.service_is_run_and_can_not_delete", 
						new Object[] {oldOsService.getServiceName()}));
				return false;
			}
			if (tmpDelOsService.getServiceStartType().getStartType() == 1) {
				// The system file is the init.d script, or on EL7 the systemd unit. Only when that
				// file exists is root required for deletion.
				File systemServiceFile = new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR
						+ SystemUtil.FILE_SEPARATOR + tmpDelOsService.getServiceName());
				if (Globals.IS_EL7) {
					systemServiceFile = new File(Globals.EL7_SYSTEMD_PATH 
							+ SystemUtil.FILE_SEPARATOR + tmpDelOsService.getServiceName() + ".service");
				}
				if (systemServiceFile.exists()) {
					if (!SystemUtil.isRoot()) {
						//存在服务文件且不是root用户，不能删
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.delete_service_dialog.service_file_can_not_delete", 
								new Object[] {systemServiceFile.getPath()}));
						return false;
					}
				}
				
			}
			return true;
		}
		// Registration builds newOsService from the selected list entry. Every creatable type is a
		// non-database type, so the OsMonService branch is the one taken.
		if (actionType == 1) {
			if (Typeable.isDb(serviceType)) {
				//数据库服务
				newOsService = new OsInstanceService();
				((OsInstanceService)newOsService).setItem(new Item());
			} else {
				newOsService = new OsMonService();
			}
			newOsService.setServiceType(osServiceList.get(curServiceIndex).getServiceType());
			// The description copied from the list entry is overwritten at the end of checkField
			// by the user's text or the type default.
			newOsService.setDescription(osServiceList.get(curServiceIndex).getDescription());
			// The name is trimmed, then must be non-empty and at most 50 characters.
			// checkSameServiceName rejects a name that differs from an existing one only in case.
			String serviceName = StringUtil.trimToEmpty(serviceNameText.getText());
			if (StringUtil.isEmpty(serviceName)) {
				//服务名不能为空
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.service_name_can_not_be_empty"));
				return false;
			}
			if (serviceName.length() > 50) {
				//服务名不能过长
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.service_name_can_not_be_too_long"));
				return false;
			}
			if (checkSameServiceName(serviceName)) {
				//服务名重复
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.service_name_postfix_exist"));
				return false;
			}
			newOsService.setServiceName(serviceName);
			// Converts the combo index to a start type through the order of
			// SERVICE_START_TYPE_ARR. For example, index 0 gives 1 (automatic) and index 2 gives 3
			// (disabled).
			int startType = serviceStartTypeCombo.getSelectionIndex() + 1;
			// Outside OS code 1, a non-root user cannot register an automatic service, which is
			// why service() can assume root rights when it installs automatic scripts.
			if (SystemUtil.getOS() != 1
					&& !SystemUtil.isRoot() && startType == 1) {
				//非root 不能设置service为自动模式
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.service_can_not_set_auto"));
				return false;
			}
			newOsService.setServiceStartType(new OsService.OsServiceStartType(startType));
		} else if (actionType == 2) {
			// The new object keeps the concrete class of the old one, so the later casts to
			// OsInstanceService or OsMonService match the type branches.
			if (oldOsService instanceof OsInstanceService) {
				//数据库服务
				newOsService = new OsInstanceService();
				((OsInstanceService)newOsService).setItem(new Item());
			} else {
				newOsService = new OsMonService();
			}
			newOsService.setServiceName(oldOsService.getServiceName());
			newOsService.setServiceType(oldOsService.getServiceType());
			int startType = serviceStartTypeCombo.getSelectionIndex() + 1;
			// Outside OS code 1, a non-root user can neither switch a service to automatic nor
			// move it away from automatic. Changes among the other start types are allowed.
			if (SystemUtil.getOS() != 1
					&& !SystemUtil.isRoot()) {
				if (startType == 1 && oldOsService.getServiceStartType().getStartType() != 1) {
					//非root 不能设置service为自动模式
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.service_can_not_set_auto"));
					return false;
				} else if (startType != 1 && oldOsService.getServiceStartType().getStartType() == 1) {
					//不能设置为非自动模式
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.service_can_not_set_not_auto"));
					return false;
				}
			}
			
			newOsService.setServiceStartType(new OsService.OsServiceStartType(startType));
		}
		//dmap配置文件检查
		if (Typeable.equals(serviceType, "AP")) {
			// AP accepts an empty dmap path (checkEmpty false), but a non-empty one must name an
			// existing file.
			String value = StringUtil.trimToEmpty(dmapIniText.getText());
			if (!checkIniFile(value, false)) {
				return false;
			}
			((OsMonService)newOsService).setDmapIniPath(value);
		} else if (Typeable.equals(serviceType, "AMON")) {
			// amon配置文件检查
			String value = StringUtil.trimToEmpty(dmamonIniText.getText());				
			if (!checkIniFile(value, true)) {
				return false;
			}
			((OsMonService)newOsService).setIniPath(value);
			// With Globals.DM8, the dcr path is also validated and stored as optional. Otherwise
			// the AMON service gets no dcr path.
			if (Globals.DM8) {
				// dcr配置文件检查
				value = StringUtil.trimToEmpty(dcrIniText.getText());				
				if (!checkIniFile(value, false)) {
					return false;
				}
				((OsMonService)newOsService).setDcrIniPath(value);
			}
			// Only registration requires a user id. During modification, a still-null id is copied
			// as it is.
			if (actionType == 1) {
				//新建的情况需要检查userid是否为空
				//userid 不能为空
				if (tmpUserID == null) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dmservcie.dialog.os_service_property_dialog.userid_not_emtpy"));
					return false;
				}
			}
			((OsMonService)newOsService).setUserIDClass(tmpUserID);
		} else if (Typeable.equals(serviceType, "JMON")) {
			if (actionType == 1) {
				//新建的情况需要检查userid是否为空
				//userid 不能为空
				if (tmpUserID == null) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dmservcie.dialog.os_service_property_dialog.userid_not_emtpy"));
					return false;
				}
			}
			((OsMonService)newOsService).setUserIDClass(tmpUserID);
		} else if (Typeable.equals(serviceType, "IMON")) {
			//无需检查
		} else if (Typeable.equals(serviceType, "WATCHER")) {
			// watcher配置文件检查
			String value = StringUtil.trimToEmpty(watcherIniText.getText());				
			if (!checkIniFile(value, true)) {
				return false;
			}
			((OsMonService)newOsService).setIniPath(value);
		} else if (Typeable.equals(serviceType, "MONITOR")) {
			// monitor配置文件检查
			String value = StringUtil.trimToEmpty(monitorIniText.getText());				
			if (!checkIniFile(value, true)) {
				return false;
			}
			((OsMonService)newOsService).setIniPath(value);
		} else if (Typeable.equals(serviceType, "GRPMON")) {
			// grpmon配置文件检查
			String value = StringUtil.trimToEmpty(monitorIniText.getText());				
			if (!checkIniFile(value, true)) {
				return false;
			}
			((OsMonService)newOsService).setIniPath(value);
		} else if (Typeable.equals(serviceType, "ASM") || Typeable.equals(serviceType, "ASMM")) {
			// dcr配置文件检查
			String value = StringUtil.trimToEmpty(dcrIniText.getText());				
			if (!checkIniFile(value, true)) {
				return false;
			}
			((OsMonService)newOsService).setDcrIniPath(value);
			// dependServiceText is non-null only when a dependency row was built. In that case the
			// dependency is required and must resolve to an existing service configuration.
			if (dependServiceText != null) {
				value = StringUtil.trimToEmpty(dependServiceText.getText());
				if (StringUtil.isEmpty(value)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dep_service_not_emtpy"));
					return false;
				}
				if (!checkDependentService(value)) {
					return false;
				}
				newOsService.setDependentService(value);
			}
		} else if (Typeable.equals(serviceType, "CSSM")) {
			// cssm配置文件检查
			String value = StringUtil.trimToEmpty(monitorIniText.getText());				
			if (!checkIniFile(value, true)) {
				return false;
			}
			((OsMonService)newOsService).setIniPath(value);
		} else if (Typeable.equals(serviceType, "CSS")) {
			// dcr配置文件检查
			String value = StringUtil.trimToEmpty(dcrIniText.getText());				
			if (!checkIniFile(value, true)) {
				return false;
			}
			((OsMonService)newOsService).setDcrIniPath(value);
		} else if (Typeable.isDb(serviceType)) {
			// For database services the dependency is checked only when the dcr path field holds
			// text. A database service without a dcr path keeps no dependency.
			if (dependServiceText != null) {
				String value = StringUtil.trimToEmpty(dcrIniText.getText());
				if (StringUtil.isNotEmpty(value)) {
					value = StringUtil.trimToEmpty(dependServiceText.getText());
					if (!checkDependentService(value)) {
						return false;
					}
					newOsService.setDependentService(value);
				}
			}
			((OsInstanceService)newOsService).getServiceModel().setModel(startModeCombo.getSelectionIndex() == 0 
					? 1 : 2);
		}
		
		// An empty description is replaced by the type's description in the default message
		// locale, so newOsService never ends up with a blank description.
		String value = StringUtil.trimToEmpty(serviceDescText.getText());
		if (StringUtil.isEmpty(value)) {
			value = DmOsServiceTypeUtil.getDmOsServiceDesc(newOsService.getServiceType(), Messages.getDefaultLocale());
		}
		newOsService.setDescription(value);
		return true;
	}
	
	/**
	 * A dependency is accepted only if LinuxServiceUtil can resolve a service configuration file
	 * for it (second argument false). An empty path produces a warning that names the value.
	 */
	private boolean checkDependentService(String value) {
		String filePath = LinuxServiceUtil.getEL7ServiceConfigFilePath(value, false);
		if (StringUtil.isEmpty(filePath)) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dmservcie.dialog.os_service_property_dialog.dep_service_no_exist", 
					new Object[] {value}));
			return false;
		}
		return true;
	}
	
	@Override
	public boolean isHelpAvailable() {
		return true;
	}
	
	private void initDialog() {
		// Only registration needs the creatable list. Index 0 fixes the initial serviceType before
		// the type combo and the property area are built.
		if (actionType == 1) {
			this.getPreCreateOsServiceList();
			this.initServiceNames();
			serviceType = osServiceList.get(0).getServiceType();
		}
	}
	
	/**
	 * 初始化服务属性区域数据
	 * @param curServiceType
	 */
	private void initServicePropAreaData(String curServiceType) {
		//可执行文件路径
		if (actionType != 1) {
			// Outside registration, the executable path and the status widgets exist, so they are
			// filled from oldOsService here.
			exePathText.setText(oldOsService.getExecutePath());
			int status = oldOsService.getServiceState().getState();
			if (status == 1) {
				statusText.setText(SERVICE_STATUS_ARR[0]);
			} else if (status == 2) {
				statusText.setText(SERVICE_STATUS_ARR[1]);
			} else {
				statusText.setText(SERVICE_STATUS_ARR[2]);
			}
		}
		
		//服务启动类型
		serviceStartTypeCombo.setItems(SERVICE_START_TYPE_ARR);
		if (actionType == 1) {
			//默认为手动
			serviceStartTypeCombo.select(1);
		} else {
			int startType = oldOsService.getServiceStartType().getStartType();
			// Maps start type to index: 1 selects 0, 3 selects 2, and any other value selects 1.
			if (startType == 1) {
				//自动
				serviceStartTypeCombo.select(0);
			} else if (startType == 3) {
				//禁用
				serviceStartTypeCombo.select(2);
			} else {//其他情况默认手动
				//手动
				serviceStartTypeCombo.select(1);
			}
			// In property and delete views the start type is shown but locked, matching the
			// missing buttons in those views.
			if (isPropOrDelAction()) {
				serviceStartTypeCombo.setEnabled(false);
			}
		}
		
		if (Typeable.equals(curServiceType, "AP")) {
			if (actionType != 1) {
				dmapIniText.setText(((OsMonService) oldOsService).getDmapIniPath());
				if (isPropOrDelAction()) {
					dmapIniText.setEditable(false);
				}
			}
		} else if (Typeable.equals(curServiceType, "AMON")) {
			if (actionType != 1) {
				userIdText.setText(ServiceViewerUtil.getUserIDStr(((OsMonService) oldOsService).getUserIDClass()));
				if (isPropOrDelAction()) {
					userIdText.setEditable(false);
				}
			}
			if (actionType != 1) {
				dmamonIniText.setText(((OsMonService) oldOsService).getIniPath());
				if (isPropOrDelAction()) {
					dmamonIniText.setEditable(false);
				}
			}
			if (actionType != 1) {
				dcrIniText.setText(((OsMonService) oldOsService).getDcrIniPath());
				// The AMON dcr path is read-only even while modifying, so a DM8 modify check
				// always validates the stored path.
				dcrIniText.setEditable(false);
			}
		} else if (Typeable.equals(curServiceType, "JMON")) {
			if (actionType != 1) {
				userIdText.setText(ServiceViewerUtil.getUserIDStr(((OsMonService) oldOsService).getUserIDClass()));
				if (isPropOrDelAction()) {
					userIdText.setEditable(false);
				}
			}
		} else if (Typeable.equals(curServiceType, "IMON")) {
			//暂不需要
		} else if (Typeable.isDb(curServiceType)) {
			//远程注册服务 不需要dmserver相关配置项
			if (!oldOsService.isRemote()) {
				// Set before the mode is selected, because select has no effect on an empty combo.
				// For registration no mode is preselected.
				startModeCombo.setItems(new String[] {"open", "mount"});
				if (actionType != 1) {
					int mode = ((OsInstanceService) oldOsService).getServiceModel().getModel();
					if (mode == 2) {
						startModeCombo.select(1);
					} else {
						startModeCombo.select(0);
					}
				}
				if (isPropOrDelAction()) {
					startModeCombo.setEnabled(false);
				}
				
				if (actionType != 1) {
					// The database ini, dcr, DPC mode and both key passwords are read-only in
					// every action. createServiceShellFile takes these values from oldOsService's
					// item, not from the widgets.
					dmIniText.setText(((OsInstanceService) oldOsService).getItem().getIniPath());
					dmIniText.setEditable(false);
				}
				
				if (actionType != 1) {
					dcrIniText.setText(((OsInstanceService) oldOsService).getItem().getDcrIniPath());
					dcrIniText.setEditable(false);
				}
				if (actionType != 1) {
					dpcModeText.setText(((OsInstanceService) oldOsService).getItem().getDpcMode());
					dpcModeText.setEditable(false);
					signkeyPassText.setText(((OsInstanceService) oldOsService).getItem().getSignkeyPass());
					signkeyPassText.setEditable(false);
					enckeyPassText.setText(((OsInstanceService) oldOsService).getItem().getEnckeyPass());
					enckeyPassText.setEditable(false);
				}
				// Uses the same platform condition as createServicePropArea, so dependServiceText
				// exists whenever it is written here.
				if ((SystemUtil.getOS() == 2 && Globals.IS_EL7
						|| SystemUtil.getOS() == 1) && actionType != 1) {
					dependServiceText.setText(oldOsService.getDependentService());
					if (isPropOrDelAction()) {
						dependServiceText.setEditable(false);
					}
				}
			}
		} else if (Typeable.equals(curServiceType, "CSS")) {
			if (actionType != 1) {
				dcrIniText.setText(((OsMonService) oldOsService).getDcrIniPath());
				if (isPropOrDelAction()) {
					dcrIniText.setEditable(false);
				}
			}
		} else if (Typeable.equals(curServiceType, "ASM") || Typeable.equals(curServiceType, "ASMM")) {
			if (actionType != 1) {
				dcrIniText.setText(((OsMonService) oldOsService).getDcrIniPath());
				if (isPropOrDelAction()) {
					dcrIniText.setEditable(false);
				}
			}
			if (SystemUtil.getOS() == 2 && Globals.IS_EL7
					|| SystemUtil.getOS() == 1) {
				if (actionType != 1) {
					dependServiceText.setText(oldOsService.getDependentService());
					if (isPropOrDelAction()) {
						dependServiceText.setEditable(false);
					}
				}
			}
		} else if (Typeable.equals(curServiceType, "CSSM")) {
			if (actionType != 1) {
				monitorIniText.setText(((OsMonService) oldOsService).getIniPath());
				if (isPropOrDelAction()) {
					monitorIniText.setEditable(false);
				}
			}
		} else if (Typeable.equals(curServiceType, "WATCHER")) {
			if (actionType != 1) {
				watcherIniText.setText(((OsMonService) oldOsService).getIniPath());
				if (isPropOrDelAction()) {
					watcherIniText.setEditable(false);
				}
			}
		} else if (Typeable.equals(curServiceType, "MONITOR")) {
			if (actionType != 1) {
				monitorIniText.setText(((OsMonService) oldOsService).getIniPath());
				if (isPropOrDelAction()) {
					monitorIniText.setEditable(false);
				}
			}
		} else if (Typeable.equals(curServiceType, "GRPMON")) {
			if (actionType != 1) {
				monitorIniText.setText(((OsMonService) oldOsService).getIniPath());
				if (isPropOrDelAction()) {
					monitorIniText.setEditable(false);
				}
			}
		}
		
		//服务描述
		if (actionType != 1) {
			// In modify mode the description stays editable. checkField later replaces an emptied
			// description with the type default.
			serviceDescText.setText(oldOsService.getDescription());
			if (isPropOrDelAction()) {
				serviceDescText.setEditable(false);
			}
		}
	}
	
	/**
	 * 检查相同的服务名
	 * @param serviceName
	 */
	private boolean checkSameServiceName(String serviceName) {
		// Compares case-insensitively against a freshly loaded service list, so for example "Abc1"
		// clashes with an existing "ABC1". The local list shadows the osServiceList field.
		List<OsService> osServiceList = ServiceUtil.getOsServiceList(true);
		for (OsService osService : osServiceList) {
			if (osService.getServiceName().equalsIgnoreCase(serviceName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 初始化服务名称 - 只在创建时使用
	 */
	private void initServiceNames() {
		// Fills two arrays in step with osServiceList. Index i of each holds the display name and
		// the name prefix of the same type, which both the combo and its listener rely on.
		serviceTypeNameArr = new String[osServiceList.size()]; 
		serviceNamePrefixArr = new String[osServiceList.size()]; 
		for (int i = 0; i < serviceTypeNameArr.length; i++) {
			String osServiceTypeName = DmOsServiceTypeUtil.getDmOsServiceDesc(osServiceList.get(i).getServiceType(), Messages.getDefaultLocale());
			String type = osServiceList.get(i).getServiceType();
			if (Typeable.equals(type, "WATCHER") || Typeable.equals(type, "MONITOR")) {
				// WATCHER and MONITOR names get a version tag, "(V4.0)" when Globals.DM8 is set
				// and "(V2.1)" otherwise.
				osServiceTypeName += (Globals.DM8 ? "(V4.0)" : "(V2.1)");
			}
            serviceTypeNameArr[i] = osServiceTypeName;
            serviceNamePrefixArr[i] = DmOsServiceTypeUtil.getOsServiceNamePrefix(osServiceList.get(i).getServiceType());
		}
	}
	
	/**
	 * 返回可创建的操作系统服务列表
	 */
	private List<OsMonService> getPreCreateOsServiceList() {
		// The order of this list defines the combo indices, and serviceTypeNameArr and
		// serviceNamePrefixArr are filled in the same order. Index 0 (WATCHER) is the default.
		// No database type is creatable here, which is why the database branches can read
		// oldOsService.
		osServiceList = new ArrayList<OsMonService>();
		OsMonService osService = new OsMonService();
		osService.setServiceType("WATCHER");
		osServiceList.add(osService);

		osService = new OsMonService();
		osService.setServiceType("MONITOR");
		osServiceList.add(osService);
    	
		osService = new OsMonService();
		osService.setServiceType("GRPMON");
		osServiceList.add(osService);
    	
		osService = new OsMonService();
		osService.setServiceType("CSS");
		osServiceList.add(osService);
		
		osService = new OsMonService();
		osService.setServiceType("CSSM");
		osServiceList.add(osService);
		
		osService = new OsMonService();
		osService.setServiceType("ASM");
		osServiceList.add(osService);
		
		osService = new OsMonService();
		osService.setServiceType("ASMM");
		osServiceList.add(osService);
		
		// initDialog ignores this return value and reads the osServiceList field, which this
		// method has already assigned.
		return osServiceList;
	}
	
	/**
	 * 添加选择ini配置文件时的监听器
	 * @param button
	 * @param iniText
	 */
	private void addSelectionListenerForIniButton(Button button, final Text iniText) {
		// Shared by every ini browse button. The listener writes only into the Text passed in, so
		// each button fills its own field.
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);// 文件对话框
				// "*.*" is listed first, so the file dialog shows all files by default, and
				// "*.ini" is offered as a second filter.
				dialog.setFilterExtensions(new String[] {"*.*",  "*.ini" }); // 后缀过滤
				String filePath = StringUtil.trimToEmpty(dialog.open()); // 单选
				// An empty or blank path leaves the field as it was.
				if (StringUtil.isEmpty(filePath)) {
					return;
				}
				iniText.setText(filePath);
			}
		});
	}
	
	/**
	 * 添加选择userid按钮时的监听器
	 * @param userIdButton
	 * @param userIdText
	 */
	private void addSelectionListenerForUserIdButton(Button userIdButton, final Text userIdText) {
		userIdButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current tmpUserID is passed in, so reopening the dialog shows the previous
				// entry.
				CreateUserIDDialog createUserIDDialog = new CreateUserIDDialog(getShell(), tmpUserID);
				// Only OK replaces tmpUserID. Cancelling keeps the previous user id.
				if (createUserIDDialog.open() == Window.OK) {
					tmpUserID = createUserIDDialog.getUserIDClass();
					userIdText.setText(ServiceViewerUtil.getUserIDStr(tmpUserID));
				}
			}
		});
	}
	
	
	/**
	 * 添加注册表键值
	 */
	private void addRegKeyValue(String serviceName, String key, String value) {
		// Every value goes under the per-service key in HKLM\Software named after the service. The
		// delete branch of service() removes that same key.
		RegistryUtil.addValue("HKLM\\Software\\Dameng\\" + serviceName, key, value);
	}
	
	/**
	 * 根据不同服务类型添加注册表键值
	 */
	private void addRegKeyValues() {
		// Parameter names come from the process classes, called with true. The first branches test
		// serviceType and the later ones test newOsService's type, which agree because checkField
		// copies the type from the same source.
		if (Typeable.equals(serviceType, "AP")) {
			addRegKeyValue(newOsService.getServiceName(), DmAP.getDmapIniPathParamKey(true), ((OsMonService) newOsService).getDmapIniPath());
		} else if (Typeable.equals(serviceType, "AMON")) {
			addRegKeyValue(newOsService.getServiceName(), DmAuditMonitor.getUserIDParamKey(true), ServiceViewerUtil.getUserIDStr(((OsMonService) newOsService).getUserIDClass()));	
			addRegKeyValue(newOsService.getServiceName(), DmAuditMonitor.getPathParamKey(true), ((OsMonService) newOsService).getIniPath());
			if (Globals.DM8) {
				//使用dcr配置文件
				addRegKeyValue(newOsService.getServiceName(), DmAuditMonitor.getDcrIniPathParamKey(true), ((OsMonService) newOsService).getDcrIniPath());
			}
		} else if (Typeable.equals(serviceType, "JMON")) {
			addRegKeyValue(newOsService.getServiceName(), DmJobMonitor.getUserIDParamKey(true), ServiceViewerUtil.getUserIDStr(((OsMonService) newOsService).getUserIDClass()));	
		} else if (Typeable.equals(serviceType, "IMON")) {
			//无需写注册表
		} else if (Typeable.equals(serviceType, "ASM") || Typeable.equals(serviceType, "ASMM")) {
			addRegKeyValue(newOsService.getServiceName(), DmASMSvr.getDcrIniPathParamKey(true), ((OsMonService) newOsService).getDcrIniPath());
			// ASM services also get DependOnService under the ControlSet001 services key, written
			// even when the dependency is empty or null.
			RegistryUtil.addValue("HKLM\\SYSTEM\\ControlSet001\\Services\\" + newOsService.getServiceName(), "DependOnService", 
					newOsService.getDependentService());
		} else if (Typeable.equals(newOsService.getServiceType(), "CSS")) {
			addRegKeyValue(newOsService.getServiceName(), DmCSS.getDcrIniPathParamKey(true), ((OsMonService) newOsService).getDcrIniPath());
		} else if (Typeable.equals(newOsService.getServiceType(), "CSSM")
				|| Typeable.equals(newOsService.getServiceType(), "WATCHER")
				|| Typeable.equals(newOsService.getServiceType(), "MONITOR")
				|| Typeable.equals(newOsService.getServiceType(), "GRPMON")) {
			addRegKeyValue(newOsService.getServiceName(), DmAuditMonitor.getPathParamKey(true), ((OsMonService) newOsService).getIniPath());
		} else if (Typeable.isDb(newOsService.getServiceType())) {
			// Database services store their start model as text through OsServiceModel.getStr,
			// plus the same DependOnService value as ASM.
			addRegKeyValue(newOsService.getServiceName(), DmServer.getMountParamKey(true), OsInstanceService.OsServiceModel.getStr(((OsInstanceService) newOsService).getServiceModel().getModel()));
			RegistryUtil.addValue("HKLM\\SYSTEM\\ControlSet001\\Services\\" + newOsService.getServiceName(), "DependOnService", 
					newOsService.getDependentService());
		}
	}
	
	/**
	 * 判断是否为属性和删除操作
	 */
	private boolean isPropOrDelAction() {
		// True for the properties view (3) and the delete view (5). Both show data without
		// allowing edits, and neither creates browse or configure buttons.
		if (actionType == 3 || actionType == 5) {
			return true;
		}
		return false;
	}
	
	/**
	 * 检查ini文件路径
	 */
	private boolean checkIniFile(String value, boolean checkEmpty) {
		// checkEmpty decides whether an empty path is an error or an accepted "not set". A
		// non-empty path must name an existing regular file, so a directory path fails.
		if (StringUtil.isEmpty(value)) {
			//检查是否可为空
			if (checkEmpty) {
				//路径不能为空
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.path_can_not_be_empty"));
				return false;
			} 
			return true;
		}
		
		File iniFile = new File(value);
		if (!iniFile.exists() || !iniFile.isFile()) {
			//路径不存在
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("service_viewer.register_service_dialog.path_not_exist"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * 创建文件内容
	 * @param binPath
	 */
	private void createServiceShellFile(String binPath) {
		String serviceName = "";
		// Registration uses the new name. Modification uses the old one, which cannot change, so
		// the existing script file is overwritten in place.
		if (actionType == 1) {
			serviceName = newOsService.getServiceName();
		} else {
			serviceName = oldOsService.getServiceName();
		}
		BaseDmProcess dmProcess = null;
		// Builds the process model for serviceType from newOsService's paths and user id. That
		// model then produces the service script.
		if (Typeable.equals(serviceType, "AP")) {
			DmAP dmAP = new DmAP();
			dmAP.setDmapIniPath(((OsMonService) newOsService).getDmapIniPath());
			dmProcess = dmAP;
		} else if (Typeable.equals(serviceType, "AMON")) {
			DmAuditMonitor dmAuditMonitor = new DmAuditMonitor();
			dmAuditMonitor.setUserId(ServiceViewerUtil.getUserIDStr(((OsMonService) newOsService).getUserIDClass()));
			dmAuditMonitor.setPath(((OsMonService) newOsService).getIniPath());
			dmProcess = dmAuditMonitor;
		} else if (Typeable.equals(serviceType, "JMON")) {
			DmJobMonitor dmJobMonitor = new DmJobMonitor();
			dmJobMonitor.setUserId(ServiceViewerUtil.getUserIDStr(((OsMonService) newOsService).getUserIDClass()));
			dmProcess = dmJobMonitor;
		} else if (Typeable.equals(serviceType, "IMON")) {
			DmInstanceMonitor dmInstanceMonitor = new DmInstanceMonitor();
			dmProcess = dmInstanceMonitor;
		} else if (Typeable.equals(serviceType, "ASM")) {
			DmASMSvr dmASMSvr = new DmASMSvr();
			dmASMSvr.setDcrIniPath(((OsMonService) newOsService).getDcrIniPath());
			dmProcess = dmASMSvr;
		} else if (Typeable.equals(serviceType, "ASMM")) {
			DmASMSvrM dmASMSvrm = new DmASMSvrM();
			dmASMSvrm.setDcrIniPath(((OsMonService) newOsService).getDcrIniPath());
			dmProcess = dmASMSvrm;
		} else if (Typeable.equals(serviceType, "CSS")) {
			DmCSS dmCSS = new DmCSS();
			dmCSS.setDcrIniPath(((OsMonService) newOsService).getDcrIniPath());
			dmProcess = dmCSS;
		} else if (Typeable.equals(serviceType, "CSSM")) {
			DmCSSMonitor dmCSSMonitor = new DmCSSMonitor();
			dmCSSMonitor.setIniPath(((OsMonService) newOsService).getIniPath());
			dmProcess = dmCSSMonitor;
		} else if (Typeable.equals(serviceType, "WATCHER")) {
			DmWatcher dmWatcher = new DmWatcher();
			dmWatcher.setPath(((OsMonService) newOsService).getIniPath());
			dmProcess = dmWatcher;
		} else if (Typeable.equals(serviceType, "MONITOR")) {
			DmMonitor dmMonitor = new DmMonitor();
			dmMonitor.setPath(((OsMonService) newOsService).getIniPath());
			dmProcess = dmMonitor;
		} else if (Typeable.equals(serviceType, "GRPMON")) {
			DmGroupMonitor dmGroupMonitor = new DmGroupMonitor();
			dmGroupMonitor.setPath(((OsMonService) newOsService).getIniPath());
			dmProcess = dmGroupMonitor;
		} else if (Typeable.isDb(serviceType)) {
			DmServer dmServer = new DmServer();
			// The database server paths, DPC mode and key passwords come from the old service's
			// item. Only the mount flag comes from the new model: model 2 sets mount, model 1 does
			// not.
			dmServer.setPath(((OsInstanceService) oldOsService).getItem().getIniPath());
			dmServer.setDcrIniPath(((OsInstanceService) oldOsService).getItem().getDcrIniPath());
			dmServer.setDPCMode(((OsInstanceService) oldOsService).getItem().getDpcMode());
			dmServer.setSignkeyPass(((OsInstanceService) oldOsService).getItem().getSignkeyPass());
			dmServer.setEnckeyPass(((OsInstanceService) oldOsService).getItem().getEnckeyPass());
			dmServer.setMount(2 
					== ((OsInstanceService) newOsService).getServiceModel().getModel());
			dmProcess = dmServer;
		}
		// Every branch sets a process model. DM_HOME is applied to it last so that the generated
		// script can locate the installation.
		dmProcess.setDmHome(Globals.DM_HOME);
		LinuxServiceShellWriter linuxServiceShellWriter = new LinuxServiceShellWriter(dmProcess);
		// Start type 3 (disabled) marks the script as disabled. Types 1 and 2 produce the normal
		// script.
		if (newOsService.getServiceStartType().getStartType() == 3) {
			linuxServiceShellWriter.setDisable(true);
		}
		String scriptContent = linuxServiceShellWriter.getScriptContent();
		// The script is written where it is (/etc/init.d for an automatic one, else bin) under the
		// service name. The old name is used for modify, because the name cannot change there.
		File serviceScriptFile = new File(LinuxServiceUtil.getServiceFilePath(serviceName));
		try {
			// Written in the current OS encoding. Any failure is rethrown with a message that
			// names the script path.
			FileUtil.writeText(serviceScriptFile, scriptContent, SystemUtil.CURRENT_OS_ENCODING);
		} catch (Exception e) {
			throw new RuntimeException(Messages.getMessage("dmservcie.util.service_viewer_util.failed_to_modify_service_file",
					new Object[] {serviceScriptFile.getPath()}), e);
		}
	}
}
