/* Stand-in for the maker's ASM mirror server process model: its dcr ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmASMSvrM extends BaseDmProcess {

	public DmASMSvrM() {
		super("ASMM", getDcrIniPathParamKey(false));
	}

	public void setDcrIniPath(String path) {
		setParam(getDcrIniPathParamKey(false), path);
	}
}
