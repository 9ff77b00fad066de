/*
 * Runs onBegin once on its own thread, then repeats onTick until stop() clears running. It ends
 * with onEnd after a normal loop exit, or with onCancel if an interrupt lands during the sleep.
 * The thread is created with the object and start() works only while it is still NEW, so a task
 * cannot be restarted after it ends.
 */
package com.cysanix.pai.saitu.api;

/**
 * Worker thread that calls onTick every period ms (period 0: back to back) until stop().
 */
public abstract class PeriodicTask implements Runnable {
	private final int period;
	private final Thread thread = new Thread(this);
	private volatile boolean running = false;

	public PeriodicTask(int period) {
		this.period = period;
	}

	protected abstract void onBegin();

	protected abstract void onTick();

	protected abstract void onEnd();

	protected abstract void onCancel();

	public void setPriority(int priority) {
		thread.setPriority(priority);
	}

	public void start() {
		if (thread.getState() != Thread.State.NEW) {
			return;
		}
		running = true;
		thread.start();
	}

	public void stop() {
		running = false;
		if (Thread.currentThread() != thread) {
			// Interrupting wakes a sleep at once, giving onCancel. When stop() runs inside onTick
			// no interrupt is sent, so the loop just exits and onEnd runs.
			thread.interrupt();
		}
	}

	@Override
	public void run() {
		onBegin();
		try {
			while (running) {
				onTick();
				if (running && period > 0) {
					Thread.sleep(period);
				}
			}
			onEnd();
		} catch (InterruptedException e) {
			onCancel();
		}
	}
}
