/*
 * Builds a VERSION 9 old database and migrates it once, in a @BeforeClass step, into a fresh 3.4.2
 * database; the tests then check the result. The old database holds two channels whose parts sit
 * in separate columns, one alert with its channel and recipient rows, and four Message Pruner
 * settings. The first three tests read the channel files the run wrote, and the pruner test reads
 * the rows of the new database. The last test rewrites a row of the shared old database and
 * migrates again into a separate database. That does not disturb the others, which read only the
 * first run's files and newDb.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** A whole run on a 2.2.1 old database (VERSION 9): assembled channels, alerts and the pruner. */
public class Migration221IT {
	/**
	 * The inbound channel's Channel Writer destination names OUTBOUND_ID as its host, and the run
	 * turns that id into the outbound channel's name inside a routing script.
	 */
	static final String INBOUND_ID = "d199ef08-fb7b-4658-9441-041fc4bd2f60", OUTBOUND_ID = "357b41ab-0947-49a0-abc1-d42effc01993";
	/**
	 * oldDb is kept because the last test rewrites one of its rows and migrates it a second time.
	 */
	static SolvelixDatabase oldDb, newDb;
	static Migration run;

	/** Inserts a 2.x channel row. */
	static void channel(SolvelixDatabase db, String id, String name, int enabled, String source, String destinations, String properties, String deployScript) throws Exception {
		// Fourteen values in the column order of the 2.x CHANNEL table; the description wraps the
		// name in angle brackets so that the written file must escape them, and the timestamp text
		// ends in .25, which the first test expects as 250 ms.
		db.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, name, "Old <" + name + ">", enabled, "2.2.1.5861", 4,
				Timestamp.valueOf("2016-05-01 10:20:30.25"), source, destinations, properties, "return message;", "return;", deployScript, "return;");
	}

	/**
	 * Runs once, before any test; every test then reads the run and newDb it leaves behind.
	 */
	@BeforeClass
	public static void migrate() throws Exception {
		// Schema "2x" with VERSION 9 makes this an old 2.2.1 database.
		oldDb = SolvelixDatabase.create("old221", "2x", "9");
		// Enabled channel: an LLP Listener source whose inbound template "old" the run replaces, a
		// Channel Writer destination aimed at OUTBOUND_ID, and a max_message_age of -1.
		channel(oldDb, INBOUND_ID, "Inbound HL7 to DBXML", 1, "<connector><name>sourceConnector</name><transformer><inboundTemplate>old</inboundTemplate></transformer><transportName>LLP Listener</transportName></connector>",
				"<list><connector><name>To Outbound</name><properties><property name=\"DataType\">Channel Writer</property><property name=\"host\">" + OUTBOUND_ID
						+ "</property><property name=\"template\">${message.encodedData}</property></properties><transportName>Channel Writer</transportName><enabled>true</enabled></connector></list>", "<properties><property name=\"max_message_age\">-1</property></properties>", "return;");
		// Disabled channel with a disabled destination, a message age of 45, store_messages false,
		// and a deploy script holding <, && and quotes that the written file must XML-encode.
		channel(oldDb, OUTBOUND_ID, "Outbound DB to DBXML", 0, "<connector><name>sourceConnector</name></connector>",
				"<list><connector><name>HL7 Outbound</name><enabled>false</enabled></connector></list>",
				"<properties><property name=\"max_message_age\">45</property><property name=\"store_messages\">false</property></properties>",
				"globalMap.put('IntegrationSiteName', 'Old Site');\nif (retries < 3 && ready) return;");
		// Alert 7 is enabled, matches .*Timeout.* and has a template and a subject; the double
		// space in its name must survive into the new ALERT row.
		oldDb.execute("INSERT INTO ALERT VALUES(?, ?, ?, ?, ?, ?)", "7", "Outbound  Errors Alert", 1, ".*Timeout.*", "Error: ${error}", "Outbound failed");
		// Links alert 7 to the outbound channel; the channel id must appear inside the written
		// alert model.
		oldDb.execute("INSERT INTO CHANNEL_ALERT VALUES(?, ?)", OUTBOUND_ID, "7");
		// One e-mail recipient for alert 7, which the alert test looks for in the model.
		oldDb.execute("INSERT INTO ALERT_EMAIL VALUES(?, ?)", "7", "ops@example.org");
		// The pruner test expects this weekly interval on Monday to come out as weekly true with
		// TIME polling.
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "Message Pruner", "interval", "weekly");
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "Message Pruner", "dayOfWeek", "Monday");
		// The 12-hour 02:30 PM becomes pollingHour 14 and pollingMinute 30.
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "Message Pruner", "time", "02:30 PM");
		// This block size is not carried over: the new Data Pruner row holds 50.
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "Message Pruner", "pruningBlockSize", "20");
		// The target is an empty 3.x schema at VERSION 3.4.2; the run gets a name and both
		// database URLs.
		newDb = SolvelixDatabase.create("new221", "3x", "3.4.2");
		run = Migration.run("221", oldDb.url(), newDb.url());
	}

	@Test
	public void columnsAreAssembledIntoAChannel() throws Exception {
		// Appending the program output and error log to the message shows why the run failed when
		// the exit code is not 0.
		assertEquals(run.output + run.errorLog(), 0, run.exitCode);
		String inbound = run.file("Inbound HL7 to DBXML");
		assertTrue(inbound, inbound.startsWith("<channel>"));
		assertTrue(inbound, inbound.contains("<id>" + INBOUND_ID + "</id>"));
		// The angle brackets of the description are written as &lt; and &gt;.
		assertTrue(inbound, inbound.contains("<description>Old &lt;Inbound HL7 to DBXML&gt;</description>"));
		// the text 10:20:30.25 read as 250 ms
		assertTrue(inbound, inbound.contains("<time>" + Timestamp.valueOf("2016-05-01 10:20:30.250").getTime() + "</time>"));
		assertTrue(inbound, inbound.contains("<sourceConnector><name>sourceConnector</name><transformer>"));
		// the Channel Writer destination becomes a JavaScript Writer routing to the channel named by its host id
		assertTrue(inbound, inbound.contains("<destinationConnectors><connector><name>To Outbound</name><properties><property name=\"DataType\">JavaScript Writer</property><property name=\"host\">sink</property>"
				+ "<property name=\"script\">router.routeMessage('Outbound DB to DBXML', messageObject.getEncodedData());</property></properties><transportName>JavaScript Writer</transportName>"));
		// the post-processing script is the backup's
		assertTrue(inbound, inbound.contains("<postprocessingScript>// backup post-processing\nreturn;</postprocessingScript>"));
		// The row's inbound template "old" does not survive; a base64 value takes its place.
		assertTrue(inbound, inbound.contains("<inboundTemplate>TVNIfF5+XCZ8QkFDS1VQ</inboundTemplate>"));
	}

	@Test
	public void outboundDbToDbxmlIsTakenFromTheBackupWithTheRowsSettings() throws Exception {
		String outbound = run.file("Outbound DB to DBXML");
		// max_message_age 45 becomes pruneMetaDataDays 45, and store_messages false becomes
		// messageStorageMode DISABLED.
		assertTrue(outbound, outbound.contains("<pruneMetaDataDays>45</pruneMetaDataDays>"));
		assertTrue(outbound, outbound.contains("<messageStorageMode>DISABLED</messageStorageMode>"));
		// The row's enabled value 0 is written as false on the line right after the description,
		// indented by two spaces.
		assertTrue(outbound, outbound.contains("</description>\n  <enabled>false</enabled>"));
		// the row's deploy script, XML-encoded, with the default error limit it lacks
		assertTrue(outbound, outbound.contains("<deployScript>globalChannelMap.put('RS_Outbound_Max_Errors', 50); //Default number of sending error outbound messages\nglobalMap.put('IntegrationSiteName', 'Old Site');\n"
				+ "if (retries &lt; 3 &amp;&amp; ready) return;</deployScript>"));
		// (?s) lets .* cross the newlines; the row's disabled HL7 Outbound destination stays
		// disabled.
		assertTrue(outbound, outbound.matches("(?s).*<name>HL7 Outbound</name>\\s*<transportName>Channel Writer</transportName>\\s*<mode>DESTINATION</mode>\\s*<enabled>false</enabled>.*"));
		// ACR Outbound, which the row lacks, is present and enabled, so the destination list comes
		// from the backup's channel.
		assertTrue(outbound, outbound.matches("(?s).*<name>ACR Outbound</name>\\s*<transportName>Channel Writer</transportName>\\s*<mode>DESTINATION</mode>\\s*<enabled>true</enabled>.*"));
	}

	@Test
	public void alertsAreWrittenAsAlertModels() throws Exception {
		// Each row comes back as its columns joined by " | ".
		List<String> alerts = newDb.rows("SELECT ID, NAME, ALERT FROM ALERT");
		assertEquals(1, alerts.size());
		String alert = alerts.get(0);
		// The id and the name are copied as they are, and the ALERT column starts an alertModel.
		assertTrue(alert, alert.startsWith("7 | Outbound  Errors Alert | <alertModel"));
		// The regex, channel id, recipient, subject, an ANY value and enabled true must each
		// appear somewhere in the written model.
		for (String part : new String[] { "<regex>.*Timeout.*</regex>", OUTBOUND_ID, "ops@example.org", "<subject>Outbound failed</subject>", "ANY", "<enabled>true</enabled>" }) {
			assertTrue(part + " in " + alert, alert.contains(part));
		}
	}

	@Test
	public void messagePrunerRowsAreRebuiltAsTheDataPrunerModel() throws Exception {
		// The old Message Pruner category is written under Data Pruner; VALUE is quoted as a
		// reserved word, and the rows are sorted by name.
		List<String> rows = newDb.rows("SELECT NAME, \"VALUE\" FROM CONFIGURATION WHERE CATEGORY = 'Data Pruner' ORDER BY NAME");
		String all = String.join("\n", rows);
		assertTrue(all, all.contains("pruningBlockSize | 50"));
		assertTrue(all, all.contains("enabled | true"));
		// orElseThrow fails the test when no pollingProperties row was written.
		String polling = rows.stream().filter(r -> r.startsWith("pollingProperties | ")).findFirst().orElseThrow();
		assertTrue(polling, polling.contains("<pollingType>TIME</pollingType>"));
		assertTrue(polling, polling.contains("<pollingHour>14</pollingHour>"));
		assertTrue(polling, polling.contains("<pollingMinute>30</pollingMinute>"));
		assertTrue(polling, polling.contains("<weekly>true</weekly>"));
	}

	@Test
	public void aDisabledMessagePrunerIsWrittenSwitchedOff() throws Exception {
		// Changes the shared old database after the first run; only this test's second migration
		// sees the new interval.
		oldDb.execute("UPDATE CONFIGURATION SET \"VALUE\" = ? WHERE NAME = ?", "disabled", "interval");
		// A separate target leaves the first run's newDb rows untouched for the other tests.
		SolvelixDatabase offDb = SolvelixDatabase.create("new221off", "3x", "3.4.2");
		Migration off = Migration.run("221off", oldDb.url(), offDb.url());
		assertEquals(off.output + off.errorLog(), 0, off.exitCode);
		// An interval of "disabled" gives exactly one enabled row, whose value is false.
		assertEquals(Arrays.asList("false"), offDb.rows("SELECT \"VALUE\" FROM CONFIGURATION WHERE CATEGORY = 'Data Pruner' AND NAME = 'enabled'"));
	}
}
