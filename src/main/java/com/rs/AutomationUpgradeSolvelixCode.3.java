package com.rs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class AutomationUpgradeSolvelixCode {

	private static String CURRENT_VERSION = "";
	private static String V302 = "3.0.2";
	private static String V311 = "3.1.1";
	private static String V332 = "3.3.2";
	private static String V342 = "3.4.2";

	private static Logger log = null;

	private static ArrayList<RSError> errorList = new ArrayList<RSError>();

	private static ArrayList<String> listCurrentChannels = new ArrayList<String>();
	private static ArrayList<String> listCurrentChannelIds = new ArrayList<String>();

	private static void handleCodeTemplates(String sourceDir, String sourceFile, FileWriter pathFileWriter,
			BufferedWriter pathWriter, StringBuilder sb, String solvelixHome, Connection con, Statement sql, ResultSet rs,
			CachedRowSet crs, ArrayList<RSError> errors) {
		log.info("Begin handleCodeTemplates function");

		try {
			Node codetemplate = (Node) getNode(new FileReader(sourceFile),
					"//serverConfiguration/codeTemplateLibraries", XPathConstants.NODE);

			if (null != codetemplate) {
				StringWriter stringWriter = new StringWriter();
				generateTransformer(codetemplate, stringWriter);

				// File name is built from the current date and time
				String pathChannelFile = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml", sourceDir,
						Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH),
						(Calendar.getInstance().get(java.util.Calendar.MONTH) + 1),
						Calendar.getInstance().get(java.util.Calendar.YEAR),
						Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(java.util.Calendar.MINUTE),
						Calendar.getInstance().get(java.util.Calendar.SECOND), "Solvelix HL7 Interface Code Templates 6.0");

				FileWriter channelFileWriter = new FileWriter(pathChannelFile);
				BufferedWriter channelFileBufferedWriter = new BufferedWriter(channelFileWriter);
				// Every codeTemplateLibraries tag is renamed to list, so the written file has a
				// list root for the library import command.
				String channel = stringWriter.toString().replace("<codeTemplateLibraries>", "<list>")
						.replace("</codeTemplateLibraries>", "</list>");

				// Only for 3.3.2 and 3.4.2: the id of the DB library named 'Library 1' replaces
				// RSConstants.defaultLibraryId everywhere in the XML. Only the first column of the
				// first row is read. With no row, the default id stays.
				if (CURRENT_VERSION.equals(V332) || CURRENT_VERSION.equals(V342)) {
					queryInDB(con, sql, rs, crs, "SELECT * FROM CODE_TEMPLATE_LIBRARY WHERE NAME = 'Library 1'");

					String libraryId = null;
					if (crs.next()) {
						libraryId = crs.getString(1);
					}

					if (libraryId != null) {
						channel = channel.replace(RSConstants.defaultLibraryId, libraryId);
					}
				}

				channelFileBufferedWriter.write(channel);

				log.info("Updated " + sourceDir + " file.");

				// Append the import command so that import.txt can be used
				// within solvelix
				String importCommand = "codetemplate library import \"" + pathChannelFile + "\" force\n";

				// sb collects commands across calls, so import.txt is rewritten each time with
				// every command so far, not just this one.
				sb.append(importCommand);

				if (StringUtils.isNotBlank(sb.toString())) {
					log.info("The value of import.txt file: \n" + sb.toString());
					FileUtils.writeStringToFile(new File(sourceDir + "/import.txt"), sb.toString());
				} else {
					log.info("There is no channel in DB so we don't create the import.txt file");
				}

				channelFileBufferedWriter.flush();
			}
		} catch (Exception e) {
			// Failures are recorded in errorList with a count of 1 and are not rethrown, so the
			// upgrade carries on.
			log.error("There is an error in handleCodeTemplates: " + e.getMessage());

			ArrayList<String> changes = new ArrayList<String>();
			changes.add(e.getMessage());

			RSError error = null;
			error = new RSError(RSConstants.ERROR_CODETEMPALTES, changes, RSConstants.ERROR_DESC_CODETEMPALTES, 1);

			errorList.add(error);
		}

		log.info("End handleCodeTemplates function");
	}

	private static String retainOutboundDestinationStatus(CachedRowSet crs, String sourceDir, String channel,
			String outboundDbToDbxmlName) {
		log.info("retainOutboundDestinationStatus BEGIN");
		try {
			Node channelXmlNode, destinationNode = null, outboundDbToDbxmlNode = null;
			String outboundDbToDbxmlEnabled = null, srcDestConnectorXpathExpr = null, channelXmlDestConnectorXpathExpr;
			// Finds the enabled element of the destination connector whose upper-cased name
			// contains %s. Only the connector name is folded, so %s must already be upper case:
			// "HL7 OUTBOUND" matches a connector named "Hl7 Outbound Sender".
			String xpathExprFormat = "//destinationConnectors/connector/name/text()[contains(translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ'),'%s')]/ancestor::connector/enabled";

			Node srcDestConnectorXpathNode = null;
			// For these versions the row holds the whole channel XML in the "channel" column.
			// Otherwise only a "destinationConnectors" column with a list root is read.
			if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
					|| CURRENT_VERSION.equals(V342)) {
				srcDestConnectorXpathNode = (Node) getNode(new StringReader(crs.getString("channel")),
						"channel/destinationConnectors", XPathConstants.NODE);
				srcDestConnectorXpathExpr = xpathExprFormat;
			} else {
				srcDestConnectorXpathNode = (Node) getNode(new StringReader(crs.getString("destinationConnectors")),
						"//*", XPathConstants.NODE);
				srcDestConnectorXpathExpr = "//list/connector/name/text()[contains(translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ'),'%s')]/ancestor::connector/enabled";
			}

			// With XPathConstants.NODE only the first matching connector counts.
			outboundDbToDbxmlNode = (Node) getNodeByExpression(srcDestConnectorXpathNode,
					String.format(srcDestConnectorXpathExpr, outboundDbToDbxmlName), XPathConstants.NODE);
			if (outboundDbToDbxmlNode != null) {
				outboundDbToDbxmlEnabled = outboundDbToDbxmlNode.getTextContent();
			}
			// If the DB row has no matching connector, the channel string is returned as given,
			// without re-serializing.
			if (outboundDbToDbxmlEnabled != null) {
				channelXmlNode = (Node) getNode(new StringReader(channel), "//*", XPathConstants.NODE);
				channelXmlDestConnectorXpathExpr = xpathExprFormat;

				destinationNode = (Node) getNodeByExpression(channelXmlNode,
						String.format(channelXmlDestConnectorXpathExpr, outboundDbToDbxmlName), XPathConstants.NODE);
				if (destinationNode != null) {
					destinationNode.setTextContent(outboundDbToDbxmlEnabled);
				}

				// This re-serializes even when the new channel had no matching connector.
				StringWriter stringWriter = new StringWriter();
				generateTransformer(channelXmlNode, stringWriter);
				channel = stringWriter.toString();
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		log.info("retainOutboundDestinationStatus END");
		return channel;
	}

	private static void handleMissingChannels(List<String> channelNames, String sourceDir, String sourceFile,
			FileWriter pathFileWriter, BufferedWriter pathWriter, StringBuilder sb, String solvelixHome) {
		// Nothing is added when no current channels were collected.
		if (!listCurrentChannels.isEmpty()) {
			String missingChannels[] = { "Inbound HL7 to DBXML Async", "Inbound Async Failure Processor",
					"Replication Failure Alert Monitor Tool", "Request Failure Alert Monitor Tool",
					"Reset HL7 Transmit Failure Tool", "Outbound HL7 XML to JSON", "CMD SEND APPOINTMENT",
					"CMD RECEIVE DELIVERY RECEIPTS", "HTTP HL7 RECEIVER", "Check Solvelix Health",
					"AMD Check Security Token", "ACR Outbound", "Inbound Solvelix Automator", "ScannerSide Outbound",
					"AMD Inbound - Patient Updates Gatherer", "AMD Inbound - Patient Updates Processor",
					"AMD Inbound - Study Updates Gatherer", "AMD Inbound - Study Updates Processor", "AMD Outbound",
					"Inbound HL7 to DBXML", "Inbound DBXML to DB", "Outbound DB to DBXML", "Outbound DBXML to HL7 XML",
					"Outbound HL7 XML to HL7", "NetDirector Inbound", "NetDirector Outbound" };
			// Parallel to missingChannels: channelId[z] belongs to missingChannels[z]. Keep both
			// arrays the same length and order.
			String channelId[] = { "6385563f-d284-4ee7-91e4-d87d74d98088", "cb36c12d-a058-4e48-abd1-f87fe2147d99",
					"3bbd4ada-083b-4fba-b1bd-e1eeb666036d", "3d38c333-c261-4b34-a322-ebed3d0c1475",
					"ad31f957-05c2-4e63-bf54-ee3922e7b15e", "e984b896-7c70-4474-a0db-45e8c28913d3",
					"56e43b0f-97ba-4277-ba4f-3b5130d92141", "1b75ee9f-b8f5-49fa-8a02-16378f4b5d1d",
					"a006ae70-ed80-43b6-b090-35d1d4a89abe", "851c8188-56aa-41f7-b5d7-e407038a7379",
					"5dff82e4-f139-4dcc-be83-45aa9ee5a94b", "b0cce3b3-1110-4173-aed8-5b5f37c6276f",
					"97f6699c-7827-42d4-b455-e5fccf89d7a4", "c2c6838d-5230-40d3-99d5-3f8646757a3b",
					"c5424e21-bcfd-4e9a-9b3b-ea27ea8d3feb", "efaa7795-4c20-4d89-871c-fc81afb305bb",
					"12db1933-3498-44e4-8f6e-530313dd0fc0", "b8220c03-34e3-47e8-816b-c32f5e342d40",
					"5f163e5e-5b62-4177-9328-84dee3f3c6f7", "d199ef08-fb7b-4658-9441-041fc4bd2f60",
					"0894ace6-68ae-4801-ae5b-b59a5da40ff9", "357b41ab-0947-49a0-abc1-d42effc01993",
					"c5cf7171-8544-4f1f-907a-903ae0e4b61b", "702b9076-bdf6-4f0c-b0a7-e731eef5c003",
					"c43363fd-45d8-468b-bc67-9259d4624a0a", "0036751c-f75e-4322-a4b2-a6fe1115bdc1" };
			log.info("currentChannels: " + listCurrentChannels);

			boolean triggerExportInbound = true;

			for (int z = 0; z < missingChannels.length; z++) {
				// This is a substring test on the whole list's text. So "Inbound HL7 to DBXML"
				// counts as present when only "Inbound HL7 to DBXML Async" exists; the check after
				// the loop covers that case.
				if (!listCurrentChannels.toString().toUpperCase().contains(missingChannels[z].toUpperCase())) {
					// If the non-async inbound channel was exported here, the later check is
					// skipped to avoid a second export.
					if (missingChannels[z].toUpperCase().contains(RSConstants.INBOUND_HL7_DBXML)
							&& !missingChannels[z].toUpperCase().contains(RSConstants.INBOUND_HL7_DBXML_ASYNC)) {
						triggerExportInbound = false;
					}
					// The name is recorded even if the export below finds no such channel in
					// sourceFile.
					listCurrentChannels.add(missingChannels[z]);
					listCurrentChannelIds.add(channelId[z]);
					exportMissingChannelFromInterface(missingChannels[z], sourceDir, sourceFile, pathFileWriter,
							pathWriter, sb, null);
				}
			}

			// Make sure a non-async Inbound HL7 to DBXML channel is present
			if (triggerExportInbound) {
				boolean triggerHL7DBXMLInbound = true;
				// Each entry is checked on its own, so an async channel no longer hides the
				// missing non-async one.
				for (int index = 0; index < listCurrentChannels.size(); index++) {
					if (listCurrentChannels.get(index).toUpperCase().contains(RSConstants.INBOUND_HL7_DBXML)
							&& !listCurrentChannels.get(index).toUpperCase()
									.contains(RSConstants.INBOUND_HL7_DBXML_ASYNC)) {
						triggerHL7DBXMLInbound = false;
						break;
					}
				}

				if (triggerHL7DBXMLInbound) {
					String missingChannelName = "Inbound HL7 to DBXML";
					listCurrentChannels.add(missingChannelName);
					// Same id as the one paired with "Inbound HL7 to DBXML" in channelId.
					listCurrentChannelIds.add("d199ef08-fb7b-4658-9441-041fc4bd2f60");
					exportMissingChannelFromInterface(missingChannelName, sourceDir, sourceFile, pathFileWriter,
							pathWriter, sb, null);
				}
			}
		}
	}

	private static void exportMissingChannelFromInterface(String missingChannelName, String sourceDir,
			String sourceFile, FileWriter pathFileWriter, BufferedWriter pathWriter, StringBuilder sb, CachedRowSet crs) {
		log.info("Begin exportMissingChannelFromInterface function");

		try {
			log.info("missingChannelName: " + missingChannelName);
			// Matches the channel name exactly, ignoring case. If no channel matches, nothing is
			// written and no error is recorded.
			Node channel = (Node) getNode(new FileReader(sourceFile), String.format(
					"//serverConfiguration/channels/channel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = '%s']/ancestor::channel",
					missingChannelName.toUpperCase()), XPathConstants.NODE);

			if (null != channel) {
				StringWriter stringWriter = new StringWriter();
				generateTransformer(channel, stringWriter);

				String channelStr = stringWriter.toString();

				String maxAge = "", ms = "";
				String properties; 

				// handleMissingChannels passes null here, so DB settings are carried over only
				// when a row is given, and only for Outbound DB to DBXML.
				if (null != crs) {
					if (missingChannelName.toUpperCase().equals("OUTBOUND DB TO DBXML")) {
						properties = crs.getString("properties");

						// max_message_age becomes the first pruneMetaDataDays value, e.g. a
						// property of 30 gives <pruneMetaDataDays>30</pruneMetaDataDays>.
						Pattern p = Pattern.compile("<property name=\"max_message_age\">(.+?)</property>");
						Matcher m = p.matcher(properties);
						if (m.find()) {
							maxAge = m.group(1);
						}

						if (!maxAge.isEmpty()) {
							channelStr = channelStr.replaceFirst("<pruneMetaDataDays>(.+?)</pruneMetaDataDays>",
									String.format("<pruneMetaDataDays>%s</pruneMetaDataDays>", maxAge));
						}

						p = Pattern.compile("<property name=\"store_messages\">(.+?)</property>");
						m = p.matcher(properties);
						if (m.find()) {
							ms = m.group(1);
							// true maps to DEVELOPMENT and false to DISABLED; any other value is
							// written as is.
							if (ms.equals("true")) {
								ms = "DEVELOPMENT";
							} else if (ms.equals("false")) {
								ms = "DISABLED";
							}

							channelStr = channelStr.replaceFirst("<messageStorageMode>(.+?)</messageStorageMode>",
									String.format("<messageStorageMode>%s</messageStorageMode>", ms));
						}

						Boolean currentState = false;
						String outboundUuid[] = { "HL7 OUTBOUND", "ADVANCED MD OUTBOUND", "ACR OUTBOUND" };

						// Any value other than "true", ignoring case, gives false.
						currentState = Boolean.valueOf(crs.getString("enabled").trim());
						String deployScript = crs.getString("deployscript");

						// Sets the enabled element right after the description to the DB state.
						// The dot does not cross line breaks, so the match ends on that line.
						channelStr = channelStr.replaceFirst("</description>[ \t\r\n]*<enabled>.*</enabled>",
								String.format("</description>\n  <enabled>%s</enabled>", currentState.toString()));
						System.out.print(channelStr);

						String RS_Outbound_Max_Errors = "globalChannelMap.put('RS_Outbound_Max_Errors', 50); //Default number of sending error outbound messages";

						Pattern intPattern = Pattern
								.compile("globalChannelMap\\.put[\\s]*\\(.*RS_Outbound_Max_Errors.*\\)[\\s]*;");
						Matcher matcher = intPattern.matcher(deployScript);

						// The default of 50 is prepended only when the deploy script sets no
						// RS_Outbound_Max_Errors, so an existing value is kept.
						if (!matcher.find()) {
							deployScript = RS_Outbound_Max_Errors + '\n' + deployScript;
						}

						channelStr = processChannel(channelStr, deployScript);
						System.out.print(channelStr);

						// Each pass feeds its result to the next, so all three outbound connectors
						// keep their DB enabled state.
						for (int index = 0; index < outboundUuid.length; index++) {
							channelStr = retainOutboundDestinationStatus(crs, null, channelStr, outboundUuid[index]);
						}

					}
				}
				// Runs for every exported channel, with or without a DB row.
				channelStr = upgradeChannelDependentsDependencies(channelStr, missingChannelName, true);

				// Day_month_year_hour_minute_second_name.xml, with no zero padding; month adds 1
				// because Calendar months start at 0. Each field reads the clock separately, and
				// two exports of one name in the same second write to the same file.
				String pathChannelFile = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml", sourceDir,
						Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH),
						(Calendar.getInstance().get(java.util.Calendar.MONTH) + 1),
						Calendar.getInstance().get(java.util.Calendar.YEAR),
						Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(java.util.Calendar.MINUTE),
						Calendar.getInstance().get(java.util.Calendar.SECOND), missingChannelName);

				FileWriter channelFileWriter = new FileWriter(pathChannelFile);
				BufferedWriter channelFileBufferedWriter = new BufferedWriter(channelFileWriter);
				String channel_temp = channelStr;
				channelFileBufferedWriter.write(channel_temp);

				addToChannelArrayList(pathChannelFile, missingChannelName);
				log.info("Updated " + sourceDir + " file.");
				// Append the import command so that import.txt can be
				// used within solvelix
				String importCommand = "import " + "\"" + pathChannelFile + "\"" + " force\n";

				sb.append(importCommand);

				if (StringUtils.isNotBlank(sb.toString())) {
					log.info("The value of import.txt file: \n" + sb.toString());
					FileUtils.writeStringToFile(new File(sourceDir + "/import.txt"), sb.toString());
				} else {
					log.info("There is no channel in DB so we don't create the import.txt file");
				}

				channelFileBufferedWriter.flush();
			}
		} catch (Exception e) {
			log.error("There is an error in exportMissingChannelFromInterface: " + e.getMessage());
			addErrorList(missingChannelName, e, RSConstants.ERROR_IMPORT, errorList);
		}

		log.info("End exportMissingChannelFromInterface function");
	}

}
