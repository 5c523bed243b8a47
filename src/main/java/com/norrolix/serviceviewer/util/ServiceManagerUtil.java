/*
 * Starts, stops, pauses and restarts operating-system services by running an external command and
 * reporting whether it ran. When SystemUtil.CURRENT_OS is 1 it calls net with the action and
 * service name; otherwise it runs a script named after the service in the bin directory under
 * Globals.DM_HOME, with the action as its argument. Every action goes through execCommand.
 */
package com.norrolix.serviceviewer.util;

import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.Globals;

import java.io.IOException;

public class ServiceManagerUtil {
    private static final String LINUX_DM_BIN_DIR = Globals.DM_HOME + "/bin";
    
    public static boolean startService(String serviceName) {
        if (SystemUtil.CURRENT_OS == 1) {
            String[] command = {"net", "start", serviceName};
            return execCommand(command);
        } else {
            String[] command = {LINUX_DM_BIN_DIR + "/" + serviceName, "start"};
            return execCommand(command);
        }
    }
    
    public static boolean stopService(String serviceName) {
        if (SystemUtil.CURRENT_OS == 1) {
            String[] command = {"net", "stop", serviceName};
            return execCommand(command);
        } else {
            String[] command = {LINUX_DM_BIN_DIR + "/" + serviceName, "stop"};
            return execCommand(command);
        }
    }
    
    public static boolean pauseService(String serviceName) {
        if (SystemUtil.CURRENT_OS == 1) {
            String[] command = {"net", "pause", serviceName};
            return execCommand(command);
        } else {
            String[] command = {LINUX_DM_BIN_DIR + "/" + serviceName, "pause"};
            return execCommand(command);
        }
    }
    
    /**
     * With OS code 1 no resume command is used: the service is stopped and then started, and the
     * start runs only if the stop reported success. Otherwise the script's restart action is run.
     */
    public static boolean resumeService(String serviceName) {
        if (SystemUtil.CURRENT_OS == 1) {
            if (stopService(serviceName)) {
                return startService(serviceName);
            } else {
                return false;
            }
        } else {
            String[] command = {LINUX_DM_BIN_DIR + "/" + serviceName, "restart"};
            return execCommand(command);
        }
    }
    
    /**
     * Unlike resumeService, the start runs even when the stop fails, so the result reflects only
     * the start.
     */
    public static boolean restartService(String serviceName) {
        if (SystemUtil.CURRENT_OS == 1) {
            stopService(serviceName);
            return startService(serviceName);
        } else {
            String[] command = {LINUX_DM_BIN_DIR + "/" + serviceName, "restart"};
            return execCommand(command);
        }
    }
    
    /**
     * Returns false if the process cannot be started or if closing its streams or waiting throws.
     * It returns true once the process has ended, since the exit value is never read, so a command
     * that fails with a nonzero code still counts as success.
     */
    private static boolean execCommand(String[] command) {
        Process process = null;
        try {
            // The output is discarded, not left to a closed pipe that would end the command at its
            // first message.
            process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            return false;
        }
        try {
            // 关闭进程的输入输出流
            process.getErrorStream().close();
            process.getInputStream().close();
            // Closing the process's input gives the command end-of-input, so anything it reads
            // from stdin does not block.
            process.getOutputStream().close();
            // 等待命令执行完成后再返回
            process.waitFor();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
