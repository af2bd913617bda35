package com.prinotix.tools.app2sd.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A shell started through su. Its error output is joined to its output, and a reader thread
 * queues each line it prints, so that a command's output can be read up to a marker line.
 */
public class RootShell {

	private static final long START_TIMEOUT_MS = 5000;
	private static final String MARKER = "--app2sd-command-end--";
	/** Queued by the reader thread when the shell's output ends. */
	private static final String END = new String("end");

	private final Process mProcess;
	private final LinkedBlockingQueue<String> mLines = new LinkedBlockingQueue<String>();
	private boolean mRootValid = false;

	public static class RootDeniedException extends Exception {
		public RootDeniedException(String message) {
			super(message);
		}
	}

	/**
	 * Starts su and returns the shell once it answers as uid 0.
	 */
	public static RootShell startShell() throws IOException, TimeoutException,
			RootDeniedException {
		RootShell shell = new RootShell(Runtime.getRuntime().exec("su"));
		String answer;
		try {
			answer = shell.run("exec 2>&1\nid\n", START_TIMEOUT_MS);
		} catch (TimeoutException e) {
			shell.mProcess.destroy();
			throw e;
		}
		if (answer == null || !answer.contains("uid=0")) {
			shell.mProcess.destroy();
			throw new RootDeniedException(answer == null ? "su ended" : "su answered: " + answer);
		}
		shell.mRootValid = true;
		return shell;
	}

	private RootShell(Process process) {
		mProcess = process;
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						mLines.add(line);
					}
				} catch (IOException e) {
					// the stream closes as the shell ends
				}
				mLines.add(END);
			}
		}, "RootShell-reader");
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isRootValid() {
		return mRootValid && mProcess.isAlive();
	}

	/**
	 * Writes the command and reads what it prints up to the marker. Returns null when the shell has
	 * ended; a timeout of 0 waits as long as the command runs.
	 */
	private synchronized String run(String command, long timeoutMs) throws TimeoutException {
		try {
			OutputStream out = mProcess.getOutputStream();
			out.write((command + "echo " + MARKER + "\n").getBytes());
			out.flush();
		} catch (IOException e) {
			return null;
		}
		StringBuilder output = new StringBuilder();
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			String line;
			try {
				if (timeoutMs == 0) {
					line = mLines.take();
				} else {
					line = mLines.poll(deadline - System.currentTimeMillis(),
							TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
			if (line == null) {
				throw new TimeoutException("no answer from su");
			}
			if (line == END) {
				mLines.add(END);
				return null;
			}
			if (line.endsWith(MARKER)) {
				output.append(line, 0, line.length() - MARKER.length());
				return output.toString();
			}
			output.append(line).append('\n');
		}
	}

	public static class Command {

		private final String mCommand;

		public Command(String command) {
			mCommand = command;
		}

		/**
		 * Runs the command in the shell and returns what it printed, or "" where the shell has died.
		 */
		public String execute(RootShell shell) {
			try {
				String result = shell.run(mCommand, 0);
				return result == null ? "" : result;
			} catch (TimeoutException e) {
				return "";
			}
		}
	}
}
