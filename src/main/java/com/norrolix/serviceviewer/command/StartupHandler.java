/*
 * Defines a command handler that, each time the command executes, creates a new Startup, starts it
 * with a null argument and returns null.
 */
package com.norrolix.serviceviewer.command;

import com.norrolix.serviceviewer.Startup;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class StartupHandler extends AbstractHandler
{
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    Startup startup = new Startup();
    startup.start(null);
    return null;
  }
}
