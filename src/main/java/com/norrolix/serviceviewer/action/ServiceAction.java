/*
 * Runs a start, stop, pause, resume or restart on an OS service inside a non-cancelable progress
 * dialog, then checks the state the service reached. run picks the service from the mediator's
 * table selection when built with a mediator, otherwise uses the one given to the constructor.
 * doRun changes the state and, for a running instance service, scans its log file for
 * warning-or-higher entries written during the action, storing a summary in
 * Mediator.SERVER_LOG_EXCEPTION_MAP under the service name. Failures on local services are thrown
 * and reach the dialog's error handler; on remote services they are not thrown.
 */
package com.norrolix.serviceviewer.action;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.serviceviewer.Mediator;
import com.norrolix.serviceviewer.model.ServerLogException;
import com.norrolix.serviceviewer.model.ServerLogItem;
import com.norrolix.serviceviewer.util.ServiceViewerUtil;
import com.norrolix.tool.Globals;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.ServiceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * 服务动作
 */
public class ServiceAction extends ActionBase {

	/**
	 * Action type codes; the constructors map them to labels, run to progress names, and doRun
	 * passes them to ServiceViewerUtil.changeServiceState. An unlisted code gives a null label and
	 * an empty action name.
	 */
	public static final int START = 0;
	public static final int STOP = 1;
	public static final int PAUSE = 2;
	public static final int RESUME = 3;
	public static final int RESTART = 4;

	private int actionType;

	/**
	 * The service acted on; run overwrites it from the table selection whenever a mediator is set.
	 */
	private OsService osServiceInner;

	private Mediator mediator;

	private static final Log log = LogFactory.getLog(ServiceAction.class);

	/**
	 * The service is resolved at run time from the table, and the mediator is also used to refresh
	 * the row and info text once the task finishes.
	 */
	public ServiceAction(int actionType, Mediator mediator) {
		this.actionType = actionType;
		this.mediator = mediator;
		String text = null;
		switch (actionType) {
			case ServiceAction.START:
				text = Messages.getMessage("dmservice.info.service.start");
				break;
			case ServiceAction.STOP:
				text = Messages.getMessage("dmservice.info.service.stop");
				break;
			case ServiceAction.PAUSE:
				text = Messages.getMessage("dmservice.info.service.suspend");
				break;
			case ServiceAction.RESUME:
				text = Messages.getMessage("dmservice.info.service.restore");
				break;
			case ServiceAction.RESTART:
				text = Messages.getMessage("dmservice.info.service.restart");
				break;
			default:
				break;
		}
		this.setText(text);
	}

	/**
	 * Acts on a fixed service; the mediator stays null, so afterFinish refreshes nothing.
	 */
	public ServiceAction(int actionType, OsService oss) {
		this.actionType = actionType;
		this.osServiceInner = oss;
		String text = null;
		switch (actionType) {
			case ServiceAction.START:
				text = Messages.getMessage("dmservice.info.service.start");
				break;
			case ServiceAction.STOP:
				text = Messages.getMessage("dmservice.info.service.stop");
				break;
			case ServiceAction.PAUSE:
				text = Messages.getMessage("dmservice.info.service.suspend");
				break;
			case ServiceAction.RESUME:
				text = Messages.getMessage("dmservice.info.service.restore");
				break;
			case ServiceAction.RESTART:
				text = Messages.getMessage("dmservice.info.service.restart");
				break;
			default:
				break;
		}
		this.setText(text);
	}

	public void run() {

		if (mediator != null) {
			// Needs at least one selected row; only the first selected element is used.
			osServiceInner = (OsService) mediator.getOsServiceTableViewer().getSelectionElements()[0];
		}

		// 非root用户在EL7下不能操作自启动类型的服务
		if (SystemUtil.getOS() != 1 && SystemUtil.getOS() != 7 && !SystemUtil.isRoot()
				&& osServiceInner.getServiceStartType().getStartType() == 1 && Globals.IS_EL7) {

			// syncExec shows the warning on the UI thread and waits for that call to return before
			// run returns without acting.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					SimpleMessageDialog.openWarning(null, Messages.getMessage("dmservcie.action.service_action.not_root_to_run_service"));
				}
			});

			return;
		}

		// Used only to build the progress task name.
		String action;

		switch (actionType) {
			case START:
				action = Messages.getMessage("dmservice.actiontype.service.start");
				break;
			case STOP:
				action = Messages.getMessage("dmservice.actiontype.service.stop");
				break;
			case PAUSE:
				action = Messages.getMessage("dmservice.actiontype.service.suspend");
				break;
			case RESUME:
				action = Messages.getMessage("dmservice.actiontype.service.restore");
				break;
			case RESTART:
				action = Messages.getMessage("dmservice.actiontype.service.restart");
				break;
			default:
				action = "";
				break;
		}

		// The dialog runs doRun; any exception it throws is passed to handleException and shown as
		// an error.
		ProgressDialog.runWithProgress(Display.getDefault().getActiveShell(), new ProgressDialog.Task() {

			public void run() throws Exception {
				doRun(osServiceInner);
			}

			public String getTitle() {
				return Messages.getMessage("dmservice.dialog.info.control");
			}

			public String getName() {
				return Messages.getMessage("transfer.info.running") + action + Messages.getMessage("dmservice.dialog.info.service") + osServiceInner.getServiceName();
			}

			public boolean isCancelable() {
				return false;
			}

			public void handleException(Throwable t) {
				SimpleMessageDialog.openError(Display.getDefault().getActiveShell(), t.getMessage(), t);
			}

			public void afterFinish() {
				if (mediator != null) {
					// Redraws the row and the info text so the new state and any stored log
					// summary become visible.
					mediator.getOsServiceTableViewer().refresh(osServiceInner);
					mediator.getInfoText().drawInfoText(osServiceInner);
				}
			}
		});
	}

	/**
	 * 启动或停止服务
	 *
	 * @param osService
	 * @throws Exception
	 */
	private void doRun(OsService osService) throws Exception {

		// Clears the stored log entries of this service, so a result from an earlier action is
		// not shown after this one.
		Mediator.SERVER_LOG_EXCEPTION_MAP.remove(osService.getServiceName());

		// startTime and endTime bracket the state change; only log entries timestamped from
		// startTime up to, but not including, endTime are collected.
		long startTime = System.currentTimeMillis();

		ServiceViewerUtil.changeServiceState(osService, actionType);

		// 本地封装
		if (!osService.isRemote()) {
			// Local services have their state checked again here; remote services keep the state
			// that changeServiceState left on them.
			ServiceUtil.checkServiceState(osService);
		}
		long endTime = System.currentTimeMillis();

		boolean successful = true;

		// For start, restart and resume, any state other than 1 counts as failure: a local service
		// throws at once, while a remote one is only marked unsuccessful.
		if (actionType == START || actionType == RESTART || actionType == RESUME) {
			if (osService.getServiceState().getState() != 1) {

				if (!osService.isRemote()) {
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.getMessage("dmservice.exception.service.started"));

					// Both branches build the same text: a line break, then a pointer to the "log"
					// directory beside the bin directory if it exists (bin path /opt/x/bin gives
					// /opt/x/log).
					if (SystemUtil.getOS() == 1) {
						sb.append(SystemUtil.LINE_SEPARATOR);
						String binPath = ServiceUtil.getDmBinPath(osService.getExecutePath());
						if (StringUtil.isNotEmpty(binPath)) {
							File logDirFile = new File(new File(binPath).getParentFile(), "log");
							if (logDirFile.exists() && logDirFile.isDirectory()) {
								sb.append(Messages.getMessage("dmservice.exception.service.details_2", new Object[]{logDirFile.getPath()}));
							}
						}
					} else {
						sb.append(SystemUtil.LINE_SEPARATOR);

						String binPath = ServiceUtil.getDmBinPath(osService.getExecutePath());
						if (StringUtil.isNotEmpty(binPath)) {
							File logDirFile = new File(new File(binPath).getParentFile(), "log");
							if (logDirFile.exists() && logDirFile.isDirectory()) {
								sb.append(Messages.getMessage("dmservice.exception.service.details_2", new Object[]{logDirFile.getPath()}));
							}
						}
					}
					throw new Exception(sb.toString());
				} else {
					successful = false;
				}
			}
		}

		// Log scanning happens only for instance services whose state is 1, whatever the action
		// type.
		if (osService.getServiceState().getState() == 1 && osService instanceof OsInstanceService) {

			OsInstanceService osInstanceService = (OsInstanceService) osService;

			List<ServerLogItem> logItemList = null;
			File logDirFile = null;
			try {
				String binPath = ServiceUtil.getDmBinPath(osService.getExecutePath());
				logDirFile = new File(new File(binPath).getParentFile(), "log");

				// Tries the monthly file dm_<instance>_<yyyyMM>.log first and falls back to
				// dm_<instance>.log when that file is absent.
				String logFileName = "dm_" + osInstanceService.getItem().getInstanceName() + "_"
						+ DateUtil.getDate(new Date(), "yyyyMM") + ".log";
				File logFile = new File(logDirFile, logFileName);
				if (!logFile.exists()) {
					logFileName = "dm_" + osInstanceService.getItem().getInstanceName() + ".log";
					logFile = new File(logDirFile, logFileName);
				}

				if (logFile.exists()) {
					logItemList = this.getServerLogItems(logFile, startTime, endTime);
				} else {
					log.warn(Messages.getMessage("dmservcie.action.service_action.failed_to_get_log_info"));
				}

			} catch (Throwable e) {
				log.error(Messages.getMessage("dmservcie.action.service_action.failed_to_get_log_info"), e);
			}

			if (logItemList != null && logItemList.size() > 0 && logDirFile != null) {
				this.checkLogItems(osService, logDirFile, logItemList);
			}

		}

		// Stop must leave state 2 and pause must leave state 3; otherwise the action is
		// unsuccessful.
		if (actionType == STOP && osService.getServiceState().getState() != 2) {
			successful = false;
		}

		if (actionType == PAUSE && osService.getServiceState().getState() != 3) {
			successful = false;
		}

		// 本地封装并且更改服务状态失败
		if (!osService.isRemote()) {
			// Only local services raise the generic failure; remote failures pass silently.
			if (!successful) {
				throw new Exception(Messages.getMessage("dmservice.exception.service.fail"));
			}
		}
	}

	/**
	 * 检查服务的日志信息
	 *
	 * @param osService
	 * @param logDirFile
	 * @param logItems
	 */
	private void checkLogItems(OsService osService, File logDirFile, List<ServerLogItem> logItems) {

		if (logItems.size() == 0) {
			return;
		}

		// At most five entries are listed; with seven entries, the first five lines are followed
		// by "...".
		int maxShowItems = 5;
		boolean isWarningException = true;

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < logItems.size(); i++) {

			ServerLogItem serverLogItem = logItems.get(i);
			// A single entry above warning level makes the whole summary an error rather than a
			// warning.
			if (serverLogItem.getLogLevel() > ServerLogItem.LOG_LEVEL_WARN) {
				isWarningException = false;
			}

			if (i < maxShowItems) {
				sb.append(serverLogItem.getLogLevelStr() + " " + serverLogItem.getLog());
				sb.append(SystemUtil.LINE_SEPARATOR);
			}
		}

		if (logItems.size() > maxShowItems) {
			sb.append("...");
			sb.append(SystemUtil.LINE_SEPARATOR);
		}

		sb.append(SystemUtil.LINE_SEPARATOR);
		sb.append(Messages.getMessage("dmservice.exception.service.details_2", new Object[]{logDirFile.getPath()}));

		// The result is stored with whether every entry is a warning; a higher-level entry makes the
		// table's link open it as an error.
		Mediator.SERVER_LOG_EXCEPTION_MAP.put(osService.getServiceName(), new ServerLogException(sb.toString(), isWarningException));
	}

	/**
	 * 获取服务的日志数据
	 *
	 * @param logFile
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private List<ServerLogItem> getServerLogItems(File logFile, long startTime, long endTime) {

		// A line starting with the current year and month begins a new entry; any other line is
		// appended to the entry being built, as a continuation.
		String date = DateUtil.getDate(new Date(), "yyyy-MM");

		List<ServerLogItem> logItemList = new ArrayList<ServerLogItem>();

		FileInputStream input = null;
		BufferedReader br = null;
		try {
			input = new FileInputStream(logFile);
			InputStreamReader reader = new InputStreamReader(input, SystemUtil.CURRENT_OS_ENCODING);
			br = new BufferedReader(reader);

			String str = "";
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith(date)) {
					if (StringUtil.isNotEmpty(str)) {
						// Each completed entry is parsed when the next entry header arrives; a
						// return of 1 stops reading early with the items gathered so far.
						int returnCode = this.getServerLogItem(logItemList, str, startTime, endTime);
						if (returnCode == 1) {
							return logItemList;
						}
					}
					str = line;
				} else {
					str += SystemUtil.LINE_SEPARATOR + line;
				}
			}
			// 确保最后一条可以读到
			if (StringUtil.isNotEmpty(str)) {
				// The last entry has no following header, so it is parsed here; its return code no
				// longer matters.
				this.getServerLogItem(logItemList, str, startTime, endTime);
			}
		} catch (Exception e) {
			log.error(Messages.getMessage("dmservcie.action.service_action.failed_to_get_log_info"), e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return logItemList;
	}

	/**
	 * 获取服务的一条日志数据
	 *
	 * @param logItemList
	 * @param line
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private int getServerLogItem(List<ServerLogItem> logItemList, String line, long startTime, long endTime) {

		try {
			// Space-separated header fields: 0 and 1 form the timestamp, 2 is the level, 3 must be
			// "database", and the text after field 5 is the content; fewer than seven fields are
			// skipped.
			String[] strArr = line.split(" ");
			if (strArr.length < 7) {
				return 0;
			}

			if (!strArr[3].equals("database")) {
				return 0;
			}

			int logLevel = ServerLogItem.getLogLevel(strArr[2]);

			// This reset runs before the time checks, so a start marker dated before startTime
			// still clears the collected items.
			if (logLevel == ServerLogItem.LOG_LEVEL_INFO) {
				int index = line.indexOf(strArr[5]);
				if (index != -1) {
					// 6-n 为内容
					String tmpStr = StringUtil.trimToEmpty(line.substring(index + strArr[5].length() + 1));
					// version info: 此数据代表从开启了新的服务，清空之前准备拿到的数据
					if (tmpStr.startsWith("version info:")) {
						logItemList.clear();
						return 0;
					}
				}
			}

			// An entry whose timestamp cannot be parsed is skipped rather than ending the scan.
			Date date = DateUtil.parse(strArr[0] + " " + strArr[1], "yyyy-MM-dd HH:mm:ss.SSS");
			if (date == null) {
				return 0;
			}

			if (startTime > date.getTime()) {
				return 0;
			}

			// An entry at or after endTime ends the scan (returns 1), since later entries fall
			// outside the action.
			if (endTime <= date.getTime()) {
				return 1;
			}

			int index = line.indexOf(strArr[5]);
			if (index == -1) {
				return 0;
			}

			// 6-n 为内容
			String tmpStr = StringUtil.trimToEmpty(line.substring(index + strArr[5].length() + 1));
			// SYSTEM IS READY.此数据代表拿完了
			if (tmpStr.contains("SYSTEM IS READY.")) {
				return 1;
			}

			// Entries below warning level are read but not kept.
			if (logLevel < ServerLogItem.LOG_LEVEL_WARN) {
				return 0;
			}

			ServerLogItem serverLogItem = new ServerLogItem();
			serverLogItem.setDateStrVal(strArr[0] + " " + strArr[1]);
			serverLogItem.setDateLongVal(date.getTime());
			serverLogItem.setLogLevel(logLevel);
			serverLogItem.setLog(tmpStr);

			logItemList.add(serverLogItem);

			return 0;
		} catch (Exception e) {
			log.error(Messages.getMessage("dmservcie.action.service_action.failed_to_get_log_info"), e);
		}
		return 0;
	}
}
