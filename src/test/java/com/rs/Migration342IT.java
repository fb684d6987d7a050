/*
 * Fills a 3.4.2 old database with two channels, one alert, one channel group, one code template
 * library and a channelDependencies setting. It migrates that once into a fresh 3.4.2 database.
 * The first test checks the import list line by line against regular expressions, the parts filled
 * in from the backup, and the code template and global script files. The second test reads the
 * rows copied into the new database. Migration332IT reuses channel and the id constants.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** A whole run on a 3.4.2 old database: channels, missing parts from the backup, alerts and groups. */
public class Migration342IT {
	/**
	 * Shared with Migration332IT, whose channels are these two with their version changed.
	 */
	static final String INBOUND_ID = "d199ef08-fb7b-4658-9441-041fc4bd2f60", OUTBOUND_ID = "c5cf7171-8544-4f1f-907a-903ae0e4b61b";
	/**
	 * One dependency, of the outbound channel on the inbound one; the same text must come back
	 * unchanged in the new CONFIGURATION table.
	 */
	static final String DEPENDENCIES = "<set><channelDependency><dependentId>" + OUTBOUND_ID + "</dependentId><dependencyId>" + INBOUND_ID + "</dependencyId></channelDependency></set>";
	static SolvelixDatabase newDb;
	static Migration run;

	/** A 3.x channel as the CHANNEL column holds it. */
	static String channel(String id, String name, String template) {
		// The three %s slots take the id, the name and the base64 inbound template;
		// destinationConnectors is left empty so that a caller can replace it.
		return """
				<channel version="3.4.2">
				  <id>%s</id>
				  <nextMetaDataId>2</nextMetaDataId>
				  <name>%s</name>
				  <revision>1</revision>
				  <sourceConnector version="3.4.2">
				    <metaDataId>0</metaDataId>
				    <name>sourceConnector</name>
				    <transformer version="3.4.2">
				      <steps/>
				      <inboundTemplate encoding="base64">%s</inboundTemplate>
				    </transformer>
				    <transportName>TCP Listener</transportName>
				    <mode>SOURCE</mode>
				    <enabled>true</enabled>
				  </sourceConnector>
				  <destinationConnectors/>
				  <preprocessingScript>return message;</preprocessingScript>
				  <postprocessingScript>return;</postprocessingScript>
				  <deployScript>return;</deployScript>
				  <undeployScript>return;</undeployScript>
				  <dependentIds/>
				  <dependencyIds/>
				</channel>""".formatted(id, name, template);
	}

	@BeforeClass
	public static void migrate() throws Exception {
		SolvelixDatabase oldDb = SolvelixDatabase.create("old342", "3x", "3.4.2");
		// The outbound channel is inserted first, yet the import list puts the inbound channel
		// first.
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", OUTBOUND_ID, "Outbound DBXML to HL7 XML", 1, channel(OUTBOUND_ID, "Outbound DBXML to HL7 XML", "T0xE"));
		// Puts in a To Database destination whose transformer has no inboundTemplate; the run
		// fills it from the backup's destination of the same name.
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", INBOUND_ID, "Inbound HL7 to DBXML", 1, channel(INBOUND_ID, "Inbound HL7 to DBXML", "T0xE").replace("<destinationConnectors/>",
				"<destinationConnectors><connector version=\"3.4.2\"><metaDataId>1</metaDataId><name>To Database</name><transformer version=\"3.4.2\"><steps/></transformer></connector></destinationConnectors>"));
		// A 3.3.2 alert model with protocol EMAIL; the copy in the new database is 3.4.2 with
		// protocol Email.
		oldDb.execute("INSERT INTO ALERT VALUES(?, ?, ?)", "a1", "Outbound  Errors Alert", "<alertModel version=\"3.3.2\"><name>Outbound  Errors Alert</name><actionGroups><alertActionGroup><actions><alertAction><protocol>EMAIL</protocol></alertAction></actions></alertActionGroup></actionGroups></alertModel>");
		// Copied verbatim into the new database, the 2 included.
		oldDb.execute("INSERT INTO CHANNEL_GROUP VALUES(?, ?, ?, ?)", "g1", "Old Group", 2, "<channelGroup version=\"3.4.2\"><name>Old Group</name></channelGroup>");
		// This library id must appear in the written code templates file, and the default library
		// id must not.
		oldDb.execute("INSERT INTO CODE_TEMPLATE_LIBRARY VALUES(?, ?, ?, ?)", "0ld11b4a-0000-4000-8000-000000000001", "Library 1", 1, "<codeTemplateLibrary/>");
		// Because this row exists, the dependencies are copied between the databases and the
		// channel files keep empty dependencyIds.
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "core", "channelDependencies", DEPENDENCIES);
		newDb = SolvelixDatabase.create("new342", "3x", "3.4.2");
		run = Migration.run("342", oldDb.url(), newDb.url());
	}

	@Test
	public void channelsAreRenderedAndListedInOrderWithTheMissingPartsOfTheBackup() throws Exception {
		assertEquals(run.output, 0, run.exitCode);
		// The error log holds only the success line, with code 0.
		assertEquals("Error code: 0 - Successfully migrated settings and channels", run.errorLog());
		List<String> lines = Arrays.asList(run.importTxt().split("\n"));
		String dest = run.destination.getPath();
		// Four channels, then one alert, the code template library and the global scripts, the two
		// channels the database lacks coming after its own two. Each entry is a regex whose .*
		// covers the file name prefix, and only importscripts lacks force, ending in a space.
		String[] expected = { "import \"" + dest + "/.*_Inbound HL7 to DBXML.xml\" force", "import \"" + dest + "/.*_Outbound DBXML to HL7 XML.xml\" force",
				"import \"" + dest + "/.*_Inbound Async Failure Processor.xml\" force", "import \"" + dest + "/.*_Outbound DB to DBXML.xml\" force",
				"importalert \"" + dest + "/.*_Inbound  Errors Alert.xml\" force", "codetemplate library import \"" + dest + "/.*_Solvelix HL7 Interface Code Templates 6.0.xml\" force",
				"importscripts \"" + dest + "/.*_Solvelix HL7 Interface Global Scripts 6.0.xml\" " };
		// Checking the sizes first lets the loop index both lists without running past either.
		assertEquals(lines.toString(), expected.length, lines.size());
		for (int i = 0; i < expected.length; i++) {
			// Escapes ( and ) so that they match literally; every other character is used as regex
			// text.
			assertTrue(lines.get(i) + " !~ " + expected[i], lines.get(i).matches(expected[i].replace("(", "\\(").replace(")", "\\)")));
		}
		// the source message templates come from the backup's channel of the same name
		String inbound = run.file("Inbound HL7 to DBXML");
		assertTrue(inbound, inbound.contains("<inboundTemplate encoding=\"base64\">TVNIfF5+XCZ8QkFDS1VQ</inboundTemplate>"));
		// The outbound template, which the row's transformer does not have, is added as well.
		assertTrue(inbound, inbound.contains("<outboundTemplate encoding=\"base64\">PERCWE1MLz4=</outboundTemplate>"));
		// and a destination's template that the channel lacks from the backup's destination of the same name
		assertTrue(inbound, inbound.contains("<name>To Database</name><transformer version=\"3.4.2\"><steps/><inboundTemplate encoding=\"base64\">PERCWE1MIGJhY2t1cD0idHJ1ZSIvPg==</inboundTemplate>"));
		// the dependencies were copied between the databases, so the backup's are not written into the channels
		assertTrue(run.file("Outbound DBXML to HL7 XML").contains("<dependencyIds/>"));
		// The written alert is Inbound  Errors Alert, not the row's Outbound one, and carries
		// version 3.4.2.
		assertTrue(run.file("Inbound  Errors Alert").contains("<alertModel version=\"3.4.2\">"));
		String templates = run.file("Solvelix HL7 Interface Code Templates 6.0");
		// The code templates file is a list that holds the old library's id.
		assertTrue(templates, templates.startsWith("<list>") && templates.contains("<id>0ld11b4a-0000-4000-8000-000000000001</id>"));
		assertFalse(templates.contains(RSConstants.defaultLibraryId));
		// The global scripts are written as a map.
		assertTrue(run.file("Solvelix HL7 Interface Global Scripts 6.0").startsWith("<map>"));
	}

	@Test
	public void alertsChannelGroupsAndDependenciesAreCopiedIntoTheNewDatabase() throws Exception {
		// Exactly one alert, keeping its id and name.
		List<String> alerts = newDb.rows("SELECT ID, NAME, ALERT FROM ALERT");
		assertEquals(1, alerts.size());
		assertTrue(alerts.get(0), alerts.get(0).startsWith("a1 | Outbound  Errors Alert | <alertModel version=\"3.4.2\">"));
		// The protocol value changes case during the copy.
		assertTrue(alerts.get(0), alerts.get(0).contains("<protocol>Email</protocol>"));
		assertEquals(Arrays.asList("g1 | Old Group | 2 | <channelGroup version=\"3.4.2\"><name>Old Group</name></channelGroup>"), newDb.rows("SELECT * FROM CHANNEL_GROUP"));
		// The new CONFIGURATION table holds only the dependencies row.
		assertEquals(Arrays.asList("core | channelDependencies | " + DEPENDENCIES), newDb.rows("SELECT * FROM CONFIGURATION"));
	}
}
