package com.rs;
import com.rs.model.Channel;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers that upgrade channel XML strings. Each returns the updated string, or the input
 * unchanged when its checks fail or an error occurs.
 */
public class AutomationUpgradeSolvelixCode {

	// Constants
	private static String CURRENT_VERSION = "";
	private static String V302 = "3.0.2";
	private static String V311 = "3.1.1";
	private static String V332 = "3.3.2";
	private static String V342 = "3.4.2";

	/**
	 * Every method logs through this field, so it must be assigned before any method is called.
	 */
	private static Logger log = null;

	/**
	 * Errors from every call accumulate here. A failed call records its channel and returns its
	 * input instead of throwing.
	 */
	private static ArrayList<RSError> errorList = new ArrayList<>();
	private static ArrayList<Channel> listProcessedChannels = new ArrayList<Channel>();

	/**
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param needRemovedXpathList
	 * @return
	 */
	public static String removeTransformerIfRequired(String orgXmlString, String channelId, String[] needRemovedXpathList) {
		// Empty input or no xpaths returns the string untouched. On any exception the original
		// string is returned too, because it is only reassigned after serializing succeeds.
		if (StringUtils.isEmpty(orgXmlString) || ArrayUtils.isEmpty(needRemovedXpathList)) {
			return orgXmlString;
		}
		log.info("removeTransformerIfRequired method BEGIN");
		try {
			Node node = getNode(new StringReader(orgXmlString), "//*", XPathConstants.NODE);
			Node needToRemovedCur = null;
			Document document = null;

			// Every xpath is evaluated against the same tree, so a node removed by an earlier
			// entry is no longer found by a later one.
			for (int i = 0; i < needRemovedXpathList.length; i++) {
				needToRemovedCur = (Node) getNodeByExpression(node, needRemovedXpathList[i], XPathConstants.NODE);
				if (needToRemovedCur != null) {
					log.info("removeTransformerIfRequired: removeTransformerCur exist");
					document = needToRemovedCur.getOwnerDocument();
					Node parent = needToRemovedCur.getParentNode();
					parent.removeChild(needToRemovedCur);
					document.normalize();

					// Update Sequence Number
					NodeList stepList = (NodeList) getNodeByExpression(parent, RSConstants.path_Step_SequenceNumber, XPathConstants.NODESET);
					Node curNode = null;
					// The remaining steps are renumbered from 0 so the sequence stays contiguous.
					// Removing step 1 of 0,1,2 leaves 0,1.
					for (int j = 0; j < stepList.getLength(); j++) {
						curNode = stepList.item(j);
						curNode.setTextContent(Integer.toString(j));
					}
				}
			}

			// The document is set only when some node was removed, so with no match the string is
			// returned exactly as given, not re-serialized.
			if (document != null) {
				StringWriter str = new StringWriter();
				generateTransformer(document, str);
				orgXmlString = str.toString();
			}
		} catch (Exception ex) {
			log.error("There is an error in removeTransformerIfRequired: " + ex.getMessage());
			addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
		}
		log.info("removeTransformerIfRequired method END");

		return orgXmlString;
	}

	/**
	 * addRemoveTransformer
	 * 
	 * @param orgXmlString
	 *            --- xml string of channel
	 * @param channelId
	 *            --- id of channel need to update
	 * @param newFilePath
	 *            --- xml file source
	 * @param xPathQueryListNewTemplate
	 *            --- xpath query to xml template
	 * @param xPathQueryListNeedUpdatedContainer
	 *            --- xpath query to the existing code in source
	 * @param inputName
	 *            --- xpath query to the container that receives the template
	 * @param searchStringList
	 *            --- search string to merge
	 * @param replaceStringList
	 *            --- new template to merge
	 * @param xpathQueryList
	 *            --- xpath query to the texts updated together with the existing code
	 * @return
	 */
	public static String addRemoveTransformer(String orgXmlString, String channelId, String newFilePath,
			String[] xPathQueryListNewTemplate, String[] xPathQueryListNeedUpdatedContainer, String[] inputName,
			String[] searchStringList, String[] replaceStringList, String[] xpathQueryList) {
		log.info("addRemoveTransformer method BEGIN");
		if (!StringUtils.isEmpty(orgXmlString) && ArrayUtils.isNotEmpty(inputName) && ArrayUtils.isNotEmpty(searchStringList)
				&& ArrayUtils.isNotEmpty(replaceStringList)) {
			try {
				Node node = getNode(new StringReader(orgXmlString), "//*", XPathConstants.NODE);
				// Only the first entry of each array is used here, except searchStringList, whose
				// second entry is used as the replacement pattern.
				Node nodeExists = (Node) getNodeByExpression(node, xPathQueryListNeedUpdatedContainer[0], XPathConstants.NODE);
				if (nodeExists != null) {
					// Exists
					String orgScript = nodeExists.getTextContent();

					// Other text: LAST DESTINATION
					NodeList lastDestList = (NodeList) getNodeByExpression(nodeExists, xpathQueryList[0], XPathConstants.NODESET);
					// The second node matched by xpathQueryList[0] gets the same merged text as
					// the container.
					Node lastDest = lastDestList.item(1);

					Pattern pattern = Pattern.compile(searchStringList[0]);
					Matcher matcher = pattern.matcher(orgScript);
					// A match on searchStringList[0] means the code is already present, so the
					// script is left alone. This keeps repeated runs from merging twice.
					if (!matcher.find()) {
						String finalScript = orgScript.replaceAll(searchStringList[1], replaceStringList[0]);

						// Update source text
						nodeExists.setTextContent(finalScript);

						// Update last destination text
						lastDest.setTextContent(finalScript);
					}
				} else {
					// Not exists
					Node source = (Node) getNode(new FileReader(newFilePath), xPathQueryListNewTemplate[0],
							XPathConstants.NODE);
					if (null != source) {
						// The template copied from the file is appended to the container named by
						// inputName[0], and then all steps under it are renumbered.
						Node target = (Node) getNodeByExpression(node, inputName[0],
								XPathConstants.NODE);
						// Copy source node to target
						Document tarDoc = target.getOwnerDocument();
						Node newTarget = tarDoc.importNode(source, true);
						target.appendChild(newTarget);

						// Get all node has path_Step_SequenceNumber
						NodeList stepList = (NodeList) getNodeByExpression(target, RSConstants.path_Step_SequenceNumber, XPathConstants.NODESET);
						Node curStep = null;

						// Update from 0 as of step have changed 0,1,2,3...
						for (int i = 0; i < stepList.getLength(); i++) {
							curStep = stepList.item(i);
							curStep.setTextContent(Integer.toString(i));
						}
					}
				}

				// When the try succeeds the string is always re-serialized, even if neither branch
				// changed anything.
				StringWriter str = new StringWriter();
				generateTransformer(node, str);
				orgXmlString = str.toString();
			} catch (Exception ex) {
				log.error("There is an error in addRemoveTransformer: " + ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("addRemoveTransformer method END");

		return orgXmlString;
	}

	/**
	 * upgradeLastDestination
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param lastDestinationXpathExpression
	 *            --- last destination xpath
	 * @param searchStringList
	 *            --- pattern to find
	 * @param replaceStringList
	 *            --- replace code
	 * @return
	 */
	public static String upgradeLastDestination(String orgXmlString, String channelId, String[] lastDestinationXpathExpression,
			String[] searchStringList, String[] replaceStringList) {
		log.info("upgradeLastDestination method BEGIN");
		if (!StringUtils.isEmpty(orgXmlString) && ArrayUtils.isNotEmpty(lastDestinationXpathExpression)
				&& ArrayUtils.isNotEmpty(searchStringList) && ArrayUtils.isNotEmpty(replaceStringList)) {
			try {
				Node node = getNode(new StringReader(orgXmlString), "//*", XPathConstants.NODE);

				// Other text: LAST DESTINATION
				Node lastDest = (Node) getNodeByExpression(node, lastDestinationXpathExpression[0], XPathConstants.NODE);
				if (lastDest != null) {
					String orgScript = lastDest.getTextContent();
					String finalScript = "";

					// Check exists code
					Pattern existsLastDestinationCommentCodePtn = Pattern.compile(searchStringList[0]);
					Matcher existsLastDestinationCodeCommentMatcher = existsLastDestinationCommentCodePtn.matcher(orgScript);
					// The three-way choice works like this. If searchStringList[0] is found, the
					// script is kept as is. Otherwise replaceStringList[1] is used when
					// searchStringList[1] is found, and replaceStringList[0] when it is not. The
					// arrays need at least four search strings and three replacements.
					if (!existsLastDestinationCodeCommentMatcher.find()) {
						Pattern existsLastDestinationCodePtn = Pattern.compile(searchStringList[1]);
						Matcher existsLastDestinationCodeMatcher = existsLastDestinationCodePtn.matcher(orgScript);
						if (!existsLastDestinationCodeMatcher.find()) {
							finalScript = orgScript.replaceAll(searchStringList[2], replaceStringList[0]);
						} else {
							finalScript = orgScript.replaceAll(searchStringList[2], replaceStringList[1]);
						}
					} else {
						finalScript = orgScript;
					}

					// This replacement runs in every branch, including when the script was kept.
					// replaceAll treats '$' and '\' in the replacement as group references and
					// escapes.
					finalScript = finalScript.replaceAll(searchStringList[3], replaceStringList[2]);
					// Update source text
					lastDest.setTextContent(finalScript);
					StringWriter str = new StringWriter();
					generateTransformer(node, str);

					orgXmlString = str.toString();
				}
			} catch (Exception ex) {
				log.error("There is an error in upgradeLastDestination: " + ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeLastDestination method END");
		return orgXmlString;
	}

	/**
	 * upgradeSourceConnectorOutboundChanel
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param getOutboundDataTypeExpression
	 *            --- xpath get outbound type
	 * @param replaceVal
	 *            replace code
	 * @return
	 */
	public static String upgradeSourceConnectorOutboundChanel(String orgXmlString, String channelId,
			String[] getOutboundDataTypeExpression, String[] replaceVal) {
		log.info("upgradeSourceConnectorOutboundChanel method BEGIN");
		if (!StringUtils.isEmpty(orgXmlString) && ArrayUtils.isNotEmpty(getOutboundDataTypeExpression)
				&& ArrayUtils.isNotEmpty(replaceVal)) {
			try {
				Node node = getNode(new StringReader(orgXmlString), "//*", XPathConstants.NODE);

				// Only update if current version is not 3.0.2
				if (!CURRENT_VERSION.equals(V302)) {
					Node getOutboundDataTypeNode = (Node) getNodeByExpression(node, getOutboundDataTypeExpression[0],
							XPathConstants.NODE);

					if (null != getOutboundDataTypeNode) {
						getOutboundDataTypeNode.setTextContent(replaceVal[0]);
						StringWriter str = new StringWriter();
						generateTransformer(node, str);
						orgXmlString = str.toString();
					}
				}
			} catch (Exception ex) {
				log.error("There is an error in upgradeSourceConnectorOutboundChanel: " + ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeSourceConnectorOutboundChanel method BEGIN");
		return orgXmlString;
	}

	/**
	 * upgradeSourceConnectorAMDOutboundChanel
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param getOutboundDataTypeExpression
	 *            --- xpath get outbound data type
	 * @param templateAMDExpression
	 *            --- xpath of the AMD template, used for versions 3.0.2, 3.1.1,
	 *            3.3.2 and 3.4.2
	 * @param replaceVal
	 *            --- replace code
	 * @return
	 */
	public static String upgradeSourceConnectorAMDOutboundChanel(String orgXmlString, String channelId,
			String[] getOutboundDataTypeExpression, String[] templateAMDExpression, String[] replaceVal) {
		log.info("upgradeSourceConnectorAMDOutboundChanel method BEGIN");
		if (!StringUtils.isEmpty(orgXmlString) && ArrayUtils.isNotEmpty(getOutboundDataTypeExpression)
				&& ArrayUtils.isNotEmpty(templateAMDExpression) && ArrayUtils.isNotEmpty(replaceVal)) {
			try {
				Node node = getNode(new StringReader(orgXmlString), "//*", XPathConstants.NODE);
				// For these four versions the value comes from the AMD template's connector. For
				// any other version, including an empty CURRENT_VERSION, replaceVal[0] is used.
				if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
						|| CURRENT_VERSION.equals(V342)) {
					Node getOutboundDataTypeNode = (Node) getNodeByExpression(node, getOutboundDataTypeExpression[0],
							XPathConstants.NODE);
					Node templateAMDNode = (Node) getNodeByExpression(node, templateAMDExpression[0],
							XPathConstants.NODE);
					if (null != getOutboundDataTypeNode && null != templateAMDNode) {
						Node metaDataNode = (Node) getNodeByExpression(templateAMDNode,
								"./ancestor::connector/metaDataId", XPathConstants.NODE);
						if (null != metaDataNode) {
							// The output data type becomes "d" followed by the metaDataId of the
							// connector holding the template node. For example, metaDataId 3 gives
							// "d3". The node must sit under a connector element, or nothing
							// changes.
							getOutboundDataTypeNode.setTextContent("d" + metaDataNode.getTextContent());
							StringWriter str = new StringWriter();
							generateTransformer(node, str);
							orgXmlString = str.toString();
						}

					}

				} else {
					Node getOutboundDataTypeNode = (Node) getNodeByExpression(node, getOutboundDataTypeExpression[0],
							XPathConstants.NODE);
					if (null != getOutboundDataTypeNode) {
						getOutboundDataTypeNode.setTextContent(replaceVal[0]);
						StringWriter str = new StringWriter();
						generateTransformer(node, str);
						orgXmlString = str.toString();
					}
				}
			} catch (Exception ex) {
				log.error("There is an error in upgradeSourceConnectorAMDOutboundChanel: " + ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeSourceConnectorOutboundChanel method BEGIN");
		return orgXmlString;
	}

	/**
	 * addFilterIfEmpty
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param newFilterFilePath
	 * @param destinationXpath
	 * @param lastDestinationValue
	 * @param newFilterXpath
	 * @param newFilterNameByVal
	 * @param addFilterLocation
	 * @param removeFilterLocation
	 * @return
	 */
	public static String addFilterIfEmpty(String orgXmlString, String channelId, String newFilterFilePath,
			String[] destinationXpath, String[] lastDestinationValue, String[] newFilterXpath, String[] newFilterNameByVal,
			String[] addFilterLocation, String[] removeFilterLocation) {
		log.info("addFilterIfEmpty method BEGIN");

		if (validateStringInput(orgXmlString, newFilterFilePath) && validateStringArrInput(destinationXpath, newFilterXpath, newFilterNameByVal, addFilterLocation)
				&& validateStringArrInput(lastDestinationValue, removeFilterLocation)) {
			try {
				// addFilterLocation sets the loop count. Every other array must have at least that
				// many entries. The string is parsed again on each pass, so each pass builds on
				// the previous pass's output.
				for (int i = 0; i < addFilterLocation.length; i++) {
					NodeList destinationNodeList = (NodeList) getNode(new StringReader(orgXmlString), destinationXpath[i], XPathConstants.NODESET);

					Node source = (Node) getNode(new FileReader(newFilterFilePath), newFilterXpath[i],
							XPathConstants.NODE);

					// An empty destination list stops all remaining passes. It returns the string
					// with the earlier passes already applied.
					if (null == destinationNodeList || destinationNodeList.getLength() == 0) {
						log.info("There is no child node in: " + orgXmlString);
						log.info("transformXml method END");
						return orgXmlString;
					}

					// The filter template is chosen by formatting newFilterNameByVal[i] with
					// lastDestinationValue[i].
					Node newFilterNode = (Node) getNodeByExpression(source, String.format(newFilterNameByVal[i], lastDestinationValue[i]),
							XPathConstants.NODE);
					if (null != newFilterNode) {

						for (int j = 0; j < destinationNodeList.getLength(); j++) {
							Node curNode = destinationNodeList.item(j);

							// Destinations whose text contains "LAST DESTINATION", in any case,
							// never get the filter.
							if (!destinationNodeList.item(j).getTextContent()
									.matches("(?i).*LAST DESTINATION.*")) {

								// Any existing filter at removeFilterLocation is removed first, so
								// a rerun replaces the filter instead of adding a second one.
								Node removeFilterNodeExists = (Node) getNodeByExpression(curNode, removeFilterLocation[i], XPathConstants.NODE);
								if (null != removeFilterNodeExists) {
									Node parent = removeFilterNodeExists.getParentNode();
									parent.removeChild(removeFilterNodeExists);
								}

								Node target2 = (Node) getNodeByExpression(curNode, addFilterLocation[i],
										XPathConstants.NODE);

								Document tarDoc = target2.getOwnerDocument();
								Node newTarget = tarDoc.importNode(newFilterNode, true);
								target2.appendChild(newTarget);

								// Update operator
								NodeList operatorList = (NodeList) getNodeByExpression(target2, "./ancestor::filter/rules/rule/operator",
										XPathConstants.NODESET);
								// The first rule gets operator NONE and every later rule gets AND.
								// Three rules give NONE, AND, AND.
								for (int k = 0; k < operatorList.getLength(); k++) {
									if (k == 0) {
										operatorList.item(k).setTextContent("NONE");
									} else {
										operatorList.item(k).setTextContent("AND");
									}
								}

								// Update sequence
								NodeList sequenceList = (NodeList) getNodeByExpression(target2, "./ancestor::filter/rules/rule/sequenceNumber",
										XPathConstants.NODESET);
								// Rule sequence numbers are renumbered from 0 after the append.
								for (int k = 0; k < sequenceList.getLength(); k++) {
									sequenceList.item(k).setTextContent(Integer.toString(k));
								}
							}
						}
					}

					StringWriter str = new StringWriter();
					generateTransformer(destinationNodeList.item(0).getOwnerDocument(), str);
					orgXmlString = str.toString();
				}
			} catch (Exception ex) {
				log.error("There is an error in addFilterIfEmpty: " + ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}

		log.info("addFilterIfEmpty method END");

		return orgXmlString;
	}

	/**
	 * upgradeDeployScriptChannels
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param deployXpathScripts
	 * @param searchDeployScripts
	 * @param deployScripts
	 * @return
	 */
	public static String upgradeDeployScriptChannels(String orgXmlString, String channelId, String[] deployXpathScripts, String[] searchDeployScripts, String[] deployScripts) {
		log.info("upgradeDeployScriptChannels method BEGIN");

		if (validateStringInput(orgXmlString) && validateStringArrInput(deployXpathScripts, searchDeployScripts, deployScripts)) {
			try {
				Node deployScriptNode = null;
				for (int i = 0; i < deployXpathScripts.length; i++) {
					// Only these four versions edit the script node inside the XML.
					if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
							|| CURRENT_VERSION.equals(V342)) {
						deployScriptNode = getNode(new StringReader(orgXmlString), deployXpathScripts[i], XPathConstants.NODE);
						Pattern codePattern = Pattern.compile(searchDeployScripts[i]);
						if (null != deployScriptNode && !codePattern.matcher(deployScriptNode.getTextContent()).find()) {
							// This prepends only when the search pattern is absent from the node
							// text, so running the upgrade twice adds the script once.
							deployScriptNode.setTextContent(deployScripts[i] + '\n' + deployScriptNode.getTextContent());
							StringWriter str = new StringWriter();
							generateTransformer(deployScriptNode.getOwnerDocument(), str);
							orgXmlString = str.toString();
						} else {
							log.info("Unable to get deployScript node or the new code is already existed");
						}
					} else {
						Pattern codePattern = Pattern.compile(searchDeployScripts[i]);
						Matcher codeMatcher = codePattern.matcher(orgXmlString);
						if (!codeMatcher.find()) {
							// For other versions the script goes in front of the whole string,
							// outside any element. Each pass sees the previous output, so scripts
							// A then B give "B\nA\n" before the original.
							orgXmlString = deployScripts[i] + '\n' + orgXmlString;
						}
					}
				}

			} catch (Exception ex) {
				log.error("There is an error in upgradeDeployScriptChannels: " + ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}

		log.info("upgradeDeployScriptChannels method END");

		return orgXmlString;
	}

	/**
	 * upgradePostScriptChannels
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param deployXpathScripts
	 * @param searchDeployScripts
	 * @param deployScripts
	 * @return
	 */
	public static String upgradePostScriptChannels(String orgXmlString, String channelId, String[] deployXpathScripts, String[] searchDeployScripts, String[] deployScripts) {
		log.info("upgradePostScriptChannels method BEGIN");

		if (validateStringInput(orgXmlString) && validateStringArrInput(deployXpathScripts, searchDeployScripts, deployScripts)) {
			try {
				Node postScriptNode = null;
				for (int i = 0; i < deployXpathScripts.length; i++) {
					// Only these four versions edit the script node inside the XML.
					if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
							|| CURRENT_VERSION.equals(V342)) {
						postScriptNode = getNode(new StringReader(orgXmlString), deployXpathScripts[i], XPathConstants.NODE);
						Pattern codePattern = Pattern.compile(searchDeployScripts[i]);
						if (null != postScriptNode && !codePattern.matcher(postScriptNode.getTextContent()).find()) {
							postScriptNode.setTextContent(deployScripts[i] + '\n' + postScriptNode.getTextContent());

							StringWriter str = new StringWriter();
							generateTransformer(postScriptNode.getOwnerDocument(), str);
							orgXmlString = str.toString();
						} else {
							log.info("Unable to get deployScript node or the new code is already existed");
						}
					} else {
						Pattern codePattern = Pattern.compile(searchDeployScripts[i]);
						Matcher codeMatcher = codePattern.matcher(orgXmlString);
						if (!codeMatcher.find()) {
							// For other versions the script goes in front of the whole string,
							// outside any element. Each pass sees the previous output, so scripts
							// A then B give "B\nA\n" before the original.
							orgXmlString = deployScripts[i] + '\n' + orgXmlString;
						}
					}
				}

			} catch (Exception ex) {
				log.error("There is an error in upgradePostScriptChannels: " + ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}

		log.info("upgradePostScriptChannels method END");
		return orgXmlString;
	}

	/**
	 * upgradeTransformerSteps
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param outputName
	 *            --- required, not used
	 * @param updateLabelExpression1
	 *            --- xpath to the steps to update
	 * @param updateLabelExpression2
	 *            --- xpath, relative to a step, to the texts updated together
	 *            with it
	 * @param searchStringList
	 * @param dataType
	 *            --- required, not used
	 * @param containHL7Xpath
	 *            --- required, not used
	 * @param replaceStringList
	 * @param containPatternList
	 *            --- pattern a step must contain to be updated
	 * @param excludePatternList
	 *            --- pattern a step must not contain to be updated
	 * @return
	 */
	public static String upgradeTransformerSteps(String orgXmlString, String channelId, String outputName,
			String[] updateLabelExpression1, String[] updateLabelExpression2, String[] searchStringList,
			String[] dataType, String[] containHL7Xpath, String[] replaceStringList, String[] containPatternList,
			String[] excludePatternList) {
		log.info("upgradeTransformerSteps method BEGIN");
		if (!StringUtils.isEmpty(orgXmlString) && !StringUtils.isEmpty(channelId) && !StringUtils.isEmpty(outputName)
				&& ArrayUtils.isNotEmpty(updateLabelExpression1) && ArrayUtils.isNotEmpty(updateLabelExpression2)
				&& ArrayUtils.isNotEmpty(searchStringList) && ArrayUtils.isNotEmpty(dataType)
				&& ArrayUtils.isNotEmpty(containHL7Xpath) && ArrayUtils.isNotEmpty(replaceStringList)
				&& ArrayUtils.isNotEmpty(containPatternList) && ArrayUtils.isNotEmpty(excludePatternList)) {
			try {

				// All arrays are indexed by i up to updateLabelExpression1.length. The string is
				// parsed again on each pass, so later passes see earlier edits.
				for (int i = 0; i < updateLabelExpression1.length; i++) {

					NodeList outboundConnectorList = (NodeList) getNode(new StringReader(orgXmlString),
							updateLabelExpression1[i], XPathConstants.NODESET);

					if (outboundConnectorList != null && outboundConnectorList.getLength() >= 1) {

						StringWriter str = new StringWriter();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(orgXmlString));
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Any input with a DOCTYPE declaration fails to parse here. The exception
						// is recorded in errorList and the string from before this pass is
						// returned.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						Document tarDoc = factory.newDocumentBuilder().parse(is);

						NodeList updateLabelNode = (NodeList) getNodeByExpression(tarDoc, updateLabelExpression1[i],
								XPathConstants.NODESET);
						for (int j = 0; j < updateLabelNode.getLength(); j++) {
							Node curNode = updateLabelNode.item(j);

							String outputNameVal = curNode.getTextContent();

							Node parent = curNode.getParentNode();

							NodeList updateTemplateNode = (NodeList) getNodeByExpression(curNode, updateLabelExpression2[i],
									XPathConstants.NODESET);

							// Update value only if the step matches and is not upgraded yet
							if (Pattern.compile(containPatternList[i]).matcher(outputNameVal).find()
									&& !Pattern.compile(excludePatternList[i]).matcher(outputNameVal).find()) {
								// Only the first occurrence of the search string is replaced.
								outputNameVal = outputNameVal.replaceFirst(searchStringList[i], replaceStringList[i]);
								curNode.setTextContent(outputNameVal);
								// The second node matched by updateLabelExpression2 receives the
								// same new text as the step.
								updateTemplateNode.item(1).setTextContent(outputNameVal);
							}
						}
						generateTransformer(tarDoc, str);
						orgXmlString = str.toString();
					}
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeTransformerSteps method END");

		return orgXmlString;
	}

	/**
	 * Reloads the xml string of each processed channel from its file
	 */
	private static void addChannelToArrayList() {
		Node channelNode = null;
		String channelId = "";
		log.info("addChannelToArrayList method BEGIN");
		try {
			// The first failure ends the loop. Channels after it keep their previous string, and
			// the error is recorded under the failing channel's name.
			for (int i = 0; i < listProcessedChannels.size(); i++) {
				Channel channelCur = listProcessedChannels.get(i);

				channelId = channelCur.getName();

				String channelFilePath = channelCur.getFilePath();
				channelNode = (Node) getNode(new FileReader(channelFilePath), ".//*", XPathConstants.NODE);

				StringWriter str = new StringWriter();
				generateTransformer(channelNode, str);

				channelCur.setXmlChannelString(str.toString());
				// The channel object itself is modified. This set keeps it at the same index.
				listProcessedChannels.set(i, channelCur);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			addErrorList(channelId, e, RSConstants.ERROR_CHANNEL_GROUPS, errorList);
		}
		log.info("addChannelToArrayList method END");
	}

	/**
	 * overrideTransformerSteps
	 * 
	 * @param orgXmlString
	 * @param channelId
	 * @param newFilePath
	 * @param updateLabelExpression1
	 *            --- xpath to the steps to override
	 * @param updateLabelExpression2
	 *            --- xpath, relative to a step, to the texts updated together
	 *            with it
	 * @param outputName
	 *            --- required, not used
	 * @param searchStringList
	 *            --- required, not used
	 * @param xpathQueryList
	 *            --- xpath to the new text in the new file
	 * @param containPatternList
	 *            --- pattern a step must contain to be overridden
	 * @param excludePatternList
	 *            --- pattern a step must not contain to be overridden
	 * @return
	 */
	public static String overrideTransformerSteps(String orgXmlString, String channelId, String newFilePath,
			String[] updateLabelExpression1, String[] updateLabelExpression2, String[] outputName,
			String[] searchStringList, String[] xpathQueryList, String[] containPatternList, String[] excludePatternList) {
		log.info("overrideTransformerSteps method BEGIN");
		if (!StringUtils.isEmpty(orgXmlString) && !StringUtils.isEmpty(channelId) && !StringUtils.isEmpty(newFilePath)
				&& ArrayUtils.isNotEmpty(updateLabelExpression1) && ArrayUtils.isNotEmpty(updateLabelExpression2)
				&& ArrayUtils.isNotEmpty(outputName) && ArrayUtils.isNotEmpty(searchStringList)
				&& ArrayUtils.isNotEmpty(xpathQueryList) && ArrayUtils.isNotEmpty(containPatternList)
				&& ArrayUtils.isNotEmpty(excludePatternList)) {
			try {

				// All arrays are indexed by i up to updateLabelExpression1.length. The string is
				// parsed again on each pass, so later passes see earlier edits.
				for (int i = 0; i < updateLabelExpression1.length; i++) {

					NodeList outboundConnectorList = (NodeList) getNode(new StringReader(orgXmlString),
							updateLabelExpression1[i], XPathConstants.NODESET);

					if (outboundConnectorList != null && outboundConnectorList.getLength() >= 1) {

						StringWriter str = new StringWriter();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(orgXmlString));
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Any input with a DOCTYPE declaration fails to parse here. The exception
						// is recorded in errorList and the string from before this pass is
						// returned.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						Document tarDoc = factory.newDocumentBuilder().parse(is);

						NodeList updateLabelNode = (NodeList) getNodeByExpression(tarDoc, updateLabelExpression1[i],
								XPathConstants.NODESET);

						for (int j = 0; j < updateLabelNode.getLength(); j++) {
							Node curNode = updateLabelNode.item(j);
							String outputNameVal = curNode.getTextContent();
							Node parent = curNode.getParentNode();

							NodeList updateTemplateNode = (NodeList) getNodeByExpression(curNode,
									updateLabelExpression2[i], XPathConstants.NODESET);

							// Override value only if the step matches and is not upgraded yet
							if (Pattern.compile(containPatternList[i]).matcher(outputNameVal).find()
									&& !Pattern.compile(excludePatternList[i]).matcher(outputNameVal).find()) {
								// The new file is read again for each matching step, and each step
								// gets the same text.
								Node source = (Node) getNode(new FileReader(newFilePath), xpathQueryList[i],
										XPathConstants.NODE);
								if (source != null) {
									curNode.setTextContent(source.getTextContent());
									// The second node matched by updateLabelExpression2 receives
									// the same text as the step.
									updateTemplateNode.item(1).setTextContent(source.getTextContent());
								}
							}
						}
						generateTransformer(tarDoc, str);
						orgXmlString = str.toString();
					}
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
				addErrorList(channelId, ex, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("overrideTransformerSteps method END");

		return orgXmlString;
	}
}
