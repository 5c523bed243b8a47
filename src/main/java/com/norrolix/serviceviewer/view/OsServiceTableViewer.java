/*
 * Shows operating-system services in a single-selection, five-column table with a context menu of
 * service actions; double-clicking a row opens the property dialog. The constructor hands this
 * viewer to the shared mediator, then init builds the columns, actions and menu. Each time the
 * menu opens, its listener recomputes every action's enabled state from the first selected
 * service. doRefresh reloads rows either from the local service list or from the host picked in
 * the mediator's host combo, depending on Constant.HAS_REMOTE_SERVICE. Property, modify and delete
 * go through openServiceDialog with an action type, while registering calls registerService.
 */
package com.norrolix.serviceviewer.view;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableLinkCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.osservice.os.OsServiceUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.serviceviewer.Constant;
import com.norrolix.serviceviewer.Mediator;
import com.norrolix.serviceviewer.action.ServiceAction;
import com.norrolix.serviceviewer.dialog.OsServicePropertyNewDialog;
import com.norrolix.serviceviewer.model.ServerLogException;
import com.norrolix.serviceviewer.model.ServiceHost;
import com.norrolix.serviceviewer.model.TaskMetaData;
import com.norrolix.serviceviewer.resource.image.Images;
import com.norrolix.serviceviewer.util.ServiceViewerUtil;
import com.norrolix.serviceviewer.action.ActionBase;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsMonService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.ServiceUtil;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class OsServiceTableViewer extends CommonTableViewer
{
	private MenuManager tableMenuManager;
	private Action startAction;
	private Action stopAction;
	private Action restartAction;
	private Action deleteServiceAction;
	private Action registerServiceAction;
	private Action modifyServiceAction;
	private Action propertyAction;
	private Mediator mediator;
	
	public OsServiceTableViewer(Composite parent, Mediator mediator)
	{
		super(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		mediator.setOsServiceTableViewer(this);
		// The field must be set before init, because init passes it to each ServiceAction and the
		// menu listener reads it when the menu opens.
		this.mediator = mediator;
		init();
	}
	
	public Action getStartAction()
	{
		return startAction;
	}
	
	public void setStartAction(Action startAction)
	{
		this.startAction = startAction;
	}
	
	public Action getStopAction()
	{
		return stopAction;
	}
	
	public void setStopAction(Action stopAction)
	{
		this.stopAction = stopAction;
	}
	
	public Action getRestartAction()
	{
		return restartAction;
	}
	
	public void setRestartAction(Action restartAction)
	{
		this.restartAction = restartAction;
	}
	
	public Action getPropertyAction()
	{
		return propertyAction;
	}
	
	public void setPropertyAction(Action propertyAction)
	{
		this.propertyAction = propertyAction;
	}
	
	private void init()
	{
		String[] columnNames = { Messages.getMessage("ServiceViewer.OsServiceTableViewer.ColumnNames1"), 
				Messages.getMessage("ServiceViewer.OsServiceTableViewer.ColumnNames2"),
				Messages.getMessage("ServiceViewer.OsServiceTableViewer.ColumnNames3"),
				Messages.getMessage("ServiceViewer.OsServiceTableViewer.ColumnNames4"),
				Messages.getMessage("ServiceViewer.OsServiceTableViewer.ColumnNames5")};
		this.setElements(columnNames, null);

		startAction = new ServiceAction(ServiceAction.START, mediator);
		stopAction = new ServiceAction(ServiceAction.STOP, mediator);
		restartAction = new ServiceAction(ServiceAction.RESTART, mediator);
		deleteServiceAction = new DeleteServiceAction();
		modifyServiceAction = new ModifyServiceAction();
		registerServiceAction = new RegisterServiceAction();
		propertyAction = new PropertyAction();

		tableMenuManager = new MenuManager();
		tableMenuManager.add(startAction);
		tableMenuManager.add(stopAction);
		tableMenuManager.add(restartAction);
		tableMenuManager.add(new Separator());
		// The refresh entry is added only when Constant.HAS_REMOTE_SERVICE is false, so in remote
		// mode the menu has no refresh item.
		if (!Constant.HAS_REMOTE_SERVICE)
		{
			tableMenuManager.add(new RefreshAction());
		}
		tableMenuManager.add(new Separator());
		tableMenuManager.add(deleteServiceAction);
		tableMenuManager.add(modifyServiceAction);
		tableMenuManager.add(registerServiceAction);
		tableMenuManager.add(new Separator());
		tableMenuManager.add(propertyAction);

		Menu menu = tableMenuManager.createContextMenu(getTable());
		getTable().setMenu(menu);
	    
		tableMenuManager.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				// With nothing selected the first row is selected, so the actions apply to it; if
				// no row ends up selected, the branch below disables every selection-based action.
				if (getSelection().isEmpty())
				{
					setSelection(0);
				}
				
				if(Constant.HAS_REMOTE_SERVICE)
				{
					// In remote mode, register is enabled only when the host combo text contains
					// "localhost". It is not in the disable list below, so it stays enabled even
					// with no selection.
					registerServiceAction.setEnabled(mediator.getHostCombo().getText().contains("localhost"));
				}
				else
				{
					registerServiceAction.setEnabled(true);
				}
				if(getSelectionElements().length <= 0)
				{
					startAction.setEnabled(false);
					stopAction.setEnabled(false);
					restartAction.setEnabled(false);
					deleteServiceAction.setEnabled(false);
					propertyAction.setEnabled(false);
					modifyServiceAction.setEnabled(false);
				}
				else
				{
					// Only the first selected element is used; the table is created with
					// SWT.SINGLE.
					OsService osService = (OsService) getSelectionElements()[0];
					int state = osService.getServiceState().getState();
					// 启动按钮的ENABLE状态
					startAction.setEnabled(state == 2 || state == 3);
					// 停止按钮的ENABLE状态
					stopAction.setEnabled(state == 1 || state == 3);
					// 重启按钮的ENABLE状态
					restartAction.setEnabled(state == 1 || state == 3);
					
					// Delete follows ServiceViewerUtil and modify starts enabled; the remote check
					// below then turns both off.
					boolean canDeleteService = ServiceViewerUtil.canDeleteService(osService);
					
					// 删除
					deleteServiceAction.setEnabled(canDeleteService);
					modifyServiceAction.setEnabled(true);
					// 如果是远程服务则删除和修改菜单不可用
					if(osService.isRemote())
					{
						deleteServiceAction.setEnabled(false);
						modifyServiceAction.setEnabled(false);
					}
					// 该系统类型下，本地服务在注册到系统后属性菜单才可用；其他情况属性可直接查看
					if(SystemUtil.CURRENT_OS == 1)
					{
						// 远程服务的属性菜单可用
						if(osService.isRemote())
						{
							propertyAction.setEnabled(true);
						}
						else
						{
							try
							{
								boolean exist = OsServiceUtil.isExistOsService(osService.getServiceName());
								propertyAction.setEnabled(exist);
							}
							catch (Exception e)
							{
								propertyAction.setEnabled(false);
							}
						}
					}
					else
					{
						propertyAction.setEnabled(true);
					}
				}
			}
		});
		
		// A double click takes the same path as the property action and does nothing when no row
		// is selected.
		getTable().addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
				openServiceDialog(3);
			}
		});
	}
	
	public int getTableType()
	{
		return 2;
	}
	
	/**
	 * 标示是否显示行头。
	 */
	public boolean isRowHeaderVisible()
	{
		return false;
	}

	/**
	 * 标示是否显示边线。
	 */
	public boolean isLinesVisible()
	{
		return false;
	}

	protected int getColumnStyle(int x)
	{
		// Columns 0 and 1 are left-aligned and every later column is centred.
		return x > 1 ? SWT.CENTER : SWT.LEFT;
	}
	
	/**
	 * Columns 0 to 3 return service fields. Column 4 always returns an empty string; for an
	 * OsInstanceService it only adds or removes a link editor in the cell.
	 */
	protected Object getColumnText(Object element, int column)
	{
		final OsService osService = (OsService) element;
		if(column == 0)
		{
			return osService.getDisplayName();
		}
		if(column == 1)
		{
			return osService.getDescription();
		}
		if(column == 2)
		{
			return osService.getServiceState().getDesc();
		}
		if(column == 3)
		{
			return osService.getServiceStartType().getDesc();
		}
		if(column == 4)
		{
			if(!(osService instanceof OsInstanceService))
			{
				return "";
			}
			// A new link editor is created and activated each time this cell's text is requested
			// while the service has an entry in Mediator.SERVER_LOG_EXCEPTION_MAP.
			if(Mediator.SERVER_LOG_EXCEPTION_MAP.containsKey(osService.getServiceName()))
			{
				TableLinkCellEditor editor = new TableLinkCellEditor(this, SWT.NONE, "<a>" + Messages.getMessage("dmservcie.os_service_table_viewer.detail") + "</a>");
				editor.addSelectionListener(getElementIndex(element), column, new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// The entry is looked up when the link is clicked, not when the editor is
						// built. Warning exceptions open a warning dialog; any other exception
						// opens an error dialog with the exception attached.
						ServerLogException exception = Mediator.SERVER_LOG_EXCEPTION_MAP.get(osService.getServiceName());
						if(exception.isWarningException())
						{
							SimpleMessageDialog.openWarning(Display.getDefault().getActiveShell(), exception.getMessage());	
						}
						else
						{
							SimpleMessageDialog.openError(Display.getDefault().getActiveShell(), exception.getMessage(), exception);
						}
					}
					public void widgetDefaultSelected(SelectionEvent e)
					{
						widgetSelected(e);
					}
				});
				setCellEditor(getElementIndex(element), column, editor);
				activeCellEditor(column, getElementIndex(element));
			}
			else
			{
				// Once the map has no entry for the service, an existing link editor is
				// deactivated and the table redrawn, so the old link disappears.
				CellEditor cellEditor = getCellEditor(getElementIndex(element), column);
				if(cellEditor != null && cellEditor instanceof TableLinkCellEditor)
				{
					((TableLinkCellEditor)cellEditor).deactiveEditor(column, getElementIndex(element));
					getTable().redraw();
				}
			}
		}
		return "";
	}
	
	protected Image getColumnImage(Object element, int column)
	{
		// Column 0 always gets the service icon. Column 2 shows the running icon for state 1, the
		// stop icon for state 2, and the unknown icon for any other state, including 3. Other
		// columns have no image.
		final OsService osService = (OsService) element;
		if(column == 0)
		{
			return ImageFactory.getImage(Images.SERVICE);
		}
		if(column == 2)
		{
			if (osService.getServiceState().getState() == 1)
			{
				return ImageFactory.getImage(Images.SERVICE_STATUS_RUNNING);
			}
			if (osService.getServiceState().getState() == 2)
			{
				return ImageFactory.getImage(Images.SERVICE_STATUS_STOP);
			}
			return ImageFactory.getImage(Images.SERVICE_STATUS_UNKNOWN);
		}
		return null;
	}
	
	@Override
	protected int getColumnWidth(int index) 
	{
		// The five columns total 160+150+100+80+80 = 570 pixels; any other index uses the
		// superclass width.
		if (index == 0)
      	{
      		return 160;
      	}
		else if (index == 1)
      	{
      		return 150;
      	}
		else if (index == 2)
      	{
      		return 100;
      	}
		else if(index == 3)
		{
			return 80;
		}
		else if(index == 4)
		{
			return 80;
		}
		return super.getColumnWidth(index);
	}
	
	public void doRefresh()
	{
		if(!Constant.HAS_REMOTE_SERVICE)
		{
			// Local mode always reloads the full list through ServiceUtil with the flag set to
			// true.
			setElements(ServiceUtil.getOsServiceList(true).toArray());
		}
		else
		{
			String selectHost = mediator.getHostCombo().getText();
			ServiceHost serviceHost = TaskMetaData.hostMap.get(selectHost);
			// An unknown host name shows a warning that includes the combo text and leaves the
			// table empty.
			if (serviceHost == null)
			{
				SimpleMessageDialog.openWarning(getTable().getShell(),Messages.getMessage("ServiceViewer.Startup.ip_error",new Object[] {selectHost}));
				setElements(new ArrayList().toArray());
			}
			else
			{
				TaskMetaData.hostMap.put(selectHost, serviceHost);
				setElements(serviceHost.getOsServiceList().toArray());
			}
		}
		// Every path then refreshes the viewer and passes null to the mediator's info text.
		refresh();
		mediator.getInfoText().drawInfoText(null);
	}
	
	class RefreshAction extends ActionBase
	{
		public RefreshAction()
		{
			super(Messages.getMessage("dmservice.menu.refresh"));
		}
		public void run()
		{
			doRefresh();
		}
	}
	
	private void openServiceDialog(int actionType)
	{
		// Does nothing without a selection, so a double click on an empty table is harmless.
		if(getSelectionElements().length > 0)
		{
			OsService osService = (OsService) getSelectionElements()[0];
			if(SystemUtil.CURRENT_OS == 1 && !osService.isRemote())
			{
				boolean success = false;
				try
				{
					// An exception from the existence check leaves success false, so the user gets
					// the not-installed message followed by the service name.
					success = OsServiceUtil.isExistOsService(osService.getServiceName());
				}
				catch (Exception e)
				{
				}
				if(!success)
				{
					SimpleMessageDialog.openInformation(getTable().getShell(), Messages.getMessage("dmservice.info.service.nosetup") + osService.getServiceName());
					return;
				}
			}
			
			// 本地服务先补充模式、状态和启动类型再获取属性
			if(!osService.isRemote())
			{
				// Before the dialog opens, a local service has its model (instance services only),
				// state and start type rechecked through ServiceUtil, so the dialog shows current
				// values.
				if(osService instanceof OsInstanceService)
				{
					ServiceUtil.checkServiceModel((OsInstanceService)osService);
				}
				ServiceUtil.checkServiceState(osService);
				ServiceUtil.checkServiceStartType(osService);
			}
			
			OsServicePropertyNewDialog osServicePropertyNewDialog = new OsServicePropertyNewDialog(getTable().getShell(), actionType, osService);
			int result = osServicePropertyNewDialog.open();
			
			// 确定
			if (result == Window.OK && actionType != 3) 
			{
				doRefresh();
			}
		}
	}
	
	public void registerService()
	{
		// Type 1 with no service. Unlike openServiceDialog, the table is refreshed however the
		// dialog closes.
		OsServicePropertyNewDialog osServicePropertyNewDialog = new OsServicePropertyNewDialog(getTable().getShell(), 1, null);
		// 注册按钮（添加一个服务配置）。
		osServicePropertyNewDialog.open();
		// 刷新服务信息
		doRefresh();
	}
	
	class PropertyAction extends ActionBase
	{
		public PropertyAction()
		{
			super(Messages.getMessage("dmservice.menu.property"));
		}

		public void run()
		{
			openServiceDialog(3);
		}
	}
	
	class DeleteServiceAction extends ActionBase
	{
		public DeleteServiceAction()
		{
			super(Messages.getMessage("dmservice.menu.delete"));
		}

		@Override
		public void run()
		{
			deleteService();
		}
	}
	
	class RegisterServiceAction extends ActionBase
	{
		public RegisterServiceAction()
		{
			super(Messages.getMessage("dmservice.menu.register"));
		}

		@Override
		public void run()
		{
			registerService();
		}
	}
	
	class ModifyServiceAction extends ActionBase
	{
		public ModifyServiceAction()
		{
			super(Messages.getMessage("dmservice.menu.modify"));
		}

		@Override
		public void run()
		{
			openServiceDialog(2);
		}
	}
	
	public void deleteService()
	{
		if(getSelectionElements().length > 0)
		{
			OsService osService = (OsService) getSelectionElements()[0];
			// Only OsMonService rows can be deleted; any other selection returns without a
			// message.
			if(!(osService instanceof OsMonService))
			{
				return;
			}
			int state = osService.getServiceState().getState();
			// Deletion needs state 2, the state drawn with the stop icon; any other state shows a
			// warning naming the service. After that, the dialog opens with type 5.
			if(state != 2)
			{
				SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("service_viewer.delete_service_dialog.service_is_run_and_can_not_delete", new Object[]{osService.getServiceName()}));
				return;
			}
			openServiceDialog(5);
		}
	}
}
