package com.rs;

import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.firebirdsql.pool.FBSimpleDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** This file provides functions to support to change Solvelix channel XML source code.
 */
public class AutomationUpgradeSolvelixCode {

    /**
     * Base64 text decoded each time a connection is created.
     */
    private static String USER_NAME;
    /**
     * Base64 passwords, tried in order until one connects.
     */
    private static String[] PASS_WORDS;
    /**
     * Static and shared by every method here, so errors from all channels processed in one run
     * accumulate in this list.
     */
    private static ArrayList<RSError> errorList = new ArrayList<RSError>();

    /** The function to convert date string to ms
     *
     * @param date
     * @param formats
     * @return
     */
    public static String getTime(final String date, final String... formats) {
        log.info("getTime method BEGIN");
        log.info("dateTime " + date);
        log.info("formatDates " + formats);
        Date d = new Date();
        try {
            // The formats are tried in the given order. If none matches, the error is logged and
            // the current time is returned instead.
            d = DateUtils.parseDate(date, formats);
        } catch (ParseException ex) {
            log.error(ex.getMessage());
            ex.printStackTrace();
        }
        log.info("getTime method END");

        // Milliseconds since the epoch, returned as text.
        return String.valueOf(d.getTime());
    }

    /**
     * Escapes the five XML special characters; for example "a<b" gives "a&lt;b".
     */
    public static String encodeXml(String src) {
        return StringEscapeUtils.escapeXml(src);
    }

    /** The function to change all destination connectors found by the given paths to JavaScript Writer.
     *
     * @param src
     * @param channelName
     * @param pathTransformer
     * @param template
     * @param dbSolvelix
     * @return
     */
    public static String transformXml(String src, String channelName, String[] pathTransformer, String[] template, CachedRowSet dbSolvelix) {
        log.info("transformXml method BEGIN");
        // Paths and templates are paired by index, so both arrays must be non-empty and the same
        // length. Otherwise src is returned unchanged.
        if (!StringUtils.isEmpty(src) && ArrayUtils.isNotEmpty(pathTransformer) &&
                ArrayUtils.isNotEmpty(template) && pathTransformer.length == template.length) {
            try {
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(src));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = dbf.newDocumentBuilder().parse(is);

                XPath xpath = XPathFactory.newInstance().newXPath();
                String expression;

                NodeList nl = null;
                Node current = null;
                NodeList nl1 = null;
                NodeList nl2 = null;

                // use for transforming
                Node property = null;
                Node current3 = null;
                Node destName = null;

                // name of the destination channel looked up by host id
                String destinationName = null;
                String previousDestId = null;

                // destination is found in the row set
                boolean isDestNameFound;

                // check if destination has properties to transform
                boolean isJvScriptDest = false;

                StringWriter stringWriter = new StringWriter();
                for (int i = 0; i < pathTransformer.length; i++) {

                    expression = pathTransformer[i];
                    nl = (NodeList) xpath.compile(expression).evaluate(doc, XPathConstants.NODESET);

                    // A path that matches nothing returns the original src, which also discards
                    // any edits already made for earlier paths.
                    if (null == nl || nl.getLength() == 0) {
                        log.info("There is no child node in: " + src);
                        log.info("transformXml method END");
                        return src;
                    }

                    // returns null if there is no host property
                    XPathExpression hostAttrExp = xpath.compile("./properties/property[@name='host']/text()");

                    // use for transforming
                    nl1 = null;
                    nl2 = null;

                    log.info("The length of child node: " + nl.getLength());

                    // process all destination connectors
                    for (int x = 0; x < nl.getLength(); x++) {
                        current = (Node) hostAttrExp.evaluate(nl.item(x), XPathConstants.NODE);

                        if (null != current) {
                            log.info("The value of host node: " + current.getTextContent());

                            // Get destination name
                            isDestNameFound = false;
                            if (previousDestId != current.getTextContent()) {
                                previousDestId = current.getTextContent();

                                // The row set must have at least one row, because the do-while
                                // reads the first row before testing next(). IDs are trimmed
                                // before comparison, but the host text is not.
                                dbSolvelix.first();
                                do {
                                    if (dbSolvelix.getString("ID").trim().equals(previousDestId)) {
                                        destinationName = dbSolvelix.getString("NAME");
                                        isDestNameFound = true;
                                        break;
                                    }
                                } while (dbSolvelix.next());
                            }
                            else {
                                isDestNameFound = true;
                            }

                            // set an empty string for name of the destination connector that doesn't have corresponding destination in the row set
                            if(!isDestNameFound){
                                destinationName = "";
                            }

                            log.info("The name of destination channel: " + destinationName);

                            Element e = (Element) nl.item(x);

                            // select a properties node of destination connector
                            nl1 = e.getElementsByTagName("properties").item(0).getChildNodes();
                            isJvScriptDest = false;

                            // transform the properties of the destination to JavaScript Writer
                            log.info("Process transformation the destinations");
                            for (int y = 0; y < nl1.getLength(); y++) {
                                if (nl1.item(y).getNodeType() == Node.ELEMENT_NODE) {
                                    property = nl1.item(y);
                                    Element se = (Element) property;

                                    // DataType and host are rewritten in place, while synchronised
                                    // and template are removed from the properties node.
                                    switch (se.getAttribute("name")) {
                                        case "DataType":
                                            se.setTextContent("JavaScript Writer");
                                            break;
                                        case "host":
                                            se.setTextContent("sink");
                                            break;
                                        case "synchronised":
                                        case "template":
                                            nl1.item(0).getParentNode().removeChild(se);
                                            break;
                                        default:
                                            break;
                                    }

                                    // This becomes true for any properties node with at least one
                                    // element child, even one with none of the names above.
                                    isJvScriptDest = true;
                                }
                            }

                            // create script element after transform to JavaScript
                            if (isJvScriptDest) {
                                Element current4 = doc.createElement("property");
                                destName = doc.createTextNode(destinationName);
                                current4.setAttribute("name", "script");
                                // template[i] pairs with pathTransformer[i], and its %s receives
                                // the destination name. For example "send('%s')" with name "LAB"
                                // gives "send('LAB')".
                                current3 = doc.createTextNode(String.format(template[i], destName.getTextContent()));
                                current4.setTextContent(current3.getTextContent());
                                // The new script property is appended as the last child of the
                                // first properties element.
                                e.getElementsByTagName("properties").item(0).appendChild(current4);

                                // set transport name of destination connector to JavaScript Writer
                                if (e.getElementsByTagName("transportName").getLength() != 0) {
                                    e.getElementsByTagName("transportName").item(0).setTextContent("JavaScript Writer");
                                }

                                isJvScriptDest = false;
                            }
                        }
                    }
                }

                generateTransformer(doc, stringWriter);
                log.info("transformXml method END");
                return stringWriter.toString();
            } catch (Exception ex) {
                log.error("There is an error in transformXml method: " + ex.getMessage());
                addErrorList(channelName, ex, RSConstants.ERROR_MERGE, errorList);
            }
        }

        log.info("transformXml method END");
        return src;
    }

    private static void generateTransformer(Node doc, StringWriter stringWriter) throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException {
        log.info("generateTransformer method BEGIN");
        // generate xml document
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The XML declaration is omitted so that the output starts at the root element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(doc),
                new StreamResult(stringWriter));
        log.info("generateTransformer method END");
    }

    /**
     * An invalid regex throws PatternSyntaxException to the caller.
     */
    public static Pattern replaceRouter(String regex) {
        return Pattern.compile(regex);
    }

    /** This function will change hard-code message as a dynamic in channel code.
     *
     * @param src
     * @param channelName
     * @param pathMessageTemplate
     * @param template
     * @param replacedTxt
     * @param hardCodeTxt
     * @param hardCodeToReplace
     * @param pathPrevMsg
     * @param msgToDoNotAppend
     * @param msgToAppend
     * @return
     */
    public static String addMessageTemplate(String src, String channelName, String pathMessageTemplate,
                                            String template, String replacedTxt, String hardCodeTxt,
                                            String hardCodeToReplace, String pathPrevMsg,
                                            String msgToDoNotAppend, String msgToAppend) {
        log.info("addMessageTemplate method BEGIN");
        if (!StringUtils.isEmpty(src) && !StringUtils.isEmpty(pathMessageTemplate)) {
            try {
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(src));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = dbf.newDocumentBuilder().parse(is);

                XPath xpath = XPathFactory.newInstance().newXPath();
                Node nl = null;
                Node current = (Node) xpath.compile(pathMessageTemplate).evaluate(doc, XPathConstants.NODE);

                // A template node with no children is treated as absent and src is returned
                // unchanged.
                if (null == current || null == current.getChildNodes() || current.getChildNodes().getLength() == 0) {
                    log.info("There is no child node in: " + src);
                    log.info("addMessageTemplate method END");
                    return src;
                }

                StringWriter stringWriter = new StringWriter();
                byte[] arr;
                Node node = null;

                // replace the hard code in the message template
                if (!StringUtils.isEmpty(template) && !StringUtils.isEmpty(replacedTxt) &&
                        !StringUtils.isEmpty(hardCodeTxt) && !StringUtils.isEmpty(hardCodeToReplace)) {

                    // get text node
                    nl = (Node) xpath.compile(template).evaluate(current, XPathConstants.NODE);

                    // decode data of message template
                    arr = Base64.decodeBase64(nl.getNodeValue());
                    String msgTemp = new String(arr);

                    // replace hard code only if it is present and not replaced yet
                    if (msgTemp.indexOf(replacedTxt) == -1 && msgTemp.indexOf(hardCodeToReplace) != -1) {
                        msgTemp = msgTemp.replaceFirst(hardCodeToReplace, hardCodeTxt);

                        // encode data of message template after update
                        arr = Base64.encodeBase64(msgTemp.getBytes());

                        // set back encoded data after update
                        nl.setNodeValue(new String(arr));
                    }
                }

                // Each of the two edits runs only when all of its own arguments are non-empty.
                // When neither runs, the document is still serialized and returned.
                if (!StringUtils.isEmpty(pathPrevMsg) &&
                        !StringUtils.isEmpty(msgToDoNotAppend) && !StringUtils.isEmpty(msgToAppend)) {

                    // get text node
                    nl = (Node) xpath.compile(pathPrevMsg).evaluate(current, XPathConstants.NODE);

                    // decode data of previous message template
                    arr = Base64.decodeBase64(nl.getNodeValue());
                    String prevMsgTemp = new String(arr);

                    // append code in previous message template only if it is not appended yet
                    if (prevMsgTemp.indexOf(msgToDoNotAppend) == -1) {
                        prevMsgTemp = prevMsgTemp.concat(msgToAppend);

                        // encode data of message template after update
                        arr = Base64.encodeBase64(prevMsgTemp.getBytes());

                        // set back encoded data after update
                        nl.setNodeValue(new String(arr));
                    }
                }

                // generate xml document
                generateTransformer(doc, stringWriter);
                log.info("addMessageTemplate method END");
                return stringWriter.toString();
            } catch (Exception e) {
                log.error("There is an error in addMessageTemplate method: " + e.getMessage());
                addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
            }
        }

        log.info("addMessageTemplate method END");
        return src;
    }

    /** This function will change channel character set encoding to the given values
     *
     * @param src
     * @param channelName
     * @param charSetEncodingPath
     * @param newCharSetEncode
     * @return
     */
    public static String changeCharsetEncoding(String src, String channelName, String[] charSetEncodingPath, String[] newCharSetEncode) {
        log.info("changeCharsetEncoding method BEGIN");
        if (!StringUtils.isEmpty(src) && ArrayUtils.isNotEmpty(charSetEncodingPath) &&
                ArrayUtils.isNotEmpty(newCharSetEncode) && charSetEncodingPath.length == newCharSetEncode.length) {
            try {
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(src));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = dbf.newDocumentBuilder().parse(is);

                XPath xpath = XPathFactory.newInstance().newXPath();
                String expression;
                NodeList nl = null;
                Node current = null;
                Node text = null;

                StringWriter stringWriter = new StringWriter();
                Node node = null;

                for (int i = 0; i < charSetEncodingPath.length; i++) {

                    expression = charSetEncodingPath[i];
                    nl = (NodeList) xpath.compile(expression).evaluate(doc, XPathConstants.NODESET);

                    // As in transformXml, one path without matches returns the original src and
                    // drops the changes already made for earlier paths.
                    if (null == nl || nl.getLength() == 0) {
                        log.info("There is no child node in: " + src);
                        log.info("changeCharsetEncoding method END");
                        return src;
                    }

                    log.info("The length of child node: " + nl.getLength());
                    for (int j = 0; j < nl.getLength(); j++) {
                        current = nl.item(j);

                        if (null != current) {
                            // Every node matched by path i gets newCharSetEncode[i] as its full
                            // text content.
                            current.setTextContent(newCharSetEncode[i]);
                        }
                    }
                }

                generateTransformer(doc, stringWriter);
                log.info("changeCharsetEncoding method END");
                return stringWriter.toString();
            } catch (Exception ex) {
                log.error("There is an error in changeCharsetEncoding method: " + ex.getMessage());
                addErrorList(channelName, ex, RSConstants.ERROR_MERGE, errorList);
            }
        }

        log.info("changeCharsetEncoding method END");
        return src;
    }

    /** Override the given nodes of a channel with the data of the same channel in the old Solvelix backup file
     *
     * @param src
     * @param channelName
     * @param pathsToOverride
     * @param filePathSolvelixOldData
     * @param pathsReference
     * @param pathDestConnectorNode
     * @param isKeepOld
     * @return
     */
    public static String overrideMessageTemplate(String src, String channelName, String[] pathsToOverride,
                                                 String filePathSolvelixOldData, String pathsReference, String pathDestConnectorNode,
                                                 Boolean isKeepOld) {
        log.info("overrideMessageTemplate method BEGIN");

        if(StringUtils.isNotEmpty(src) && StringUtils.isNotEmpty(channelName) && ArrayUtils.isNotEmpty(pathsToOverride) && StringUtils.isNotEmpty(filePathSolvelixOldData) && StringUtils.isNotEmpty(pathsReference)){
            try {
                // pathsReference is a format string filled with the upper-cased channel name, and
                // it is evaluated against the whole backup file.
                Node originalOldDataFile = getNode(new FileReader(filePathSolvelixOldData), String.format(pathsReference, channelName.toUpperCase()), XPathConstants.NODE);

                // return original data if there is no backup file in old Solvelix database
                if(null == originalOldDataFile){
                    log.info(String.format("The %s channel, it existed in old Solvelix DB but not in solvelix interface backup.", channelName));
                    log.info("overrideMessageTemplate method END");
                    return src;
                }

                StringWriter stringWriter = new StringWriter();

                String expression;
                Node current;
                NodeList nl;

                // get latest update source
                Node updateFile = getNode(new StringReader(src), "//*", XPathConstants.NODE);

                // override for channel level
                if(isKeepOld){
                    for (int i = 0; i < pathsToOverride.length; i++) {
                        expression = pathsToOverride[i];

                        // get content that need to update from old source
                        current = getNodeByExpression(originalOldDataFile, expression, XPathConstants.NODE);

                        setTextNodeContent(updateFile, (Node) getNodeByExpression(updateFile, expression, XPathConstants.NODE), current, expression);
                    }
                }
                // override for destination connectors level
                else{
                    if(StringUtils.isNotEmpty(pathDestConnectorNode)){
                        nl = getNodeByExpression(originalOldDataFile, pathDestConnectorNode, XPathConstants.NODESET);

                        if(nl.getLength() <= 0){
                            log.info(String.format("There is no destination in %s channel", channelName));
                            log.info("changeCharsetEncoding method END");
                            return src;
                        }

                        Node item;

                        // process all destination connectors
                        Node destConnectorNode = null;

                        for (int i = 0; i < nl.getLength(); i++) {

                            // get destination connector node
                            if(null == destConnectorNode){
                                for(item = nl.item(i).getParentNode(); null != item; item = item.getParentNode()) {
                                    if(item instanceof Element && item.getNodeName() == "destinationConnectors"){
                                        destConnectorNode = item;
                                        break;
                                    }
                                }
                            }

                            for (int j = 0; j < pathsToOverride.length; j++) {

                                // get name of expression about destination connector that need to override
                                expression = String.format(pathsToOverride[j], nl.item(i).getTextContent().toUpperCase());

                                // get content that need to update from old source
                                current = getNodeByExpression(destConnectorNode, expression, XPathConstants.NODE);

                                // The old data is searched relative to destConnectorNode, but the
                                // updated document is searched from its root: every "./" becomes
                                // "//destinationConnectors/". For example
                                // "./connector[name='%s']/x" with destination "Out" reads
                                // "./connector[name='OUT']/x" in the old data and
                                // "//destinationConnectors/connector[name='OUT']/x" in the updated
                                // one.
                                setTextNodeContent(updateFile, (Node) getNodeByExpression(updateFile, expression.replace("./", "//destinationConnectors/"), XPathConstants.NODE), current, expression);
                            }
                        }
                    }
                    else{
                        log.info("We are processing to override for destination connectors but pathDestConnectorNode variable is invalid so we don't move on.");
                        log.info("changeCharsetEncoding method END");
                        return src;
                    }
                }

                generateTransformer(updateFile, stringWriter);
                log.info("changeCharsetEncoding method END");
                return stringWriter.toString();
            } catch (Exception ex) {
                log.error("There is an error in overrideMessageTemplate method: " + ex.getMessage());
                addErrorList(channelName, ex, RSConstants.ERROR_MERGE, errorList);
            }
        }

        log.info("overrideMessageTemplate method END");
        return src;
    }

    private static Logger log = null;

    public static boolean isContains(String source, String subItem){
        log.info("isContains method BEGIN");
        boolean isFound = false;
        // A null or empty value on either side gives false.
        if(StringUtils.isNotEmpty(source) && StringUtils.isNotEmpty(subItem)){
            // case-insensitive check
            isFound = source.toUpperCase().contains(subItem.toUpperCase());

        }
        log.info("isContains method END");
        return isFound;
    }

    private static boolean checkIfSQLServerConnection(String connURL, ArrayList<RSError> errorList) throws SQLException {
        log.info("checkIfSQLServerConnection method BEGIN");
        boolean isSQLServerConnection = false;
        String strErrorCode = "";
        ArrayList<String> listErrors = new ArrayList<String>();

        // An empty URL is recorded as a connection error before throwing, so callers find it in
        // errorList as well.
        if(null == connURL || connURL.isEmpty()){
            // Error on check SQL Server DB connection
            errorList.add(new RSError(RSConstants.DB_CONNECTION, listErrors, RSConstants.ERROR_DESC_DB_CONNECTION, 0));
            throw new SQLException(strErrorCode);
        }
        else if(connURL.contains("jdbc:sqlserver")){
            isSQLServerConnection = true;
        }

        return isSQLServerConnection;
    }

    private static Connection createDBConnection(final String connURL, ArrayList<RSError> errorList) throws SQLException {
        log.info("createDBConnection method BEGIN");

        Connection conn = null;
        ArrayList<String> listErrors = new ArrayList<String>();
        String strErrorCode = "";

        boolean isSQLServerConnection = false;
        // A null or empty URL throws inside this check, so the URL test below always passes. Any
        // URL without "jdbc:sqlserver" is treated as Firebird.
        isSQLServerConnection = checkIfSQLServerConnection(connURL, errorList);

        if(null != connURL && !connURL.isEmpty()) {
            if(isSQLServerConnection){
                conn = createSQLServerDBConnection(connURL, errorList);
            }
            else{
                conn = createFBDBConnection(connURL, errorList);
            }

            if(null != conn){
                return conn;
            }
        }

        // Error on connecting to DB
        errorList.add(new RSError(RSConstants.DB_CONNECTION, listErrors, RSConstants.ERROR_DESC_DB_CONNECTION, 0));
        throw new SQLException(strErrorCode);
    }

    private static Connection createFBDBConnection(final String connURL, ArrayList<RSError> errorList) throws SQLException {
        log.info("createDBConnection method BEGIN");

        Connection conn = null;
        ArrayList<String> listErrors = new ArrayList<String>();
        String strErrorCode = "";

        FBSimpleDataSource cpds = new FBSimpleDataSource();
        // USER_NAME and the passwords are stored as Base64 and are only decoded when a connection
        // is built.
        cpds.setUserName(new String(Base64.decodeBase64(USER_NAME)));
        cpds.setDatabase(connURL);
        // Column labels are returned in place of column names, so queries can read aliased columns
        // by their alias.
        cpds.setNonStandardProperty("columnLabelForName=true");
        cpds.setCharSet("UTF8");

        int retryTime = 0;
        // Passwords are tried in array order and the first successful connection is returned. An
        // empty array means no attempt is made and the exception has an empty message.
        while (retryTime < PASS_WORDS.length){
            cpds.setPassword(new String(Base64.decodeBase64(PASS_WORDS[retryTime])));
            try {
                conn = cpds.getConnection();
                log.info("createDBConnection method END");
                return conn;
            } catch (final Exception ex) {
                // Each failed attempt is collected, but the SQLException carries only the last
                // message.
                strErrorCode = "Can't connect DB" + connURL + " - Error: " + ex.getMessage();
                listErrors.add(strErrorCode);
                retryTime++;
            }
        }

        // Error on connecting to Firebird DB
        errorList.add(new RSError(RSConstants.DB_CONNECTION, listErrors, RSConstants.ERROR_DESC_DB_CONNECTION, 0));
        throw new SQLException(strErrorCode);
    }

    private static Connection createSQLServerDBConnection(final String connURL, ArrayList<RSError> errorList) throws SQLException {
        log.info("createSQLServerDBConnection method BEGIN");

        Connection conn = null;
        String strErrorCode = "";
        ArrayList<String> listErrors = new ArrayList<String>();
        try {
            // load driver
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

            // get user name
            String strUserName = new String(Base64.decodeBase64(USER_NAME));

            // retry with each password
            int retryTime = 0;
            // Same password order as the Firebird path. A failure to load the driver skips all
            // attempts and goes straight to the outer catch.
            while (retryTime < PASS_WORDS.length){
                try {
                    conn = DriverManager.getConnection(connURL, strUserName, new String(Base64.decodeBase64(PASS_WORDS[retryTime])));
                    log.info("createSQLServerDBConnection method END");
                    return conn;
                } catch (Exception ex2) {
                    strErrorCode = "Can't connect SQLServer DB" + connURL + " - Error: " + ex2.getMessage();
                    listErrors.add(strErrorCode);
                    retryTime++;
                    continue;
                }
            }
        } catch (final Exception ex3){
            strErrorCode = "Can't connect SQLServer DB" + connURL + " - Error: " + ex3.getMessage();
            ex3.printStackTrace();
            listErrors.add(strErrorCode);
        }

        // Error on connecting to SQL Server DB
        errorList.add(new RSError(RSConstants.DB_CONNECTION, listErrors, RSConstants.ERROR_DESC_DB_CONNECTION, 0));
        throw new SQLException(strErrorCode);
    }

    /**
     * The whole reader is parsed for every call, so each call returns nodes from a separate
     * document.
     */
    private static <T> T getNode(Reader file, String expression, QName returnType) throws Exception {
        log.info("getNode method BEGIN");

        InputSource is1 = new InputSource();
        is1.setCharacterStream(file);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document docSolvelix = dbf.newDocumentBuilder().parse(is1);
        XPath xpath2 = XPathFactory.newInstance().newXPath();
        log.info(String.format("getNode path: %s", expression));
        XPathExpression xPathExpression = xpath2.compile(expression);
        log.info("getNode method END");
        return (T)xPathExpression.evaluate(docSolvelix, returnType);
    }

    /**
     * context may be a Document or any Node, and relative paths such as "./x" are resolved from
     * it.
     */
    private static <T> T getNodeByExpression(Object context, String expression, QName returnType) throws Exception {
        log.info("getNodeByExpression method BEGIN");
        XPath xPath = XPathFactory.newInstance().newXPath();
        XPathExpression xPathExpressionByCompiling = xPath.compile(expression);
        log.info("getNodeByExpression method END");
        return (T)xPathExpressionByCompiling.evaluate(context, returnType);
    }

    private static void setTextNodeContent(Node doc, Node oldData, Node itemToUpdate, String pathTransformer) throws Exception{
        log.info("setTextNodeContent method BEGIN");

        // oldData is the node in the document being updated and itemToUpdate is the node from the
        // backup. A missing backup node leaves the document unchanged.
        if(null != oldData && null != itemToUpdate){
            log.info("destNode and srcNode are not null");
            oldData.setTextContent(itemToUpdate.getTextContent());
        }
        else if(null != itemToUpdate){
            log.info("destNode is null");
            // Create element with same name from source data

            // get path of element if this element is not exist in latest version
            String pathTransformerParent;

            // get node of element that we need to create new one
            String nodeName;
            // The path must contain a "/". For "./a/b/c" the parent path is "./a/b" and the new
            // element is named "c". Without a "/", substring(0, -1) throws, and the caller's catch
            // returns src.
            int idxChar = pathTransformer.lastIndexOf("/");

            pathTransformerParent = pathTransformer.substring(0, idxChar);
            nodeName = pathTransformer.substring(idxChar + 1);

            log.info(String.format("pathTransformer: %s\nnodeName: %s", pathTransformerParent, nodeName));

            // create new element with same name
            Element newAddedElement = doc.getOwnerDocument().createElement(nodeName);

            // set text value for this new element
            newAddedElement.setTextContent(itemToUpdate.getTextContent());

            // set encoding attribute
            newAddedElement.setAttribute("encoding", "base64");

            // get node of element that we need to append new one
            idxChar = pathTransformerParent.lastIndexOf("/");
            nodeName = pathTransformerParent.substring(idxChar + 1);
            log.info(String.format("nodeName: %s", pathTransformerParent, nodeName));

            Node item = (Node) getNodeByExpression(doc, pathTransformerParent, XPathConstants.NODE);

            // If the parent path is also missing from the updated document, the new element is
            // dropped and nothing is changed.
            if(null != item){
                log.info("item is not null");
                // append newly created element to source data
                item.appendChild(newAddedElement);
            }
        }

        log.info("setTextNodeContent method END");
    }

    private static void putCustomTypeParamIntoContext(Configuration config, VelocityContext vContext, String customNodeName, Class[] parameterTypes, String[] propertiesName) throws Exception{
        log.info("putCustomTypeParamIntoContext method BEGIN");

        // The method is looked up by name on the runtime class of config and invoked with a single
        // property name, so parameterTypes must describe a one-argument method.
        Method m = config.getClass().getMethod(customNodeName, parameterTypes);
        Object o = null;

        for(int i=0;i<propertiesName.length;i++){
            // get value of the property
            o = m.invoke(config, propertiesName[i]);

            // Properties with a null value are left out of the context instead of being put as
            // null.
            if(null != o){
                // put into context variable
                log.info(String.format("Put param: %s", propertiesName[i]));
                vContext.put(propertiesName[i], o);
            }
        }
        log.info("putCustomTypeParamIntoContext method END");
    }

    public static String specialReplace(String src,
                                        String channelName,
                                        String[] pathTransformer,
                                        String[] regex,
                                        String[] replacement) throws Exception{

        log.info("specialReplace method BEGIN");

        if(!validateStringInput(src) || !validateStringArrInput(pathTransformer, regex, replacement)){
            log.info("specialReplace method END");
            return src;
        }

        log.info("Begin process");
        // get xml content
        Node nodes = null;
        Node node = null;
        StringWriter sw = null;

        try{
            Reader r = new StringReader(src);
            // "." on a freshly parsed document selects the document node itself, so every path is
            // evaluated from the root.
            nodes = getNode(r, ".", XPathConstants.NODE);
            sw = new StringWriter();

            for (int i = 0; i < pathTransformer.length; i++) {

                NodeList itemNodes = getNodeByExpression(nodes, pathTransformer[i], XPathConstants.NODESET);

                for(int j = 0 ; j < itemNodes.getLength();j++)
                {
                    node = itemNodes.item(j);
                    // regex[i] and replacement[i] pair with pathTransformer[i]. replaceAll treats
                    // the replacement as a pattern, so "$1" inserts group 1.
                    node.setTextContent(node.getTextContent().replaceAll(regex[i],replacement[i]));
                }
            }

            log.info("specialReplace method END");
            // node holds the last match from any path; if no path matched anything, src is
            // returned as is.
            if(null == node){
                return src;
            }
            generateTransformer(node.getOwnerDocument(), sw);
            return sw.toString();
        }
        catch(Exception ex){
            log.error("There is an error in specialReplace: " + ex.getMessage());
            addErrorList(channelName, ex, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("specialReplace method END");
        return src;
    }

}
