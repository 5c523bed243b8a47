/*
 * Builds and runs the service viewer window. main calls start(), which sets the locale and
 * registers image resources. Help initialization then runs under a progress dialog, and start
 * returns early if that is cancelled. Next the shell is sized and filled by createCompositeArea,
 * the service table is loaded, and the SWT event loop runs until the shell is disposed, after
 * which the JVM exits. The widgets share one Mediator, and a table selection drives the info text.
 * In remote mode a host combo and a refresh button work on the static TaskMetaData.hostMap, which
 * loadAllHost replaces.
 */
package com.norrolix.serviceviewer;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.serviceviewer.model.ServiceHost;
import com.norrolix.serviceviewer.model.TaskMetaData;
import com.norrolix.serviceviewer.resource.image.Images;
import com.norrolix.serviceviewer.util.ServiceViewerUtil;
import com.norrolix.serviceviewer.view.InfoText;
import com.norrolix.serviceviewer.view.OsServiceTableViewer;
import com.norrolix.tool.ToolStartup;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.ServiceUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 运行服务查看器时的启动类
 * 
 */
public class Startup extends ToolStartup {
    /** mainshell */
    private static Shell shell = null;

    /** mediator */
    private Mediator mediator = null;

    /** 是否取消打开服务查看器 */
    private boolean cancelOpenViewer = false;

    /** ip列表Combo */
    private Combo hostCombo;
    
    /**
     * Left column holding the info text and the help button; it is kept as a field rather than a
     * local.
     */
    private Composite infoTextComposite;

    /**
     * Assigned in createCompositeArea and read by start and by the combo and refresh listeners, so
     * those listeners work only after createCompositeArea has run.
     */
    private OsServiceTableViewer osServiceTableViewer;

    /**
     * Lays out a two-column root: the logo strip fills the top row, the info text sits below on
     * the left and the service table on the right. In remote mode the host picker appears above
     * the table. Listeners created here link combo, refresh, table and info text.
     */
    public void createCompositeArea(Composite parent) {
        final Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout rootGridLayout = new GridLayout(2, false);
        rootGridLayout.marginHeight = 0;
        rootGridLayout.marginWidth = 0;
        rootGridLayout.horizontalSpacing = 0;
        rootGridLayout.verticalSpacing = 0;
        rootComposite.setLayout(rootGridLayout);
        // 设置背景色
        rootComposite.setBackground(ColorFactory.getColor(255, 255, 255));

        // logo composite
        Composite logoComposite = new Composite(rootComposite, SWT.NONE);
        // Only vertical growth is turned off, so the strip keeps its 40-pixel height hint while
        // stretching across the window.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 10, 1);
        gridData.heightHint = 40;
        logoComposite.setLayoutData(gridData);
        // The variable is reused for the logo strip's own two columns: the image label, then a
        // filler label that grabs the remaining width and is painted as a colour band.
        rootGridLayout = new GridLayout(2, false);
        rootGridLayout.marginHeight = 0;
        rootGridLayout.marginWidth = 0;
        rootGridLayout.horizontalSpacing = 0;
        rootGridLayout.verticalSpacing = 0;
        logoComposite.setLayout(rootGridLayout);

        Label imageLabel = new Label(logoComposite, SWT.NONE);
        // 加载图片
        imageLabel.setImage(ImageFactory.getImage(Images.PREFIX + Images.SERVICE_LOGO_PREFIX_NAME
                + SystemUtil.getLanguagePostfixName(Messages.getDefaultLocale()) + ".png"));

        // This filler label grabs the spare width, so the band runs from the logo image to the
        // right edge.
        Label emptyLabel = new Label(logoComposite, SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        emptyLabel.setLayoutData(gridData);
        emptyLabel.setBackground(ColorFactory.getColor(163, 181, 205));

        // info text composite
        infoTextComposite = new Composite(rootComposite, SWT.NONE);
        rootGridLayout = new GridLayout(1, false);
        rootGridLayout.marginHeight = 0;
        rootGridLayout.marginWidth = 5;
        rootGridLayout.horizontalSpacing = 3;
        rootGridLayout.verticalSpacing = 0;
        infoTextComposite.setLayout(rootGridLayout);
        // The column does not grab horizontal space, so it holds about 180 pixels and any extra
        // width goes to the table column.
        gridData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        gridData.widthHint = 180;
        infoTextComposite.setLayoutData(gridData);

        // 设置背景色
        infoTextComposite.setBackground(ColorFactory.getColor(255, 255, 255));

        // 信息区域
        mediator = new Mediator();
        // The local infoText is captured by the table selection listener further down; the refresh
        // handler reaches the info text through the mediator instead.
        InfoText infoText = new InfoText(infoTextComposite, mediator);
        infoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        infoText.setText(Messages.getMessage("ServiceViewer.Startup.InfoText.Text"));
        infoText.setEditable(false);

        // 当前信息区域布局显示帮助图标
        ToolBar toolBar = new ToolBar(infoTextComposite, SWT.FLAT | SWT.NO_FOCUS);
        // The toolbar takes the column's white background so the help icon blends in.
        toolBar.setBackground(infoTextComposite.getBackground());
        final ToolItem item = new ToolItem(toolBar, SWT.NONE);
        item.setImage(ImageFactory.getImage(Images.DLG_IMG_HELP));
        item.setToolTipText(Messages.getMessage("ServiceViewer.Startup.Item.Text"));
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                HelpSystem.displayHelp("com.norrolix.service.Startup");
            }
        });

        // service table composite
        Composite osServiceComposite = new Composite(rootComposite, SWT.NONE);
        rootGridLayout = new GridLayout(3, false);
        // Three columns match the remote-mode row of label, combo and refresh button; the table
        // below spans all three in either mode.
        if (Constant.HAS_REMOTE_SERVICE) {
            rootGridLayout.marginHeight = 5;
            rootGridLayout.marginWidth = 5;
            rootGridLayout.horizontalSpacing = 5;
            rootGridLayout.verticalSpacing = 5;
        } else {
            rootGridLayout.marginHeight = 0;
            rootGridLayout.marginWidth = 5;
            rootGridLayout.horizontalSpacing = 3;
            rootGridLayout.verticalSpacing = 0;
        }
        osServiceComposite.setLayout(rootGridLayout);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        osServiceComposite.setLayoutData(gridData);
        osServiceComposite.setBackground(ColorFactory.getColor(255, 255, 255));
        if (Constant.HAS_REMOTE_SERVICE) {
            Label ipInfoLabel = new Label(osServiceComposite, SWT.NONE);
            ipInfoLabel.setText(Messages.getMessage("ServiceViewer.Startup.host_title"));
            ipInfoLabel.setBackground(ColorFactory.getColor(255, 255, 255));

            hostCombo = new Combo(osServiceComposite, SWT.READ_ONLY | SWT.BORDER);
            mediator.setHostCombo(hostCombo);
            // This runs before start calls loadAllHost, so these items reflect whatever hostMap
            // holds at this moment; start replaces them after loading.
            hostCombo.setItems(TaskMetaData.hostMap.keySet().toArray(new String[0]));
            hostCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            hostCombo.setBackground(ColorFactory.getColor(255, 255, 255));
            hostCombo.select(0);
            hostCombo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Selecting another host delegates to the table viewer's refresh; the viewer
                    // received the same mediator that now holds this combo.
                    osServiceTableViewer.doRefresh();
                }
            });

            Button refreshButton = new Button(osServiceComposite, SWT.NONE);
            refreshButton.setText(Messages.getMessage("ServiceViewer.Startup.refresh"));
            refreshButton.setBackground(ColorFactory.getColor(255, 255, 255));
            refreshButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Reloads the host map and then moves the previously chosen host to the front,
                    // so select(0) keeps it selected. Example: with hosts A, B and C and B chosen,
                    // B is removed, {A, C} is copied, the map is cleared, then B, A and C are put
                    // back, giving the order B, A, C.
                    loadAllHost();

                    // 将已选择的ip放到第一位
                    String hostIp = hostCombo.getText();
                    // If the chosen host is gone after the reload, nothing is reordered and the
                    // first host in the new map is selected instead.
                    if (TaskMetaData.hostMap.containsKey(hostIp)) {
                        ServiceHost removeHost = TaskMetaData.hostMap.remove(hostIp);
                        // The copy is a LinkedHashMap, so the remaining hosts keep their order,
                        // but the combo shows B first only if hostMap itself preserves insertion
                        // order.
                        Map<String, ServiceHost> tmpMap = new LinkedHashMap<String, ServiceHost>(TaskMetaData.hostMap);
                        // The existing map object is cleared and refilled rather than replaced, so
                        // TaskMetaData.hostMap keeps pointing at the same instance.
                        TaskMetaData.hostMap.clear();
                        TaskMetaData.hostMap.put(hostIp, removeHost);
                        for (String key : tmpMap.keySet()) {
                            TaskMetaData.hostMap.put(key, tmpMap.get(key));
                        }
                    }

                    hostCombo.setItems(TaskMetaData.hostMap.keySet().toArray(new String[0]));
                    hostCombo.select(0);

                    hostIp = hostCombo.getText();
                    // The text is read again after select(0) so the table shows the services of
                    // the host now at index 0.
                    osServiceTableViewer.setElements(TaskMetaData.hostMap.get(hostIp).getOsServiceList().toArray());

                    // 清空信息区域
                    mediator.getInfoText().drawInfoText(null);
                }
            });
        }

        // Created after the remote-mode widgets, so the table lands on the row below them; the
        // three-column span makes it cover that whole row.
        osServiceTableViewer = new OsServiceTableViewer(osServiceComposite, mediator);
        osServiceTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        osServiceTableViewer.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected element is shown; a null or empty selection leaves the
                // info text unchanged.
                Object objs[] = osServiceTableViewer.getSelectionElements();

                if (objs != null && objs.length > 0) {
                    infoText.drawInfoText((OsService) objs[0]);
                }
            }
        });
        // 设置超链接下划线为显示
        infoText.setUnderlineForHyperlink(true);

        // 设置行间距为5
        infoText.setLineSpacing(5);

        // 设置焦点
        logoComposite.setFocus();
    }

    /**
     * Runs the superclass start first, then the viewer startup without a parent shell; the viewer
     * always opens its own top-level shell.
     */
    @Override
    public void start() {
        super.start();
        start(null);
    }

    /**
     * 启动服务查看器。
     * 
     * @param parentShell 宿主Shell（未使用）
     */
    public void start(Shell parentShell) {
        // 先设置国际化
        Locale locale = SystemUtil.getExternalLocale();
        // The locale is set before any message or image lookup, because all titles and dialog
        // texts below resolve through Messages.
        Messages.setDefaultLocale(locale);// 设置UI信息
        SystemUtil.setDefaultLocale(locale);

        // 注册图片资源包和类加载器
        ImageFactory.addImagePackage("/com/norrolix/serviceviewer/resource/image");
        // The image package and class loader must be registered before the first getImage call:
        // the shell icon here and the logo in createCompositeArea.
        ImageFactory.addClassLoader(Startup.class.getClassLoader());

        // The shell is created and centred now so the progress dialog has a parent; it is centred
        // again once its final size is set.
        shell = new Shell(SWT.SHELL_TRIM);
        // 居中显示
        SWTUtility.centerShell(shell);

        // A failure in help initialization only shows an exception dialog and startup continues,
        // because only setCanceled sets cancelOpenViewer.
        ProgressDialog.Task task = new ProgressDialog.Task() {

            @Override
            public void run() {
                // 初始化上下文help信息
                HelpSystem.initialize("contexts_service_viewer.xml");
            }

            @Override
            public void handleException(Throwable t) {
                // 显示异常框
                ExceptionDialog.showException(shell, Messages.getMessage("ServiceViewer.Message.ServiceViewerOpenError"), t);
            }

            @Override
            public String getTitle() {
                return Messages.getMessage("ServiceViewer.Startup.Task.Title");
            }

            @Override
            public String getName() {
                return Messages.getMessage("ServiceViewer.Startup.Task.Name");
            }

            @Override
            public void setCanceled(boolean isCanceled) {
                // Any call sets the flag, and start then returns before laying out or opening the
                // shell.
                super.setCanceled(isCanceled);
                // 取消启动
                cancelOpenViewer = true;
            }
        };

        // cancelOpenViewer is checked right after this call, so cancelling here skips the rest of
        // startup.
        ProgressDialog.runWithProgress(shell, task);

        if (cancelOpenViewer) {
            return;
        }

        shell.setLayout(new FillLayout());
        shell.setImage(ImageFactory.getImage(Images.DM_SERVICE));
        shell.setText(Messages.getMessage("ServiceViewer.Startup.Title"));

        // 设置默认大小
        if (SystemUtil.getOS() == 1) {
            shell.setSize(800, 500);
        } else {
            shell.setSize(800, 600);
        }

        // 居中显示
        SWTUtility.centerShell(shell);

        // 创建内容
        createCompositeArea(shell);

        shell.addShellListener(new ShellAdapter() {
            // Setting doit from the confirm result cancels the close when the user declines, so
            // the shell is disposed only on confirmation.
            public void shellClosed(ShellEvent e) {
                // 点击“关闭”按钮时弹出确认框
                e.doit = SimpleMessageDialog.openConfirm(shell, Messages.getMessage("ServiceViewer.Startup.close"));
            }
        });

        // The shell is opened and laid out before the table is filled, so it is already visible
        // while loadAllHost shows its progress dialog.
        shell.open();
        shell.layout();

        // In remote mode, hosts are loaded, the combo is refilled, the first host is selected and
        // its services are shown; otherwise the local OS services fill the table.
        if (Constant.HAS_REMOTE_SERVICE) {
            // 加载所有主机
            loadAllHost();
            hostCombo.setItems(TaskMetaData.hostMap.keySet().toArray(new String[0]));
            hostCombo.select(0);

            String hostIp = hostCombo.getText();
            osServiceTableViewer.setElements(TaskMetaData.hostMap.get(hostIp).getOsServiceList().toArray());
        } else {
            osServiceTableViewer.setElements(ServiceUtil.getOsServiceList(true).toArray());
        }

        // A standard SWT loop that dispatches events and sleeps when idle; it ends only when the
        // shell is disposed, after a confirmed close.
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }

        // Ends the JVM once the window is gone, so start(Shell) never returns normally after the
        // window has opened.
        System.exit(0);
    }

    /**
     * Stopping the tool also exits the JVM right after the superclass stop.
     */
    @Override
    public void stop() {
        super.stop();
        System.exit(0);
    }

    /**
     * 加载所有主机
     */
    private void loadAllHost() {
        // Replaces TaskMetaData.hostMap with getAllServiceHost(true). If that call throws, or the
        // task is cancelled, it falls back to getAllServiceHost(false). Both callers read hostMap
        // right after this method returns.
        ProgressDialog.Task task = new ProgressDialog.Task() {

            @Override
            public void run() {
                TaskMetaData.hostMap = ServiceViewerUtil.getAllServiceHost(true);
            }

            // The error dialog is shown first, then the map is rebuilt with the false variant, so
            // the host list is refilled even after a failure.
            @Override
            public void handleException(Throwable t) {
                // 显示异常框
                ExceptionDialog.showException(shell, Messages.getMessage("ServiceViewer.Message.LoadAllHostError"), t);
                // 出现异常时或取消时，改用getAllServiceHost(false)重新加载主机列表
                TaskMetaData.hostMap = ServiceViewerUtil.getAllServiceHost(false);
            }

            @Override
            public String getTitle() {
                return Messages.getMessage("ServiceViewer.Startup.Task.host_title");
            }

            @Override
            public String getName() {
                return Messages.getMessage("ServiceViewer.Startup.Task.host_name");
            }

            // Cancelling also installs the result of the false variant, just as an exception does.
            @Override
            public void setCanceled(boolean isCanceled) {
                super.setCanceled(isCanceled);
                TaskMetaData.hostMap = ServiceViewerUtil.getAllServiceHost(false);
            }
        };

        ProgressDialog.runWithProgress(shell, task);
    }

    /**
     * Entry point: builds a Startup and runs start(), which does not return normally because the
     * JVM exits.
     */
    public static void main(String[] args) {
        Startup startup = new Startup();
        startup.start();
    }

}
