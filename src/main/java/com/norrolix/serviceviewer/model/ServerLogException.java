/*
 * Checked exception carrying a message together with a warning flag that is fixed at construction
 * and read through isWarningException.
 */
package com.norrolix.serviceviewer.model;

public class ServerLogException extends Exception{
	
	private boolean isWarningException;
	
	private static final long serialVersionUID = 1L;
	public ServerLogException(String message,boolean isWarningException) {
		super(message);
		this.isWarningException = isWarningException;
	}
	
	public boolean isWarningException() {
		return isWarningException;
	}
	
}
