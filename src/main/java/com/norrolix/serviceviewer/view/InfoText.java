/*
 * SWT HTML text panel that shows actions and a description for the service selected in the service
 * table. It registers itself with the Mediator on construction and reads the table back through
 * that same Mediator. drawInfoText builds the HTML: the escaped display name, stop and restart
 * links for state 1, a start link for state 2, a property link for every state, and a description
 * looked up by the service's executable name. openLink runs the table action that matches a
 * clicked href, then redraws the panel for the same service.
 */
package com.norrolix.serviceviewer.view;

import com.norrolix.common.gui.text.HtmlText;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.osservice.dm.DmOsServiceTypeUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.serviceviewer.Mediator;
import com.norrolix.tool.model.OsService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class InfoText extends HtmlText {

    private Mediator mediator;
    
    public InfoText(Composite parent, Mediator mediator) {
        super(parent, SWT.FLAT | SWT.WRAP);
        // The mediator is handed the panel before the field is assigned, using the constructor
        // argument.
        mediator.setInfoText(this);
        this.mediator = mediator;
    }
    
    @Override
    public boolean isUnderlineForHyperlink() {
        return true;
    }
    
    @Override
    public void openLink(String href) {
        OsServiceTableViewer osServiceTableViewer = mediator.getOsServiceTableViewer();
        // With nothing selected, a click runs no action and the panel is not redrawn.
        if (osServiceTableViewer.getSelectionElements() == null || osServiceTableViewer.getSelectionElements().length == 0) {
            return;
        }
        // Only the first selected element is used, and it is read before any action runs, so the
        // redraw below shows this same object.
        OsService osService = (OsService)osServiceTableViewer.getSelectionElements()[0];
        // Each href is compared on its own; an unrecognized href runs no action but still leads to
        // the redraw.
        if (StringUtil.equals(href, "start")) {
            osServiceTableViewer.getStartAction().run();
        }
        if (StringUtil.equals(href, "stop")) {
            osServiceTableViewer.getStopAction().run();
        }
        if (StringUtil.equals(href, "restart")) {
            osServiceTableViewer.getRestartAction().run();
        }
        if (StringUtil.equals(href, "property")) {
            osServiceTableViewer.getPropertyAction().run();
        }
        
        // 执行完后重绘InfoText
        drawInfoText(osService);
    }
    
    public void drawInfoText(OsService osService) {
        // A null service shows the startup message in place of the service details.
        if (osService == null) {
            setText(Messages.getMessage("ServiceViewer.Startup.InfoText.Text"));
            return;
        }
        StringBuffer infoTextStr = new StringBuffer();
        infoTextStr.append("<html>");
        
        // "&" must be replaced first, or the "&" inside the new "&lt;" and "&gt;" would be escaped
        // again, e.g. "<" would end up as "&amp;lt;".
        infoTextStr.append("<b>" + osService.getDisplayName().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</b>" + "<br/>");
        infoTextStr.append("<br/>");
        
        // 1: 运行中, 2: 已停止
        if (osService.getServiceState().getState() == 1) {
            infoTextStr.append("<p><a href=\"stop\"><font color=\"#0000FF\">");
            infoTextStr.append(Messages.getMessage("ServiceViewer.Operation.Stop"));
            infoTextStr.append("</font></a></p>");
            infoTextStr.append("<p>" + Messages.getMessage("ServiceViewer.Value.ThisService") + "</p>" + "<br/>");
            infoTextStr.append("<p><a href=\"restart\"><font color=\"#0000FF\">");
            infoTextStr.append(Messages.getMessage("ServiceViewer.Operation.Restart"));
            infoTextStr.append("</font></a></p>");
            infoTextStr.append("<p>" + Messages.getMessage("ServiceViewer.Value.ThisService") + "</p>" + "<br/>");
        } else if (osService.getServiceState().getState() == 2) {
            infoTextStr.append("<p><a href=\"start\"><font color=\"#0000FF\">");
            infoTextStr.append(Messages.getMessage("ServiceViewer.Operation.Start"));
            infoTextStr.append("</font></a></p>");
            infoTextStr.append("<p>" + Messages.getMessage("ServiceViewer.Value.ThisService") + "</p>" + "<br/>");
        }
        infoTextStr.append("<p><a href=\"property\"><font color=\"#0000FF\">");
        infoTextStr.append(Messages.getMessage("ServiceViewer.Operation.Property"));
        infoTextStr.append("</font></a><br/></p>");
        infoTextStr.append("<br/>");
        
        infoTextStr.append("<p><b>" + Messages.getMessage("ServiceViewer.Value.Desc") + ":" + "</b></p><br/>");
        // The message key is "ServiceViewer.info." followed by the executable name, so a service
        // whose name is X is described by key ServiceViewer.info.X.
        infoTextStr.append("<p>" + Messages.getMessage("ServiceViewer.info." + DmOsServiceTypeUtil.getOsServiceExeName(osService.getServiceType(), true)) + "</p>" + "<br/>");
        infoTextStr.append("</html>");
        
        setText(infoTextStr.toString());
    }
    
}
