import com.norrolix.serviceviewer.command.StartupHandler;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * Does the workbench's part for the viewer's command: builds an ExecutionEvent and calls the
 * handler, which opens the service viewer.
 */
public class StartupHandlerExample {

	public static void main(String[] args) throws Exception {
		ExecutionEvent event = new ExecutionEvent(null, Collections.emptyMap(), null, null);
		new StartupHandler().execute(event);
	}
}
