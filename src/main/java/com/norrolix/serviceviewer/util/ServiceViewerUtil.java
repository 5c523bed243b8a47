/*
 * Starts, stops, pauses, resumes and restarts operating-system services, and changes their start
 * type, mount model and monitor settings, for local services and for remote ones reached through
 * ConnectDLL. When SystemUtil.CURRENT_OS (or getOS()) is 1, the code uses the service manager and
 * registry values under a per-service key. Otherwise it runs systemctl, runs init scripts, or
 * edits key/value lines in service script files through LinuxServiceUtil. Remote services are
 * found by querying ConnectDLL with the broadcast address of a local subnet and turning each
 * ConnectData record into an OsInstanceService. getAllServiceHost groups the local and remote
 * services by host for display.
 */
package com.norrolix.serviceviewer.util;

import com.norrolix.common.connect.ConnectDLL;
import com.norrolix.common.connect.ConnectData;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.osservice.dm.DmOsServiceTypeUtil;
import com.norrolix.common.osservice.dm.Typeable;
import com.norrolix.common.osservice.dm.model.process.DmAuditMonitor;
import com.norrolix.common.osservice.dm.model.process.DmServer;
import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.common.osservice.os.OsServiceUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.ProcessCallable;
import com.norrolix.common.util.RegistryUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.serviceviewer.action.ServiceAction;
import com.norrolix.serviceviewer.model.ServiceHost;
import com.norrolix.tool.Globals;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.model.UserID;
import com.norrolix.tool.util.CryptDllUtil;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceViewerUtil {
	
	/**
	 * 修改服务器状态
	 * @param osService
	 * @param action	操作：0启动，1停止，2暂停，3继续，4重启
	 * @throws Exception
	 */
	public static void changeServiceState(OsService osService, int action) throws Exception {
		String command = null;
		// For a remote service, the DLL gets the service name without its fixed "DmService" prefix
		// (the first nine characters), so "DmServiceABC" is sent as "ABC". Restart sends code 2
		// and then 1. Every other action sends 1 for START and 2 for anything else.
		if (osService.isRemote()) {
			if (action == ServiceAction.RESTART) {
				ConnectDLL.dll_change_service_state(StringUtil.ipToInt(osService.getRemoteIp()), osService.getHostName().getBytes(), osService.getServiceName().substring("DmService".length()).getBytes(), 2);
				ConnectDLL.dll_change_service_state(StringUtil.ipToInt(osService.getRemoteIp()), osService.getHostName().getBytes(), osService.getServiceName().substring("DmService".length()).getBytes(), 1);
			} else {
				ConnectDLL.dll_change_service_state(StringUtil.ipToInt(osService.getRemoteIp()), osService.getHostName().getBytes(), osService.getServiceName().substring("DmService".length()).getBytes(), (action == ServiceAction.START ? 1 : 2));
			}
				
			
			// Waits five seconds so the remote side can change state before its status is read
			// back; an interrupt during the wait is ignored.
			try {
				Thread.sleep(5000);
			} catch (Exception e) {}
			// The state can only be re-read if the service's local IP is still a known interface.
			// The broadcast address of that subnet selects which connection list the DLL returns.
			Map<String, String> ipMaskMap = SystemUtil.getRealIpMaskMap();
			if (ipMaskMap.containsKey(osService.getLocalIp())) {
				int subIp = StringUtil.ipToInt(SystemUtil.getBroadcastIp(osService.getLocalIp(), ipMaskMap.get(osService.getLocalIp())));
				ConnectData[] connectDatas = ConnectDLL.dll_connect_list_get(subIp);
				
				if (!(connectDatas == null || connectDatas.length <= 0)) {
					String ip = null;
					for (int i = 0; i < connectDatas.length; i++) {
						ConnectData connectData = connectDatas[i];
						ip = StringUtil.intToIp(connectDatas[i].getIp());
						// A record matches only when both its derived service name and its IP
						// equal the service's. The first match sets the state and returns, so the
						// -1 below is reached only when nothing matched.
						if (getServiceName(connectData).equals(osService.getServiceName()) && ip.equals(osService.getRemoteIp())) {
							// 1运行，2停止
							osService.getServiceState().setState(connectData.getIs_active() != 0 ? 1 : 2);
							return;
						}
					}
				}
			}
			// 状态未知
			osService.getServiceState().setState(-1);
		} else {
			switch (action) {
			case ServiceAction.STOP: // 停止
				if (SystemUtil.CURRENT_OS == 1) {
					ServiceManagerUtil.stopService(osService.getServiceName());
					// Polls the state six times at five-second steps, up to about 30 seconds, and
					// returns whether or not state 2 was reached. START and PAUSE below do the
					// same for states 1 and 3.
					for (int i = 0; i  < 30000; i += 5000) {
						if (ServiceUtil.checkServiceState(osService).getState() == 2) {
							break;
						}
						Thread.sleep(5000);
					}
					return ;
				}
				command = "stop";
				break;
			case ServiceAction.START: // 启动
				if (SystemUtil.CURRENT_OS == 1) {
					ServiceManagerUtil.startService(osService.getServiceName());
					for (int i = 0; i  < 30000; i += 5000) {
						if (ServiceUtil.checkServiceState(osService).getState() == 1) {
							break;
						}
						Thread.sleep(5000);
					}
					return ;
				}
				command = "start";
				break;
			case ServiceAction.PAUSE: // 暂停
				if (SystemUtil.CURRENT_OS == 1) {
					ServiceManagerUtil.pauseService(osService.getServiceName());
					for (int i = 0; i  < 30000; i += 5000) {
						if (ServiceUtil.checkServiceState(osService).getState() == 3) {
							break;
						}
						Thread.sleep(5000);
					}
					return ;
				}
				command = "pause";
				break;
			case ServiceAction.RESUME: // 继续
				if (SystemUtil.CURRENT_OS == 1) {
					// RESUME does not poll, so the state may still be changing when this returns.
					ServiceManagerUtil.resumeService(osService.getServiceName());
					return ;
				}
				command = "continue";
				break;
			case ServiceAction.RESTART: // 重启
				if (SystemUtil.CURRENT_OS == 1) {
					// Restart on this branch is two recursive calls, so each call does its own
					// wait for the stopped and then the running state.
					changeServiceState(osService, ServiceAction.STOP);
					changeServiceState(osService, ServiceAction.START);
					return ;
				}
				command = "restart";
				break;
			default:
				throw new Exception("error action");
			}
			List<String> commandList = new ArrayList<String>();
			// systemctl is used only on EL7 when the service's start type is 1. Every other case
			// calls the service script directly with the command word as its argument.
			if (Globals.IS_EL7 
					&& osService.getServiceStartType().getStartType() == 1) {
				commandList.add("systemctl");
				commandList.add(command);
				commandList.add(osService.getServiceName() + ".service");
			} else {
				String path = LinuxServiceUtil.getServiceFilePath(osService.getServiceName());
				// If the script is missing, the method returns without running anything and
				// without raising an error.
				if (!(new File(path)).exists()) {
					// 服务不存在
					return;
				}
				commandList.add(path);
				commandList.add(command);
			}
			ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
			// The command runs on a single-thread executor. shutdown() lets the submitted task
			// finish, and waitProcessProcessorValid blocks here without the 5000 timeout used by
			// the start-type calls.
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(new ProcessCallable(commandList, null, processProcessor));
			executorService.shutdown();
			ProcessCallable.waitProcessProcessorValid(processProcessor);
			// A failure is raised only when the error text is non-empty after trimming; a failed
			// run with empty error output returns normally.
			if (!processProcessor.isSuccess() 
					&& StringUtil.isNotEmpty(StringUtil.trimToEmpty(processProcessor.getErrorInfo()))) {
				throw new Exception(Messages.getMessage("dmservice.exception.service.fail") + ":" + StringUtil.trimToEmpty(processProcessor.getErrorInfo()));
			}
		}
	}
	
	/**
	 * 修改服务器启动方式
	 * @param osService
	 * @param newStartType	1自动启动，2按需启动，3禁用
	 * @param depServiceName
	 * @throws Exception
	 */
	public static void changeServiceStartType(OsService osService, int newStartType, String depServiceName) throws Exception {
		// Both the old and the new start type must be 1, 2 or 3, or an exception naming the bad
		// value is thrown. An equal old and new type returns before any checks.
		int oldStartType = osService.getServiceStartType().getStartType();
		if (oldStartType == newStartType) { return; }
		if (newStartType != 1
				&& newStartType != 2
				&& newStartType != 3) { 
			throw new Exception(Messages.getMessage("ServiceViewer.Message.failed_to_modify_start_type_and_unknown_type", new Object[]{newStartType}) ); 
		}
		if (oldStartType != 1
				&& oldStartType != 2
				&& oldStartType != 3) { 
			throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_modify_start_type_and_unknown_type", new Object[]{oldStartType}) ); 
		}
		
		
		// On OS code 1 the whole change is handed to OsServiceUtil, and a false result becomes an
		// exception.
		if (SystemUtil.CURRENT_OS == 1) {
			if (!OsServiceUtil.setOsServiceStartType(osService.getServiceName(), newStartType)) {
				throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_modify_start_type_and_unknown_type") );
			}
			return ;
		}
		
		// Two script locations take part. The copy under DM_HOME/bin is used for types 2 and 3 and
		// holds the IS_DISABLED flag, while the init-directory copy is where a non-EL7 type-1
		// service lives.
		String binFile = Globals.DM_HOME + "/bin/" + osService.getServiceName();
		File binServiceFile = new File(binFile);
		String linuxFile = OsServiceConstant.LINUX_INITD_SERVICE_DIR + "/" + osService.getServiceName();
		File linuxServiceFile = new File(linuxFile);
		if (newStartType == 1) {
			
			// Switching to type 1 needs root and a service that is not running (state 1).
			if ( !SystemUtil.isRoot() ) { 
				throw new Exception( Messages.getMessage("ServiceViewer.Message.NoPowerOfWritingIntoSystemFile") ); 
			}
			
			// 当前单例服务是运行状态，不能切换为自启动
			if (osService.getServiceState().getState() == 1) {
				throw new Exception( Messages.getMessage("ServiceViewer.Message.can_tran_start_type_in_el7_and_running") );
			}
			// 变为自动启动，分为2种情况，1是本来为禁用，2是本来为按需启动
			if (oldStartType == 3) {
				// Coming from type 3, the IS_DISABLED flag in the bin script is cleared first, so
				// the new type-1 service is not left disabled.
				LinuxServiceUtil.setValueForServiceFile(binFile, "IS_DISABLED", "");
			}
			try {
				if (Globals.IS_EL7) {
					// On EL7 a systemd unit is built from the bin script and then enabled. A
					// failed enable, or one not finished within the 5000 wait, throws with the
					// process error text.
					LinuxServiceUtil.createEL7ServiceFile(
							Globals.DM_HOME,
							binServiceFile,
							DmOsServiceTypeUtil.getDmOsServiceDesc(osService.getServiceType(), Locale.US), 
							depServiceName, 
							true);
					
					String[] commands = {"systemctl", "enable", osService.getServiceName() + ".service"};
					ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
					ExecutorService executorService = Executors.newSingleThreadExecutor();
					executorService.submit(new ProcessCallable(commands, null, processProcessor));
					executorService.shutdown();
					ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
					if (!processProcessor.isSuccess()) {
						throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_modify_start_type_and_info", new Object[]{processProcessor.getErrorInfo()}) );
					}
				} else {
					// Without systemd the bin script is moved, not copied, into the init directory
					// and made executable. The service's execute path is then pointed there before
					// the service is registered.
					FileUtil.move(binServiceFile, linuxServiceFile);
					LinuxServiceUtil.chmod755ToFile(linuxServiceFile);
					osService.setExecutePath(linuxServiceFile.getPath());
					LinuxServiceUtil.createLinuxService(linuxServiceFile.getName(), osService.getServiceType());
				}
			} catch (IOException e) {
				throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_modify_start_type"), e );
			}
		} else if (newStartType == 2) {
			
			// 按需启动，需要能修改bin下的启动脚本
			if ( !binServiceFile.getParentFile().canWrite() ) { 
				throw new Exception( Messages.getMessage("ServiceViewer.Message.NoPowerOfWritingIntoBinFile", new Object[]{binServiceFile.getPath()}) );
			}
			
			// Going from 3 to 2 only clears the disabled flag. Going from 1 to 2 needs root and
			// moves the service back to the bin script. Going from 2 to 2 never gets here because
			// of the early return.
			if (oldStartType == 3) {
				LinuxServiceUtil.setValueForServiceFile(binFile, "IS_DISABLED", "");
			} else if (oldStartType == 1) {
				
				// 变为按需启动，同样分为2种情况，1是本来为禁用，2是本来为自动启动
				if ( !SystemUtil.isRoot() ) { throw new Exception( Messages.getMessage("ServiceViewer.Message.NoPowerOfWritingIntoSystemFile") ); }
				try {
					if (Globals.IS_EL7) {
						// EL7.x，删除system服务文件并disable
						// 当前单例服务是运行状态，不能切换为按需启动
						if (osService.getServiceState().getState() == 1) {
							throw new Exception( Messages.getMessage("ServiceViewer.Message.can_tran_start_type_in_el7_and_running") );
						}
						
						// The unit file path is built from EL7_SYSTEMD_PATH and the service name
						// with ".service" appended.
						File systemServiceFile = new File(Globals.EL7_SYSTEMD_PATH + SystemUtil.FILE_SEPARATOR + osService.getServiceName() + ".service");
						
						String[] commands = {"systemctl", "disable", osService.getServiceName() + ".service"};
						ExecutorService executorService = Executors.newSingleThreadExecutor();
						ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
						executorService.submit(new ProcessCallable(commands, null, processProcessor));
						executorService.shutdown();
						// The result of disable is not examined; only a failed delete of the unit
						// file raises an error on this path.
						ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
						
						if (!systemServiceFile.delete()) {
							throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_del_service_file", new Object[]{osService.getServiceName() + ".service"}) );
						}
						
					} else {
						// 删除开机启动脚本
						// 删除linux启动服务文件
						FileUtil.copy(linuxServiceFile, binServiceFile);
						// The init script is copied back into bin and made executable, and then
						// the system registration is removed through delLinuxService.
						LinuxServiceUtil.chmod755ToFile(binServiceFile);
						LinuxServiceUtil.delLinuxService(osService.getServiceName(), osService.getServiceType());
					}
					
					// 设置启动脚本
					osService.setExecutePath(binServiceFile.getPath());
				} catch (IOException e) {
					throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_modify_start_type"), e );
				}
			}
			
		} else if (newStartType == 3) {
			
			// 禁用
			if ( !binServiceFile.getParentFile().canWrite() ) { 
				throw new Exception( Messages.getMessage("ServiceViewer.Message.NoPowerOfWritingIntoBinFile", new Object[]{binServiceFile.getPath()}) );
			}
			
			// Only a type-1 service needs root and the removal of its systemd unit or init
			// registration. A type-2 service already runs from the bin script.
			if (oldStartType == 1) {
				if ( !SystemUtil.isRoot() ) { 
					throw new Exception( Messages.getMessage("ServiceViewer.Message.NoPowerOfWritingIntoSystemFile") ); 
				}
				try {
					if (Globals.IS_EL7) {
						File systemServiceFile = new File(Globals.EL7_SYSTEMD_PATH + SystemUtil.FILE_SEPARATOR + osService.getServiceName() + ".service");
						
						String[] commands = {"systemctl", "disable", osService.getServiceName() + ".service"};
						ExecutorService executorService = Executors.newSingleThreadExecutor();
						ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
						executorService.submit(new ProcessCallable(commands, null, processProcessor));
						executorService.shutdown();
						ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
						
						if (!systemServiceFile.delete()) {
							throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_del_service_file", new Object[]{osService.getServiceName() + ".service"}) );
						}
						
					} else {
						// 删除开机启动脚本，设置启动脚本，修改bin仍然为禁用状态
						// 删除linux启动服务文件
						FileUtil.copy(linuxServiceFile, binServiceFile);
						LinuxServiceUtil.chmod755ToFile(binServiceFile);
						LinuxServiceUtil.delLinuxService(osService.getServiceName(), osService.getServiceType());
					}
					
					osService.setExecutePath(binServiceFile.getPath());
				} catch (IOException e) {
					throw new Exception( Messages.getMessage("ServiceViewer.Message.failed_to_modify_start_type"), e );
				}
			}
			// Every path into type 3 ends by writing IS_DISABLED=true into the bin script,
			// including the path from type 1 after its script has been copied back.
			LinuxServiceUtil.setValueForServiceFile(binFile, "IS_DISABLED", "true");
		}
	}
	
	public static void changeServiceModel(OsInstanceService osInstanceService, int newModel) throws Exception {
		
		// An unchanged model returns quietly. Every path that changes the model ends in an
		// exception: a successful write carries the "takes effect at next startup" message, and an
		// unwritable service file carries its own message.
		int oldModel = osInstanceService.getServiceModel().getModel();
		if (oldModel == newModel) { return; }
		if (SystemUtil.CURRENT_OS == 1) {
			String parentKey = "HKLM\\SOFTWARE\\Dameng\\" + osInstanceService.getServiceName();
			// The mount parameter key is requested with true for the registry form and false for
			// the service-file form. The value is the model number turned into text by
			// OsServiceModel.getStr.
			RegistryUtil.addValue(parentKey, DmServer.getMountParamKey(true), OsInstanceService.OsServiceModel.getStr(newModel));
			throw new Exception( Messages.getMessage("ServiceViewer.Message.StatusModificationTakeEffectNextStartup") );
		} else {
			String serviceFilePath = LinuxServiceUtil.getServiceFilePath(osInstanceService.getServiceName());
			File f = new File(serviceFilePath);
			if (f.canWrite()) {
				LinuxServiceUtil.setValueForServiceFile(serviceFilePath, DmServer.getMountParamKey(false), OsInstanceService.OsServiceModel.getStr(newModel));
				throw new Exception( Messages.getMessage("ServiceViewer.Message.StatusModificationTakeEffectNextStartup") );
			} else {
				throw new Exception( Messages.getMessage("ServiceViewer.Message.CurrentUserCanNotModifySystemServiceFile") );
			}
		}
	}
	
	/**
	 * 将IP格式的监控用户串写进服务文件或注册表中
	 */
	public static void writeMonUserIDInfo(String serviceName, UserID userIDClass) throws Exception {
		if (userIDClass == null) { return; }
		// A null UserID writes nothing. The SSL password is encrypted through CryptDllUtil before
		// any write, and an encryption failure is rethrown with the service name.
		String userIDStr = getUserIDStr(userIDClass);
		
		// 加密SSL密码
		String encodeSslPwd = "";
		if (StringUtil.isNotEmpty(userIDClass.getSslPwd())) {
			try {
				encodeSslPwd = CryptDllUtil.encodeStr(userIDClass.getSslPwd());
			} catch (Exception e) {
				throw new Exception(Messages.getMessage("dmservcie.util.service_viewer_util.falied_encode_ssl_pwd", new Object[]{serviceName}), e);
			}
		}
		
		if (1 == SystemUtil.getOS()) {
			String fullKey = "HKLM\\SOFTWARE\\Dameng\\" + serviceName;
			Map<String, String> fullKeyValuesMap = RegistryUtil.getValues(fullKey);
			// Registry values are written only when the service key already holds a user-ID value,
			// so the call does nothing for a service without one.
			if (fullKeyValuesMap.containsKey(DmAuditMonitor.getUserIDParamKey(true))) {
				RegistryUtil.addValue(fullKey, DmAuditMonitor.getUserIDParamKey(true), userIDStr);
				RegistryUtil.addValue(fullKey, DmAuditMonitor.getSslPathParamKey(true), userIDClass.getSslPath());
				if (StringUtil.isNotEmpty(userIDClass.getSslPwd())) {
					RegistryUtil.addValue(fullKey, DmAuditMonitor.getSslPwdParamKey(true), encodeSslPwd);
				}
			}
		} else {
			String monPath = LinuxServiceUtil.getServiceFilePath(serviceName);
			File f = new File(monPath);
			if (f.canWrite()) {
				LinuxServiceUtil.setValueForServiceFile(monPath, DmAuditMonitor.getUserIDParamKey(false), userIDStr);
				// The SSL path is escaped with addTransferStrForLinuxShell before it goes into the
				// shell script, while the user-ID string is written as built. The password line is
				// written only when a password was given.
				LinuxServiceUtil.setValueForServiceFile(monPath, DmAuditMonitor.getSslPathParamKey(false), LinuxServiceUtil.addTransferStrForLinuxShell(userIDClass.getSslPath(), true));
				if (StringUtil.isNotEmpty(userIDClass.getSslPwd())) {
					LinuxServiceUtil.setValueForServiceFile(monPath, DmAuditMonitor.getSslPwdParamKey(false), encodeSslPwd);
				}
			} else {
				// The Unix branch checks that the script is writable before writing and throws
				// otherwise.
				throw new Exception(Messages.getMessage("ServiceViewer.Message.OnlyRootUserCanModifySystemServiceFile"));
			}
		}
	}
	
	/**
	 * 将INI路径信息写入监控服务对应的注册表或脚本启动文件中
	 */
	public static void writeMonINIPath(String serviceName, String pathStr) {
		if (1 == SystemUtil.getOS()) {
			String fullKey = "HKLM\\SOFTWARE\\Dameng\\" + serviceName;
			RegistryUtil.addValue(fullKey, DmAuditMonitor.getPathParamKey(true), pathStr);
		} else {
			String monPath = LinuxServiceUtil.getServiceFilePath(serviceName);
			// Unlike writeMonUserIDInfo, this path does not check that the file is writable first.
			// The INI path is shell-escaped before it is written.
			LinuxServiceUtil.setValueForServiceFile(monPath, DmAuditMonitor.getPathParamKey(false), LinuxServiceUtil.addTransferStrForLinuxShell(pathStr, true));
		}
	}
	
	public static String getUserNameFromUserId(String userID) {
		// Returns the text before the first "/", so "admin/x@h:1" gives "admin". Input with no "/"
		// makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		int indexStart = userID.indexOf("/");
		return userID.substring(0, indexStart);
	}
	
	public static String getUserIDStr(UserID userID) {
		if (userID == null) { return ""; }
		StringBuffer userIDStr = new StringBuffer();
		if (StringUtil.isNotEmpty(userID.getName())) {
			userIDStr.append(userID.getName()).append("/");
			userIDStr.append(userID.getPassword());
			userIDStr.append("@").append(userID.getIp()).append(":").append(userID.getPort());
		}
		return userIDStr.toString();
	}
	
	public static Map<String, ServiceHost> getAllServiceHost(boolean addRemoteHost) {
		String localHost = null;
		// A LinkedHashMap keeps the local hosts first, in interface order, followed by remote
		// hosts in the order they were found.
		Map<String, ServiceHost> hostMap = new LinkedHashMap<String, ServiceHost>();
		List<String> localIpList = SystemUtil.getLocalIp();
		for (int i = 0; i < localIpList.size(); i++) {
			localHost = localIpList.get(i);
			// Local host keys are "localhost" for an empty address and "<ip>(localhost)"
			// otherwise, so they never collide with the plain-IP keys used for remote hosts.
			if ( StringUtil.isEmpty(localHost) ) {
				localHost = "localhost";
			} else {
				localHost = localHost + "(localhost)";
			}
			ServiceHost host = new ServiceHost(localHost, false);
			// Each local host entry gets the result of its own getOsServiceList(true) call.
			host.setOsServiceList(ServiceUtil.getOsServiceList(true));
			hostMap.put(localHost, host);
		}
		
		if (!addRemoteHost) { return hostMap; }
		String ip = null;
		ConnectData[] connectDatas = null;
		Map<String, String> ipMaskMap = SystemUtil.getRealIpMaskMap();
		for (String str : ipMaskMap.keySet()) {
			ip = str;
			// Only interfaces that are also in the local IP list are used to query the DLL.
			// Records coming back from a local address are skipped, so local services are not
			// listed twice.
			if (!localIpList.contains(ip)) { continue; }
			int subIp = StringUtil.ipToInt(SystemUtil.getBroadcastIp(ip, ipMaskMap.get(ip)));
			connectDatas = ConnectDLL.dll_connect_list_get(subIp);
			if (connectDatas == null) { continue; }
			for (int i = 0; i < connectDatas.length; i++) {
				ip = StringUtil.intToIp(connectDatas[i].getIp());
				if (localIpList.contains(ip)) { continue; }
				OsService osService = tranConnectDataToOsService(connectDatas[i], str); 
				// 只保留自动启动的远程服务
				if (osService.getServiceStartType().getStartType() != 1) {
					continue;
				}
				// A host seen before gets the service added only if no listed service has the same
				// name. The first record for an IP creates a remote ServiceHost keyed by the bare
				// IP.
				if (hostMap.containsKey(ip)) {
					boolean exist = false;
					for (OsService listedService : hostMap.get(ip).getOsServiceList()) {
						if ( listedService.getServiceName().equals(osService.getServiceName()) ) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						hostMap.get(ip).getOsServiceList().add(osService);
					}
					continue;
				}
				ServiceHost host = new ServiceHost(ip, true);
				List<OsService> list = new ArrayList<OsService>();
				list.add(osService);
				host.setOsServiceList(list);
				hostMap.put(ip, host);
			}
		}
		return hostMap;
	}
	
	private static OsService tranConnectDataToOsService(ConnectData connectData, String localIp) {
		OsInstanceService osInstanceService = new OsInstanceService();
		// The service type is always "DB" and the description is a fixed message. State follows
		// is_active: any non-zero value gives 1 and zero gives 2.
		String serviceName = getServiceName(connectData);
		osInstanceService.setDisplayName(serviceName);
		osInstanceService.setServiceName(serviceName);
		osInstanceService.setServiceType("DB");
		osInstanceService.setDescription(Messages.getMessage("ServiceViewer.OsServiceTableViewer.Desc"));
		osInstanceService.setHostName(connectData.getHostname());
		osInstanceService.setRemote(true);
		osInstanceService.setRemoteIp( StringUtil.intToIp(connectData.getIp()) );
		osInstanceService.setLocalIp( localIp );
		osInstanceService.setServiceState(new OsService.OsServiceState(connectData.getIs_active() != 0 ? 1 : 2));
		osInstanceService.setExecutePath(connectData.getImage_path());
		
		// A mode outside 1, 2 and -1 becomes 1, so a record with mode 7 is shown as model 1.
		if (connectData.getMode() == 1 
				|| connectData.getMode() == 2
				|| connectData.getMode() == -1) {
			osInstanceService.setServiceModel( new OsInstanceService.OsServiceModel(connectData.getMode()) );
		} else {
			osInstanceService.setServiceModel( new OsInstanceService.OsServiceModel(1) );
		}
		
		// A start type outside 1, 2, 3 and -1 becomes 1; for example 0 is stored as 1, which lets
		// getAllServiceHost keep the record.
		if (connectData.getStart_type() == 1 
				|| connectData.getStart_type() == 2
				|| connectData.getStart_type() == 3
				|| connectData.getStart_type() == -1) {
			osInstanceService.setServiceStartType(new OsService.OsServiceStartType(connectData.getStart_type()));
		} else {
			osInstanceService.setServiceStartType(new OsService.OsServiceStartType(1));
		}
		
		osInstanceService.setItem(null);
		return osInstanceService;
	}
	
	private static String getServiceName(ConnectData connectData) {
		String serviceName = "";
		// The image path is trimmed first. A path beginning with "/" gives its last segment, so
		// "/opt/bin/DmServiceA" yields "DmServiceA", and a path ending in "/" yields an empty
		// name.
		String imagePath = StringUtil.trimToEmpty(connectData.getImage_path());
		if (imagePath.indexOf("/") == 0) {
			int index = imagePath.lastIndexOf("/");
			if (index == -1) {
				serviceName = "DmService" + connectData.getInst_name();
			} else {
				serviceName = imagePath.substring(index + 1);
			}
		} else {
			// Any empty path, or one not starting with "/", falls back to the fixed prefix plus
			// the instance name, so instance X gives "DmServiceX".
			serviceName = "DmService" + connectData.getInst_name();
		}
		return serviceName;
	}
	
	private static ConnectData[] getConnectDatas() {
		// Builds four ConnectData records from literal values. Two of them share one address with
		// different instance names and ports, and two have is_active set to 0.
		List<ConnectData> dataList = new ArrayList<ConnectData>();
		ConnectData data1 = new ConnectData();
		data1.setHostname("devhost.example");
		data1.setInst_name("DMSERVER1");
		data1.setIs_active(1);
		data1.setPort(5236);
		data1.setIp( StringUtil.ipToInt("192.168.0.111") );
		dataList.add(data1);
		
		ConnectData data2 = new ConnectData();
		data2.setHostname("devhost.example");
		data2.setInst_name("DMSERVER2");
		data2.setIs_active(0);
		data2.setPort(5237);
		data2.setIp( StringUtil.ipToInt("192.168.0.111") );
		dataList.add(data2);
		
		ConnectData data3 = new ConnectData();
		data3.setHostname("devhost3.example");
		data3.setInst_name("DMSERVER3");
		data3.setIs_active(1);
		data3.setPort(5233);
		data3.setIp( StringUtil.ipToInt("192.168.0.113") );
		dataList.add(data3);
		
		ConnectData data4 = new ConnectData();
		data4.setHostname("devhost4.example");
		data4.setInst_name("DMSERVER4");
		data4.setIs_active(0);
		data4.setPort(5236);
		data4.setIp( StringUtil.ipToInt("192.168.0.114") );
		dataList.add(data4);
		
		return dataList.toArray(new ConnectData[0]);
	}
	
	public static boolean canDeleteService(OsService osService) {
		String serviceType = osService.getServiceType();
		// Returns false for the four listed types and for any type that Typeable.isDb accepts.
		// Every other type can be deleted.
		if (Typeable.equals(serviceType, "AMON") || 
				Typeable.equals(serviceType, "JMON") || 
				Typeable.equals(serviceType, "IMON") || 
				Typeable.equals(serviceType, "AP")) {
			return false;
		}
		if (Typeable.isDb(serviceType)) {
			return false;
		}
		return true;
	}
}
