/*
 * Serializable record of one server log entry: the date as both text and a long, a numeric level,
 * a program type, two identifiers and the message text. Static helpers map between level text and
 * the level numbers 0 to 3.
 */
package com.norrolix.serviceviewer.model;

import java.io.Serializable;

public class ServerLogItem implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static int LOG_LEVEL_ERROR = 2;
	
	public static int LOG_LEVEL_WARN = 1;
	
	public static int LOG_LEVEL_INFO = 0;
	
	public static int LOG_LEVEL_FATAL = 3;

	private String dateStrVal;
	
	private long dateLongVal;
	
	private int logLevel;
	
	private String programType;
	
	private String id1;
	
	private String id2;
	
	private String log;
	public ServerLogItem() {
		super();
	}

	public String getDateStrVal() {
		return dateStrVal;
	}

	public void setDateStrVal(String dateStrVal) {
		this.dateStrVal = dateStrVal;
	}

	public long getDateLongVal() {
		return dateLongVal;
	}

	public void setDateLongVal(long dateLongVal) {
		this.dateLongVal = dateLongVal;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getId1() {
		return id1;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public String getId2() {
		return id2;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
	
	/**
	 * Matches by substring, testing ERROR, then WARNING, then FATAL, so "[ERROR]" gives 2 and text
	 * holding both ERROR and FATAL also gives 2; null, blank or unmatched text gives INFO (0).
	 */
	public static int getLogLevel(String logLevelStr) {
		if (logLevelStr == null || logLevelStr.trim().length() == 0) {
			return LOG_LEVEL_INFO;
		}
		if (logLevelStr.contains("ERROR")) {
			return LOG_LEVEL_ERROR;
		} else if (logLevelStr.contains("WARNING")) {
			return LOG_LEVEL_WARN;
		} else if (logLevelStr.contains("FATAL")) {
			return LOG_LEVEL_FATAL;
		}
		return LOG_LEVEL_INFO;
	}
	
	public String getLogLevelStr(){
		return getLogLevelStr(logLevel);
	}

	/**
	 * Inverse of getLogLevel(String) for the three tagged levels, e.g. 1 gives "[WARNING]", which
	 * maps back to 1. INFO and any other number give an empty string, so info entries carry no
	 * tag.
	 */
	public static String getLogLevelStr(int logLevel) {
		if (logLevel == LOG_LEVEL_ERROR) {
			return "[ERROR]";
		} else if (logLevel == LOG_LEVEL_WARN) {
			return "[WARNING]";
		}else if(logLevel == LOG_LEVEL_FATAL){
			return "[FATAL]";
		}
		return "";
	}

}
