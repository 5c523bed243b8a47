/*
 * Adapts a JFace Action so it can also serve as a workbench window action delegate: the delegate's
 * run(IAction) forwards to the action's own run(), init keeps the window for subclasses, and
 * selection and dispose callbacks do nothing.
 */
package com.norrolix.serviceviewer.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action基类
 */
public abstract class ActionBase extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Set only by init, so it stays null when the action is used directly rather than as a
	 * delegate.
	 */
	protected IWorkbenchWindow window;

	/**
	 * Default constructor.
	 */
	public ActionBase() {
	}

	public ActionBase(String text) {
		super(text);
	}

	public ActionBase(String text, int style) {
		super(text, style);
	}

	/**
	 * Copies the label, id, command id, both images and the accelerator from the given action so
	 * this one looks and binds the same way.
	 */
	public ActionBase(IAction retargetAction) {
		super(retargetAction.getText());
		setId(retargetAction.getId());
		setActionDefinitionId(retargetAction.getActionDefinitionId());
		setImageDescriptor(retargetAction.getImageDescriptor());
		setDisabledImageDescriptor(retargetAction.getDisabledImageDescriptor());
		setAccelerator(retargetAction.getAccelerator());
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Do nothing.
	}

	public void dispose() {
		// Do nothing.
	}
}
