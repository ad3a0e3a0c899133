package xmsn.model;

/**
 * Background watchdog task that monitors request timeouts and
 * retries pending requests at 1-second intervals.
 */
final class WatchdogTask implements Runnable {
	private final HttpProxy reader;

	WatchdogTask(HttpProxy proxy) {
		reader = (proxy);
	}

	public final void run() {
		do {
			if (HttpProxy.isStopRequested(reader)) {
				break;
			}

			reader.checkTimeout();

			if (reader.connection.getState() == 2) {
				reader.retryPendingRequests();
			}
			
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ignored) {
			}
		} while (true);
	}
}
