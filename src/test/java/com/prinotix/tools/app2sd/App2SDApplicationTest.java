/*
 * Checks two things the running application sets up: a root shell, fetched through
 * App2SDApplication.getRootProcess once it is ready, that runs commands with errors merged into
 * output, and a crash handler that leaves a log under LocalPath.LOG_DIR on external storage.
 */
package com.prinotix.tools.app2sd;

import static com.prinotix.tools.app2sd.PhoneStart.waitFor;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.prinotix.tools.app2sd.report.LocalPath;
import com.prinotix.tools.app2sd.util.RootShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class App2SDApplicationTest {

	@Test
	public void theAppsRootShellRunsCommands() throws Exception {
		waitFor(() -> App2SDApplication.getRootProcess(RuntimeEnvironment.getApplication()) != null);
		RootShell shell = App2SDApplication.getRootProcess(RuntimeEnvironment.getApplication());
		assertTrue(shell.isRootValid());
		String output = new RootShell.Command("id; printf one; ls /no-such-file\n").execute(shell);
		assertTrue(output, output.startsWith("uid=0(root)"));
		// printf prints no newline, so "one" starts its own line after the output of id and is
		// followed directly by the error of ls.
		assertTrue(output, output.contains("\none"));
		// The ls error reaches the output because the shell joined its error output to its output
		// when it started.
		assertTrue(output, output.contains("/no-such-file"));
	}

	@Test
	public void anUncaughtExceptionLeavesACrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("crash for the log");
		}, "crashing");
		thread.start();
		// The uncaught handler runs on the dying thread before it ends, so after join the log is
		// written.
		thread.join();
		File[] logs = new File(Environment.getExternalStorageDirectory() + LocalPath.LOG_DIR)
				.listFiles();
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		assertTrue(log, log.contains("Thread: crashing"));
		assertTrue(log, log.contains("IllegalStateException: crash for the log"));
		assertTrue(log, log.contains("at com.prinotix.tools.app2sd.App2SDApplicationTest"));
	}
}
