/*
 * Holds one controller for the whole process, created with the manager. registerDataCallback adds
 * to the controller's set of listeners for frames no send claims, and nothing removes them.
 */
package app.transport.core;

import app.transport.callback.DataCallback;

/** The one transport of the library: its controller, and the callbacks for frames no send waits for. */
public class TransportManager {
	private static final TransportManager instance = new TransportManager();
	private final TransportController controller = new TransportController();

	public static TransportManager getInstance() {
		return instance;
	}

	public TransportController getController() {
		return controller;
	}

	public void registerDataCallback(DataCallback callback) {
		controller.dataCallbacks.add(callback);
	}
}
