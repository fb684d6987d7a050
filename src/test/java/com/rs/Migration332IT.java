/*
 * Fills a 3.3.2 old database with the two channels of Migration342IT, relabelled as 3.3.2, plus
 * four configuration rows. It then migrates it once into a 3.4.2 database and checks the
 * configuration rows, the channel group file and the dependency ids. All tests read the same
 * static run and newDb.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** A whole run on a 3.3.2 old database: settings, data pruner, channel groups and dependencies. */
public class Migration332IT {
	static SolvelixDatabase newDb;
	static Migration run;

	@BeforeClass
	public static void migrate() throws Exception {
		SolvelixDatabase oldDb = SolvelixDatabase.create("old332", "3x", "3.3.2");
		// replace changes every "3.4.2" in the channel text, so each version attribute reads
		// 3.3.2.
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", Migration342IT.INBOUND_ID, "Inbound HL7 to DBXML", 1, Migration342IT.channel(Migration342IT.INBOUND_ID, "Inbound HL7 to DBXML", "T0xE").replace("3.4.2", "3.3.2"));
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", Migration342IT.OUTBOUND_ID, "Outbound DBXML to HL7 XML", 1, Migration342IT.channel(Migration342IT.OUTBOUND_ID, "Outbound DBXML to HL7 XML", "T0xE").replace("3.4.2", "3.3.2"));
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "core", "server.name", "Old Server");
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "core", "smtp.props", "<properties version=\"3.3.2\"/>");
		// The test expects the two core rows inserted before this pruner row, but not
		// after.pruner, which is inserted after it.
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "Data Pruner", "pollingProperties", "<pollingProperties version=\"3.3.2\"/>");
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "core", "after.pruner", "not leading");
		newDb = SolvelixDatabase.create("new332", "3x", "3.4.2");
		run = Migration.run("332", oldDb.url(), newDb.url());
	}

	@Test
	public void leadingCoreSettingsAndTheDataPrunerAreWrittenWithTheirVersionsRaised() throws Exception {
		assertEquals(run.output, 0, run.exitCode);
		// smtp.props and pollingProperties get version 3.4.2; ordering by category and then name
		// puts Data Pruner first.
		assertEquals(Arrays.asList("Data Pruner | pollingProperties | <pollingProperties version=\"3.4.2\"/>", "core | server.name | Old Server",
				"core | smtp.props | <properties version=\"3.4.2\"/>"), newDb.rows("SELECT * FROM CONFIGURATION ORDER BY CATEGORY, NAME"));
	}

	@Test
	public void channelGroupsAreBuiltFromTheBackupWithTheProcessedChannels() throws Exception {
		// The import list holds an importchannelgroup line that points into the run's destination
		// folder.
		assertTrue(run.importTxt(), run.importTxt().contains("importchannelgroup \"" + run.destination.getPath() + "/"));
		String group = run.file("Solvelix Interface");
		assertTrue(group, group.startsWith("<channelGroup"));
		assertTrue(group, group.contains("<name>Solvelix Interface</name>"));
		// both channels of the group that were processed, the unknown id left out
		int inbound = group.indexOf("<name>Inbound HL7 to DBXML</name>"), outbound = group.indexOf("<name>Outbound DBXML to HL7 XML</name>");
		// indexOf gives -1 for a missing name, so both positions must be found and the inbound
		// channel must come first.
		assertTrue(group, inbound > 0 && outbound > inbound);
		assertTrue(group, !group.contains("dead"));
	}

	@Test
	public void dependencyIdsFromTheBackupAreWrittenIntoTheChannels() throws Exception {
		// The old database has no channelDependencies row, so the inbound id written as the
		// outbound channel's only dependency comes from the backup.
		assertTrue(run.file("Outbound DBXML to HL7 XML").contains("<dependencyIds><string>" + Migration342IT.INBOUND_ID + "</string></dependencyIds>"));
	}
}
