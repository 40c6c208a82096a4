/*
 * Runs a subclass's doInBackground off the caller's thread.
 */
package com.ellaza.android.net;

/**
 * A task whose doInBackground runs on a new thread that carries the task's name.
 */
public abstract class NamedAsyncTask<Params, Progress, Result> {

	private final String name;

	public NamedAsyncTask(String name) {
		this.name = name;
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * Every call starts a fresh thread, with no pool or queue, and the Result that doInBackground
	 * returns is not used.
	 */
	public final void execute(final Params... params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doInBackground(params);
			}
		}, name).start();
	}
}
