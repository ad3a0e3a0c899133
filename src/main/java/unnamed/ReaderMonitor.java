package unnamed;

final class ReaderMonitor implements Runnable {

	private final PacketReader reader;

	ReaderMonitor(PacketReader reader) {

		this.reader = reader;
	}

	public final void run() {

		while (!PacketReader.isStopped(reader)) {

			/*
			 *  Verify whether the current attempt to
			 *  connect is still active and whether it
			 *  timed out.
			 */
			reader.checkTimeout();

			/*
			 *  Verify whether there are any requests
			 *  that sit in the queue for too long
			 *  without obtaining a reply.
			 */
			if (reader.listener.getState() == 2) {

				reader.expireRequests();
			}

			try {

				Thread.sleep(1000);

			} catch (InterruptedException e) {
			}
		}
	}
}
