/* Stand-in for the maker's service script writer: the POSIX sh script that starts, stops and pauses a process. */
package com.norrolix.common.osservice.dm.script;

import com.norrolix.common.osservice.dm.DmOsServiceTypeUtil;
import com.norrolix.common.osservice.dm.model.process.BaseDmProcess;

import java.util.Locale;
import java.util.Map;

public class LinuxServiceShellWriter {

	/** The script's code after its settings; @EXE@ names the program, @ARGS@ the lines that build its arguments. */
	private static final String BODY = String.join("\n",
		"# The service name is the script's file name (links in /etc/rc?.d lead back to it).",
		"script=$(readlink -f \"$0\" 2>/dev/null) || script=$0",
		"name=${script##*/}",
		"program=$DM_HOME/bin/@EXE@",
		"pid_file=$DM_HOME/log/$name.pid",
		"out_file=$DM_HOME/log/$name.out",
		"",
		"# Prints running, paused or stopped.",
		"state() {",
		"\tpid=$(cat \"$pid_file\" 2>/dev/null)",
		"\tcase \"$pid\" in ''|*[!0-9]*) echo stopped; return;; esac",
		"\tcase \"$(ps -o args= -p \"$pid\" 2>/dev/null)\" in *\"$program\"*) ;; *) echo stopped; return;; esac",
		"\tcase \"$(ps -o stat= -p \"$pid\" 2>/dev/null)\" in *T*) echo paused;; *Z*) echo stopped;; *) echo running;; esac",
		"}",
		"",
		"start() {",
		"\tif [ \"$IS_DISABLED\" = \"true\" ]; then",
		"\t\techo \"Service $name is disabled.\" >&2",
		"\t\texit 1",
		"\tfi",
		"\tif [ \"$(state)\" != stopped ]; then",
		"\t\techo \"Service $name is already running.\"",
		"\t\treturn 0",
		"\tfi",
		"\tmkdir -p \"$DM_HOME/log\" || exit 1",
		"\tset --",
		"@ARGS@",
		"\t\"$program\" \"$@\" </dev/null >\"$out_file\" 2>&1 &",
		"\techo $! >\"$pid_file\"",
		"\tsleep 1",
		"\tif [ \"$(state)\" = stopped ]; then",
		"\t\trm -f \"$pid_file\"",
		"\t\tcat \"$out_file\" >&2",
		"\t\techo \"Its output is in $out_file.\" >&2",
		"\t\texit 1",
		"\tfi",
		"\techo \"Service $name started.\"",
		"}",
		"",
		"stop() {",
		"\tpid=$(cat \"$pid_file\" 2>/dev/null)",
		"\tif [ \"$(state)\" != stopped ]; then",
		"\t\tkill -CONT \"$pid\" 2>/dev/null",
		"\t\tkill -TERM \"$pid\" 2>/dev/null",
		"\t\ti=0",
		"\t\twhile [ \"$(state)\" != stopped ]; do",
		"\t\t\ti=$((i + 1))",
		"\t\t\t[ $i -eq 100 ] && kill -KILL \"$pid\" 2>/dev/null",
		"\t\t\tif [ $i -gt 120 ]; then",
		"\t\t\t\techo \"Service $name did not stop.\" >&2",
		"\t\t\t\texit 1",
		"\t\t\tfi",
		"\t\t\tsleep 0.1",
		"\t\tdone",
		"\tfi",
		"\trm -f \"$pid_file\"",
		"\techo \"Service $name stopped.\"",
		"}",
		"",
		"# signal STOP|CONT: pauses or resumes a started program.",
		"signal() {",
		"\tpid=$(cat \"$pid_file\" 2>/dev/null)",
		"\tif [ \"$(state)\" = stopped ]; then",
		"\t\techo \"Service $name is not running.\" >&2",
		"\t\texit 1",
		"\tfi",
		"\tkill -\"$1\" \"$pid\" || exit 1",
		"}",
		"",
		"case \"$1\" in",
		"start) start ;;",
		"stop) stop ;;",
		"restart) stop; start ;;",
		"status) state ;;",
		"pause) signal STOP ;;",
		"continue) signal CONT ;;",
		"*) echo \"Usage: $0 {start|stop|restart|status|pause|continue}\" >&2; exit 2 ;;",
		"esac",
		"exit 0",
		"");

	private final BaseDmProcess process;
	private boolean disable;

	public LinuxServiceShellWriter(BaseDmProcess process) {
		this.process = process;
	}

	/** A disabled script refuses to start (IS_DISABLED="true"). */
	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public String getScriptContent() {
		String type = process.getType();
		String exe = DmOsServiceTypeUtil.getOsServiceExeName(type, true);
		StringBuilder s = new StringBuilder("#!/bin/sh\n");
		s.append("### BEGIN INIT INFO\n");
		s.append("# Provides:          ").append(DmOsServiceTypeUtil.getOsServiceNamePrefix(type)).append('\n');
		s.append("# Required-Start:    $local_fs $remote_fs $network\n");
		s.append("# Required-Stop:     $local_fs $remote_fs $network\n");
		s.append("# Default-Start:     2 3 4 5\n");
		s.append("# Default-Stop:      0 1 6\n");
		s.append("# Short-Description: ").append(DmOsServiceTypeUtil.getDmOsServiceDesc(type, Locale.US)).append('\n');
		s.append("### END INIT INFO\n");
		s.append("#\n# Usage: <script> start|stop|restart|status|pause|continue\n\n");
		s.append("# Settings: one NAME=\"value\" line each.\n");
		setting(s, "DM_HOME", process.getDmHome());
		StringBuilder args = new StringBuilder();
		for (Map.Entry<String, String> param : process.getParams().entrySet()) {
			String key = param.getKey();
			setting(s, key, param.getValue());
			String arg = key.toLowerCase(Locale.ROOT) + "=$" + key;
			if (key.equals(BaseDmProcess.getMountParamKey(false))) {
				args.append("\tcase \"$").append(key).append("\" in mount) set -- \"$@\" mount ;; ?*) set -- \"$@\" \"")
						.append(arg).append("\" ;; esac\n");
			} else {
				args.append("\t[ -n \"$").append(key).append("\" ] && set -- \"$@\" \"").append(arg).append("\"\n");
			}
		}
		setting(s, "IS_DISABLED", disable ? "true" : "");
		s.append('\n');
		s.append(BODY.replace("@EXE@", exe).replace("@ARGS@\n", args.toString()));
		return s.toString();
	}

	private static void setting(StringBuilder s, String name, String value) {
		s.append(name).append("=\"");
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '"' || c == '$' || c == '`') {
				s.append('\\');
			}
			s.append(c);
		}
		s.append("\"\n");
	}
}
