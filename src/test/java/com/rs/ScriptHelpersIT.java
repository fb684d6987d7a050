/*
 * Builds a 3.0.2 old database of ten channels whose scripts exercise the script rules. It runs one
 * migration with an interface backup and an async backup, then reads the written channel files
 * through XPath. x encodes script text the way the CHANNEL column holds it, and writer and channel
 * build the connector and channel XML. Both draw numbers from the shared counter ids. The last
 * test migrates again with a backup that has no channels: each of the two channels whose
 * preprocessing needs backup blocks logs error 202, and the channels are still written.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The script rules of rs.properties on an old 3.0.2 database: each interface channel gets the
 * script changes of its transformName entry, in template.vm's order.
 */
public class ScriptHelpersIT {
	/**
	 * Absolute path of the interface backup, passed to the run after the two database URLs.
	 */
	static final String BACKUP = new File("src/test/resources/scripts/interface backup 6.0.xml").getAbsolutePath();
	// the 3.0.2 run reads "Inbound HL7 to DBXML Async_3.0.2.xml" beside it (relative: the program splits the path at its first dot)
	static final String ASYNC_BACKUP = "src/test/resources/destinations/Inbound HL7 to DBXML Async.xml";
	/**
	 * The line put in front of the Outbound DB to DBXML deploy script; the Lab channel's deploy
	 * script already sets this key and is left as it is.
	 */
	static final String MAX_ERRORS = "globalChannelMap.put('RS_Outbound_Max_Errors', 50); //Default number of sending error outbound messages";
	/**
	 * The declaration added before a routing call to an Outbound HL7 channel; it has no trailing
	 * newline, so in the expected texts the call follows it directly.
	 */
	static final String ERROR_COUNT = "var errorCount = channelMap.get('Error_Count_For_Sending_Alert_Destination');";
	static SolvelixDatabase oldDb, newDb;
	static Migration run;
	/**
	 * writer and channel both increment this counter, so no metaDataId or channel id repeats
	 * during migrate.
	 */
	static int ids;

	/** Text as the server writes it into the CHANNEL column. */
	static String x(String text) {
		// & is replaced first; done later, it would turn the &lt; made from < into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * One JavaScript Writer destination; its metaDataId is the next value of ids, which is shared
	 * with the channel ids, so the numbers are unique but not consecutive within a channel.
	 */
	static String writer(String name, String script) {
		return """
				<connector version="3.0.2">
				  <metaDataId>%d</metaDataId>
				  <name>%s</name>
				  <properties class="com.solvelix.connect.connectors.js.JavaScriptDispatcherProperties" version="3.0.2">
				    <script>%s</script>
				  </properties>
				  <transportName>JavaScript Writer</transportName>
				  <mode>DESTINATION</mode>
				  <enabled>true</enabled>
				</connector>""".formatted(++ids, name, x(script));
	}

	/** Inserts a 3.0.2 channel with a JavaScript Reader source of the given script. */
	static void channel(String name, String reader, String destinations, String pre, String post, String deploy) throws Exception {
		// The next ids value padded to four digits; the first channel gets
		// 5c0a0001-0000-4000-8000-000000000000, and the fifth, whose two writers are built before
		// it, gets 5c0a0007.
		String id = "5c0a%04d-0000-4000-8000-000000000000".formatted(++ids);
		// The reader and the four channel scripts are encoded with x, while destinations are
		// already connector XML and go in raw.
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", id, name, 1, """
				<channel version="3.0.2">
				  <id>%s</id>
				  <nextMetaDataId>3</nextMetaDataId>
				  <name>%s</name>
				  <revision>1</revision>
				  <sourceConnector version="3.0.2">
				    <metaDataId>0</metaDataId>
				    <name>sourceConnector</name>
				    <properties class="com.solvelix.connect.connectors.js.JavaScriptReceiverProperties" version="3.0.2">
				      <script>%s</script>
				    </properties>
				    <transformer version="3.0.2"><steps/></transformer>
				    <transportName>JavaScript Reader</transportName>
				    <mode>SOURCE</mode>
				    <enabled>true</enabled>
				  </sourceConnector>
				  <destinationConnectors>%s</destinationConnectors>
				  <preprocessingScript>%s</preprocessingScript>
				  <postprocessingScript>%s</postprocessingScript>
				  <deployScript>%s</deployScript>
				  <undeployScript>return;</undeployScript>
				</channel>""".formatted(id, name, x(reader), destinations, x(pre), x(post), x(deploy)));
	}

	/** The text of the node at the path in the written channel file. */
	static String text(String channel, String path) throws Exception {
		// Parses the run's written file for the channel and returns the string value of the XPath,
		// which is empty when no node matches.
		return XPathFactory.newInstance().newXPath().evaluate(path,
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(run.file(channel)))));
	}

	static String script(String channel, String connector) throws Exception {
		// Selects the script of the destination connector that has the given name.
		return text(channel, "/channel/destinationConnectors/connector[name='" + connector + "']/properties/script");
	}

	@BeforeClass
	public static void migrate() throws Exception {
		// Old 3x schema at VERSION 3.0.2.
		oldDb = SolvelixDatabase.create("scripts-old", "3x", "3.0.2");
		// Preprocessing that has neither Remove block, so both are added before its return.
		channel("Inbound HL7 to DBXML", "return;", "", "message = message.trim();\nreturn message;", "return;", "return;");
		// Already holds the vertical tab block, so only the empty segment block is added.
		channel("Inbound HL7 to DBXML Lab", "return;", "", "// BEGIN RS Remove Vertical Tabs\nmessage = COMMON_UTIL_Remove_Vertical_Tabs(message);\n// END RS Remove Vertical Tabs\nreturn message;", "return;", "return;");
		// Deploy script without the error limit, so MAX_ERRORS goes in front of it.
		channel("Outbound DB to DBXML", "return;", "", "return message;", "return;", "globalMap.put('IntegrationSiteName', 'Old Site');");
		// Already sets the limit to 20, so the deploy script is left alone.
		channel("Outbound DB to DBXML Lab", "return;", "", "return message;", "return;", "globalChannelMap.put('RS_Outbound_Max_Errors', 20);");
		// ORU routes twice to the ORU channel and puts its own channel name into responseMap; Last
		// Destination has a queued route, two router calls with trailing flags, and a logger line
		// that names the channel inside a string.
		channel("Outbound DBXML to HL7 XML", "return;", writer("ORU", """
				var updatedChannelResponse = COMMON_UTIL_Build_Response(msg);
				COMMON_UTIL_Route_Message(connectorMessage.getEncodedData(), 'Outbound HL7 XML to HL7 ORU');
				var response = COMMON_UTIL_Route_Queued_Messages(connectorMessage.getConnectorName(), 'Outbound HL7 XML to HL7 ORU');
				responseMap.put('Outbound DBXML to HL7 XML', updatedChannelResponse);
				responseMap.put('RS Custom ACK', ack);""") + writer("Last Destination", """
				var response = COMMON_UTIL_Route_Queued_Messages(connectorMessage.getConnectorName(), 'Outbound HL7 XML to HL7');
				router.routeMessage('Outbound HL7 XML to JSON', connectorMessage.getEncodedData(), false, true);
				router.routeMessage('Outbound HL7 XML to HL7 Audit', connectorMessage.getEncodedData(), true);
				logger.info("Channel Outbound DBXML to HL7 XML, Last Destination:: " + messageText);"""), "return message;", "return;", "return;");
		// messageObject appears in both the writer script and the postprocessing script, and each
		// rule edits only its own node.
		channel("Outbound HL7 XML to HL7", "return;", writer("Last Destination", "COMMON_UTIL_Update_Outbound_Status(messageObject.getEncodedData(), messageObject.getChannelId());\nreturn messageObject.getEncodedData();"),
				"return message;", "COMMON_UTIL_Log_Outbound(messageObject.getChannelId(), messageObject.getEncodedData());\nreturn;", "return;");
		// Two executeUpdate calls and no try: the call rule rewrites both and the whole-script
		// rule wraps the script.
		channel("Inbound DBXML to DB", "return;", writer("To Database", "var dbConn = COMMON_UTIL_Get_DB_Connection();\ndbConn.executeUpdate(sqlPatient);\ndbConn.executeUpdate(sqlOrder);\ndbConn.close();"),
				"return message;", "return;", "return;");
		// Already wrapped and already using the helper once; the remaining plain executeUpdate is
		// kept.
		channel("Inbound DBXML to DB Lab", "return;", writer("To Database", "try {\nCOMMON_UTIL_Execute_Update(dbConn, sqlPatient);\ndbConn.executeUpdate(sqlAudit);\n} catch (e) {\n\tCOMMON_UTIL_Log_Error(channelId, e);\n}"),
				"return message;", "return;", "return;");
		// Its postprocessing gains the call that saves failed messages.
		channel("Inbound HL7 to DBXML Async", "return;", "", "return message;", "return;", "return;");
		// This reader script is replaced by one that resends failures with a retries count.
		channel("Inbound Async Failure Processor", "return COMMON_UTIL_List_Files(globalChannelMap.get('RS_Failure_Folder'));", "", "return message;", "return;", "return;");
		newDb = SolvelixDatabase.create("scripts-new", "3x", "3.4.2");
		// Two extra arguments: the interface backup and the async backup path.
		run = Migration.run("scripts", oldDb.url(), newDb.url(), BACKUP, ASYNC_BACKUP);
	}

	@Test
	public void aRunAddsTheDeployPostProcessingAndReaderScriptsOfTheEntries() throws Exception {
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("Error code: 0 - Successfully migrated settings and channels", run.errorLog());
		// MAX_ERRORS and a newline go in front of the old deploy script.
		assertEquals(MAX_ERRORS + "\nglobalMap.put('IntegrationSiteName', 'Old Site');", text("Outbound DB to DBXML", "/channel/deployScript"));
		// The save call is placed before the existing return.
		assertEquals("COMMON_UTIL_Save_Failure_Messages(globalChannelMap.get('RS_Failure_Messages'), globalChannelMap.get('RS_Failure_Folder'));\nreturn;",
				text("Inbound HL7 to DBXML Async", "/channel/postprocessingScript"));
		// The whole reader script is replaced, so neither the List_Files call nor its return
		// remains.
		assertEquals(text("Inbound Async Failure Processor", "/channel/sourceConnector/properties/script"), "var retries = globalChannelMap.get('RS_Fixed_Number');\n"
				+ "return COMMON_UTIL_Resend_Failures(globalChannelMap.get('RS_Failure_Folder'), globalChannelMap.get('RS_Final_Failure_Folder'), retries);");
	}

	@Test
	public void preprocessingGetsTheBackupBlocksItLacksBeforeItsReturn() throws Exception {
		// The union of both blocks in backup order, ending with the return; each channel gains the
		// blocks it lacks in front of that return.
		String union = "// BEGIN RS Remove Vertical Tabs\nmessage = COMMON_UTIL_Remove_Vertical_Tabs(message);\n// END RS Remove Vertical Tabs\n"
				+ "// BEGIN RS Remove Empty Segments\nmessage = COMMON_UTIL_Remove_Empty_Segments(message);\n// END RS Remove Empty Segments\nreturn message;";
		// neither block: the whole union; the vertical tab block only: the empty segment block
		assertEquals("message = message.trim();\n" + union, text("Inbound HL7 to DBXML", "/channel/preprocessingScript"));
		// The Lab channel had the first block, so adding the second gives exactly the union.
		assertEquals(union, text("Inbound HL7 to DBXML Lab", "/channel/preprocessingScript"));
	}

	@Test
	public void rulesEditOnlyTheirOwnNodeAndSkipWhatIsAlreadyUpgraded() throws Exception {
		// rule i works on expression i: each script keeps the other rule's call
		assertEquals("COMMON_UTIL_Update_Outbound_Status(connectorMessage.getEncodedData(), messageObject.getChannelId());\nreturn connectorMessage.getEncodedData();",
				script("Outbound HL7 XML to HL7", "Last Destination"));
		// In postprocessing only getChannelId becomes channelId, while in the writer only
		// getEncodedData moves to connectorMessage.
		assertEquals("COMMON_UTIL_Log_Outbound(channelId, messageObject.getEncodedData());\nreturn;", text("Outbound HL7 XML to HL7", "/channel/postprocessingScript"));
		// the whole-script rule wraps once, the call rule rewrites every call
		assertEquals("try {\nvar dbConn = COMMON_UTIL_Get_DB_Connection();\nCOMMON_UTIL_Execute_Update(dbConn, sqlPatient);\nCOMMON_UTIL_Execute_Update(dbConn, sqlOrder);\ndbConn.close();\n"
				+ "} catch (e) {\n\tCOMMON_UTIL_Log_Error(channelId, e);\n\tthrow e;\n}", script("Inbound DBXML to DB", "To Database"));
		// conditions and search patterns already met leave the scripts as they were
		assertEquals("try {\nCOMMON_UTIL_Execute_Update(dbConn, sqlPatient);\ndbConn.executeUpdate(sqlAudit);\n} catch (e) {\n\tCOMMON_UTIL_Log_Error(channelId, e);\n}",
				script("Inbound DBXML to DB Lab", "To Database"));
		// The limit of 20 stays, because the deploy script already sets the key.
		assertEquals("globalChannelMap.put('RS_Outbound_Max_Errors', 20);", text("Outbound DB to DBXML Lab", "/channel/deployScript"));
	}

	/**
	 * In ORU both routes to the ORU channel gain true and errorCount, and responseMap.put with the
	 * channel's own name as a literal key uses channelId instead.
	 */
	@Test
	public void routerCallsLoseTheirFlagsAndRoutesToOutboundHl7PassTheErrorCount() throws Exception {
		// the backup holds this channel: its message templates are refreshed only after these helpers
		// the call after a guard is rewritten in place, a call with no guard before it gets the declaration
		assertEquals("var updatedChannelResponse = COMMON_UTIL_Build_Response(msg);\n" + ERROR_COUNT
				+ "COMMON_UTIL_Route_Message(connectorMessage.getEncodedData(), 'Outbound HL7 XML to HL7 ORU', true, errorCount);\n"
				+ "var response = COMMON_UTIL_Route_Queued_Messages(connectorMessage.getConnectorName(), 'Outbound HL7 XML to HL7 ORU', true, errorCount);\n"
				+ "responseMap.put(channelId, updatedChannelResponse);\nresponseMap.put('RS Custom ACK', ack);", script("Outbound DBXML to HL7 XML", "ORU"));
		// In Last Destination the queued route gains its arguments after the declaration, both
		// router calls drop their boolean flags, and the logger line, which names the channel only
		// inside a string, stays as it was.
		assertEquals(ERROR_COUNT + "var response = COMMON_UTIL_Route_Queued_Messages(connectorMessage.getConnectorName(), 'Outbound HL7 XML to HL7', true, errorCount);\n"
				+ "router.routeMessage('Outbound HL7 XML to JSON', connectorMessage.getEncodedData());\n"
				+ "router.routeMessage('Outbound HL7 XML to HL7 Audit', connectorMessage.getEncodedData());\n"
				+ "logger.info(\"Channel Outbound DBXML to HL7 XML, Last Destination:: \" + messageText);", script("Outbound DBXML to HL7 XML", "Last Destination"));
	}

	@Test
	public void aBackupWithoutTheScriptsRecordsAMergeErrorAndKeepsTheChannels() throws Exception {
		// A backup with an empty channels element, written to a temporary file.
		Path empty = Files.writeString(Files.createTempFile("scripts-backup", ".xml"), "<serverConfiguration version=\"3.4.2\"><channels/></serverConfiguration>");
		// Migrates the same old database again into newDb; only this run's files, exit code and
		// error log are checked.
		Migration bare = Migration.run("scripts-bare", oldDb.url(), newDb.url(), empty.toString(), ASYNC_BACKUP);
		// Exit code 202 replaces the success code.
		assertEquals(bare.output, 202, bare.exitCode);
		// Exactly one 202 line for each channel whose preprocessing needed blocks from the backup,
		// in insertion order, and no other line.
		assertEquals("Error code: 202 - Inbound HL7 to DBXML\nError code: 202 - Inbound HL7 to DBXML Lab", bare.errorLog());
		// The channel is still written, with its preprocessing left as it was.
		assertTrue(bare.file("Inbound HL7 to DBXML").contains("<preprocessingScript>message = message.trim();\nreturn message;</preprocessingScript>"));
		// The reader script stays the old one, encoded as in the column, and no error line is
		// logged for it.
		assertTrue(bare.file("Inbound Async Failure Processor").contains("<script>" + x("return COMMON_UTIL_List_Files(globalChannelMap.get('RS_Failure_Folder'));") + "</script>"));
	}
}
