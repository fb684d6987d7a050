/*
 * Starts the packaged program with no extra JVM options and bad arguments, then checks that it
 * exits with code 1 and prints the matching message. Three arguments trigger the count check.
 * Seven arguments with a blank one, a file in the folder position or a missing file trigger the
 * single checks.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** The start job: the argument checks of the packaged program. */
public class StartIT {
	private static Migration start(String... args) throws Exception {
		return Migration.start(Collections.<String>emptyList(), args);
	}

	@Test
	public void wrongArgumentCountPrintsTheSevenParameters() throws Exception {
		Migration run = start("a", "b", "c");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("You should pass seven parameters"));
	}

	@Test
	public void blankFolderAndFileArgumentsExitWithOne() throws Exception {
		File folder = Files.createTempDirectory("start").toFile();
		String file = Files.createTempFile(folder.toPath(), "backup", ".xml").toString();
		String dir = folder.getPath();

		// Only the fifth argument is blank and the others are valid, so the blank check alone is
		// hit.
		Migration blank = start("db", "log", dir, file, " ", file, file);
		assertEquals(1, blank.exitCode);
		assertTrue(blank.output, blank.output.contains("The input parameter is invalid"));

		Migration notFolder = start("db", "log", file, file, "new", file, file);
		assertEquals(1, notFolder.exitCode);
		assertTrue(notFolder.output, notFolder.output.contains("index 2 should be a directory"));

		// The last argument names a file that was never created in the temp folder.
		Migration missingFile = start("db", "log", dir, file, "new", file, dir + "/none.xml");
		assertEquals(1, missingFile.exitCode);
		assertTrue(missingFile.output, missingFile.output.contains("index 4 or 6 should be a file"));
	}
}
