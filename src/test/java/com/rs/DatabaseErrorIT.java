/*
 * Checks what a migration logs and which exit code it returns when its target database cannot be
 * connected to, using one channel row in a 3.3.2 database as input.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The error log and exit code when the new database cannot be reached. */
public class DatabaseErrorIT {
	@Test
	public void anUnreachableNewDatabaseExitsWithTheMostUrgentDatabaseCode() throws Exception {
		SolvelixDatabase oldDb = SolvelixDatabase.create("olderr", "3x", "3.3.2");
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", Migration342IT.INBOUND_ID, "Inbound HL7 to DBXML", 1, Migration342IT.channel(Migration342IT.INBOUND_ID, "Inbound HL7 to DBXML", "T0xE"));
		// The target is a database path on the local host that the test expects to be unreachable;
		// no backup file is passed.
		Migration run = Migration.run("err", oldDb.url(), "localhost/3050:/var/lib/solvelix/it-missing.fdb");
		String log = run.errorLog();
		// Code 100 must be the first log line, while codes 101 and 103 only need to appear; the
		// exit code matches the first entry.
		assertTrue(log, log.startsWith("Error code: 100 - Unable to connect to the current DB\n"));
		assertTrue(log, log.contains("Error code: 101 - Unable to migrate Alerts"));
		assertTrue(log, log.contains("Error code: 103 - Unable to migrate Solvelix Settings"));
		assertEquals(100, run.exitCode);
	}
}
