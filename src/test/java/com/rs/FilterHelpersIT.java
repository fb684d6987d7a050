package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The filter helpers on a 3.4.2 old database: the destination filters of the two outbound channels
 * get their rules from the channels of the same name in the test's interface backup.
 */
public class FilterHelpersIT {
	static final String BACKUP = new File("src/test/resources/filters/interface backup 6.0.xml").getAbsolutePath();
	static Migration run;

	/** A pretty-printed 3.4.2 destination whose filter holds the given rules ("name|operator|script"), or a filter without rules with null. */
	static String destination(int id, String name, String... rules) {
		StringBuilder filter = new StringBuilder();
		for (int i = 0; rules != null && i < rules.length; i++) {
			String[] rule = rules[i].split("\\|");
			filter.append("""
					        <rule version="3.4.2">
					          <sequenceNumber>%d</sequenceNumber>
					          <name>%s</name>
					          <type>JavaScript</type>
					          <script>%s</script>
					          <operator>%s</operator>
					        </rule>
					""".formatted(i, rule[0], rule[2], rule[1]));
		}
		return """
				    <connector version="3.4.2">
				      <metaDataId>%d</metaDataId>
				      <name>%s</name>
				      %s
				      <transportName>JavaScript Writer</transportName>
				      <mode>DESTINATION</mode>
				      <enabled>true</enabled>
				    </connector>
				""".formatted(id, name, rules == null ? "<filter version=\"3.4.2\"/>" : "<filter version=\"3.4.2\">\n      <rules>\n" + filter + "      </rules>\n    </filter>");
	}

	static void channel(SolvelixDatabase db, String id, String name, String... destinations) throws Exception {
		db.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", id, name, 1, Migration342IT.channel(id, name, "").replace("<destinationConnectors/>",
				"<destinationConnectors>\n" + String.join("", destinations) + "  </destinationConnectors>"));
	}

	@BeforeClass
	public static void migrate() throws Exception {
		SolvelixDatabase oldDb = SolvelixDatabase.create("filters342", "3x", "3.4.2");
		channel(oldDb, "c5cf7171-8544-4f1f-907a-903ae0e4b61b", "Outbound DBXML to HL7 XML",
				destination(1, "ORM O01 DBXML to HL7 XML", "Is Order|NONE|return $('MessageType') == 'ORM';", "Filtered Case|AND|return $('CaseStatus') != 'FILTERED';"),
				destination(2, "SIU S12 DBXML TO HL7 XML"), destination(3, "ADT A04 DBXML TO HL7 XML", "Is ADT|NONE|return $('MessageType') == 'ADT';"),
				destination(4, "LAST DESTINATION"));
		channel(oldDb, "702b9076-bdf6-4f0c-b0a7-e731eef5c003", "Outbound HL7 XML to HL7", destination(1, "ORM DESTINATION", "Is Order|NONE|return true;"),
				destination(2, "ORU DESTINATION", "Accept ORU|NONE|return msg['MSH']['MSH.9']['MSH.9.1'] == 'ORU';"), destination(3, "SIU DESTINATION"),
				destination(4, "LAST DESTINATION"));
		channel(oldDb, "702b9076-bdf6-4f0c-b0a7-e731eef5c0ff", "Outbound HL7 XML to HL7 Lab",
				destination(1, "ORU DESTINATION", "Accept ORU|NONE|return msg['MSH']['MSH.9']['MSH.9.1'] == 'ORU';"), destination(2, "LAB DESTINATION", (String[]) null));
		run = Migration.run("filters342", oldDb.url(), SolvelixDatabase.create("filters342new", "3x", "3.4.2").url(), BACKUP);
	}

	/** Each node of the XPath in the channel file the run wrote, as the string of the expression on it, joined by ", ". */
	static String values(Migration run, String channel, String xpath, String expression) throws Exception {
		XPath path = XPathFactory.newInstance().newXPath();
		NodeList nodes = (NodeList) path.evaluate(xpath, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(run.file(channel)))), XPathConstants.NODESET);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			values.add(path.evaluate(expression, nodes.item(i)));
		}
		return String.join(", ", values);
	}

	/** The filter rules of the named destination as "name operator sequenceNumber". */
	static String rules(String channel, String destination) throws Exception {
		return values(run, channel, "//connector[name = '" + destination + "']/filter/rules/rule", "concat(name, ' ', operator, ' ', sequenceNumber)");
	}

	@Test
	public void destinationFiltersGetTheirRulesFromTheBackup() throws Exception {
		String dbxml = "Outbound DBXML to HL7 XML", hl7 = "Outbound HL7 XML to HL7";
		// addFilteredCaseFilter: the old Filtered Case rule replaced by the backup destination's of the same name
		assertEquals("Is Order NONE 0, Filtered Case AND 1", rules(dbxml, "ORM O01 DBXML to HL7 XML"));
		assertEquals("return $('CaseStatus') != 'FILTERED' && $('OrderControl') != 'CA';", values(run, dbxml, "//connector[name = 'ORM O01 DBXML to HL7 XML']//rule[2]", "script"));
		// addFilterIfEmpty: an empty filter gets the backup's LAST DESTINATION rule, renumbered
		assertEquals("Filtered Case NONE 0", rules(dbxml, "SIU S12 DBXML TO HL7 XML"));
		// addAcceptORUFilter (the ORU rule renumbered, the other appended to the renumbered filter) and addResendFilter
		assertEquals("Is Order NONE 0, Reject ORU AND 1, Resend AND 1", rules(hl7, "ORM DESTINATION"));
		assertEquals("Accept ORU NONE 0, Resend AND 1", rules(hl7, "ORU DESTINATION"));
		assertEquals("return msg['MSH']['MSH.9']['MSH.9.1'].toString() == 'ORU';", values(run, hl7, "//connector[name = 'ORU DESTINATION']//rule[1]", "script"));
	}

	@Test
	public void theLastDestinationAndFilledFiltersKeepTheirRules() throws Exception {
		// the destinations are written over several lines, which the LAST DESTINATION check must see across
		assertEquals("", rules("Outbound DBXML to HL7 XML", "LAST DESTINATION"));
		assertEquals("", rules("Outbound HL7 XML to HL7", "LAST DESTINATION"));
		assertEquals("Is ADT NONE 0", rules("Outbound DBXML to HL7 XML", "ADT A04 DBXML TO HL7 XML"));
	}

	@Test
	public void aDestinationWithoutRulesStopsTheResendRuleOfItsChannelAndIsReported() throws Exception {
		String lab = "Outbound HL7 XML to HL7 Lab";
		assertTrue(run.errorLog(), run.errorLog().contains("Error code: 205 - " + lab));
		// the rule of addAcceptORUFilter before it is kept, none of addResendFilter is added
		assertEquals("Accept ORU NONE 0", rules(lab, "ORU DESTINATION"));
		assertFalse(run.file(lab).contains("Resend"));
	}
}
