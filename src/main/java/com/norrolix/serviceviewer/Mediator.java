/*
 * Holds references that the viewer's widgets share. Startup creates one Mediator and passes it to
 * the InfoText and OsServiceTableViewer constructors. It stores the host combo only in remote
 * mode. The static exception map is shared by all instances.
 */
package com.norrolix.serviceviewer;

import com.norrolix.serviceviewer.model.ServerLogException;
import com.norrolix.serviceviewer.view.InfoText;
import com.norrolix.serviceviewer.view.OsServiceTableViewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Combo;

/**
 * <p>
 * 说明：中间件。
 * </p>
 * 
 */
public class Mediator {

    public InfoText infoText;

    private OsServiceTableViewer osServiceTableViewer;

    /**
     * Startup sets this only when remote service support is on, so it stays null otherwise and
     * callers must check for that.
     */
    private Combo hostCombo;

    // value:日志信息异常
    public static Map<String, ServerLogException> SERVER_LOG_EXCEPTION_MAP = new HashMap<String, ServerLogException>();

    public InfoText getInfoText() {
        return infoText;
    }

    public void setInfoText(InfoText infoText) {
        this.infoText = infoText;
    }

    public OsServiceTableViewer getOsServiceTableViewer() {
        return osServiceTableViewer;
    }

    public void setOsServiceTableViewer(OsServiceTableViewer osServiceTableViewer) {
        this.osServiceTableViewer = osServiceTableViewer;
    }

    public Combo getHostCombo() {
        return hostCombo;
    }

    public void setHostCombo(Combo hostCombo) {
        this.hostCombo = hostCombo;
    }

}
