package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Inbound async helpers on 3.0.2 channels (entries 5 and 6): the async channel's source step and
 * deploy script from the "_3.0.2" file of the 7th argument, the failure processor's deploy script
 * from the interface backup.
 */
public class InboundAsyncHelpersIT {
	static final String ASYNC_ID = "6385563f-d284-4ee7-91e4-d87d74d98088", LAB_ID = "0b3e5f4a-0000-4000-8000-0000000000c1", FAILURE_ID = "cb36c12d-a058-4e48-abd1-f87fe2147d99";
	static final String FOLDER_LINES = """
			var channelFailureFolderLocation  = globalMap.get('RSSolvelixDllLocation') + globalChannelMap.get('channel_port');
			var failureFolderLocation = channelFailureFolderLocation  + '\\\\FailureFolder\\\\';
			var finalFailureFolderLocation = channelFailureFolderLocation  + '\\\\FinalFailureFolder\\\\';
			globalChannelMap.put('RS_Failure_Folder', failureFolderLocation);
			globalChannelMap.put('RS_Final_Failure_Folder', finalFailureFolderLocation);
			""";
	static final String PORT_BLOCK = """
			// Obtain channel listener port number
			var channelPort = COMMON_UTIL_GetChannelPort(channelId);
			if (channelPort != '') {
				globalChannelMap.put('channel_port', channelPort);
			} else{
				var error = 'Unable to obtain the listener port of ' + channelName;
				throw(error);
			}
			""", FAILURE_MESSAGES = "var failureMessages = [];\nglobalChannelMap.put('RS_Failure_Messages', failureMessages);\n";
	static SolvelixDatabase oldDb;
	static Migration run;

	/** A 3.0.2 channel with the given source transport, source steps and deploy script. */
	static String channel(String id, String name, String transport, String steps, String deployScript) {
		return """
				<channel version="3.0.2">
				  <id>%s</id>
				  <name>%s</name>
				  <revision>1</revision>
				  <sourceConnector version="3.0.2">
				    <metaDataId>0</metaDataId>
				    <name>sourceConnector</name>
				    <transformer version="3.0.2">
				      <steps>%s</steps>
				      <inboundDataType>HL7V2</inboundDataType>
				      <outboundDataType>XML</outboundDataType>
				    </transformer>
				    <transportName>%s</transportName>
				    <mode>SOURCE</mode>
				    <enabled>true</enabled>
				  </sourceConnector>
				  <destinationConnectors/>
				  <preprocessingScript>return message;</preprocessingScript>
				  <postprocessingScript>return;</postprocessingScript>
				  <deployScript>%s</deployScript>
				  <shutdownScript>return;</shutdownScript>
				</channel>""".formatted(id, name, steps, transport, deployScript);
	}

	static String step(String name, String script) {
		return "<step><sequenceNumber>0</sequenceNumber><name>%s</name><script>%s</script><type>JavaScript</type><data class=\"map\"><entry><string>Script</string><string>%2$s</string></entry></data></step>"
				.formatted(name, script);
	}

	static Migration migrate(String name, String asyncFile) throws Exception {
		return Migration.run(name, oldDb.url(), SolvelixDatabase.create(name + "-new", "3x", "3.4.2").url(),
				new File("src/test/resources/destinations/interface backup 6.0.xml").getAbsolutePath(), asyncFile);
	}

	@BeforeClass
	public static void migrate() throws Exception {
		oldDb = SolvelixDatabase.create("destinations-async-old", "3x", "3.0.2");
		String[][] channels = { { ASYNC_ID, "Inbound HL7 to DBXML Async", "TCP Listener", step("Initialize Channel Variables",
				"globalChannelMap.put('RS_Failure_Folder', 'C:\\\\Program Files (x86)\\\\Acme\\\\Solvelix Connect\\\\failurefolder\\\\');\nglobalChannelMap.put('RS_Fixed_Number', 5);"),
				FAILURE_MESSAGES + "return;" },
				{ LAB_ID, "Inbound HL7 to DBXML Async Lab", "TCP Listener", step("Parse Message", "var pid = msg['PID'];"), "return;" },
				{ FAILURE_ID, "Inbound Async Failure Processor", "JavaScript Reader", "", "return;" } };
		for (String[] c : channels) {
			oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", c[0], c[1], 1, channel(c[0], c[1], c[2], c[3], c[4]));
		}
		// relative, so that the "_3.0.2" the program inserts before the first dot lands before ".xml"
		run = migrate("destinations-async", "src/test/resources/destinations/Inbound HL7 to DBXML Async.xml");
	}

	@Test
	public void asyncChannelsGetTheFailureFolderVariablesThePortBlockAndTheFailureProcessorBlock() throws Exception {
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("Error code: 0 - Successfully migrated settings and channels", run.errorLog());
		String async = run.file("Inbound HL7 to DBXML Async");
		// upgradeSourceTransformerInboundHL7Async: the hard-coded failure folder goes, the missing lines lead, the own fixed number stays
		String script = FOLDER_LINES + "\nglobalChannelMap.put('RS_Fixed_Number', 5);";
		assertTrue(async, async.contains("<script>" + script + "</script>"));
		assertTrue(async, async.contains("<string>Script</string><string>" + script + "</string>"));
		// upgradeDeployScriptInboundHL7Async: the port block of the 3.0.2 file, its failure messages block already there
		assertTrue(async, async.contains("<deployScript>" + PORT_BLOCK + FAILURE_MESSAGES + "return;</deployScript>"));
		// upgradeDeployScriptInboundAsyncFailure: the backup's destinationId and channelPort block
		String failure = run.file("Inbound Async Failure Processor");
		assertTrue(failure, failure.contains("<deployScript>var destinationId = '';\nvar destinationIdError = 'Inbound HL7 to DBXML Async is not deployed';"));
		assertTrue(failure, failure.contains("\n} else {\n\tthrow(destinationIdError);\n}\nreturn;</deployScript>"));
	}

	@Test
	public void missingInitializeStepIsCopiedLastAndBothDeployBlocksAreAdded() throws Exception {
		String lab = run.file("Inbound HL7 to DBXML Async Lab");
		assertTrue(lab, lab.matches("(?s).*<name>Parse Message</name>.*?</step>\\s*<step>\\s*<sequenceNumber>1</sequenceNumber>\\s*<name>Initialize Channel Variables</name>\\s*<script>"
				+ FOLDER_LINES.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replace("+", "\\+") + "globalChannelMap.put\\('RS_Fixed_Number', 3\\);</script>.*"));
		// each block is put on top, so the second one leads
		assertTrue(lab, lab.contains("<deployScript>" + FAILURE_MESSAGES + PORT_BLOCK + "return;</deployScript>"));
	}

	@Test
	public void without302FileTheAsyncChannelsAreWrittenWithTheirErrorsRecorded() throws Exception {
		// the 7th argument exists, its "_3.0.2" file does not
		Migration failed = migrate("destinations-async-no302", "stubs/demo/Inbound HL7 to DBXML Async.xml");
		assertEquals(failed.output, 207, failed.exitCode);
		// one entry a channel: the Lab channel's step copy and deploy script errors are grouped
		assertEquals("Error code: 207 - Inbound HL7 to DBXML Async\nError code: 207 - Inbound HL7 to DBXML Async Lab", failed.errorLog());
		// the step edits need no file; the deploy script and the Lab channel's steps stay as they were
		String async = failed.file("Inbound HL7 to DBXML Async");
		assertTrue(async, async.contains("<script>" + FOLDER_LINES));
		assertTrue(async, async.contains("<deployScript>" + FAILURE_MESSAGES + "return;</deployScript>"));
		String lab = failed.file("Inbound HL7 to DBXML Async Lab");
		assertFalse(lab, lab.contains("Initialize Channel Variables"));
		assertTrue(lab, lab.contains("<deployScript>return;</deployScript>"));
	}
}
