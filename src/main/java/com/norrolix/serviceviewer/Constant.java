/*
 * Compile-time switches for the service viewer: remote support follows a shared global flag, and
 * the other two are fixed off.
 */
package com.norrolix.serviceviewer;

import com.norrolix.tool.Globals;

public class Constant {

	/** 是否有远程管理 */
	public static final boolean HAS_REMOTE_SERVICE = Globals.HAS_REMOTE_SERVICE;

	/** 是否支持远程管理其他主机上的数据库 */
	public static final boolean HAS_REMOTE_OTHER_SERVICE = false;

	/** 是否支持远程修改 */
	public static final boolean MODIFY_REMOTE_SERVICE = false;

}
