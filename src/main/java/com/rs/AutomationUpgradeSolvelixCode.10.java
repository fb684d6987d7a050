package com.rs;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CURRENT_VERSION selects XPath roots and the version written on output. errorList collects
 * failures from every call. log starts null and every method logs first, so it must be assigned
 * before any call.
 */
public class AutomationUpgradeSolvelixCode {

	private static String CURRENT_VERSION = "";
	private static String V302 = "3.0.2";
	private static String V311 = "3.1.1";
	private static String V332 = "3.3.2";
	private static Logger log = null;

	private static ArrayList<RSError> errorList = new ArrayList<RSError>();

	/**
	 * Builds one connector XPath per name from connectorNodeFormat[0]; only element 0 of each
	 * format array is used. parentTags and removeScripts are read by position and must be at least
	 * as long as connectorNames. A name listed in connectorsToRemove takes its propertyExpressions
	 * and scriptExpressions entries from that same index. A null connectorsToRemove gives index
	 * -1, so nothing is removed. On an exception the content from the last completed step is
	 * returned, and the failure is added to errorList.
	 */
	public static String addNewConnector(String channelContent,
			String channelID,
			String connectorTemplate,
			String[] connectorNodeFormat,
			String[] messagePropertyScriptNodeFormat,
			String[] parentTags,
			String[] removeScripts,
			String[] connectorNames,
			String[] connectorsToRemove,
			String[] propertyExpressions,
			String[] scriptExpressions) {
		log.info("Begin addConnectorForFracticeSuite function");
		if (null != connectorNames && connectorNodeFormat != null && messagePropertyScriptNodeFormat != null && parentTags != null && removeScripts != null) {
			try {
				String[] formatConnectorNode = new String[1];
				String[] formatScriptNode = new String[1];
				String[] formatParentTag = new String[1];
				String[] formatRemoveScript = new String[1];
				boolean updateTags = true;

				StringBuilder enabledTagContent = new StringBuilder();
				StringBuilder messagePropertyScriptContent = new StringBuilder();
				int i = 1;
				for (String conn : connectorNames) {
					formatConnectorNode[0] = String.format(connectorNodeFormat[0], conn);
					formatParentTag[0] = parentTags[i - 1];
					formatRemoveScript[0] = removeScripts[i - 1];
					if (ArrayUtils.indexOf(connectorsToRemove, conn) >= 0) {
						channelContent = removeConnectors(channelContent, channelID,
								conn, formatConnectorNode[0],
								enabledTagContent, messagePropertyScriptContent,
								propertyExpressions[ArrayUtils.indexOf(connectorsToRemove, conn)],
								scriptExpressions[ArrayUtils.indexOf(connectorsToRemove, conn)],
								updateTags);
					}
					formatScriptNode[0] = String.format(messagePropertyScriptNodeFormat[0], conn);

					channelContent = addConnectorIfEmpty(channelContent, channelID, connectorTemplate, formatConnectorNode,
							formatScriptNode, formatParentTag, formatRemoveScript);
					// A connector that was removed and then re-added gets back the enabled value
					// and property script text collected from the old one.
					if (ArrayUtils.indexOf(connectorsToRemove, conn) >= 0 && updateTags) {
						channelContent = setEnabledTags(channelContent, formatConnectorNode[0] + "/ancestor::connector/enabled", enabledTagContent.toString());
						channelContent = setEnabledTags(channelContent, formatConnectorNode[0] + "/ancestor::connector/properties/script", messagePropertyScriptContent.toString());
					}

					// Clears the collected enabled value so the next connector starts from empty.
					enabledTagContent.setLength(0);
					i++;
				}

			}
			catch (Exception e) {
				log.error("There is an error in addConnectorForFracticeSuite: " + e.getMessage());
				addErrorList(channelID, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("End addConnectorForFracticeSuite function");
		return channelContent;
	}

	// Removes the connector found by removeStartExpression unless one of its transformer step scripts matches
	// scriptExpression; its enabled value and the text found by propertyExpression are collected first.
	public static String removeConnectors(String channelContent,
			String channelID,
			String connectorTag,
			String removeStartExpression,
			StringBuilder enabledContents,
			StringBuilder messagePropertyContents,
			String propertyExpression,
			String scriptExpression,
			boolean updateTags) {
		log.info("removeConnectors method BEGIN");
		if (validateStringInput(channelContent, connectorTag, removeStartExpression)) {
			try {
				Node theChannelContent = (Node) getNode(new StringReader(channelContent), removeStartExpression, XPathConstants.NODE);
				if (null != theChannelContent) {
					NodeList destScripts = (NodeList) getNodeByExpression(theChannelContent, "./ancestor::connector/transformer/steps/step/script", XPathConstants.NODESET);
					StringBuilder tempScriptContents = new StringBuilder();
					for (int i = 0; i < destScripts.getLength(); i++) {
						tempScriptContents.append(destScripts.item(i).getTextContent());
						tempScriptContents.append("\n");
					}
					// Step scripts are joined with newlines so one pattern can be tested across
					// all steps. The connector is kept when the pattern is found. A connector with
					// no steps is tested against empty text.
					if (!Pattern.compile(scriptExpression).matcher(tempScriptContents).find()) {
						// The element two levels above the match is the connector. Its ./enabled
						// value is read from it, and it is the node removed. removeStartExpression
						// must therefore select a node exactly two levels below the connector.
						Node theChannelContentNode = theChannelContent.getParentNode().getParentNode();
						Document newDoc = theChannelContentNode.getOwnerDocument();
						XPath xpath = XPathFactory.newInstance().newXPath();
						String tagString = xpath.evaluate("./enabled", theChannelContentNode);
						if (StringUtils.isNotBlank(tagString)) {
							enabledContents.append(tagString);
						}
						Node messagePropertyNode = (Node) getNodeByExpression(theChannelContent, removeStartExpression + propertyExpression, XPathConstants.NODE);
						if (messagePropertyNode != null) {
							messagePropertyContents.append(messagePropertyNode.getTextContent());
						}
						theChannelContentNode.getParentNode().removeChild(theChannelContentNode);
						newDoc.normalize();
						StringWriter out = new StringWriter();
						generateTransformer(newDoc, out);
						// Every serialization here drops class="map" and rewrites version="3.1.1"
						// to CURRENT_VERSION, so all outputs share the same form.
						channelContent = out.toString().replaceAll("class=\"map\"", "").replaceAll("version=\"3.1.1\"", "version=\"" + CURRENT_VERSION + "\"");
					}
				}
			}
			catch (Exception e) {
				log.error("There is an error in removeConnectors");
				addErrorList(channelID, e, RSConstants.ERROR_MERGE, errorList);
			}

		}
		log.info("removeConnectors method END");
		return channelContent;
	}

	/**
	 * formatConnectorByName[i] is formatted with nameToFormat[i], so the two arrays pair by index.
	 * Each removal reparses the updated content, so later expressions see earlier removals.
	 */
	public static String removeConnectorByName(String channelContent,
			String channelID,
			String[] formatConnectorByName,
			String[] nameToFormat) {
		log.info("removeConnectorByName method BEGIN");
		if (validateStringArrInput(formatConnectorByName, nameToFormat) && validateStringInput(channelContent)) {
			try {
				for (int i = 0; i < formatConnectorByName.length; i++) {
					log.info("removeConnectorByName: " + formatConnectorByName[i]);
					String theFormattedExpr = String.format(formatConnectorByName[i], nameToFormat[i]);
					Node theChannelContent = (Node) getNode(new StringReader(channelContent), theFormattedExpr, XPathConstants.NODE);
					if (null != theChannelContent) {
						Node theChannelContentNode = theChannelContent.getParentNode().getParentNode();
						Document newDoc = theChannelContentNode.getOwnerDocument();
						XPathFactory.newInstance().newXPath();
						theChannelContentNode.getParentNode().removeChild(theChannelContentNode);
						newDoc.normalize();
						StringWriter out = new StringWriter();
						generateTransformer(newDoc, out);
						channelContent = out.toString().replaceAll("class=\"map\"", "").replaceAll("version=\"3.1.1\"", "version=\"" + CURRENT_VERSION + "\"");
					}
				}
			}
			catch (Exception e) {
				log.error("There is an error in removeConnectors");
				addErrorList(channelID, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("removeConnectorByName method END");
		return channelContent;
	}

	private static String setEnabledTags(String channelContent, String tagExpression, String tagContent) throws Exception {
		log.info("setEnabledTags method BEGIN");
		if (validateStringInput(tagExpression, channelContent, tagContent)) {
			try {
				Node theNodeToChange = (Node) getNode(new StringReader(channelContent), tagExpression, XPathConstants.NODE);
				if (null != theNodeToChange) {
					Document newDoc = theNodeToChange.getOwnerDocument();
					theNodeToChange.setTextContent(tagContent);
					newDoc.normalize();
					StringWriter out = new StringWriter();
					generateTransformer(newDoc, out);
					channelContent = out.toString().replaceAll("class=\"map\"", "").replaceAll("version=\"3.1.1\"", "version=\"" + CURRENT_VERSION + "\"");
				}
			}
			catch (Exception e) {
				log.error("There is an error in setEnabledTags");
				// Rethrown rather than recorded, so the calling method's catch adds it to
				// errorList.
				throw e;
			}

		}
		log.info("setEnabledTags method END");
		return channelContent;
	}

	public static String addRouteMessageMethod(String channelContent,
			String channelName) {
		log.info("addRouteMessageMethod method BEGIN");
		if (StringUtils.isNotEmpty(channelContent)) {
			try {
				String searchExpression = "//destinationConnectors/connector/properties/script";
				NodeList nodes = (NodeList) getNode(new StringReader(channelContent), searchExpression, XPathConstants.NODESET);
				Document doc = null;

				for (int i = 0; i < nodes.getLength(); i++) {
					Node theNodeToChange = nodes.item(i);
					// The first pass tries the guard on the quoted
					// Error_Count_For_Sending_Alert_Destination key. If the script already uses
					// it, only the call is rewritten. Otherwise index 1 rewrites the call with the
					// errorCount declaration written inline before it.
					replaceMultiRouteMessageMethods(theNodeToChange,
							new String[] { "('|\")Error_Count_For_Sending_Alert_Destination('|\")", "COMMON_UTIL_Route_Message\\(" },
							new String[] { "(?i)COMMON_UTIL_Route_Message\\(connectorMessage\\.getEncodedData\\(\\),[ \\t]*('|\")Outbound HL7 XML to HL7[ \\w]*('|\")[ ,\\w'\"]*\\);",
									"(?i)COMMON_UTIL_Route_Message\\(connectorMessage\\.getEncodedData\\(\\),[ \\t]*('|\")Outbound HL7 XML to HL7[ \\w]*('|\")[ ,\\w'\"]*\\);" },
							new String[] { "COMMON_UTIL_Route_Message(connectorMessage.getEncodedData(), '%s', true, errorCount);",
									"var errorCount = channelMap.get('Error_Count_For_Sending_Alert_Destination');COMMON_UTIL_Route_Message(connectorMessage.getEncodedData(), '%s', true, errorCount);" },
							0,
							false);

					replaceMultiRouteMessageMethods(theNodeToChange,
							new String[] { "('|\")Error_Count_For_Sending_Alert_Destination('|\")", "var[ \\t]*response[ \\t]*=[ \\t]*COMMON_UTIL_Route_Queued_Messages\\(" },
							new String[] { "(?i)var[ \\t]*response[ \\t]*=[ \\t]*COMMON_UTIL_Route_Queued_Messages\\(connectorMessage\\.getConnectorName\\(\\),[ \\t]*('|\")Outbound HL7 XML to HL7[ \\w]*('|\")[ ,\\w'\"]*\\);",
									"(?i)var[ \\t]*response[ \\t]*=[ \\t]*COMMON_UTIL_Route_Queued_Messages\\(connectorMessage\\.getConnectorName\\(\\),[ \\t]*('|\")Outbound HL7 XML to HL7[ \\w]*('|\")[ ,\\w'\"]*\\);" },
							new String[] { "var response = COMMON_UTIL_Route_Queued_Messages(connectorMessage.getConnectorName(), '%s', true, errorCount);",
									"var errorCount = channelMap.get('Error_Count_For_Sending_Alert_Destination');var response = COMMON_UTIL_Route_Queued_Messages(connectorMessage.getEncodedData(), '%s', true, errorCount);" },
							0,
							false);

				}
				// Serialization happens only when a destination script exists. Otherwise the input
				// comes back unchanged.
				if (nodes.getLength() > 0) {
					StringWriter stringWriter = new StringWriter();
					generateTransformer(nodes.item(0).getOwnerDocument(), stringWriter);
					return stringWriter.toString();
				}
			}
			catch (Exception e) {
				log.error("There is an error in addRouteMessageMethod: " + e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("addRouteMessageMethod method END");
		return channelContent;
	}

	/**
	 * Walks the three arrays by index count, recursing until count reaches
	 * replaceExpression.length. In prepend mode each missing guard's replacement is put at the top
	 * of the script. The entries therefore end up in reverse order: of six entries, the sixth sits
	 * first. If a guard matches and findExpression is non-empty, the rewrite happens and no later
	 * index is tried. A null or empty findExpression just moves on to the next index.
	 */
	private static void replaceMultiRouteMessageMethods(Node theNodeToChange, String[] ifExpression, String[] findExpression, String[] replaceExpression, int count, Boolean prepend) {
		log.info("replaceMultiRouteMessageMethods method BEGIN");
		if (replaceExpression.length <= count) {
			log.info("replaceMultiRouteMessageMethods method END");
			return;
		}
		StringBuilder scriptText = new StringBuilder(theNodeToChange.getTextContent());
		Matcher theMatcher = Pattern.compile(ifExpression[count]).matcher(scriptText);
		int indexOfBeginText = -1;
		Boolean foundMatcher = theMatcher.find();

		if (!foundMatcher && null != prepend && prepend) {
			theNodeToChange.setTextContent(replaceExpression[count] + System.lineSeparator() + theNodeToChange.getTextContent());
			replaceMultiRouteMessageMethods(theNodeToChange, ifExpression, findExpression, replaceExpression, count + 1, prepend);
		}
		else if (foundMatcher && !ArrayUtils.isEmpty(findExpression)) {
			log.info(ifExpression[count] + " exiting");
			indexOfBeginText = theMatcher.start();
			log.info("beginIndex:" + indexOfBeginText);
			Matcher theMatcher2 = Pattern.compile(findExpression[count]).matcher(scriptText);
			// find(int) resets the matcher and rereads the StringBuilder, so each search sees the
			// edits already made. Only calls at or after the first match of the guard pattern are
			// rewritten; calls before it stay as they are.
			while (theMatcher2.find(indexOfBeginText)) {
				// The call is split on its quote characters, so element 1 is the first quoted
				// argument. For example, a call whose second argument is 'Outbound HL7 XML to HL7
				// Lab' yields that name, which fills the %s of the replacement. A match with no
				// quoted text is left unchanged.
				String[] tempValue = theMatcher2.group().split("('|\")");
				log.info("Split: " + tempValue);
				if (tempValue.length > 1) {
					scriptText.replace(theMatcher2.start(), theMatcher2.end(), String.format(replaceExpression[count], tempValue[1]));
					log.info("After replacing " + scriptText);
				}
				indexOfBeginText = theMatcher2.end();
			}
			theNodeToChange.setTextContent(scriptText.toString());
		}
		else {
			replaceMultiRouteMessageMethods(theNodeToChange, ifExpression, findExpression, replaceExpression, count + 1, prepend);
		}
		log.info("replaceMultiRouteMessageMethods method END");

	}

	public static String replaceRouterMessage(String findExpr, String replaceExpr, String channelContent) {
		log.info("replaceRouterMessage method BEGIN");
		StringBuilder channelContentStr = new StringBuilder(channelContent);
		Pattern thePattern = Pattern.compile(findExpr);
		Matcher theMatcher = thePattern.matcher(channelContent);
		int indexOfBeginText = 0;
		// For each match, the first occurrence of the replaceExpr regex inside it is deleted. A
		// new matcher over the edited buffer then resumes from the old end offset.
		while (theMatcher.find(indexOfBeginText)) {
			channelContentStr.replace(theMatcher.start(), theMatcher.end(), theMatcher.group().replaceFirst(replaceExpr, ""));
			indexOfBeginText = theMatcher.end();
			theMatcher = thePattern.matcher(channelContentStr);
		}
		// Rewrites the key of every responseMap.put call to channelId. The lookahead skips the
		// listed keys and keys that are already channelId, so each rewritten call stops matching
		// and the loop ends. Quotes are the XML-escaped &apos; and &quot; because this runs on
		// serialized channel text. For example, responseMap.put(&apos;X&apos;, msg); becomes
		// responseMap.put(channelId, msg);.
		findExpr = "(?!responseMap\\.put\\((?:&apos;RS Custom ACK&apos;|&quot;RS Custom ACK&quot;|&quot;Processing Destination&quot;|&apos;Processing Destination&apos;|channelId),[&;\\w\\s\\d]+\\);)responseMap\\.put\\(([&;\\w\\s\\d]+),[&;\\w\\s\\d]+\\);";
		Matcher theMatcher2 = Pattern.compile(findExpr).matcher(channelContentStr);
		indexOfBeginText = 0;
		while (theMatcher2.find()) {
			// Group 1 holds only word characters, whitespace, & and ;, so used as a regex it
			// matches itself literally.
			channelContentStr.replace(theMatcher2.start(), theMatcher2.end(), theMatcher2.group().replaceFirst(theMatcher2.group(1), "channelId"));
			theMatcher2 = Pattern.compile(findExpr).matcher(channelContentStr);
		}

		log.info("replaceRouterMessage method BEGIN");
		return channelContentStr.toString();
	}

	public static String upgradeSourceTransformerInboundHL7Async(String channelFile, String channelContent,
			String channelID) {
		log.info("upgradeSourceTransformerInboundHL7Async method BEGIN");
		if (validateStringInput(channelFile, channelContent)) {
			try {
				// translate upper-cases the step name, making the name match case-insensitive. The
				// union selects both the step script and the second string of its data entry, so
				// both are edited.
				String strContentExpression = "//sourceConnector/transformer/steps/step/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INITIALIZE CHANNEL VARIABLES']/ancestor::step/script|"
						+ "//sourceConnector/transformer/steps/step/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INITIALIZE CHANNEL VARIABLES']/ancestor::step/data/entry/string[2]";

				NodeList contentPropertyNodes = (NodeList) getNode(new StringReader(channelContent), strContentExpression, XPathConstants.NODESET);
				Element ele = null;
				Document newDoc = null;
				if (contentPropertyNodes.getLength() == 0) {
					log.info("There is no INITIALIZE CHANNEL VARIABLES step in current channel");
					strContentExpression = "//serverConfiguration/channels/channel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INBOUND HL7 TO DBXML ASYNC']/ancestor::channel/sourceConnector/transformer/steps/step/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INITIALIZE CHANNEL VARIABLES']/ancestor::step";
					String strAddRemoveExpression = null;

					// These versions wrap the content in a channel element, so the steps path is
					// anchored there.
					if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)) {
						strAddRemoveExpression = "//channel/sourceConnector/transformer/steps";
					}
					else {
						strAddRemoveExpression = "//sourceConnector/transformer/steps";
					}
					Element sourceTransformer = (Element) getNode(new FileReader(channelFile), strContentExpression, XPathConstants.NODE);
					Element destNodes = (Element) getNode(new StringReader(channelContent), strAddRemoveExpression, XPathConstants.NODE);
					newDoc = destNodes.getOwnerDocument();
					if (null != sourceTransformer && null != destNodes) {
						Node seq = sourceTransformer.getElementsByTagName("sequenceNumber").item(0);
						// The copied step's sequenceNumber is set to the current step count,
						// placing it last. For example, with 4 existing steps numbered 0 to 3, it
						// gets 4.
						seq.setTextContent(String.valueOf(destNodes.getElementsByTagName("step").getLength()));
						destNodes.appendChild(newDoc.importNode(sourceTransformer, true));
					}
				}
				else {
					String textToSearchAndReplace = "globalChannelMap\\.put[ \\t]*\\(\\'RS_Failure_Folder\\',[ \\t\\s]*\\'C:\\\\\\\\Program Files \\(x86\\)\\\\\\\\Acme\\\\\\\\Solvelix Connect\\\\\\\\failurefolder\\\\\\\\\\'\\);";

					for (int i = 0; i < contentPropertyNodes.getLength(); i++) {
						Node theNodeToChange = contentPropertyNodes.item(i);
						// The hard-coded failure-folder put is removed before the six lines below
						// are added, each only if its guard is missing.
						theNodeToChange.setTextContent(theNodeToChange.getTextContent().replaceAll(textToSearchAndReplace, ""));
						// The guards are the same statements with flexible spacing, so existing
						// lines are not duplicated. The RS_Fixed_Number guard accepts any number,
						// so an existing value is kept. Prepending reverses the order: the
						// channelFailureFolderLocation declaration ends up first, ahead of the
						// variables built from it.
						replaceMultiRouteMessageMethods(theNodeToChange,
								new String[] { "globalChannelMap\\.put\\('RS_Fixed_Number', \\d+\\);", "globalChannelMap.put\\('RS_Final_Failure_Folder',[ \\t\\r\\n]*finalFailureFolderLocation\\);", "globalChannelMap.put\\('RS_Failure_Folder',[ \\t\\r\\n]*failureFolderLocation\\);", "var[ \\t]*finalFailureFolderLocation[ \\t]*=[ \\t]*channelFailureFolderLocation[ \\t]*\\+[ \\t]*'\\\\\\\\FinalFailureFolder\\\\\\\\';",
										"var[ \\t]*failureFolderLocation[ \\t]*=[ \\t]*channelFailureFolderLocation[ \\t]*\\+[ \\t]*'\\\\\\\\FailureFolder\\\\\\\\';", "var[ \\t]*channelFailureFolderLocation[ \\t]*=[ \\t]*globalMap\\.get[ \\t]*\\('RSSolvelixDllLocation'\\)[ \\t]*\\+[ \\t]*globalChannelMap\\.get[ \\t]*\\(\\'channel_port\\'\\);" },
								new String[] { },
								new String[] { "globalChannelMap.put('RS_Fixed_Number', 3);", "globalChannelMap.put('RS_Final_Failure_Folder', finalFailureFolderLocation);", "globalChannelMap.put('RS_Failure_Folder', failureFolderLocation);", "var finalFailureFolderLocation = channelFailureFolderLocation  + '\\\\FinalFailureFolder\\\\';",
										"var failureFolderLocation = channelFailureFolderLocation  + '\\\\FailureFolder\\\\';", "var channelFailureFolderLocation  = globalMap.get('RSSolvelixDllLocation') + globalChannelMap.get('channel_port');" },
								0,
								true);
					}
					newDoc = contentPropertyNodes.item(0).getOwnerDocument();
				}
				StringWriter out = new StringWriter();
				generateTransformer(newDoc, out);
				return out.toString();
			}
			catch (Exception e) {
				log.error("There is an error in upgradeInboundHL7Async: " + e.getMessage());
				addErrorList(channelID, e, RSConstants.ERROR_MERGE, errorList);
			}

		}

		log.info("upgradeSourceTransformerInboundHL7Async method END");
		return channelContent;
	}

	public static String upgradeDeployScriptInboundHL7Async(String deployScriptFile, String channelContent, String channelID) {
		log.info("upgradeDeployScriptInboundHL7Async method BEGIN");
		if (validateStringInput(channelContent, deployScriptFile)) {
			try {
				// (?ms) lets . span lines, and the greedy .* runs to the last throw(error); that
				// is followed by a closing brace.
				String[] replaceFindExp = { "(?ms)// Obtain channel listener port number.*channelPort.*COMMON_UTIL_GetChannelPort.*else\\{.*throw\\(error\\);[ \\r\\n]+\\}",
						"(?ms)var[ \\t]+failureMessages[ \\t]*=[ \\t]*\\[\\];[ \\r\\n]*globalChannelMap\\.put\\('RS_Failure_Messages',[ \\t]*failureMessages\\);" };
				String extractDeployScript = "//serverConfiguration/channels/channel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INBOUND HL7 TO DBXML ASYNC']/ancestor::channel/deployScript";
				Node nodeWithNameInboundDbXml = (Node) getNode(new FileReader(new File(deployScriptFile)), extractDeployScript, XPathConstants.NODE);
				log.info("Handle for " + CURRENT_VERSION);
				// For these versions channelContent is the whole channel, and the blocks are
				// prepended into its deployScript. Otherwise channelContent is the script text
				// itself.
				if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)) {
					String formattedExpressionDeploy = "//channel/deployScript";
					Node destScriptNode = (Node) getNode(new StringReader(channelContent), formattedExpressionDeploy, XPathConstants.NODE);
					if (null != nodeWithNameInboundDbXml) {
						for (int j = 0; j < replaceFindExp.length; j++) {
							Matcher theMatcher = Pattern.compile(replaceFindExp[j]).matcher(nodeWithNameInboundDbXml.getTextContent());
							if (theMatcher.find()) {
								// With a null findExpression a block is only prepended when
								// missing, and a block already present is left alone.
								replaceMultiRouteMessageMethods(destScriptNode, new String[] { replaceFindExp[j] }, null, new String[] { theMatcher.group() }, 0, true);
							}
						}
					}
					StringWriter out = new StringWriter();
					generateTransformer(destScriptNode.getOwnerDocument(), out);
					return out.toString();
				}
				else {
					StringBuilder stringChannelContent = new StringBuilder(channelContent);
					if (null != nodeWithNameInboundDbXml) {
						for (int j = 0; j < replaceFindExp.length; j++) {
							Matcher theMatcher = Pattern.compile(replaceFindExp[j]).matcher(nodeWithNameInboundDbXml.getTextContent());
							Matcher theMatcherContent = Pattern.compile(replaceFindExp[j]).matcher(stringChannelContent);
							// Each block is inserted at the top, so the second block ends up above
							// the first.
							if (theMatcher.find() && !theMatcherContent.find()) {
								stringChannelContent.insert(0, theMatcher.group() + System.lineSeparator());
							}
						}
					}
					return stringChannelContent.toString();
				}
			}
			catch (Exception e) {
				log.error("There is an error in upgradeDeployScriptInboundHL7Async: " + e.getMessage());
				addErrorList(channelID, e, RSConstants.ERROR_MERGE, errorList);
			}

		}
		log.info("upgradeDeployScriptInboundHL7Async method END");
		return channelContent;
	}

}
