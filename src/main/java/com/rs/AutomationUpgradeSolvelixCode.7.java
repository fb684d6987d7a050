package com.rs;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AutomationUpgradeSolvelixCode {
	private static Logger log = null;
	private static ArrayList<RSError> errorList = new ArrayList<RSError>();

	private static String processChannel(String xmlContent, String scriptValue) {
		log.info("processChannel method BEGIN");
		Pattern scriptPattern = Pattern.compile("(?ims)globalMap.put\\(.*IntegrationSiteName");
		Matcher scriptMatcher = scriptPattern.matcher(scriptValue);
			
		// The deploy script is only replaced when the new script contains a globalMap.put( call
		// followed later by IntegrationSiteName.
		if(scriptMatcher.find()){
			log.info("Replase deployScript");
			// The script is inserted literally, so '$' and '\' in it must not be read as group references
			xmlContent = xmlContent.replaceFirst("(?ims)<deployScript>.*</deployScript>", Matcher.quoteReplacement(String.format("<deployScript>%s</deployScript>", scriptValue)));
		}

		log.info("processChannel method BEGIN");
	    return xmlContent;
	}

	public static String upgradeSourceConnector(String channelXML, String exportChannelName, String[] fieldExpressions, String[] oldValue, String[] newValue, String[] insertField) {
		log.info("upgradeSourceConnector method BEGIN");
		if (!StringUtils.isEmpty(channelXML) && !StringUtils.isEmpty(exportChannelName) && ArrayUtils.isNotEmpty(fieldExpressions) && ArrayUtils.isNotEmpty(oldValue) && ArrayUtils.isNotEmpty(newValue)){
		    try {
		    	Node rootNode = getNode(new StringReader(channelXML), "//*", XPathConstants.NODE);
		    	Node fieldNode = getNodeByExpression(rootNode, fieldExpressions[0], XPathConstants.NODE);
				StringWriter tempXMLStr = new StringWriter();
		    	if (fieldNode != null){
		    		String script = fieldNode.getTextContent();
		    		NodeList childNodes = getNodeByExpression(fieldNode, insertField[0], XPathConstants.NODESET);
		    		// The copy target is the second node matched by insertField[0]. insertField
		    		// must be non-null and give at least two matches, or the exception is caught
		    		// and the XML returned unchanged.
		    		Node insertNode = childNodes.item(1);
		    		if (exportChannelName.matches("(?ims)(.*)Inbound DBXML to DB(.*)")){
		    			for (int i = 0; i < oldValue.length; i++) {
		    				// Each pass starts from the original script, not the result of the
		    				// previous pass.
		    				fieldNode.setTextContent(script.replaceAll(oldValue[i],newValue[i]));
		    				insertNode.setTextContent(script.replaceAll(oldValue[i],newValue[i]));
		    			}
		    		} else {
		    			// Append every new value whose old pattern is not yet in the script
		    			StringBuilder sb = new StringBuilder();
		    			sb.append(script);
		    			// Only patterns not found in the original script add their new value, each
		    			// on a new line, in array order. For example, script "a", old {"x","a"},
		    			// new {"X","A"} gives "a\nX".
		    			for (int i = 0; i < oldValue.length; i++) {
							Pattern sourcePattern = Pattern.compile(oldValue[i]);
							Matcher sourcePatternMatcher = sourcePattern.matcher(script);
							
							if (!sourcePatternMatcher.find()){
								sb.append("\n");
								sb.append(newValue[i]);
								fieldNode.setTextContent(sb.toString());
								insertNode.setTextContent(sb.toString());
							} 
						}
		    			
		    		}
		    	}
		    	generateTransformer(rootNode, tempXMLStr);
		    	channelXML = tempXMLStr.toString();
		    } catch(Exception e) {
		    	log.error("There is an error in upgradeSourceConnector: " + e.getMessage());
		    	// On failure, the XML is returned as it was passed in and the error is added to
		    	// the shared static list.
		    	addErrorList(exportChannelName, e, RSConstants.ERROR_MERGE, errorList);
		    }
		}
		log.info("upgradeSourceConnector method END");
		return channelXML;
	}
	
	public static String upgradeConnector(String channelXML, String exportChannelName, String[] fieldExpressions1, String[] oldValue1, String[] newValue1, String[] insertField1, String[] fieldExpressions2, String[] newValue2, String[] templateRemoveExpressions, Boolean remove) {
		log.info("upgradeConnector method BEGIN");
		// The four arrays must have equal lengths because they are read by the same index.
		if (validateStringInput(channelXML, exportChannelName) && validateStringArrInput(fieldExpressions1, oldValue1, newValue1, insertField1)){
			try {
		    	Node rootNode = getNode(new StringReader(channelXML), "//*", XPathConstants.NODE);
				for (int i = 0; i < fieldExpressions1.length; i++) {
					NodeList fieldNodes = getNodeByExpression(rootNode, fieldExpressions1[i], XPathConstants.NODESET);
					for (int j = 0; j < fieldNodes.getLength(); j++) {
						replaceMultiRouteMessageMethods(fieldNodes.item(j), new String [] {oldValue1[i]}, new String[] {newValue1[i]}, new String[] {insertField1[i]}, 0, false);
					}// inner loop
				}// outer loop
		    	
				StringWriter tempXMLStr = new StringWriter();
				generateTransformer(rootNode, tempXMLStr);
				channelXML = tempXMLStr.toString();
				
		    } catch(Exception e) {
		    	log.error("There is an error in upgradeConnector: " + e.getMessage());
		    	addErrorList(exportChannelName, e, RSConstants.ERROR_MERGE, errorList);
		    	// A failure here returns at once, so the enable and disable step below is skipped.
		    	return channelXML;
		    }	
		}
		if (!StringUtils.isEmpty(channelXML) && !StringUtils.isEmpty(exportChannelName) && ArrayUtils.isNotEmpty(fieldExpressions2) && ArrayUtils.isNotEmpty(newValue2) && ArrayUtils.isNotEmpty(templateRemoveExpressions)){
			try {
				Node rootNode = getNode(new StringReader(channelXML), "//*", XPathConstants.NODE);
				Node enableNode = getNodeByExpression(rootNode, fieldExpressions2[0], XPathConstants.NODE);
				if (null != enableNode){
					String stateStr = enableNode.getTextContent();
					
					StringWriter tempXMLStr = new StringWriter();
					// If remove is null, unboxing throws and the exception is caught below. The
					// state test is a substring check, so "none" matches anywhere in the text.
					if (remove) {
						if (stateStr.contains("none")) {
							enableNode.setTextContent(newValue2[0]);
						}
						
						// Disable
						Node disablenode = getNodeByExpression(rootNode, templateRemoveExpressions[0], XPathConstants.NODE);
						if (disablenode != null) {
							disablenode.setTextContent("false");
						}
					} else {
						if (stateStr.contains("sink")) {
							enableNode.setTextContent(newValue2[0]);
						}
					}
					generateTransformer(rootNode, tempXMLStr);
					channelXML = tempXMLStr.toString();
				}
		    } catch(Exception e) {
		    	log.error("There is an error in upgradeConnector: " + e.getMessage());
		    	addErrorList(exportChannelName, e, RSConstants.ERROR_MERGE, errorList);
		    }
		}
		log.info("upgradeConnector method END");
		return channelXML;
	}

	private static void reindexConnector(Document channelXML, String fieldExpressions) {
		log.info("reindexSteps method BEGIN");
		try {
			NodeList fieldNodes = getNodeByExpression(channelXML, fieldExpressions, XPathConstants.NODESET);
			Node rootNode = null;
			for (int k = 0; k < fieldNodes.getLength(); k++) {
				rootNode = fieldNodes.item(k);
				// Steps are numbered from 1 in document order.
				rootNode.setTextContent(Integer.toString(k+1));
			}// for
		} catch (Exception e) {
			log.error("There is an error in reindexSteps: " + e.getMessage());
		}
		log.info("reindexSteps method END");
	}

	public static String addFilteredCaseFilter(String channelXML, String exportChannelName, String resourceFlePath, String[] fieldExpressions1, String[] fieldExpressions2, String[] fieldExpressions3, String[] fieldExpressions4, String[] fieldExpressions5){
		log.info("addFilteredCaseFilter method BEGIN");
		if (validateStringInput(channelXML, resourceFlePath) && validateStringArrInput(fieldExpressions1, fieldExpressions2, fieldExpressions3, fieldExpressions4, fieldExpressions5)){
		    try {
		    	for(int i = 0; i < fieldExpressions4.length; i++){
		    		// The arrays are parallel and index i selects one rule set. The XML is
		    		// reparsed each pass, so later passes see earlier insertions.
		    		NodeList fieldNodes = getNode(new StringReader(channelXML), fieldExpressions1[i], XPathConstants.NODESET);
		        	Node resourceFileRoot = getNode(new FileReader(resourceFlePath), fieldExpressions2[i], XPathConstants.NODE);
		        	// Returning here keeps the changes of earlier passes but skips all later ones.
		        	if (null == fieldNodes || fieldNodes.getLength() == 0){
		        		log.info("There is no child node in: " + channelXML);
		        		log.info("transformXml method END");
		        		return channelXML;
		        	}
					for (int j = 0; j < fieldNodes.getLength(); j++){
		        		// The matched node's text, upper-cased, fills the %s in fieldExpressions3
		        		// to look up the filter in the resource file.
		        		Node getFilterNode = getNodeByExpression(resourceFileRoot, String.format(fieldExpressions3[i], fieldNodes.item(j).getTextContent().toUpperCase()), XPathConstants.NODE);
		        		if (null != getFilterNode) {
		        			Node removeNode = getNodeByExpression(fieldNodes.item(j), fieldExpressions5[i], XPathConstants.NODE);
		        			if (null != removeNode){
		        				removeNode.getParentNode().removeChild(removeNode);
		        			}
		        			Node sequenceNode = getNodeByExpression(fieldNodes.item(j), fieldExpressions4[i], XPathConstants.NODE);
		        			// importNode is needed because the resource node belongs to a
		        			// different Document.
		        			sequenceNode.appendChild(sequenceNode.getOwnerDocument().importNode(getFilterNode, true));
						}// if
					} // inner loop
					
					StringWriter tempXMLStr = new StringWriter();
					generateTransformer(fieldNodes.item(0).getOwnerDocument(), tempXMLStr);
					channelXML = tempXMLStr.toString();
		    	}// outer loop
		    } catch (Exception e){
		    	log.error("There is an error in addFilteredCaseFilter: " + e.getMessage());
		    	addErrorList(exportChannelName, e, RSConstants.ERROR_MERGE, errorList);
		    }
		}
		
		log.info("addFilteredCaseFilter method END");
		return channelXML;
	}

	/*
	 * Always throws; used to test error handling.
	 * */
	private static void generateRandomFailure() throws Exception {
		Random random = new Random();
		random.nextInt(100);
		throw new Exception("Custom Exception for testing");
	}

	/**
	 * It returns false on the first null or empty string. With no strings passed, it returns true.
	 */
	private static Boolean validateStringInput(String...inputs){
		log.info("validateStringInput method BEGIN");
		for(int i = 0; i < inputs.length; i++){
			if (StringUtils.isEmpty(inputs[i])){
				log.info("validateStringInput return false");
				return false;
			}
		}

		log.info("validateStringInput return true");
		log.info("validateStringInput method END");
		return true;
	}

	private static Boolean validateStringArrInput(String[]...inputs){
		log.info("validateStringArrInput method BEGIN");
		int arrLength = -1;
		for(int i = 0; i < inputs.length; i++){
			if (arrLength == -1 && null != inputs[i]){
				arrLength = inputs[i].length;
			}
			// Every array must be non-null and non-empty, with the same length as the first
			// non-null one. For example, ({"a","b"}, {"c"}) gives false. With no arrays passed, it
			// returns true.
			if (ArrayUtils.isEmpty(inputs[i]) || arrLength != inputs[i].length) {
				log.info("validateStringArrInput return false");
				return false;
			}
		}

		log.info("validateStringArrInput return true");
		log.info("validateStringArrInput method END");
		return true;
	}

	public static String addAcceptORUFilter(String channelXML, String exportChannelName, String resourceFilePath, String[] fieldExpressions1, String[] fieldExpressions2, String[] fieldExpressions3){
		log.info("addAcceptORUFilter method BEGIN");
		if (validateStringInput(channelXML, resourceFilePath) && validateStringArrInput(fieldExpressions1, fieldExpressions2, fieldExpressions3)){
			try {
				String[] tempArr = {"not", ""};

				for (int i = 0; i < fieldExpressions3.length; i++) {
					for (int j = 0; j < tempArr.length; j++) {
						StringWriter tempXMLStr = new StringWriter();
						// The first pass fills the format with "not" and the second with "". Each
						// pass reparses the XML written by the previous one, so the second sees
						// the first's changes.
						NodeList channelNodes = getNode(new StringReader(channelXML), String.format(fieldExpressions1[i], tempArr[j]), XPathConstants.NODESET);
						Node returnNode= getNode(new FileReader(resourceFilePath), String.format(fieldExpressions3[i], tempArr[j]), XPathConstants.NODE);
						// This pass is skipped when nothing matches, and the XML is left as the
						// previous pass wrote it.
						if (channelNodes.getLength() == 0){
							continue;
						}
						for (int k = 0; k < channelNodes.getLength(); k++) {
							Node n = getNodeByExpression(channelNodes.item(k), fieldExpressions2[i], XPathConstants.NODE);
							if (null != n){
								n.getParentNode().removeChild(n);
							}
							// An existing node from fieldExpressions2 is removed first, so every
							// match holds exactly one copy of the resource node.
							channelNodes.item(k).appendChild(channelNodes.item(k).getOwnerDocument().importNode(returnNode, true));
						}

						// The first matched node's filter is taken as the one whose rules are
						// renumbered.
						NodeList trueNonTerminalOperators = (NodeList) getNodeByExpression(channelNodes.item(0), "./ancestor::filter/rules/rule/operator", XPathConstants.NODESET);
						for (int k = 0; k < trueNonTerminalOperators.getLength(); k++) {
							if (k == 0){
								// The first rule's operator is NONE, the rest are AND
								trueNonTerminalOperators.item(k).setTextContent("NONE");
							} else {
								trueNonTerminalOperators.item(k).setTextContent("AND");
							}
						}

						NodeList trueSequences = (NodeList) getNodeByExpression(channelNodes.item(0), "./ancestor::filter/rules/rule/sequenceNumber", XPathConstants.NODESET);
						for (int k = 0; k < trueSequences.getLength(); k++) {
							// Renumber the rules from zero
							trueSequences.item(k).setTextContent(Integer.toString(k));
						}

						generateTransformer(channelNodes.item(0).getOwnerDocument(), tempXMLStr);
						channelXML = tempXMLStr.toString();
					}// inner loop
				}
			} catch (Exception e){
				log.error("There is an error in addAcceptORUFilter: " + e.getMessage());
				addErrorList(exportChannelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("addAcceptORUFilter method END");
		return channelXML;
	}

	public static String upgradeOutboundDBXMLLastDestination(String channelXML, String exportChannelName, String resourceFilePath, String[] fieldExpressions, String[] fieldExpressions2, String[] newValue) {
		log.info("upgradeOutboundDBXMLLastDestination method BEGIN");
		if (!StringUtils.isEmpty(channelXML) && !StringUtils.isEmpty(exportChannelName) && ArrayUtils.isNotEmpty(fieldExpressions2) && !StringUtils.isEmpty(resourceFilePath) && ArrayUtils.isNotEmpty(fieldExpressions)){
		    try {
		    	Node fieldNode = getNode(new FileReader(resourceFilePath), fieldExpressions[0], XPathConstants.NODE);
		    	StringWriter tempXMLStr = new StringWriter();
		    	Node rootNode = getNode(new StringReader(channelXML), "//*", XPathConstants.NODE);
		    	
		    	if (fieldNode != null) {
		    		Node sourceNode = getNodeByExpression(rootNode, fieldExpressions2[0], XPathConstants.NODE);

		    		if (sourceNode != null) {
		    			String sourceCode = sourceNode.getTextContent();

		    			// Each find covers one line, since '.' here does not cross newlines. The
		    			// ERROR return to change is the second one on a line not starting with
		    			// "//"; i ends as its 1-based position among all matches. For example,
		    			// with matches commented, uncommented, uncommented, i is 3 and j reaches 2
		    			// on the third.
		    			if (sourceCode.matches("(?ms)(.*)return[ \\t]*new[ \\t]*Response\\(ERROR,[ \\t]*('|\\\")Error[ \\t]*Message[ \\t]*in[ \\t]*Outbound[ \\t]*DBXML[ \\t]*to[ \\t]*HL7[ \\t]*XML.*\\);(.*)")) {
		    				Pattern returnPattern = Pattern.compile("(.*)(\\\\)?[ \\t]*return[ \\t]*new[ \\t]*Response\\((ERROR),[ \t]*('|\")Error[ \t]*Message[ \\t]*in[ \\t]*Outbound[ \\t]*DBXML[ \\t]*to[ \\t]*HL7[ \\t]*XML.*\\);(.*)");
		    				Matcher matcher = returnPattern.matcher(sourceNode.getTextContent());
		    				int i = 1;
		    				int j = 0;
		    				String target = null;
		    				while (matcher.find()) {
								if (!matcher.group().trim().matches("^[ \\n\\t]*\\/\\/.*")) {
									j = j + 1;
								}
								if (j == 2) { // the second uncommented ERROR return is the one to change
									target = matcher.group();
									break;
								}
								i = i + 1;
							}
		    				if (j == 2) {
			    				// Only '(', ')' and '+' are escaped before the target text is used
			    				// as a split pattern.
			    				String[] sourceCodeArr = sourceNode.getTextContent().split(target.trim().replaceAll("\\(", "\\\\(").replaceAll("\\)", "\\\\)").replaceAll("\\+", "\\\\+"));
			    				// Pieces 0 to i-1 are rejoined with the unchanged target, then the
			    				// ERROR-to-SENT copy is placed at the i-th split point, then the
			    				// remaining pieces follow.
			    				StringBuilder sb = new StringBuilder(StringUtils.join(sourceCodeArr, target, 0, i));
			    				sb.append(target.replace("ERROR", "SENT")).append(StringUtils.join(sourceCodeArr, target, i, sourceCodeArr.length));
								sourceNode.setTextContent(sb.toString());
		    				} else {
		    					// Return SENT instead of ERROR after the last destination's log line
		    					sourceNode.setTextContent(sourceNode.getTextContent().replaceAll("(?ms)responseMap\\.put\\(channelId,[ \\t]*updatedChannelResponse\\);[ \\r\\n\\t]*logger.info\\(\\\"Channel Outbound DBXML to HL7 XML.*\\);[ \\r\\n\\t]*return[ \\t]*new[ \\t]*Response\\(ERROR", "responseMap.put(channelId, updatedChannelResponse);\nlogger.info(\"Channel Outbound DBXML to HL7 XML, Last Destination:: \" + messageText);\nreturn new Response(SENT"));
		    				}
		    			} else {
		    				// Without a matching ERROR return, the whole script is replaced by the
		    				// resource file's text.
		    				sourceNode.setTextContent(fieldNode.getTextContent());
		    			}
		    			
		    			generateTransformer(rootNode, tempXMLStr);
		    			channelXML = tempXMLStr.toString();
		    		}

		    	}

		    } catch (Exception e) {
		    	log.error("There is an error in upgradeOutboundDBXMLLastDestination: " + e.getMessage());
				log.error("Failure channel: " + exportChannelName);
		    	addErrorList(exportChannelName, e, RSConstants.ERROR_MERGE, errorList);
		    }		    
	    }
	    log.info("upgradeOutboundDBXMLLastDestination method END");
	    return channelXML;
	}
	
	public static String upgradeOutboundOruTransformer(String channelXML, String exportChannelName, String[] fieldExpression, String[] fieldExpressionScript, String[] oldValue, String[] newValue) {
		log.info("upgradeOutboundOruTransformer method BEGIN");
		if (StringUtils.isNotEmpty(channelXML) && ArrayUtils.isNotEmpty(fieldExpression) && ArrayUtils.isNotEmpty(fieldExpressionScript) && ArrayUtils.isNotEmpty(oldValue) && ArrayUtils.isNotEmpty(newValue)) {
			try {
		    	Node rootNode = getNode(new StringReader(channelXML), "//*", XPathConstants.NODE);
		    	NodeList transformerNodes = getNodeByExpression(rootNode, fieldExpression[0], XPathConstants.NODESET);
		    	StringWriter tempXMLStr = new StringWriter();
		    	
		    	if (transformerNodes != null && transformerNodes.getLength() > 0) {
		    		Node tempNode = null;
					String tempStr = null;
		    		for (int i = 0; i < transformerNodes.getLength(); i++) {
		    			tempNode = transformerNodes.item(i);
		    			tempStr = tempNode.getTextContent();
		    			
		    			// oldValue needs at least 5 entries and newValue at least 2. Each check
		    			// below sees the text left by the one before it.
		    			Pattern oruTransformerPattern = Pattern.compile(oldValue[0]);
						Matcher oruTransfomerMatcher = oruTransformerPattern.matcher(tempStr);
						
		    			if(oruTransfomerMatcher.find()){
		    				Pattern segmentMSHPattern = Pattern.compile(oldValue[2]);
		    				Matcher segmentMSHMatcher = segmentMSHPattern.matcher(tempStr);
		    				
		    				if (segmentMSHMatcher.find()) {
		    					tempStr = tempStr.replaceAll(oldValue[2], newValue[1]);
		    					tempNode.setTextContent(tempStr);
		    					NodeList scriptNodes = getNodeByExpression(tempNode, fieldExpressionScript[0], XPathConstants.NODESET);
		    					// The script copy goes to the second node matched under the
		    					// transformer.
		    					scriptNodes.item(1).setTextContent(tempStr);
		    				}// if

		    				segmentMSHPattern = Pattern.compile(oldValue[3]);
		    				segmentMSHMatcher = segmentMSHPattern.matcher(tempStr);
		    				
		    				if (!segmentMSHMatcher.find()) {
		    					tempStr = tempStr.replaceAll(oldValue[4], newValue[1]);
		    					tempNode.setTextContent(tempStr);
		    					NodeList scriptNodes = getNodeByExpression(tempNode, fieldExpressionScript[0], XPathConstants.NODESET);
		    					scriptNodes.item(1).setTextContent(tempStr);
		    				}// if

		    				segmentMSHPattern = Pattern.compile(oldValue[1]);
		    				segmentMSHMatcher = segmentMSHPattern.matcher(tempStr);
		    				
		    				// newValue[0] is added on its own line in front when oldValue[1] is
		    				// not already present.
		    				if (!segmentMSHMatcher.find()) {
		    					StringBuilder sb = new StringBuilder();
		    					sb.append(newValue[0] + "\n");
		    					sb.append(tempStr);
		    					tempNode.setTextContent(sb.toString());
		    					NodeList scriptNodes = getNodeByExpression(tempNode, fieldExpressionScript[0], XPathConstants.NODESET);
		    					scriptNodes.item(1).setTextContent(sb.toString());
		    				}// if
		    			}// if
		    		}// for
		    		
		    		generateTransformer(rootNode, tempXMLStr);
					channelXML = tempXMLStr.toString();
		    	}// if
			} catch (Exception e) {
				log.error("There is an error in upgradeOutboundOruTransformer: " + e.getMessage());
				addErrorList(exportChannelName, e, RSConstants.ERROR_MERGE, errorList);
			}// try catch
		}// if
		log.info("upgradeOutboundOruTransformer method END");
		return channelXML;
	}

	/**
	 * The pros argument is not read; the result holds only the map's entries as strings. A null
	 * key or value throws NullPointerException.
	 */
	private static Properties syncProperties(Properties pros, Map<String, Object> m) {
		Properties newProperty = new Properties();
		for (Map.Entry<?, ?> entry : m.entrySet() ) {
		     newProperty.put(entry.getKey().toString(), entry.getValue().toString());
		}
		return newProperty;
	}

	private static void removeChildNodeByTagName(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		int len = nodes.getLength();
		// Removing from the live list shifts later items down, so one forward pass can leave some
		// behind. The while loop re-queries until no element with the tag is left.
		while (len > 0) {
			for (int i = 0; i < nodes.getLength() ; i++) {
				Node n = nodes.item(i);
				n.getParentNode().removeChild(n);
			}// for
			len = doc.getElementsByTagName(tag).getLength();
		}// while
		doc.normalize();
	}

	private static void renameChildNode(Document doc, String oldTag, String newTag) {
		NodeList nodes = doc.getElementsByTagName(oldTag);
		// The list is live and shrinks as nodes are renamed, so walk it from the end
		for (int i = nodes.getLength() - 1; i >= 0 ; i--) {
			Node node = nodes.item(i);
			doc.renameNode(node, node.getBaseURI(), newTag);
		}
	}
}
