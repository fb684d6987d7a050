package com.rs;
import com.rs.model.Channel;
import com.rs.model.ChannelGroup;
import com.sun.rowset.CachedRowSetImpl;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.sql.rowset.CachedRowSet;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.collections.KeyValue;
import org.apache.commons.collections.keyvalue.DefaultKeyValue;
import org.apache.commons.configuration.AbstractFileConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.w3c.dom.Node;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import java.io.StringReader;
import org.w3c.dom.NodeList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.solvelix.connect.donkey.model.channel.PollConnectorProperties;
import com.rs.model.v332.CronProperty;
import com.rs.model.v332.DataPrunerModel332;
import com.rs.model.v332.PollConnectorPropertiesAdvanced;
import com.rs.model.v332.PollingType;
import com.rs.xstream.PropertiesConverter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.apache.commons.lang3.text.WordUtils;
import java.io.Reader;
import java.sql.DriverManager;
import java.text.ParseException;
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
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.firebirdsql.pool.FBSimpleDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import com.rs.model.v311.AlertAction;
import com.rs.model.v311.AlertActionGroup;
import com.rs.model.v311.AlertActionProtocol;
import com.rs.model.v311.AlertChannels;
import com.rs.model.v311.AlertConnectors;
import com.rs.model.v311.AlertModel;
import com.rs.model.v311.AlertStatus;
import com.rs.model.v311.AlertTrigger;
import com.rs.model.v311.ChannelTrigger;
import com.rs.model.v311.DefaultTrigger;
import com.rs.model.v311.ErrorEventType;
import java.util.HashSet;
import java.util.Properties;
import java.util.Random;
import com.solvelix.connect.connectors.file.FileDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.http.HttpDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.js.JavaScriptDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.tcp.FrameModePropertiesCustom;
import com.solvelix.connect.connectors.tcp.MLLPModePropertiesCustom;
import com.solvelix.connect.connectors.tcp.TcpDispatcherPropertiesCustom;
import com.rs.model.Mode;
import com.rs.model.v2x.ConnectorV2x;
import com.rs.model.v2x.FilterV2x;
import com.rs.model.v2x.TransformerV2x;
import com.rs.model.v311.ConnectorV311;
import com.rs.model.v311.StepV311;
import com.rs.model.v311.TransformerV311;
import org.w3c.dom.Text;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.json.JSONBatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.json.JSONDataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.raw.RawBatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.raw.RawDataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.xml.XMLBatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.xml.XMLDataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.xml.XMLSerializationPropertiesCustom;
import com.solvelix.connect.connectors.js.JavaScriptReceiverPropertiesCustom;
import com.solvelix.connect.connectors.js.JavaScriptReceiverPropertiesV302Custom;
import com.solvelix.connect.connectors.js.PollConnectorPropertiesCustom;

/**
 * All state is static and shared across calls. The error, dependency, group and channel lists only
 * grow, and the two migrated flags decide whether the XML-based group export runs.
 */
/** This file provides functions to support to change Solvelix channel XML source code.
 */
/**
 * CURRENT_VERSION selects XPath roots and the version written on output. errorList collects
 * failures from every call. log starts null and every method logs first, so it must be assigned
 * before any call.
 */
/**
 * CURRENT_VERSION selects the output format for each upgrade step. errorList collects
 * per-interface failures instead of throwing them to the caller.
 */
/**
 * Static helpers that upgrade channel XML strings. Each returns the updated string, or the input
 * unchanged when its checks fail or an error occurs.
 */
/**
 * Automatically upgrades the Solvelix code to the latest version
 *
 */
public class AutomationUpgradeSolvelixCode {

	private static final String DELIMITER_BETWEEN_A_SECTION = " __ ";

	private static final int RETURN_STATUS_ERROR_CODE = 1;

	private static final int RETURN_STATUS_SUCCESS_CODE = 0;

	/**
	 * Versions are compared with equals, so CURRENT_VERSION must match one of the strings below
	 * exactly, including the build number on the 2.x ones.
	 */
	/**
	 * Selects the output format in addConnectorIfEmpty and is written into each generated
	 * connector's version.
	 */
	/**
	 * CURRENT_VERSION must be set before addConnectorByName runs, because it selects the 2x or 3x
	 * output and is written into the connector version.
	 */
	// Constants
	/**
	 * Empty until set elsewhere; while it is empty no version branch below matches, so
	 * version-specific nodes are not built.
	 */
	private static String CURRENT_VERSION = "";

	/**
	 * Base64 text decoded each time a connection is created.
	 */
	private static String USER_NAME;

	/**
	 * Base64 passwords, tried in order until one connects.
	 */
	private static String[] PASS_WORDS;

	private static String V201 = "2.0.1.5164";

	private static String V221 = "2.2.1.5861";

	private static String V302 = "3.0.2";

	private static String V311 = "3.1.1";

	private static String V332 = "3.3.2";

	private static String V342 = "3.4.2";

	/**
	 * Starts as null, so it has to be assigned before any method here logs.
	 */
	/**
	 * log must be assigned before any method is called, since addConnectorByName logs as its first
	 * step.
	 */
	// Static property
	/**
	 * Every method logs through this field, so it must be assigned before any method is called.
	 */
	/**
	 * Every public method logs at entry, so this must be assigned before any of them is called.
	 */
	private static Logger log = null;

	/**
	 * Static and shared by every method here, so errors from all channels processed in one run
	 * accumulate in this list.
	 */
	/**
	 * Shared across all calls; errors collect here instead of being thrown.
	 */
	/**
	 * Static, so errors build up across calls and across channels until the list is cleared.
	 */
	/**
	 * This list is static, so errors from every call collect in it until something clears it.
	 */
	/**
	 * Errors from every call accumulate here. A failed call records its channel and returns its
	 * input instead of throwing.
	 */
	/**
	 * Shared by all calls; the upgrade methods catch their own exceptions and record them here
	 * instead of throwing, returning the export as last serialised.
	 */
	private static ArrayList<RSError> errorList = new ArrayList<RSError>();

	private static ArrayList<RSDependency> listDependencies = new ArrayList<RSDependency>();

	/**
	 * Index-aligned with listCurrentChannelIds: the id at position k belongs to the channel name
	 * at position k.
	 */
	private static ArrayList<String> listCurrentChannels = new ArrayList<String>();

	private static ArrayList<String> listCurrentChannelIds = new ArrayList<String>();

	private static ArrayList<ChannelGroup> listChannelGroups = new ArrayList<ChannelGroup>();

	private static ArrayList<Channel> listProcessedChannels = new ArrayList<Channel>();

	private static boolean  isChannelGroupMigrated = false;

	private static boolean  isChannelDependenciesMigrated = false;
	
	public static void main(String[] args) {
		
		
		// The class resource URL starts with "jar:" only when the class is loaded from a jar.
		// Otherwise the fixed result and log folders are deleted and recreated empty; mkdir makes
		// only the last level, so the prefix folder must already exist.
		if(!AutomationUpgradeSolvelixCode.class.getResource(AutomationUpgradeSolvelixCode.class.getSimpleName() + ".class").toString().startsWith("jar:")){
			System.out
			.println("Run by Eclipse......................");		
			/**
			 * TEST
			 */
			String prefixStr = "c:/Acme/result";
			String resultFolder = prefixStr + "/result";
			String logFolder = prefixStr + "/log";
			
			try {
				FileUtils.deleteDirectory(new File(resultFolder));
				FileUtils.deleteDirectory(new File(logFolder));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			File result = new File(resultFolder);
			File logDir = new File(logFolder);
			result.mkdir();
			logDir.mkdir();
		}
		else{
			System.out
			.println("Run by jar file......................");
		}
		
		// Exactly seven arguments: DB path, log file, destination folder, Outbound DB to DBXML
		// file, new DB path, interface backup file, Inbound HL7 Async file. Any other count exits
		// with code 1.
		if (args.length != 7) {
			System.out.println("ERROR: You should pass seven parameters.\n"
					+ "1. The path of DB: localhost/3050:path of Solvelix DB.\n"
					+ "2. The path of log file.\n"
							+ "3. Destination folder contants the files which will be sent out after processing.\n"
					+ "4. The path of Outbound DB to DBXML.xml file.\n"
							+ "5. The path of new Solvelix DB.\n"
							+ "6. The path of solvelix hl7 interface backup 6.0.xml file.\n"
							+ "7. The path of Inbound HL7 to DBXML Async.xml file."
					+ "\n");

			System.exit(RETURN_STATUS_ERROR_CODE);
		}

		for (int i = 0; i < args.length; i++) {
			if (StringUtils.isBlank(args[i])) {
				System.out.println("ERROR: The input parameter is invalid");
				System.exit(RETURN_STATUS_ERROR_CODE);
			}
		}

		File destFolder = new File(args[2]);
		if (!destFolder.isDirectory()) {
			System.out
					.println("The input parameter with index 2 should be a directory");
			System.exit(RETURN_STATUS_ERROR_CODE);
		}
		// args[2] must be an existing directory, and args[3] and args[6] existing files, before
		// anything is logged or connected.
		if (!(new File(args[3]).isFile()) || !(new File(args[6]).isFile())) {
			System.out
					.println("The input parameter with index 4 or 6 should be a file");
			System.exit(RETURN_STATUS_ERROR_CODE);
		}

		// Normalizes the destination folder so the later "%s/%s" paths get exactly one separator.
		// For example "C:\out\\" becomes "C:/out//", then "C:/out/", then "C:/out".
		args[2] = args[2].replaceAll("\\\\", "/");
		args[2] = args[2].replaceAll("/{2,}", "/");
		args[2] = args[2].charAt(args[2].length() - 1) == '/' ? args[2]
				.substring(0, args[2].length() - 1) : args[2];
		// Set before the first Logger lookup, which is when log4j loads its configuration, so a
		// configuration that reads my.log sees the value.
		System.setProperty("my.log", args[1]);
		log = Logger.getLogger(AutomationUpgradeSolvelixCode.class);

		log.info("AutomationUpgradeSolvelixCode BEGIN");

		FileWriter fileWriter_ = null;
		BufferedWriter bufferedWriter_ = null;
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		CachedRowSet cachedRowSet = null;
		try {

			cachedRowSet = new CachedRowSetImpl();

			AbstractFileConfiguration configuration = new PropertiesConfiguration();
			// Must be set before load. Multi-valued keys are split on '`' instead of the default
			// comma, so values that contain commas stay whole.
			configuration.setListDelimiter('`');
			log.info("Get rs.properties file: " + "/stuffs/rs.properties");
			configuration
					.load(AutomationUpgradeSolvelixCode.class
							.getResourceAsStream("/stuffs/rs.properties"));

			USER_NAME = configuration.getString("usename");
			PASS_WORDS = configuration.getStringArray("password");

			connection = createDBConnection(args[0], errorList);
			log.info("Connect to DB successfully");
			// A scrollable result set is needed because first() is called on it.
			statement = connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			resultSet = statement.executeQuery(configuration
					.getString("sqlVersion"));
			// When there is no row or VERSION is blank, "9" is used, which is treated as 2.2.1.
			// Unknown values pass through unchanged. The config subset is keyed by this raw value,
			// not CURRENT_VERSION, so keys look like "9.sqlChannels".
			String version = resultSet.first()&&StringUtils.isNotBlank(resultSet.getString("VERSION"))? resultSet
					.getString("VERSION") : "9";
			switch (version) {
			case "7":
				CURRENT_VERSION = V201;
				break;
			case "9":
				CURRENT_VERSION = V221;
				break;
			case "3.1.1":
				CURRENT_VERSION = V311;
				break;
			case "3.3.2":
				CURRENT_VERSION = V332;
				break;
			case "3.4.2":
				CURRENT_VERSION = V342;
				break;
			default:
				CURRENT_VERSION = version;
				break;
			}
			System.setProperty("SOLVELIX_VERSION", CURRENT_VERSION);
			log.info("Current version of Solvelix " + version);
			Configuration config = configuration.subset(version);

			resultSet.close();
			
			/*
			 * Handle the alert configuration.
			 * */
			handleAlertConfig(connection, statement, resultSet, cachedRowSet, args[4], errorList);
			String getAllTablesSQL = config.getString("sqlChannels");
			queryInDB(connection, statement, resultSet, cachedRowSet,
					getAllTablesSQL);
			// This next() moves to the first row, and the do-while handles that row before calling
			// next() again. A continue inside the loop jumps to that condition, so skipped rows
			// still advance.
			if (cachedRowSet.next()) {
				log.info("There is the channels in Solvelix DB");
				VelocityEngine velocityEngine = new VelocityEngine();
				velocityEngine.setProperty("resource.loader", "classpath");
				velocityEngine
						.setProperty("classpath.resource.loader.class",
								ClasspathResourceLoader.class.getName());
				velocityEngine.init();
				Template template = velocityEngine
						.getTemplate("stuffs/template.vm");
				log.info("Load velocity template file: " + "stuffs/template.vm");
				VelocityContext velocityContext = new VelocityContext();
				velocityContext.put("formatDates",
						configuration.getStringArray("formatDates"));
				velocityContext.put("instance", AutomationUpgradeSolvelixCode.class);
				velocityContext.put("version", version);
				List<KeyValue> listKeyValue = new ArrayList<KeyValue>();
				Configuration config2 = configuration.subset(version);

				String[] alls = config2.getStringArray("alls");
				String[] keyValue;
				for (int i = 0; i < alls.length; i++) {
					// The separator includes its spaces, so "a __ b" gives key "a" and value "b".
					// Entries that do not split into exactly two parts are dropped.
					keyValue = alls[i].split(DELIMITER_BETWEEN_A_SECTION);
					if (keyValue.length == 2)
						listKeyValue.add(new DefaultKeyValue(keyValue[0],
								keyValue[1]));
				}
				log.info("Begin config alls: ============");
				for (int i = 0; i < listKeyValue.size(); i++) {
					KeyValue keyValue2 = listKeyValue.get(i);
					log.info("Key: " + keyValue2.getKey());
					log.info("Value: " + keyValue2.getValue());
				}
				log.info("End config alls: ============");
				velocityContext.put("alls", listKeyValue);

				// Each name is both the config key read under the version subset and the template
				// variable it is stored as.
				String talkers[] = { "sourceConnectors",
						"destinationConnectorss", "postprocessingScripts",
						"preprocessingScripts", "deployScripts",
						"shutdownScripts" };
				for (int i = 0; i < talkers.length; i++) {
					List<KeyValue> talkerList = new ArrayList<KeyValue>();
					String[] talker = config2.getStringArray(talkers[i]);

					for (int j = 0; j < talker.length; j++) {
						keyValue = talker[j].split(DELIMITER_BETWEEN_A_SECTION);
						if (keyValue.length == 2) {
							log.info("Key: " + keyValue[0]);
							log.info("Value: " + keyValue[1]);
							talkerList.add(new DefaultKeyValue(keyValue[0],
									keyValue[1]));
						}
					}
					velocityContext.put(talkers[i], talkerList);
				}

				velocityContext.put("pathInterfaceBackup", args[5]);
				
				String pathChannelAsyncBackup = args[6];
								
				// For 3.0.2, "_" plus the version is added before the first dot anywhere in the
				// path. For example "C:/in/Async.xml" becomes "C:/in/Async_3.0.2.xml". A dot in a
				// folder name would take the suffix instead.
				if(CURRENT_VERSION.equals(V302)){					
					String[] listChannelAsyncNames = pathChannelAsyncBackup.split("\\.");				
					listChannelAsyncNames[0] = listChannelAsyncNames[0] + "_" + version;
					pathChannelAsyncBackup = StringUtils.join(listChannelAsyncNames, ".");
				}
				velocityContext.put("pathChannelAsyncBackup", pathChannelAsyncBackup);
				
				putCustomTypeParamIntoContext(config2, velocityContext,
						"getStringArray", new Class[] { String.class },
						new String[] { "pathSourceMessageTemplate",
								"pathDestMessageTemplate" });

				putCustomTypeParamIntoContext(config2, velocityContext,
						"getString", new Class[] { String.class }, new String[] {
								"pathDestConnectorNode", "pathChannel",
								"pathPostProcessingScript" });
				/**
				 * Get the columns
				 */
				String[] columns = config2.getStringArray("columns");

				/**
				 * Get the transformDestination.transformName properties
				 */
				Configuration transformDestination = configuration
						.subset(String.format("%s.transformDestination", version));
				String[] transformNames = transformDestination
						.getStringArray("transformName");
				
				String pathFileNameForImport = null;
				StringBuilder stringBuilder = new StringBuilder();	
				/**
				 * Handle Dependencies
				 * */
				exportChannelDependenciesFromInterface(args[5], listDependencies);
				handleExistingChannelDependencies(connection, args[0], args[4]);
				
				/**
				 * Handle channel groups
				 * */
				exportChannelGroupsFromInterface(args[5]);
				do {

					Map<String, Object> map = new HashMap<String, Object>();
					// A name is skipped when its trimmed, upper-cased form occurs anywhere in this
					// comma-separated text, so part of a listed name is skipped too. Skipped rows
					// are not added to listCurrentChannels or listCurrentChannelIds.
					if ("SMS AND TTS RESPONSE PROCESSING, SMSMATRIX SEND REMINDERS CURRENT, SMSMATRIX SEND REMINDERS FUTURE, SOLVELIX QUEUE ALERT MONITORING TOOL, RAMSOFT_IN"
							.contains(cachedRowSet.getString("name")
									.toUpperCase().trim())) {
						continue;
					}
					/**
					 * For versions 2.0.1 and 2.2.1, the channel Outbound DB to
					 * DBXML is exported from the interface backup
					 * */
					else if (cachedRowSet.getString("name").trim()
							.toUpperCase().equals(RSConstants.OUTBOUND_DB_DBXML)
							&& (CURRENT_VERSION.equals(V201)
									|| CURRENT_VERSION.equals(V221))) {

						// For 2.0.1 and 2.2.1 this channel is taken from the interface backup
						// under a fixed id, not rendered from its DB row.
						listCurrentChannels.add("Outbound DB to DBXML");
						listCurrentChannelIds.add("357b41ab-0947-49a0-abc1-d42effc01993");
						exportMissingChannelFromInterface(
								"Outbound DB to DBXML", args[2], args[5],
								fileWriter_, bufferedWriter_, stringBuilder, 
								cachedRowSet);

					}
					else if (cachedRowSet.getString("name").toUpperCase().contains("INBOUND CHECK SOLVELIX HEALTH")){
						continue;
					}
					else {
						listCurrentChannels.add(cachedRowSet.getString("name"));
						listCurrentChannelIds.add(cachedRowSet.getString("id"));
						// Every configured column must be non-null in each row. A null value
						// throws, and the outer catch then ends the whole run.
						for (int i = 0; i < columns.length; i++) {
							log.info("Config " + columns[i] + ": "
									+ cachedRowSet.getString(columns[i]).trim());
							velocityContext.put(columns[i], cachedRowSet
									.getString(columns[i]).trim());
						}

						/**
						 * Get xml file name
						 */

						int indexTransform = -1;
						int currentLength = 0;
						String xmlFileName = cachedRowSet
								.getString(configuration.getString("xmlFileName"));

						// Each transform name is used as a regex against the upper-cased file
						// name, and the longest match wins. Names should be upper case. For
						// example, with "ORDER" and "ORDER RESULT", "Order Result Out" picks
						// "ORDER RESULT" because 12 > 5.
						for (int i = 0; i < transformNames.length; i++) {

							if ((xmlFileName.toUpperCase()).matches(String
									.format("(.*)%s(.*)", transformNames[i]))
									&& (transformNames[i].length() > currentLength)) {
								indexTransform = i;
								currentLength = transformNames[i].length();
							}

						}
						if (-1 != indexTransform) {

							/**
							 * Get transformDestination information
							 */
							String suffix = String.format("%s.%s%d",
									version, "transformDestination.transformName",
									indexTransform);
							Iterator<String> transformItr = configuration.getKeys(suffix);
							if (transformItr.hasNext()) {
								Configuration transfromDestination_ = configuration
										.subset(String.format("%s.%s%d",
												version,
												"transformDestination.transformName",
												indexTransform));
								// Only the first transform entry gets the row set in its map.
								if (indexTransform == 0) {
									log.info("Config cachedRowSet: "
											+ cachedRowSet);
									map.put("cachedRowSet", cachedRowSet);
								}
								putParamIntoContext(transfromDestination_, map, -1);
								log.info("Config transformName: "
										+ transformNames[indexTransform]
												.toString());
								velocityContext.put(
										"transformName",
										transformNames[indexTransform]
												.toString());
							}
						}

						// A new map is built for each row, so parameters from the previous channel
						// are not carried into this one.
						velocityContext.put("map", map);

						velocityContext.put("channelName", xmlFileName);
						pathFileNameForImport = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml",
								args[2],
								Calendar.getInstance().get(Calendar.DATE),
								(Calendar.getInstance().get(Calendar.MONTH) + 1),
								Calendar.getInstance().get(Calendar.YEAR),
								Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
								Calendar.getInstance().get(Calendar.MINUTE),
								Calendar.getInstance().get(Calendar.SECOND),		
								cachedRowSet
								.getString(configuration.getString("xmlFileName"))
								.trim());
						fileWriter_ = new FileWriter(pathFileNameForImport);
						bufferedWriter_ = new BufferedWriter(fileWriter_);

						template.merge(velocityContext, bufferedWriter_);
						
						addToChannelArrayList(pathFileNameForImport,xmlFileName);
						log.info("Created " + pathFileNameForImport + " file.");
						// Each rendered channel adds one import line. The same builder is passed
						// to the later handlers, so import.txt keeps all earlier lines when
						// rewritten.
						stringBuilder.append("import \""
								+ pathFileNameForImport + "\" force"+ "\n");
						
						bufferedWriter_.close();
					}
				} while (cachedRowSet.next());
			
				
				if (StringUtils.isNotBlank(stringBuilder.toString())) {
					log.info("The value of import.txt file: " + "\n"
							+ stringBuilder.toString());
					FileUtils.writeStringToFile(
							new File(args[2] + "/import.txt"),
							stringBuilder.toString());
				} else {
					log.info("There is no channel in DB so we don't create the import.txt file");
				}

				// Must run after the loop, because the missing channels are judged against the
				// names gathered in listCurrentChannels.
				handleMissingChannels(listCurrentChannels, args[2],
						args[5], fileWriter_, bufferedWriter_, stringBuilder,
						version);
				handleMissingAlerts(args[2], args[4], args[5],	
						fileWriter_, bufferedWriter_, stringBuilder,
						version);
				handleExistingChannelGroups(connection, args[0], args[4]);
				handleChannelGroups(args[2],
						fileWriter_, bufferedWriter_, stringBuilder);
				handleCodeTemplates(args[2], args[5], fileWriter_, bufferedWriter_, stringBuilder, version,
						connection, statement, resultSet, cachedRowSet,
						errorList);
				upgradeSolvelixSetting(args[4], connection, statement,
						resultSet, cachedRowSet, errorList);

				handleDataPruner(args[4], connection, statement, resultSet,
						cachedRowSet, errorList);
				
				handleGlobalScripts(args[2], args[5],
				 fileWriter_, bufferedWriter_, stringBuilder, version);
			} else {
				log.info("There is no channel in DB");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			ArrayList<String> args2 = new ArrayList<String>();
			args2.add(e.getMessage());
			RSError error = new RSError(RSConstants.ERROR_UNKOWN, args2,
					RSConstants.ERROR_DESC_UNKOWN,
					RETURN_STATUS_SUCCESS_CODE);
			errorList.add(error);
		} finally {
			try {
				log.info("AutomationUpgradeSolvelixCode END");
				StringBuilder errorValue = new StringBuilder();
				Integer retuenStatus = null;
				// The exit code comes from exportErrorFile, and null exits with 1. The finally
				// block always calls System.exit, so main never returns normally.
				retuenStatus = exportErrorFile(args[2], fileWriter_, bufferedWriter_, errorValue, errorList);
				if (null != bufferedWriter_) {
					bufferedWriter_.close();
				}
				if (null != fileWriter_) {
					fileWriter_.close();
				}
				if (null != statement) {
					statement.close();
				}
				if (null != connection) {
					connection.close();
				}
				if (null != cachedRowSet) {
					cachedRowSet.close();
				}
				if(retuenStatus != null){
					System.exit(retuenStatus);
				}
				else{
					System.exit(RETURN_STATUS_ERROR_CODE);
				}
				
			} catch (Exception e2) {
				log.error("Unable to end AutomationUpgradeSolvelixCode  - Error:"
						+ e2.getMessage());
				e2.printStackTrace();
				System.exit(RETURN_STATUS_ERROR_CODE);
			}
		}
	}

	/**
	 * Opens its own connection and exports from the interface backup each of the fixed alerts that
	 * the ALERT table does not already have. Failures are recorded with code 2 and not rethrown;
	 * the connection is always closed.
	 */
	private static void handleMissingAlerts(String destFolder, String dbPath, String interfacePath,
			FileWriter fileWriter_, BufferedWriter bufferedWriter_,
			StringBuilder stringBuilder, String version) throws Exception {
		log.info("Begin handleMissingAlerts function");
		Statement stmt = null;
		ResultSet rs = null;
		CachedRowSet rowSet = null;
		Connection conn = null;
		try {
			rowSet = new CachedRowSetImpl();
			// The names must match the stored names exactly, including the double spaces.
			String[] listMissingAlerts = { "Outbound Errors Alerts On Destinations","Outbound Errors Alerts On ClinicAid Destinations", "Outbound  Errors Alert","Inbound  Errors Alert" };
			boolean hasAlertRemaining = false;
			ArrayList<String> listCurrentAlertName = new ArrayList<>();
			conn = createDBConnection(dbPath, errorList);
			queryInDB(conn, stmt, rs, rowSet,
					"SELECT * FROM ALERT");
			// The size check keeps next() from being called on an empty row set.
			while (rowSet.size()>0 && rowSet.next()){
				listCurrentAlertName.add(rowSet.getString("NAME"));
			}
			for (String currentAlertName : listMissingAlerts) {
				hasAlertRemaining = exactMatchInArrayList(currentAlertName,listCurrentAlertName);
				if(!hasAlertRemaining){
					exportAlertFromInterface(currentAlertName,destFolder,interfacePath,fileWriter_,bufferedWriter_,stringBuilder, version);
				}
			}			
		} catch (Exception exception) {
			log.error("There is an error in handleMissingAlerts: " + exception.getMessage());
			ArrayList<String> args2 = new ArrayList<String>();
			args2.add(exception.getMessage());
			RSError error = new RSError(RSConstants.ERROR_ALERT, args2,
					RSConstants.ERROR_DESC_EXPORT_ALERT,
					2);
			errorList.add(error);
		} finally{
			if(conn!=null){
				conn.close();
			}
		}
		log.info("End handleMissingAlerts function");
	}

	/**
	 * Finds the alertModel whose name equals alertName, ignoring case for ASCII letters. It writes
	 * that node to a timestamped file, adds an importalert line, and rewrites import.txt with the
	 * whole builder. When no alert matches, nothing is written. Errors are recorded with code 2
	 * and not rethrown.
	 */
	private static void exportAlertFromInterface(String alertName, String destFolder, String interfacePath,
			FileWriter fileWriter_, BufferedWriter bufferedWriter_,
			StringBuilder stringBuilder, String version) {
		log.info("Start exportAlertFromInterface function");
		try {
			// translate upper-cases the stored name so it can be compared with the upper-cased
			// argument. Both alphabets list j before i, so each letter still maps to its own upper
			// case.
			Node alertNode = (Node)getNode(new FileReader(interfacePath), String.format("//serverConfiguration/alerts/alertModel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = '%s']/ancestor::alertModel",alertName.toUpperCase()), XPathConstants.NODE);
			if(null != alertNode){
				StringWriter tmpStringWrite = new StringWriter();
				generateTransformer(alertNode, tmpStringWrite);
				String pathFileNameForImport = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml",
						destFolder,						
						Calendar.getInstance().get(Calendar.DATE),
						(Calendar.getInstance().get(Calendar.MONTH) + 1),
						Calendar.getInstance().get(Calendar.YEAR),
						Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(Calendar.MINUTE),
						Calendar.getInstance().get(Calendar.SECOND),
						alertName);
				
				FileWriter fileWriter = new FileWriter(pathFileNameForImport);
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(tmpStringWrite.toString());

				log.info("Updated " + destFolder + " file.");
				stringBuilder.append("importalert \""
						+ pathFileNameForImport + "\" force"+ "\n");
				if (StringUtils.isNotBlank(stringBuilder.toString())) {

					log.info("The value of import.txt file: " + "\n"
							+ stringBuilder.toString());
					FileUtils.writeStringToFile(
							new File(destFolder + "/import.txt"),
							stringBuilder.toString());

				} else {
					log.info("There is no channel in DB so we don't create the import.txt file");
				}
				bufferedWriter.close();
			}					
		} catch (Exception exception) {
		log.error("There is an error in exportAlertFromInterface: " + exception.getMessage());
				ArrayList<String> args2 = new ArrayList<String>();
				args2.add(exception.getMessage());
				RSError error = new RSError(RSConstants.ERROR_ALERT, args2,
						RSConstants.ERROR_DESC_EXPORT_ALERT,
						2);
				errorList.add(error);
		}
		log.info("End exportAlertFromInterface function");
		
	}
	
	/**
	 * Case-sensitive exact match, unlike the case-insensitive lookup in the backup file. An empty
	 * list gives false.
	 */
	private static boolean exactMatchInArrayList(String alertName,
			ArrayList<String> listCurrentAlertName) {
		boolean result = false;
		for (int i = 0; i < listCurrentAlertName.size(); i++) {
				if(alertName.equals(listCurrentAlertName.get(i))){
					result = true;
					break;
				}
			}
		return result;
	}

    private static void handleExistingChannelDependencies(Connection sourceConn, String sourceDBUrl, String targetDBUrl) throws Exception {
        log.info("handleExistingChannelDependencies method BEGIN");
        Connection targetConn = null;

        // The database copy steps run only when CURRENT_VERSION equals V342. For any other value
        // these methods only log.
        if (CURRENT_VERSION.equals(V342)) {
            try {
                Statement stmt = null;
                ResultSet rs = null;
                CachedRowSet crs = new CachedRowSetImpl();
                String sql = "SELECT * FROM CONFIGURATION WHERE \"NAME\" = 'channelDependencies' AND CATEGORY = 'core';";

                queryInDB(sourceConn, stmt, rs, crs, sql);
                Object[][] arguments = new Object[crs.size()][3];
                int index = 0;
                boolean hasValue = false;
                boolean isExisted = false;
                if (crs.size() > 0) {
                    isExisted = true;
                    while (crs.next()) {
                        // "<set/>" is an empty dependency set and is not copied. Such rows leave
                        // their slot in arguments unfilled.
                        if (!crs.getString("VALUE").equalsIgnoreCase("<set/>")) {
                            if (!hasValue) {
                                hasValue = true;
                            }

                            arguments[index][0] = crs.getString("CATEGORY");
                            arguments[index][1] = crs.getString("NAME");
                            arguments[index][2] = crs.getString("VALUE");
                            index++;
                        }
                    }
                }

                targetConn = createDBConnection(targetDBUrl, errorList);
                queryInDB(targetConn, stmt, rs, crs, sql);
                // The target is written only when it has no channelDependencies row and the source
                // holds at least one non-empty set.
                if (crs.size() == 0 && hasValue) {
                    String procSql = "";
                    // The target has no channelDependencies row here, so the source rows are inserted.
                    if (crs.size() == 0) {
                        procSql = "INSERT INTO CONFIGURATION VALUES(?, ?, ?)";
                    } else {
                        procSql = "UPDATE CONFIGURATION SET CATEGORY = ? , \"NAME\" = ?, \"VALUE\" = ? WHERE \"NAME\" = 'channelDependencies' AND CATEGORY = 'core';";
                    }
                    processQuery(procSql, targetConn, arguments, 3);
                    isChannelDependenciesMigrated = true;
                } else {
                    // Only the target's first matching row is checked. An empty set there leaves
                    // the flag false, so dependencies are still taken from the exported XML.
                    if (crs.size() > 0) {
                        crs.next();
                        if (!crs.getString("VALUE").equalsIgnoreCase("<set/>")) {
                            isChannelDependenciesMigrated = true;
                        }
                    }

                }
            } catch (Exception ex) {
                log.error("There is an error in handleExistingChannelDependencies: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.DB_CHANNELGROUP, listErrors, RSConstants.ERROR_DESC_DB_CHANNELGROUP,
                        2);
                errorList.add(error);
            } finally {
                if (targetConn != null)
                    targetConn.close();
            }
        }
        log.info("handleExistingChannelDependencies method END");
    }

    private static void handleExistingChannelGroups(Connection sourceConn, String sourceDBUrl, String targetDBUrl) throws Exception {
        log.info("handleExistingChannelGroups method BEGIN");
        Connection targetConn = null;

        // Like the dependency step, this runs only for V342; otherwise isChannelGroupMigrated
        // stays false and groups come from the XML.
        if (CURRENT_VERSION.equals(V342)) {
            try {
                Statement stmt = null;
                ResultSet rs = null;
                CachedRowSet crs = new CachedRowSetImpl();
                String sql = "SELECT * FROM CHANNEL_GROUP";

                queryInDB(sourceConn, stmt, rs, crs, sql);
                Object[][] arguments = new Object[crs.size()][4];
                int index = 0;
                boolean hasValue = false;
                while (crs.size() > 0 && crs.next()) {
                    if (!hasValue) {
                        hasValue = true;
                    }

                    arguments[index][0] = crs.getString("ID");
                    arguments[index][1] = crs.getString("NAME");
                    arguments[index][2] = crs.getString("REVISION");
                    arguments[index][3] = crs.getString("CHANNEL_GROUP");
                    index++;
                }

                targetConn = createDBConnection(targetDBUrl, errorList);
                queryInDB(targetConn, stmt, rs, crs, sql);
                // Rows are copied only into an empty target table. If the target already has any
                // group, the flag is set anyway, so later code treats groups as migrated and skips
                // the XML export.
                if (crs.size() == 0 && hasValue) {
                    // No column list is given, so the four values must follow the target table's
                    // column order: ID, NAME, REVISION, CHANNEL_GROUP, as read above.
                    processQuery("INSERT INTO CHANNEL_GROUP VALUES(?, ?, ?, ?)", targetConn, arguments, 4);
                    isChannelGroupMigrated = true;
                } else {
                    if (crs.size() > 0) {
                        isChannelGroupMigrated = true;
                    }

                }
            } catch (Exception ex) {
                log.error("There is an error in handleExistingChannelGroups: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.DB_CHANNELGROUP, listErrors, RSConstants.ERROR_DESC_DB_CHANNELGROUP,
                        2);
                errorList.add(error);
            } finally {
                if (targetConn != null)
                    targetConn.close();
            }
        }
    }

    /**
     * The method to add channel to an ArrayList which store a list of channel
     * for exporting all channel in interface to file
     * 
     * @param channelFileName
     *            The file path of selected channel
     * @param channelName
     *            The channel name
     */
    private static void addToChannelArrayList(String channelFileName, String channelName) {
        Channel channelTemp = null;
        boolean isExisted = false;

        // A channel is identified by name only. A repeat with a new file path updates the stored
        // path instead of adding a second entry.
        for (int i = 0; i < listProcessedChannels.size(); i++) {
            channelTemp = listProcessedChannels.get(i);
            if (channelTemp.getName().equals(channelName)) {
                if (channelTemp.getFilePath().equals(channelFileName)) {
                    isExisted = true;
                } else {
                    channelTemp.setFilePath(channelFileName);
                    listProcessedChannels.set(i, channelTemp);
                    isExisted = true;
                }

                break;
            }
        }

        if (!isExisted) {
            // The id is left empty; later lookups match channels by name.
            Channel channel = new Channel("", channelName);
            channel.setFilePath(channelFileName);
            listProcessedChannels.add(channel);
        }
    }

    /**
     * The method to write one file per channel group. This function adds the
     * processed channels' data to each channel group exported from interface
     * 
     * @param fullPath
     *            The folder where the channel group files are written
     * @param writer
     *            FileWriter object
     * @param out
     *            BufferedWriter object
     */
    @SuppressWarnings({ "unchecked" })
    private static void handleChannelGroups(String fullPath, FileWriter writer, BufferedWriter out, StringBuilder builder) {
        Channel channelTemp = null;

        // Runs only when groups were not already present in the target database.
        if (!isChannelGroupMigrated) {
            try {
                addChannelToArrayList();
                Node tempNode = null;
                Node tempNode1 = null;
                Node channelsNode = null;

                XStream xstream = new XStream(new Xpp3Driver());
                // NO_REFERENCES makes XStream write repeated objects in full instead of as
                // reference attributes, so the XML is self-contained.
                xstream.setMode(XStream.NO_REFERENCES);
                xstream.processAnnotations(ChannelGroup.class);
                xstream.alias("channelGroup", ChannelGroup.class);
                ChannelGroup tempGroup;
                ArrayList<Channel> tempChannels;
                for (int j = 0; j < listChannelGroups.size(); j++) {
                    ChannelGroup group = listChannelGroups.get(j);
                    // The copy carries only id, name and description, so the serialized group
                    // starts with no channel entries. Each processed channel's XML is then
                    // appended under ./channels.
                    tempGroup = new ChannelGroup(group.getId(), group.getName(), group.getDescription());
                    tempNode = (Node) getNode(new StringReader(xstream.toXML(tempGroup)), "//*", XPathConstants.NODE);
                    tempChannels = group.getChannels();
                    if (!tempChannels.isEmpty()) {
                        for (int i = 0; i < tempChannels.size(); i++) {
                            channelTemp = tempChannels.get(i);
                            for (int h = 0; h < listProcessedChannels.size(); h++) {
                                Channel processedChannel = listProcessedChannels.get(h);

                                // Channels are matched by name, not id. Every processed channel
                                // with that name is appended.
                                if (channelTemp.getName().equals(processedChannel.getName())) {
                                    tempNode1 = (Node) getNode(new StringReader(processedChannel.getXmlChannelString()), ".//*",
                                            XPathConstants.NODE);
                                    if (tempNode1 != null) {
                                        channelsNode = (Node) getNodeByExpression(tempNode, "./channels", XPathConstants.NODE);
                                        channelsNode.appendChild(channelsNode.getOwnerDocument().importNode(tempNode1, true));
                                    }
                                }
                            }
                        }
                    }

                    StringWriter stringWriter = new StringWriter();
                    generateTransformer(tempNode, stringWriter);
                    String contents = stringWriter.toString();

                    // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so
                    // day 5 appears as "5", not "05". The group name becomes the last part of the
                    // file name.
                    String fileName = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml", fullPath,
                            Calendar.getInstance().get(Calendar.DATE), Calendar.getInstance().get(Calendar.MONTH) + 1,
                            Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND), group.getName());
                    // Assigning writer and out replaces only the local parameters; the caller's
                    // references are unchanged.
                    writer = new FileWriter(fileName);
                    out = new BufferedWriter(writer);
                    out.write(contents);

                    log.info("Updated " + fullPath + " file.");

                    // import.txt is rewritten from the whole builder after every group, so it
                    // always lists every file added so far, including any lines the caller put in
                    // builder.
                    builder.append("importchannelgroup \"" + fileName + "\" force\n");
                    // create import.txt file
                    if (StringUtils.isNotBlank(builder.toString())) {
                        log.info("The value of import.txt file: \n" + builder.toString());
                        FileUtils.writeStringToFile(new File(fullPath + "/import.txt"), builder.toString());
                    } else {
                        log.info("There is no channel group in DB so we don't create the import.txt file");
                    }
                    out.close();
                }
            } catch (Exception ex) {
                log.error("There is an error in handleChannelGroups: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.ERROR_CHANNEL_GROUPS, listErrors, RSConstants.ERROR_DESC_EXPORT_CHANNELGROUPS,
                        2);
                errorList.add(error);
            }
        }
    }

    /**
     * The method to get all channel groups
     * 
     * @param filePath
     *            The path of exported data from interface
     */
    @SuppressWarnings({ "unchecked" })
    private static void exportChannelGroupsFromInterface(String filePath) {
        log.info("Begin exportChannelGroupsFromInterface function");
        if (!isChannelGroupMigrated) {
            try {
                // The export file is opened again below for the channels section. Each group's
                // channel ids are resolved to names against that section.
                Node rootNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channelGroups", XPathConstants.NODE);

                if (null != rootNode) {
                    NodeList tempNodeList = (NodeList) getNodeByExpression(rootNode, "./channelGroup", XPathConstants.NODESET);
                    if (null != tempNodeList && tempNodeList.getLength() > 0) {
                        Node tempNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channels", XPathConstants.NODE);
                        Node tempNode1 = null;
                        NodeList tempNodeList1 = null;
                        ChannelGroup channelGroup = null;
                        ArrayList<Channel> tempChannels = null;
                        Channel tempChannel = null;
                        Node tempNode2 = null;
                        // translate upper-cases only ASCII letters in the stored id, and the
                        // caller upper-cases the looked-up id, so ids match regardless of letter
                        // case. Both alphabets list j before i in the same order, so each letter
                        // still maps to its own capital.
                        String getChannelName = "//channels/channel/id/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = '%s']/ancestor::channel/name";
                        String getChannelId = "./channels/channel/id";
                        String getCannelGroupName = "./name";

                        for (int i = 0; i < tempNodeList.getLength(); i++) {
                            tempNode1 = tempNodeList.item(i);
                            channelGroup = new ChannelGroup();
                            tempNode2 = (Node) getNodeByExpression(tempNode1, getCannelGroupName, XPathConstants.NODE);
                            if (tempNode2 != null) {
                                channelGroup.setName(tempNode2.getTextContent());
                            }
                            tempChannels = channelGroup.getChannels();

                            // Ids with no matching channel in the export are skipped, so a group
                            // may end up with fewer channels than it lists.
                            tempNodeList1 = (NodeList) getNodeByExpression(tempNode1, getChannelId, XPathConstants.NODESET);
                            if (tempNodeList1 != null) {
                                for (int j = 0; j < tempNodeList1.getLength(); j++) {
                                    tempNode2 = tempNodeList1.item(j);
                                    tempNode2 = (Node) getNodeByExpression(tempNode,
                                            String.format(getChannelName, tempNode2.getTextContent().toUpperCase()), XPathConstants.NODE);

                                    if (tempNode2 != null) {
                                        // The group's id text is kept in its original case, while
                                        // the name comes from the channel entry.
                                        tempChannel = new Channel(tempNodeList1.item(j).getTextContent(), tempNode2.getTextContent());
                                        tempChannels.add(tempChannel);
                                    }
                                }
                            }
                            channelGroup.setChannels(tempChannels);
                            listChannelGroups.add(channelGroup);
                        }
                    }
                }

            } catch (Exception ex) {
                log.error("There is an error in exportChannelGroupsFromInterface: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.ERROR_CHANNEL_GROUPS, listErrors, RSConstants.ERROR_DESC_EXPORT_CHANNELGROUPS,
                        2);
                errorList.add(error);
            }
        }
        log.info("End exportChannelGroupsFromInterface function");
    }

    /**
     * The method to get all channel dependencies of all channels
     * 
     * @param filePath
     *            The path of exported data from interface
     */
    private static void exportChannelDependenciesFromInterface(String filePath, List<RSDependency> dependencies) {
        log.info("Begin exportChannelDependenciesFromInterface function");
        try {
            Node rootNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channelDependencies",
                    XPathConstants.NODE);

            if (null != rootNode) {
                NodeList tempNodeList = (NodeList) getNodeByExpression(rootNode, "./channelDependency", XPathConstants.NODESET);
                if (null != tempNodeList && tempNodeList.getLength() > 0) {
                    Node tempNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channels", XPathConstants.NODE);
                    Node tempNode1 = null;
                    Node tempNode2 = null;
                    Node tempNode3 = null;

                    String getChannelName = "//channels/channel/id/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = '%s']/ancestor::channel/name";

                    for (int i = 0; i < tempNodeList.getLength(); i++) {
                        tempNode1 = tempNodeList.item(i);
                        tempNode2 = (Node) getNodeByExpression(tempNode1, "./dependencyId", XPathConstants.NODE);
                        tempNode3 = (Node) getNodeByExpression(tempNode1, "./dependentId", XPathConstants.NODE);
                        if (tempNode2 != null && tempNode3 != null) {

                            tempNode2 = (Node) getNodeByExpression(tempNode, String.format(getChannelName, tempNode2.getTextContent()
                                    .toUpperCase()), XPathConstants.NODE);

                            tempNode3 = (Node) getNodeByExpression(tempNode, String.format(getChannelName, tempNode3.getTextContent()
                                    .toUpperCase()), XPathConstants.NODE);

                            if (tempNode2 != null && tempNode3 != null) {
                                addToChannelDependentDependencies(tempNode2.getTextContent(), tempNode3.getTextContent());
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            log.error("There is an error in exportChannelDependenciesFromInterface: " + ex.getMessage());
            ArrayList<String> listErrors = new ArrayList<String>();
            listErrors.add(ex.getMessage());
            RSError error = new RSError(RSConstants.ERROR_CHANNEL_DEPENDENCIES, listErrors,
                    RSConstants.ERROR_DESC_EXPORT_CHANNELDEPENDENCIES, 2);
            errorList.add(error);
        }
        log.info("End exportChannelDependenciesFromInterface function");
    }

    /**
     * This keeps both directions of a link. The entry for channelName gains channelDependentName
     * as a dependent. The entry for channelDependentName gains channelName as a dependency. A
     * missing entry is created for either side.
     */
    private static void addToChannelDependentDependencies(String channelName, String channelDependentName) {
        boolean isNeedToAddNew = true;
        boolean isNeedToAddNew1 = true;
        RSDependency tempDependency = null;

        // Empty names are ignored, so a link is recorded only when both ids resolved to non-empty
        // channel names.
        if (channelName.isEmpty() || channelDependentName.isEmpty()) {
            return;
        }

        if (listDependencies.size() > 0) {
            // There is no break: every entry whose name matches is updated, not just the first.
            for (int i = 0; i < listDependencies.size(); i++) {
                tempDependency = listDependencies.get(i);
                if (tempDependency.getChannelName().equals(channelName)) {
                    tempDependency.setDependentName(addToArrayList(tempDependency.getDependentName(), channelDependentName));

                    listDependencies.set(i, tempDependency);
                    isNeedToAddNew1 = false;
                }

                if (tempDependency.getChannelName().equals(channelDependentName)) {
                    tempDependency.setDependencyName(addToArrayList(tempDependency.getDependencyName(), channelName));

                    listDependencies.set(i, tempDependency);
                    isNeedToAddNew = false;
                }

            }
        }

        // isNeedToAddNew tracks the dependent channel's entry, and isNeedToAddNew1 tracks the
        // dependency channel's entry.
        if (isNeedToAddNew) {
            ArrayList<String> listDependentName = new ArrayList<String>();
            ArrayList<String> listDependencyName = addToArrayList(new ArrayList<String>(), channelName);
            tempDependency = new RSDependency(channelDependentName, listDependentName, listDependencyName);
            listDependencies.add(tempDependency);
        }

        if (isNeedToAddNew1) {
            ArrayList<String> listDependentName = new ArrayList<String>();
            ArrayList<String> listDependencyName = new ArrayList<String>();

            listDependentName = addToArrayList(listDependentName, channelDependentName);
            tempDependency = new RSDependency(channelName, listDependentName, listDependencyName);
            listDependencies.add(tempDependency);
        }
    }

    /**
     * This returns the same list it was given, with value appended unless it is already present.
     * An empty value or a null list is returned unchanged.
     */
    private static ArrayList<String> addToArrayList(ArrayList<String> list, String value) {
        if (value.isEmpty() || list == null) {
            return list;
        }

        boolean isAdd = true;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).equals(value)) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            list.add(value);
        }

        return list;
    }

    /**
     * The method to return the error Code.
     * 
     * @param parentPath
     *            The full path of folder which you want to write file contain
     *            error code
     * @param errorList
     *            List Error
     * @return value of error code
     */
    private static Integer exportErrorFile(String parentPath, FileWriter writer, BufferedWriter out, StringBuilder builder,
            ArrayList<RSError> errorList) throws Exception {
        log.info("Begin exportErrorFile function");
        // Remains null only if an exception is thrown, and that exception is rethrown.
        Integer errorCode = null;
        Integer oldPriority = null;
        RSError tempError = null;
        try {
            // With no errors the code is 0 and the success line is still written to errorLog.txt.
            if (errorList.isEmpty()) {
                builder.append("Error code: 0 - Successfully migrated settings and channels");
                errorCode = 0;
            } else {
                for (int i = 0; i < errorList.size(); i++) {
                    Integer newPriority = 0;
                    tempError = errorList.get(i);
                    String info = "Error code: " + tempError.getErrorCode();
                    newPriority = tempError.getPriority();

                    if (StringUtils.isNotBlank(tempError.getChannelName())) {
                        info += " - " + tempError.getChannelName();
                    }

                    // The newline goes only between entries, so the file never ends with a
                    // trailing line break.
                    if (i < errorList.size() - 1) {
                        info += "\n";
                    }

                    builder.append(info);
                    if (oldPriority != null && errorCode != null) {
                        if (newPriority < oldPriority) {
                            oldPriority = newPriority;
                            errorCode = Integer.parseInt(tempError.getErrorCode());
                        }
                    } else {
                        oldPriority = newPriority;
                        errorCode = Integer.parseInt(tempError.getErrorCode());
                    }
                }
            }

            log.info("The value of import.txt file: \n" + builder.toString());

            FileUtils.writeStringToFile(new File(parentPath + "/errorLog.txt"), builder.toString());
		} catch (Exception ex) {
		    log.error("There is an error in exportErrorFile: " + ex.getMessage());
		    throw ex;
		}

        log.info("End exportErrorFile function - Return Code: " + errorCode);
        return errorCode;
    }

    /**
     * The method to write the global scripts file. This function exports the
     * global scripts data from interface
     * 
     * @param fullPath
     *            The folder where the global scripts file is written
     * @param filePath
     *            The full path of file, which you want to get data
     * @param writer
     *            FileWriter object
     * @param out
     *            BufferedWriter object
     */
    private static void handleGlobalScripts(String fullPath, String filePath, FileWriter writer, BufferedWriter out, StringBuilder builder,
            String version) {
        log.info("Begin handleGlobalScripts function");
        try {
            Node tempNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/globalScripts", XPathConstants.NODE);
            if (null != tempNode) {
                StringWriter stringWriter = new StringWriter();
                generateTransformer(tempNode, stringWriter);

                String fileName = "";

                // The file name uses the same date-time pattern as the channel group files, with a
                // fixed label as its last part.
                fileName = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml", fullPath, Calendar.getInstance().get(Calendar.DATE),
                        Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE),
                        Calendar.getInstance().get(Calendar.SECOND), "Solvelix HL7 Interface Global Scripts 6.0");

                writer = new FileWriter(fileName);
                out = new BufferedWriter(writer);
                String globalScripts = stringWriter.toString();
                // Plain text replacement renames the root element to map. It matches only the
                // exact tags without attributes.
                globalScripts = globalScripts.replace("<globalScripts>", "<map>").replace("</globalScripts>", "</map>");
                out.write(globalScripts);

                log.info("Updated " + fullPath + " file.");

                // This appends an import line and rewrites import.txt with everything in builder,
                // including any channel group lines added earlier.
                builder.append("importscripts \"" + fileName + "\" \n");
                // create import.txt file
                if (StringUtils.isNotBlank(builder.toString())) {
                    log.info("The value of import.txt file: \n" + builder.toString());
                    FileUtils.writeStringToFile(new File(fullPath + "/import.txt"), builder.toString());
                } else {
                    log.info("There is no channel in DB so we don't create the import.txt file");
                }
                out.close();
            }
        } catch (Exception ex) {
            log.error("There is an error in handleGlobalScripts: " + ex.getMessage());
            ArrayList<String> listErrors = new ArrayList<String>();
            listErrors.add(ex.getMessage());
            RSError error = new RSError(RSConstants.ERROR_GLOBALSCRIPTS, listErrors, RSConstants.ERROR_DESC_GLOBALSCRIPTS,
                    1);
            errorList.add(error);
        }
        log.info("End handleGlobalScripts function");
    }

	private static void handleCodeTemplates(String sourceDir, String sourceFile, FileWriter pathFileWriter,
			BufferedWriter pathWriter, StringBuilder sb, String version, Connection con, Statement stmt, ResultSet rs,
			CachedRowSet crs, ArrayList<RSError> errors) {
		log.info("Begin handleCodeTemplates function");

		try {
			Node codetemplate = (Node) getNode(new FileReader(sourceFile),
					"//serverConfiguration/codeTemplateLibraries", XPathConstants.NODE);

			if (null != codetemplate) {
				StringWriter stringWriter = new StringWriter();
				generateTransformer(codetemplate, stringWriter);

				// File name is built from the current date and time
				String pathCodeTemplatesFile = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml", sourceDir,
						Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH),
						(Calendar.getInstance().get(java.util.Calendar.MONTH) + 1),
						Calendar.getInstance().get(java.util.Calendar.YEAR),
						Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY),
						Calendar.getInstance().get(java.util.Calendar.MINUTE),
						Calendar.getInstance().get(java.util.Calendar.SECOND), "Solvelix HL7 Interface Code Templates 6.0");

				FileWriter codeTemplatesFileWriter = new FileWriter(pathCodeTemplatesFile);
				BufferedWriter codeTemplatesBufferedWriter = new BufferedWriter(codeTemplatesFileWriter);
				// Every codeTemplateLibraries tag is renamed to list, so the written file has a
				// list root for the library import command.
				String codeTemplatesXml = stringWriter.toString().replace("<codeTemplateLibraries>", "<list>")
						.replace("</codeTemplateLibraries>", "</list>");

				// Only for 3.3.2 and 3.4.2: the id of the DB library named 'Library 1' replaces
				// RSConstants.defaultLibraryId everywhere in the XML. Only the first column of the
				// first row is read. With no row, the default id stays.
				if (CURRENT_VERSION.equals(V332) || CURRENT_VERSION.equals(V342)) {
					queryInDB(con, stmt, rs, crs, "SELECT * FROM CODE_TEMPLATE_LIBRARY WHERE NAME = 'Library 1'");

					String libraryId = null;
					if (crs.next()) {
						libraryId = crs.getString(1);
					}

					if (libraryId != null) {
						codeTemplatesXml = codeTemplatesXml.replace(RSConstants.defaultLibraryId, libraryId);
					}
				}

				codeTemplatesBufferedWriter.write(codeTemplatesXml);

				log.info("Updated " + sourceDir + " file.");

				// Append the import command so that import.txt can be used
				// within solvelix
				String importCommand = "codetemplate library import \"" + pathCodeTemplatesFile + "\" force\n";

				// sb collects commands across calls, so import.txt is rewritten each time with
				// every command so far, not just this one.
				sb.append(importCommand);

				if (StringUtils.isNotBlank(sb.toString())) {
					log.info("The value of import.txt file: \n" + sb.toString());
					FileUtils.writeStringToFile(new File(sourceDir + "/import.txt"), sb.toString());
				} else {
					log.info("There is no channel in DB so we don't create the import.txt file");
				}

				codeTemplatesBufferedWriter.close();
			}
		} catch (Exception e) {
			// Failures are recorded in errorList with a count of 1 and are not rethrown, so the
			// upgrade carries on.
			log.error("There is an error in handleCodeTemplates: " + e.getMessage());

			ArrayList<String> listErrors = new ArrayList<String>();
			listErrors.add(e.getMessage());

			RSError error = new RSError(RSConstants.ERROR_CODETEMPALTES, listErrors, RSConstants.ERROR_DESC_CODETEMPALTES, 1);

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
			FileWriter pathFileWriter, BufferedWriter pathWriter, StringBuilder sb, String version) {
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
					if (missingChannelName.toUpperCase().equals(RSConstants.OUTBOUND_DB_DBXML)) {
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
						String outboundConnectorNames[] = { "HL7 OUTBOUND", "ADVANCED MD OUTBOUND", "ACR OUTBOUND" };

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

						channelStr = processChannel(channelStr, encodeXml(deployScript));
						System.out.print(channelStr);

						// Each pass feeds its result to the next, so all three outbound connectors
						// keep their DB enabled state.
						for (int index = 0; index < outboundConnectorNames.length; index++) {
							channelStr = retainOutboundDestinationStatus(crs, null, channelStr, outboundConnectorNames[index]);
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
				channelFileBufferedWriter.write(channelStr);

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

				channelFileBufferedWriter.close();
			}
		} catch (Exception e) {
			log.error("There is an error in exportMissingChannelFromInterface: " + e.getMessage());
			addErrorList(missingChannelName, e, RSConstants.ERROR_IMPORT, errorList);
		}

		log.info("End exportMissingChannelFromInterface function");
	}

	// Records an error under the channel that the property name refers to; errors of the same channel are grouped
	private static void addErrorList(String propertyName, Exception ex, String errorCode, ArrayList<RSError> errorList)
	{
        String rsErrorCode = null;
        String channelName = propertyName;
        Integer priority = null; 
		if (!propertyName.isEmpty()){
			// Branches are tested in order with a case-insensitive substring match. A name that
			// contains more than one of these constants gets the code of the first branch it
			// matches.
			if (propertyName.toUpperCase().contains(RSConstants.AMD_OUTBOUND)){
				// Import errors get priority 1; every other error code gets priority 2.
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_OUTBOUND;
					priority = 1;
				}
				else
				{
					rsErrorCode = RSConstants.MERGE_AMD_OUTBOUND;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_PATIENT_GATHERER)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_PATIENT_GATHERER;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_PATIENT_GATHERER;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_PATIENT_PROCESSOR)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_PATIENT_PROCESSOR;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_PATIENT_PROCESSOR;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_STUDY_GATHERER)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_STUDY_GATHERER;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_STUDY_GATHERER;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_STUDY_PROCESSOR)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_STUDY_PROCESSOR;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_STUDY_PROCESSOR;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_DB_DBXML)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_DB_DBXML;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_DB_DBXML;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_DBXML_HL7XML)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_DBXML_HL7XML;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_DBXML_HL7XML;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_HL7XML_HL7)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_HL7XML_HL7;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_HL7XML_HL7;
					priority = 2;
				}
			}		
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_HL7XML_JSON)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_HL7XML_JSON;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_HL7XML_JSON;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_HL7_DBXML_ASYNC)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_HL7_DBXML_ASYNC;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_HL7_DBXML_ASYNC;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_AYSNC_FAILURE)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_AYSNC_FAILURE;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_AYSNC_FAILURE;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_HL7_DBXML)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_HL7_DBXML;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_HL7_DBXML;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_DBXML_DB)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_DBXML_DB;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_DBXML_DB;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_HEALTH_CHECK)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_HEALTH_CHECK;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_HEALTH_CHECK;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.CMD_SEND_APPOINTMENT)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_CMD_SEND_APPOINTMENT;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_CMD_SEND_APPOINTMENT;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.CMD_RECEIVE_RECEIPT)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_CMD_RECEIVE_RECEIPT;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_CMD_RECEIVE_RECEIPT;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.HTTP_HL7_RECEIVER)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_HTTP_HL7_RECEIVER;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_HTTP_HL7_RECEIVER;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_CHECKTOKEN)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_CHECKTOKEN;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_CHECKTOKEN;
					priority = 2;
				}
			}
			else{
				// Every unrecognized name is filed under the same unknown-channel entry, so their
				// messages collect in one RSError.
				rsErrorCode = RSConstants.ERROR_UNKNOWN_CHANNELNAME;
				channelName = RSConstants.ERROR_DESC_UNKNOWN_CHANNELNAME;
				priority = 2;
			}
		}
		log.info("errorCode: "+ rsErrorCode + " - Channel: "+ channelName+ " - Priority: "+ priority );
		if (!rsErrorCode.isEmpty()){
			if (!errorList.isEmpty()){
				boolean isExistedChannelNameInErrorList = false;
				for (int i = 0; i < errorList.size(); i++) {
					RSError err = errorList.get(i);
					// Channel names match case-insensitively. An existing entry keeps its first
					// code and priority, and later messages are only appended to it.
					if (StringUtils.isNotBlank(err.getChannelName()) && err.getChannelName().toUpperCase().equals(channelName.toUpperCase())){
						err.getErrorMessages().add(ex.getMessage());
						isExistedChannelNameInErrorList = true;
						break;
					};
				}
				if (!isExistedChannelNameInErrorList)
				{
					 ArrayList<String> errorMessages = new ArrayList<String>();
					 errorMessages.add(ex.getMessage());
					 errorList.add(new RSError(rsErrorCode, errorMessages, channelName, priority));
				}
			}
			else{
				 ArrayList<String> errorMessages = new ArrayList<String>();
				 errorMessages.add(ex.getMessage());
				 errorList.add(new RSError(rsErrorCode, errorMessages, channelName, priority));
			}
		}
	}
	private static void handleDataPruner(String targetDBUrl, Connection sourceDatabaseConnection,
			Statement sourceDatabaseStmt, ResultSet sourceDatabaseRs, CachedRowSet cs, ArrayList<RSError> errorList) throws Exception
	{
		log.info("Begin handleDataPruner function");
		// Skipped when the current version is already 3.4.2
		if (!CURRENT_VERSION.equals(V342)){
			boolean isSQLServerDatabase = checkIfSQLServerConnection(targetDBUrl, errorList);
			String category = RSConstants.category_MessagePruner;
			// Versions outside this list read their settings from the "Message Pruner" category
			// instead.
			if (CURRENT_VERSION.equals(V302)||CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
					|| CURRENT_VERSION.equals(V342))
			{
				category = RSConstants.category_DataPruner;
			}
			//select all values in DATA PRUNER category
			String getConfigurationQuery = "SELECT * FROM CONFIGURATION WHERE CATEGORY = '"+category +"'";
			queryInDB(sourceDatabaseConnection, sourceDatabaseStmt, sourceDatabaseRs, cs, getConfigurationQuery);
			DataPrunerModel332 dataPruner = new DataPrunerModel332();
			Object[][] updateDataPruner = null;
			if (isSQLServerDatabase)
			{
				// The SQL Server statement binds eight parameters (category and name for the
				// existence check, then value, category and name for the update, then category,
				// name and value for the insert). The other statement binds three, so the row
				// width follows the placeholder count.
				updateDataPruner = new Object[cs.size()][8] ;
			}
			else { 
				updateDataPruner = new Object[cs.size()][3] ;
			}
			int rows = 0;
			// Versions other than 3.3.2 rebuild the settings into the 3.3.2 model. For 3.3.2, rows
			// are copied with each value passed through migrateClassInfo.
			if (!CURRENT_VERSION.equals(V332))
			{
				Method m;
				PollConnectorPropertiesAdvanced advanced = null;
				PollConnectorProperties properties = null;
				System.setProperty("SOLVELIX_VERSION", V342);
				//check if data pruner = disable
				Boolean isDataPrunerDisabled = false;
				// Stops at the first "interval" row. The flag becomes true when that value is
				// "disabled", and a true flag skips the rebuild below, leaving dataPruner as newly
				// constructed but switched off.
				while(cs.next())
				{
					String prop = cs.getString(2);
					if ("interval".equals(prop))
					{ 
						String propValue = cs.getString(3);
						if ("disabled".equals(propValue))
						{
							isDataPrunerDisabled = true;
							dataPruner.setEnabled("false");
						}
						break;
					}
				}	
				if(!isDataPrunerDisabled){		
					// The first scan moved the cursor, so rewind before reading every row again.
					cs.beforeFirst();
					advanced = new PollConnectorPropertiesAdvanced();
					properties = new PollConnectorProperties();
					while(cs.next())
					{
						String prop = cs.getString(2);
						String propValue = cs.getString(3);
						if ("allowBatchPruning".equals(prop))
						{ 
							// Renamed before capitalizing so the reflective setter becomes
							// setPruneEvents. Likewise "maxEventAge" becomes "MaxEventAge" and
							// calls setMaxEventAge(String).
							prop = "pruneEvents";
						}	
						prop = WordUtils.capitalize(prop);
						try 
						{
							if ((prop.contains(RSConstants.archiveEnabled))
									|| (prop.contains(RSConstants.archiverOptions))
									|| (prop.contains(RSConstants.maxEventAge))
									|| (prop.contains(RSConstants.pruneEvents))
									|| (prop.contains(RSConstants.archiverBlockSize))) 
							{
								m = DataPrunerModel332.class.getMethod(String.format("set%s", prop), String.class);
								m.invoke(dataPruner, propValue);
							}
							if(prop.contains(RSConstants.pruningBlockSize))
							{
								// Parsing happens before the isNumeric check, so a non-numeric
								// value throws here and is only logged by the catch below. Zero
								// leaves the model's value untouched. Values under the minimum
								// become the minimum, and values over the maximum fall back to the
								// default rather than the maximum.
								int propInt = Integer.parseInt(propValue);
								if (StringUtils.isNumeric(propValue))
								{
									if (propInt != 0 ){
										if (propInt < RSConstants.MIN_PRUNING_BLOCK_SIZE_INT) propValue = RSConstants.MIN_PRUNING_BLOCK_SIZE_STR;
										else if (propInt > RSConstants.MAX_PRUNING_BLOCK_SIZE_INT) propValue = RSConstants.DEFAULT_PRUNING_BLOCK_SIZE;
										m = DataPrunerModel332.class.getMethod(String.format("set%s", prop), String.class);
										m.invoke(dataPruner, propValue);
									}
								}
							}
							if(prop.contains(RSConstants.interval)) 
							{
								// Hourly maps to interval polling. Weekly and monthly both map to
								// time-of-day polling with the weekly flag set.
								if (propValue.contains(RSConstants.interval_hourly))
								{
									properties.setPollingType(RSConstants.POLLING_TYPE_INTERVAL);
									advanced.setWeekly(false);
								}
								if (propValue.contains(RSConstants.interval_weekly)
										|| propValue.contains(RSConstants.interval_monthly))
								{
									properties.setPollingType(RSConstants.POLLING_TYPE_TIME);
									advanced.setWeekly(true);
								}
							}
							if (prop.contains(RSConstants.dayOfWeek))
							{
								// Days are indexed 1 (Sunday) to 7 (Saturday); index 0 is not
								// touched here. Each day named in the value is set to false in
								// this array before it is stored as the active days.
								boolean[] activeDays = advanced.getInactiveDays();;
								if (propValue.contains(RSConstants.sunday))
								{						
									activeDays[1] = false;
								}
								if (propValue.contains(RSConstants.monday))
								{						
									activeDays[2] = false;
								}
								if (propValue.contains(RSConstants.tuesday))
								{						
									activeDays[3] = false;
								}
								if (propValue.contains(RSConstants.wednesday))
								{						
									activeDays[4] = false;
								}
								if (propValue.contains(RSConstants.thursday))
								{						
									activeDays[5] = false;
								}
								if (propValue.contains(RSConstants.friday))
								{						
									activeDays[6] = false;
								}
								if (propValue.contains(RSConstants.saturday))
								{						
									activeDays[7] = false;
								}					
								advanced.setActiveDays(activeDays);
							}
							if (prop.contains(RSConstants.dayOfMonth))
							{
								advanced.setDayOfMonth(propValue);
							}
							if (prop.contains(RSConstants.time))
							{
								// Twelve-hour clock with an AM/PM marker: "02:30 PM" gives polling
								// hour 14 and minute 30. The marker is parsed in the default
								// locale.
								SimpleDateFormat sdf = new SimpleDateFormat ("hh:mm a");  
								Date date = sdf.parse(propValue);
								properties.setPollingHour(date.getHours());
								properties.setPollingMinute(date.getMinutes());
							}
						}
						catch (Exception e) {
							log.error("There is an error in handleDataPruner method: "+ e);
						}
					}
					// Attached only after every row has been read, since the interval, day and
					// time rows each fill part of these objects.
					properties.setPollConnectorPropertiesAdvanced(advanced);
					dataPruner.setPollingProperties(properties);
				}
			}
			else
			{
				while(cs.next())
				{
					if (isSQLServerDatabase)
					{
						updateDataPruner[rows][0] = RSConstants.category_DataPruner;
						updateDataPruner[rows][1] = cs.getString("NAME");
						updateDataPruner[rows][2] =  migrateClassInfo(cs.getString("VALUE"));
						updateDataPruner[rows][3] = RSConstants.category_DataPruner;
						updateDataPruner[rows][4] = cs.getString("NAME");
						updateDataPruner[rows][5] = RSConstants.category_DataPruner;
						updateDataPruner[rows][6] = cs.getString("NAME");
						updateDataPruner[rows][7] =  migrateClassInfo(cs.getString("VALUE"));
					}
					else
					{
						updateDataPruner[rows][0] = RSConstants.category_DataPruner;
						updateDataPruner[rows][1] = cs.getString("NAME");
						updateDataPruner[rows][2] = migrateClassInfo(cs.getString("VALUE"));
					}
					rows++;
				}
			}
			// The CachedRowSet keeps its rows after the source connection is closed, so the write
			// below goes through a fresh connection.
			sourceDatabaseConnection.close();
			Connection connect = createDBConnection(targetDBUrl, errorList);   
			String query = null;
			if (isSQLServerDatabase)
			{
				// Placeholder order must match the column order filled in the 3.3.2 branch and the
				// setObject indices below: 1-2 existence check, 3-5 update value, category and
				// name, 6-8 insert values.
				query = "IF EXISTS (SELECT 1 FROM CONFIGURATION WHERE CATEGORY = ? AND NAME = ?) " +
						"BEGIN " +
						"UPDATE CONFIGURATION " +
						"SET \"VALUE\" = ? " +
						"WHERE CATEGORY = ? AND NAME = ?; " +
						"END " +
						"ELSE " +
						"BEGIN " +
						"INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") " +
						"VALUES(?, ?, ?); " +
						"END";
			}
			else
			{
				// Firebird-style upsert keyed on category and name, so running the migration again
				// overwrites these rows rather than duplicating them.
				query = "UPDATE OR INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") VALUES(?, ?, ?) MATCHING (CATEGORY, NAME)";
			}
			PreparedStatement stmt = null;
			try {
				if (CURRENT_VERSION.equals(V332))
				{
					if (isSQLServerDatabase)
					{
						processQuery(query, connect, updateDataPruner,8);
					}
					else
					{
						processQuery(query, connect, updateDataPruner,3);	
					}
				}
				else
				{
					stmt = connect.prepareStatement(query);
					// Each declared field of DataPrunerModel332 becomes one CONFIGURATION row
					// named after the field. Rows are independent, so field order does not matter.
					Field[] fields =DataPrunerModel332.class.getDeclaredFields();
					for (int i = 0; i < fields.length; i++) {
						fields[i].setAccessible(true);
						Object value = null;
						if (isSQLServerDatabase)
						{
							stmt.setObject(1,RSConstants.category_DataPruner);
							stmt.setObject(2, fields[i].getName());
							if (fields[i].getName() == "pollingProperties")
							{
								XStream xstream = new XStream(new Xpp3Driver());
								// Without references, each nested object is written out in full.
								// The aliases write these "V332" names into the XML in place of
								// the classes' own package names.
								xstream.setMode(XStream.NO_REFERENCES);
								xstream.alias("com.solvelix.connect.donkey.model.channel.PollConnectorProperties", PollConnectorProperties.class);
								xstream.alias("com.rs.model.V332.PollConnectorPropertiesAdvanced", PollConnectorPropertiesAdvanced.class);
								xstream.alias("com.rs.model.V332.CronProperty", CronProperty.class);
								xstream.alias("com.rs.model.V332.PollingType", PollingType.class);
								xstream.processAnnotations(new Class[] {PollConnectorProperties.class, PollConnectorPropertiesAdvanced.class, CronProperty.class, PollingType.class});
								xstream.registerConverter(new PropertiesConverter());
								PollConnectorProperties pollingProperties = (PollConnectorProperties) fields[i].get(dataPruner);
								value = xstream.toXML(pollingProperties);
							}
							else
							{
								value = fields[i].get(dataPruner).toString();
							}
							stmt.setObject(3, value);
							stmt.setObject(4, RSConstants.category_DataPruner);
							stmt.setObject(5, fields[i].getName());
							stmt.setObject(6, RSConstants.category_DataPruner);
							stmt.setObject(7, fields[i].getName());
							stmt.setObject(8, value);
						}
						else 
						{
							stmt.setObject(1, RSConstants.category_DataPruner);
							if (fields[i].getName() == "pollingProperties")
							{
								XStream xstream = new XStream(new Xpp3Driver());
								xstream.setMode(XStream.NO_REFERENCES);
								xstream.alias("com.solvelix.connect.donkey.model.channel.PollConnectorProperties", PollConnectorProperties.class);
								xstream.alias("com.rs.model.V332.PollConnectorPropertiesAdvanced", PollConnectorPropertiesAdvanced.class);
								xstream.alias("com.rs.model.V332.CronProperty", CronProperty.class);
								xstream.alias("com.rs.model.V332.PollingType", PollingType.class);
								xstream.processAnnotations(new Class[] {PollConnectorProperties.class, PollConnectorPropertiesAdvanced.class, CronProperty.class, PollingType.class});
								xstream.registerConverter(new PropertiesConverter());
								PollConnectorProperties pollingProperties = (PollConnectorProperties) fields[i].get(dataPruner);
								value = xstream.toXML(pollingProperties);
							}
							else
							{
								value = fields[i].get(dataPruner).toString();
							}
							stmt.setObject(2, fields[i].getName());
							stmt.setObject(3, value);
						}
						stmt.addBatch();
					}
					// An exception while binding any field jumps to the catch below before this
					// runs, and then no row of the batch is written.
					stmt.executeBatch();
				}
			} catch (Exception e) {
				ArrayList<String> errorMessages = new ArrayList<String>();
				errorMessages.add(e.getMessage());
				// A pruner failure is reported once, at priority 2, with the message of the
				// exception that stopped the write.
				RSError err = new RSError(RSConstants.DB_PRUNER,errorMessages, RSConstants.ERROR_DESC_DB_PRUNER, 2);
				// Goes to the class-level list, not the errorList parameter.
				AutomationUpgradeSolvelixCode.errorList.add(err);
			}
			finally {
				if (stmt != null) 
					stmt.close();
				if (connect != null)
					connect.close();
			}
		}
		log.info("End handleDataPruner function");
	}
	private static void queryInDB(Connection connection, Statement stmt,
			ResultSet rs, CachedRowSet cs, String query) throws SQLException
	{
		log.info("BEGIN queryInDB function");
		try {
			// stmt and rs are local copies of the arguments, so the caller's variables are not
			// updated; only cs carries the result back.
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			cs.close();
			cs.populate(rs);
			// The cursor is left before the first row, so callers start with next().
			cs.beforeFirst();
			stmt.close();
		} catch (Exception e) {
			log.error("There is an error in queryInDB method: "+ e.getMessage());
			throw e;
		}
		log.info("END queryInDB function");
	}
	private static <T> void putParamIntoContext(Configuration config, T context, int rows) {
		String key;
		Iterator<?> itr = config.getKeys();
		// A rows value of -1 stores every value of a key as a String array. Any other value stores
		// only the first value, as a String.
		if (-1 != rows) {
			while (itr.hasNext()) {
				key = itr.next().toString();
				log.info(String.format("%s: %s", key, config.getList(key).get(0).toString()));
				// Exact class check: any context that is not exactly a VelocityContext is cast to
				// a HashMap.
				if (context.getClass() == VelocityContext.class) 
					((VelocityContext) context).put(key, config.getList(key).get(0).toString());
				else 
					((HashMap<String, String>) context).put(key, config.getList(key).get(0).toString());
			}
		} else {
			while (itr.hasNext()) {
				key = itr.next().toString();
				log.info(String.format("%s: %s", key, config.getStringArray(key)));
				if (context.getClass() == VelocityContext.class) 
					((VelocityContext) context).put(key, config.getStringArray(key));
				else 
					((HashMap<String, String[]>) context).put(key, config.getStringArray(key));
			}
		}
	}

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

                // use for transforming
                Node property = null;
                Node scriptText = null;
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
                                // before comparison, but the host text is not. The caller's row is
                                // restored after the search, since the caller iterates the same row set.
                                int callerRow = dbSolvelix.getRow();
                                dbSolvelix.first();
                                do {
                                    if (dbSolvelix.getString("ID").trim().equals(previousDestId)) {
                                        destinationName = dbSolvelix.getString("NAME");
                                        isDestNameFound = true;
                                        break;
                                    }
                                } while (dbSolvelix.next());
                                dbSolvelix.absolute(callerRow);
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
                                            se.setTextContent(RSConstants.JAVASCRIPT_WRITER);
                                            break;
                                        case "host":
                                            se.setTextContent("sink");
                                            break;
                                        case "synchronised":
                                        case "template":
                                            nl1.item(0).getParentNode().removeChild(se);
                                            // The live list shifts down, so the next node is now at y.
                                            y--;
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
                                Element scriptProperty = doc.createElement("property");
                                destName = doc.createTextNode(destinationName);
                                scriptProperty.setAttribute("name", "script");
                                // template[i] pairs with pathTransformer[i], and its %s receives
                                // the destination name. For example "send('%s')" with name "LAB"
                                // gives "send('LAB')".
                                scriptText = doc.createTextNode(String.format(template[i], destName.getTextContent()));
                                scriptProperty.setTextContent(scriptText.getTextContent());
                                // The new script property is appended as the last child of the
                                // first properties element.
                                e.getElementsByTagName("properties").item(0).appendChild(scriptProperty);

                                // set transport name of destination connector to JavaScript Writer
                                if (e.getElementsByTagName("transportName").getLength() != 0) {
                                    e.getElementsByTagName("transportName").item(0).setTextContent(RSConstants.JAVASCRIPT_WRITER);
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
                        msgTemp = msgTemp.replaceFirst(Pattern.quote(hardCodeToReplace), Matcher.quoteReplacement(hardCodeTxt));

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
                                // one, which is also where a missing node is created.
                                String updatePath = expression.replace("./", "//destinationConnectors/");
                                setTextNodeContent(updateFile, (Node) getNodeByExpression(updateFile, updatePath, XPathConstants.NODE), current, updatePath);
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
        String errorMessage = "";
        ArrayList<String> listErrors = new ArrayList<String>();

        // An empty URL is recorded as a connection error before throwing, so callers find it in
        // errorList as well.
        if(null == connURL || connURL.isEmpty()){
            // Error on check SQL Server DB connection
            errorList.add(new RSError(RSConstants.DB_CONNECTION, listErrors, RSConstants.ERROR_DESC_DB_CONNECTION, 0));
            throw new SQLException(errorMessage);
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
        String errorMessage = "";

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
        throw new SQLException(errorMessage);
    }

    private static Connection createFBDBConnection(final String connURL, ArrayList<RSError> errorList) throws SQLException {
        log.info("createDBConnection method BEGIN");

        Connection conn = null;
        ArrayList<String> listErrors = new ArrayList<String>();
        String errorMessage = "";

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
                errorMessage = "Can't connect DB" + connURL + " - Error: " + ex.getMessage();
                listErrors.add(errorMessage);
                retryTime++;
            }
        }

        // Error on connecting to Firebird DB
        errorList.add(new RSError(RSConstants.DB_CONNECTION, listErrors, RSConstants.ERROR_DESC_DB_CONNECTION, 0));
        throw new SQLException(errorMessage);
    }

    private static Connection createSQLServerDBConnection(final String connURL, ArrayList<RSError> errorList) throws SQLException {
        log.info("createSQLServerDBConnection method BEGIN");

        Connection conn = null;
        String errorMessage = "";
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
                    errorMessage = "Can't connect SQLServer DB" + connURL + " - Error: " + ex2.getMessage();
                    listErrors.add(errorMessage);
                    retryTime++;
                    continue;
                }
            }
        } catch (final Exception ex3){
            errorMessage = "Can't connect SQLServer DB" + connURL + " - Error: " + ex3.getMessage();
            ex3.printStackTrace();
            listErrors.add(errorMessage);
        }

        // Error on connecting to SQL Server DB
        errorList.add(new RSError(RSConstants.DB_CONNECTION, listErrors, RSConstants.ERROR_DESC_DB_CONNECTION, 0));
        throw new SQLException(errorMessage);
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

    private static void setTextNodeContent(Node doc, Node destNode, Node srcNode, String pathTransformer) throws Exception{
        log.info("setTextNodeContent method BEGIN");

        // destNode is the node in the document being updated and srcNode is the node from the
        // backup. A missing backup node leaves the document unchanged.
        if(null != destNode && null != srcNode){
            log.info("destNode and srcNode are not null");
            destNode.setTextContent(srcNode.getTextContent());
        }
        else if(null != srcNode){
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
            newAddedElement.setTextContent(srcNode.getTextContent());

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
        Node root = null;
        Node node = null;
        StringWriter sw = null;

        try{
            Reader r = new StringReader(src);
            // "." on a freshly parsed document selects the document node itself, so every path is
            // evaluated from the root.
            root = getNode(r, ".", XPathConstants.NODE);
            sw = new StringWriter();

            for (int i = 0; i < pathTransformer.length; i++) {

                NodeList itemNodes = getNodeByExpression(root, pathTransformer[i], XPathConstants.NODESET);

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

    // upgradeTransformer method
    public static String upgradeTransformer (String solvelixResult, String errorId, String fileUrl, String[] nodePaths, String[] subNodePaths, String[] replaceExp, String[] searchExp, String[] insertPaths, String[] nodeExp, String[] remarks) {
        log.info("upgradeTransformer method BEGIN");
        // Any empty string or array argument returns the input unchanged.
        if (StringUtils.isEmpty(solvelixResult) || StringUtils.isEmpty(errorId) || StringUtils.isEmpty(fileUrl) || ArrayUtils.isEmpty(nodePaths) || ArrayUtils.isEmpty(subNodePaths) || ArrayUtils.isEmpty(replaceExp) || ArrayUtils.isEmpty(searchExp) || ArrayUtils.isEmpty(insertPaths) || ArrayUtils.isEmpty(nodeExp) || ArrayUtils.isEmpty(remarks)) {
            log.info("upgradeTransform method END");
            return solvelixResult;
        }
        try {
            for (int index = 0; index < nodePaths.length; index++) {    //Find node set of this path
                NodeList nodeList = (NodeList) getNode(new FileReader(fileUrl), nodePaths[index], XPathConstants.NODESET);
                // Paths that select one node or none in the file are skipped.
                if (null == nodeList || nodeList.getLength() <= 1) {
                    continue;
                }   //node set has more than 1 node on here, continue.
                StringWriter output = new StringWriter();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(solvelixResult));
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                NodeList dox_solvelix_nodes = (NodeList) getNodeByExpression(doc, nodePaths[index], XPathConstants.NODESET);
                
                //Replace zero-length string 
        	int replaceIndex = -1, searchIndex = -1;
        	for (int i = 0; i < dox_solvelix_nodes.getLength(); i++) {
                    Node thisNode = dox_solvelix_nodes.item(i);
                    String thisNodeTextContent = thisNode.getTextContent();
                    Node parentNode = thisNode.getParentNode();
                    NodeList value_nodes = (NodeList) getNodeByExpression(thisNode, subNodePaths[index], XPathConstants.NODESET);
                    Matcher matcher = Pattern.compile(replaceExp[index]).matcher(thisNodeTextContent);
                    if(matcher.find()) {
                        replaceIndex = i;
                        // remarks[0] is used as a replacement string, so a "$" or "\" in it is
                        // read as a group reference or escape.
                        thisNodeTextContent = thisNodeTextContent.replaceAll(replaceExp[index], remarks[0]);
                        thisNode.setTextContent(thisNodeTextContent);
                        // Needs at least two nodes under subNodePaths[index]; the second one
                        // mirrors the node's new text.
                        value_nodes.item(1).setTextContent(thisNodeTextContent);
                    }
                    Pattern pattern = Pattern.compile(searchExp[index]);
                    Matcher stringMatcher = pattern.matcher(thisNodeTextContent);

                    String backupContent = thisNodeTextContent;
                    String matchString = null;
                    boolean missingEnd = true;
                    int m1 = -1;
                    int m2 = -1;
                    int count = 0;
                    // The first match only acts when searchExp[1] does not match the text; it then
                    // sets count to 1 and every later match also gets remarks[1] appended. If
                    // searchExp[1] is found, no match in this node changes anything.
                    while (stringMatcher.find()) {
                        searchIndex = i;
                        //at first find empty string.
                        if (count == 0) {
                            if (!Pattern.compile(searchExp[1]).matcher(thisNodeTextContent).find()) {
                                missingEnd = false;
                                count = 1;
                                // Offsets come from the matcher, which scans the text as it was
                                // before any insertion, so the substring is cut from
                                // backupContent; cutting it from the growing thisNodeTextContent
                                // would drift after the first insert.
                                matchString = backupContent.substring(stringMatcher.start(), stringMatcher.end());
                                // String.replace is literal and covers every occurrence, so
                                // remarks[1] lands after each copy of the matched text, and a
                                // later match with the same text adds it again.
                                thisNodeTextContent = thisNodeTextContent.replace(matchString, matchString + "\n" + remarks[1]);
                                thisNode.setTextContent(thisNodeTextContent);
                                value_nodes.item(1).setTextContent(thisNodeTextContent);
                            }
                            continue;
                        }
                        //isMatched before 
                        if (missingEnd == false && count == 1) {
                            matchString = backupContent.substring(stringMatcher.start(), stringMatcher.end());
                            thisNodeTextContent = thisNodeTextContent.replace(matchString, matchString + "\n" + remarks[1]);
                            thisNode.setTextContent(thisNodeTextContent);
                            value_nodes.item(1).setTextContent(thisNodeTextContent);
                        }
                    }
                }
        	
                //Both of them mismatch, needs insert.
                if (replaceIndex < 0 && searchIndex < 0) {
                    NodeList solvelix_newNode_nodes = (NodeList) getNode(new FileReader(fileUrl), insertPaths[index], XPathConstants.NODESET); //needs insert.
                    if (solvelix_newNode_nodes.getLength() > 0) {
                        insertStepNode(doc, solvelix_newNode_nodes.item(0), insertPaths[index], nodeExp[index], false);
                        // Neither expression matched: both template nodes from the file are
                        // appended to the container, item(0) first, then item(1).
                        insertStepNode(doc, solvelix_newNode_nodes.item(1), insertPaths[index], nodeExp[index], false);
                    }
                }
                if (replaceIndex > -1 && searchIndex > -1) {
                    if (replaceIndex < searchIndex) {
                        Node temp = dox_solvelix_nodes.item(replaceIndex);
                        Node temp2 = dox_solvelix_nodes.item(searchIndex);
                        Node replaceParent = temp.getParentNode();
                        Node searchParent = temp2.getParentNode();
                        Node searchParentCopy = searchParent.cloneNode(true);
                        // Together with the next line this swaps the two steps: a copy of the
                        // search step's parent goes before the replace step's parent, which then
                        // takes the search step's old place. Example: [R, X, S] becomes [S copy,
                        // X, R].
                        replaceParent.getParentNode().insertBefore(searchParentCopy, replaceParent);
                        searchParent.getParentNode().replaceChild(replaceParent, searchParent);
                    }
                }

                //One of above two is false, needs insert.
                if (replaceIndex > -1 && searchIndex < 0) {
                    NodeList solvelix_newNode_nodes = (NodeList) getNode(new FileReader(fileUrl), insertPaths[index], XPathConstants.NODESET);
                    if (solvelix_newNode_nodes.getLength() > 0) {
                        Node newNode = solvelix_newNode_nodes.item(0);
                        Node temp = dox_solvelix_nodes.item(replaceIndex);
                        temp = temp.getParentNode();
                        // Only the replace expression matched: template item(0) goes just before
                        // the step holding the replaced node.
                        temp.getParentNode().insertBefore(doc.importNode(newNode, true), temp);
                    }
                }
                if (replaceIndex < 0 && searchIndex > -1) {
                    NodeList solvelix_newNode_nodes = (NodeList) getNode(new FileReader(fileUrl), insertPaths[index], XPathConstants.NODESET);
                    if (solvelix_newNode_nodes.getLength() > 0) {
                        Node newNode = solvelix_newNode_nodes.item(1);
                        Node temp = dox_solvelix_nodes.item(searchIndex);
                        temp = temp.getParentNode();
                        temp = temp.getParentNode();
                        // Only the search expression matched: template item(1) is appended as the
                        // last child of the container two levels above the matched node.
                        temp.appendChild(doc.importNode(newNode, true));
                    }
                }
                //Re-index for sequence number.
                String xpath = "//destinationConnectors/connector/name/text()[contains(translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ'),'ORU R01 TO DBXML')]/ancestor::connector/transformer/steps/step/sequenceNumber";
                reindexSteps(doc, xpath);
                generateTransformer(doc, output);
                String result = output.toString();
                log.info("upgradeTransform method END");
                // Returns after the first path that passes the check above, so later entries of
                // nodePaths are not visited once one has been processed.
                return result;
            }
        } catch (Exception e) {
            log.error("There is an error in upgradeTransform method: " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
        }

        log.info("upgradeTransform method END");
        return solvelixResult;
    }

    //insertStepNode method
    private static void insertStepNode(Document doc, Node newNode, String childPath, String directoryPath, boolean inserted) throws Exception {
        log.info("insertStepNode method BEGIN");
        try {
            Node temp = null;
            Node solvelix_result_node = null;
            // An empty directoryPath makes the parent of the node at childPath the container.
            if (!"".equals(directoryPath))
                temp = (Node) getNodeByExpression(doc, directoryPath, XPathConstants.NODE);
            else {
                temp = (Node) getNodeByExpression(doc, childPath, XPathConstants.NODE);
                if (null != temp)
                    temp = temp.getParentNode();
            }
            if (null == temp)
                return;
            if (inserted) {
                solvelix_result_node = (Node) getNodeByExpression(doc, childPath, XPathConstants.NODE);
                // When childPath selects nothing, insertBefore with a null reference node appends
                // at the end.
                temp.insertBefore(doc.importNode(newNode, true), solvelix_result_node);
            } else
                temp.appendChild(doc.importNode(newNode, true));
        } catch (Exception e) {
            log.error("There is an error in insertStepNode: " + e.getMessage());
            throw e;
        }
        log.info("insertStepNode method END");
    }

    //reindexSteps method
    private static void reindexSteps(Document doc, String xpath) throws Exception {
        log.info("reindexSteps method END");
        try {
            NodeList mt_sequence_nodes = (NodeList) getNodeByExpression(doc, xpath, XPathConstants.NODESET);
            int len = mt_sequence_nodes.getLength();
            Node mt_node = null;
            for (int i = 0; i < len; i++) {
                mt_node = mt_sequence_nodes.item(i);
                // Numbers restart at 0 in document order, e.g. three steps get 0, 1, 2 whatever
                // they held before.
                mt_node.setTextContent(Integer.toString(i));
            }
        } catch (Exception e) {
            log.error("There is an error in reindexSteps: " + e.getMessage());
            throw e;
        }
        log.info("reindexSteps method END");
    }

    // overridePostProcessingScript method
    public static String overridePostProcessingScript(String fileUrl, String nodePath, String errorId) {
        log.info("overridePostProcessingScript method BEGIN");
        try {
            Node node = (Node) getNode(new FileReader(fileUrl), nodePath, XPathConstants.NODE);
            if (null != node) {
                log.info("There is a node in path " + nodePath);
                log.info("overridePostProcessingScript method END");
                // Returns the file's node text encoded for XML; with no node, or on error, the
                // result is "return;".
                return encodeXml(node.getTextContent());
            }
        } catch (Exception e) {
            log.error("There is an error in overridePostProcessingScript " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("overridePostProcessingScript method END");
        return "return;";
    }

    // processPreprocessingScript method
    public static String processPreprocessingScript(String script, String errorId, String fileUrl, String[] extractLabs, String[] regularExp, String[] extractDelimeter, String[] nodePaths) {
        log.info("processPreprocessingScript method BEGIN");
        if (!validateStringInput(script, fileUrl) || !validateStringArrInput(extractLabs, extractDelimeter) || ArrayUtils.isEmpty(regularExp) || ArrayUtils.isEmpty(nodePaths)) {
            log.info("processPreprocessingScript method END");
            return script;
        }

        String input = script;
        try {
            Node solvelix_preprocess_node = null;
            //for version 3.0.2
            if (CURRENT_VERSION.equals(V302)) {
                // For 3.0.2 the script argument is the whole channel XML; only its
                // preprocessingScript text is edited, and the whole document is written back at
                // the end.
                solvelix_preprocess_node = (Node) getNode(new StringReader(script), "//channel/preprocessingScript", XPathConstants.NODE);
                if (null == solvelix_preprocess_node) {
                    log.info("There is no preprecessingScript node in current channel");
                    log.info("processPreprocessingScript method END");
                    return script;
                }
                script = solvelix_preprocess_node.getTextContent();
            }
            Node unionScript_node = (Node) getNode(new FileReader(fileUrl), nodePaths[0], XPathConstants.NODE);
            Matcher m = null;
            m = Pattern.compile(extractDelimeter[1]).matcher(unionScript_node.getTextContent());
            // With neither label present, the block matched by extractDelimeter[1] in the file's
            // script replaces every match of regularExp[0].
            if (!script.contains(extractLabs[0]) && !script.contains(extractLabs[1]) && m.find())
                script = script.replaceAll(regularExp[0], Matcher.quoteReplacement(m.group()));

            // This check runs on the already edited script, so if the block inserted above
            // contains extractLabs[0] but not extractLabs[1], this second replacement also runs.
            m = Pattern.compile(extractDelimeter[0]).matcher(unionScript_node.getTextContent());
            if (script.contains(extractLabs[0]) && !script.contains(extractLabs[1]) && m.find())
                script = script.replaceAll(regularExp[0], Matcher.quoteReplacement(m.group()));
            if (CURRENT_VERSION.equals(V302)) {
                solvelix_preprocess_node.setTextContent(script);
                StringWriter output = new StringWriter();
                generateTransformer(solvelix_preprocess_node.getOwnerDocument(), output);
                script = output.toString();
            }
        } catch (Exception e) {
            log.error("There is an error in processPreprocessingScript " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
            script = input;
        }
        log.info("processPreprocessingScript method END");
        return script;
    }

    // addStepForAlert method
    public static String addStepForAlert(String solvelixResult, String errorId, String fileUrl, String[] filterPaths, String[] filters, String[] paths) {
        log.info("addStepForAlert method BEGIN");
        if (StringUtils.isEmpty(solvelixResult) || StringUtils.isEmpty(fileUrl) || ArrayUtils.isEmpty(filterPaths) || ArrayUtils.isEmpty(filters) || ArrayUtils.isEmpty(paths)) {
            log.info("addStepForAlert method END");
            return solvelixResult;
        }
        try {
            Element templateStep = null;
            NodeList solvelix_filter_nodes = null;
            Document resultDoc = null;
            String filter = "";
            // solvelixResult is reparsed on each pass from the previous pass's output, so later
            // filter paths see the steps added earlier.
            for (int index = 0; index < filterPaths.length; index++) {
                solvelix_filter_nodes = (NodeList) getNode(new StringReader(solvelixResult), filterPaths[index], XPathConstants.NODESET);
                templateStep = (Element) getNode(new FileReader(fileUrl), paths[index], XPathConstants.NODE);
                for (int i = 0; i < solvelix_filter_nodes.getLength(); i++) {
                    Element node = (Element) solvelix_filter_nodes.item(i);
                    NodeList node_elements = node.getElementsByTagName("script");
                    // Filters without any script element are left as they are.
                    if (node_elements.getLength() > 0) {
                        Boolean filter_item_found = false;
                        for (int kx = 0; kx < node_elements.getLength(); kx++) {
                            Element e1 = (Element) node_elements.item(kx);
                            filter = e1.getTextContent();
                            if (filter.contains(filters[index])) {
                                filter_item_found = true;
                                break;
                            }
                        }
                        if (!filter_item_found) {
                            if (null != templateStep) {
                                Node sq_Node = templateStep.getElementsByTagName("sequenceNumber").item(0);
                                // The new step takes the count of existing script elements as its
                                // number, e.g. three scripts give sequenceNumber 3. The value is
                                // set on the shared template before each deep import, so each copy
                                // keeps its own number.
                                sq_Node.setTextContent(String.valueOf(node_elements.getLength()));
                                node.appendChild(node.getOwnerDocument().importNode(templateStep, true));
                            }
                        }
                    }
                }
                // A filter path that selects nothing leaves the result as it is.
                if (solvelix_filter_nodes.getLength() > 0) {
                    StringWriter output = new StringWriter();
                    resultDoc = solvelix_filter_nodes.item(0).getOwnerDocument();
                    generateTransformer(resultDoc, output);
                    solvelixResult = output.toString();
                }
            }
        } catch (Exception e) {
            log.error("There is an error in addStepForAlert: " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("addStepForAlert method END");
        return solvelixResult;
    }

    //upgradeSolvelixSetting
    private static void upgradeSolvelixSetting(String dbConfig, Connection c , Statement stmt, ResultSet rs, CachedRowSet crs, ArrayList<RSError> connectionErrors) throws Exception {
        log.info("Begin upgradeSolvelixSetting function");
        
        // Settings already at 3.4.2 need no migration.
        if(CURRENT_VERSION.equals(V342)) {
        	log.info("End upgradeSolvelixSetting function");
        	return ;
        }
        
        Connection c1 = null;
        PreparedStatement pstmt = null;
        try {
            boolean isSQLServer = checkIfSQLServerConnection(dbConfig, connectionErrors) ;
            
            String sql = "SELECT * FROM CONFIGURATION";
            Object[][] o = null;
            // Rows are read through the existing connection c into crs and written through a
            // separate autocommit connection c1.
            queryInDB(c, stmt, rs, crs, sql);

            c1 = createDBConnection(dbConfig, connectionErrors);
            c1.setAutoCommit(true);

            if (isSQLServer) {
                // Parameter layout: 1-2 existence check, 3-5 update values, 6-7 update key, 8-10
                // insert values. "VALUE" is quoted because it is a reserved word in SQL.
                sql = "if exists (select 1 from CONFIGURATION where CATEGORY = ? AND NAME = ?) begin UPDATE CONFIGURATION SET CATEGORY = ?, NAME = ?, \"VALUE\" = ? WHERE CATEGORY = ? AND NAME = ?; end else begin INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") VALUES(?, ?, ?); end";
            }
            else {
                // UPDATE OR INSERT ... MATCHING upserts on CATEGORY and NAME with three
                // parameters.
                sql = "UPDATE OR INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") VALUES(?, ?, ?) MATCHING (CATEGORY, NAME)";
            }

            pstmt = c1.prepareStatement(sql);
            while (crs.next()) {
                // Reading stops at the first row whose category is not category_Core, so only the
                // leading run of core rows is migrated; core rows after it are not.
                if (!RSConstants.category_Core.equals(crs.getString(1))) break;
                
                //set original value;
                String category = crs.getString(1);
                String name = crs.getString(2);
                String value = crs.getString(3);
                
                value = migrateClassInfo(value);

                if(isSQLServer) {
                    pstmt.setObject(1, category);
                    pstmt.setObject(2, name);
                    pstmt.setObject(3, category);
                    pstmt.setObject(4, name);
                    pstmt.setObject(5, value);
                    pstmt.setObject(6, category);
                    pstmt.setObject(7, name);
                    pstmt.setObject(8, category);
                    pstmt.setObject(9, name);
                    pstmt.setObject(10, value);
                } else {
                    pstmt.setObject(1, category);
                    pstmt.setObject(2, name);
                    pstmt.setObject(3, value);
                }
                pstmt.addBatch();
            }

            pstmt.executeBatch();
        } catch (Exception e) {
            log.error("There is an error in upgradeSolvelixSetting: " + e.getMessage());
            ArrayList<String> addinfo = new ArrayList<String>();
            addinfo.add(e.getMessage());
            RSError err = new RSError(RSConstants.DB_MIRTHSETTING, addinfo, RSConstants.ERROR_DESC_DB_MIRTHSETTING, 2);
            errorList.add(err);
        } finally {
            if(pstmt != null) {
                pstmt.close();
            }
            // crs belongs to the caller and is closed here, so it cannot be read again after this
            // call.
            crs.close();
            if(null != c1){
                c1.close();
            }
        }
        log.info("End upgradeSolvelixSetting function");
    }
    
    private static void handleAlertConfig(Connection c, Statement stmt, ResultSet rs, CachedRowSet crs, String dbConfig, ArrayList<RSError> connectionErrors) throws Exception {
        log.info("handleAlertConfig method BEGIN");
        Connection c1 = null;
        XStream xstream = null;
        String sql = "";
        try{
            /*
             * TODO Need to verify if below xstream can be applied.  
             */
            xstream = new XStream(new Xpp3Driver());
            // NO_REFERENCES writes repeated objects in full instead of as references, so each
            // alert's XML stands alone.
            xstream.setMode(XStream.NO_REFERENCES);
            xstream.processAnnotations(new Class[] {
                    DefaultTrigger.class, com.rs.model.v311.DataPrunerModel.class, ChannelTrigger.class, 
                    AlertTrigger.class, AlertStatus.class, AlertModel.class, 
                    AlertChannels.class, AlertConnectors.class, AlertActionProtocol.class, 
                    AlertActionGroup.class, AlertAction.class});
            
            System.setProperty("SOLVELIX_VERSION", V342);
            
            sql = "SELECT * FROM ALERT";
            Object[][] insert_objects = null;

            queryInDB(c, stmt, rs, crs, sql);
            // Sized from the source row count before reading; i fills the rows in order.
            insert_objects = new Object[crs.size()][3];
            int i = 0;

            if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332) || CURRENT_VERSION.equals(V342)) {
                while (crs.next()) {
                    String id = "";//id
                    String name = "";//name
                    String alertModel = "";
                    id = crs.getString("ID");
                    name = crs.getString("NAME");
                    //Convert from old class name to new class name
                    alertModel = crs.getString("ALERT");
                    alertModel = migrateClassInfo(alertModel);

                    //Capitalizes protocol names, e.g. TCP becomes Tcp.
                    Pattern p = Pattern.compile("(<protocol>)(.*)(</protocol>)", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(alertModel);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        m.appendReplacement(sb, m.group(1) + StringUtils.capitalize(m.group(2).toLowerCase()) + m.group(3));
                    }

                    m.appendTail(sb);
                    alertModel = sb.toString();

                    insert_objects[i][0] = id;
                    insert_objects[i][1] = name;
                    insert_objects[i][2] = alertModel;
                    i++;
                }
            } else if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221)) {
                AlertModel alertModel2 = null;
                String id = "";
                CachedRowSet crs2 = new CachedRowSetImpl();
                HashMap<Integer, Boolean> enabledChannelIds = new HashMap<Integer, Boolean>() {
                    {
                        put(1, true);
                    }
                };

                DefaultTrigger defaultTrigger = null;
                defaultTrigger = new DefaultTrigger();
                
                AlertChannels alertChannels = null;
                
                defaultTrigger.setErrorEventTypes(new HashSet<ErrorEventType>() {
                    {
                        add(ErrorEventType.ANY);
                    }
                });

                while (crs.next()) {
                    id = crs.getString("ID");
                    
                    String name = crs.getString("NAME");
                    alertChannels = new AlertChannels();
                    // quotes doubled so the id stays a single SQL string literal
                    String quotedId = id == null ? null : id.replace("'", "''");
                    sql = String.format("SELECT * FROM CHANNEL_ALERT WHERE ALERT_ID = '%s'", quotedId);
                    queryInDB(c, stmt, rs, crs2, sql);
                    while (crs2.next()) {
                        alertChannels.addChannel(crs2.getString("CHANNEL_ID"), enabledChannelIds);
                    }

                    // One DefaultTrigger is shared by all alerts; its channels and regex are
                    // overwritten per row, which holds only because each model is serialized right
                    // after.
                    defaultTrigger.setAlertChannels(alertChannels);

                    sql = String.format("SELECT * FROM ALERT_EMAIL WHERE ALERT_ID = '%s'", quotedId);
                    queryInDB(c, stmt, rs, crs2, sql);

                    List<AlertAction> alertActions = new ArrayList<AlertAction>();
                    while (crs2.next()) {
                        AlertAction alertAction = new AlertAction(AlertActionProtocol.Email, crs2.getString("EMAIL"));
                        alertActions.add(alertAction);
                    }

                    AlertActionGroup alertActionGroup = new AlertActionGroup(alertActions, crs.getString("SUBJECT"), crs.getString("TEMPLATE"));
                    alertModel2 = new AlertModel(id, name, crs.getBoolean("IS_ENABLED"), defaultTrigger, alertActionGroup);
                    // The regex must be set before toXML below, or the previous alert's expression
                    // would be written.
                    defaultTrigger.setRegex(crs.getString("EXPRESSION"));

                    //Serialize the alert model to XML
                    String pulledModel = xstream.toXML(alertModel2);
                    insert_objects[i][0] = id;
                    insert_objects[i][1] = name;
                    insert_objects[i][2] = pulledModel;
                    i++;
                }
                crs2.close();
            }

            c1 = createDBConnection(dbConfig, connectionErrors);
            queryInDB(c1, stmt, rs, crs, "SELECT * FROM ALERT");
            // Rows are inserted only when the target ALERT table is empty, so a rerun does not
            // insert the same ids again.
            if (crs.size() == 0) {
                sql = "INSERT INTO ALERT VALUES(?, ?, ?)";
                processQuery(sql, c1, insert_objects, 3);
            }
        } catch(Exception e){
            log.error("There is an error in handleAlertConfig: " + e.getMessage());

            ArrayList<String> addinfo = new ArrayList<String>();
            addinfo.add(e.getMessage());
            RSError err = new RSError(RSConstants.DB_ALERT, addinfo, RSConstants.ERROR_DESC_DB_ALERT, 2);
            errorList.add(err);
        }finally{
            if(c1 != null){
                c1.close();
            }
        }
        log.info("handleAlertConfig method END");
    }
    
    //insert into database
    private static void processQuery(String sql, Connection c, Object[][] o, int length) throws Exception {
        log.info("processQuery method BEGIN");
        if (null != o) {
        	log.info("BEGIN query in DB");
            PreparedStatement pstmt = c.prepareStatement(sql);
            for (int i = 0; i < o.length; i++) {
                for (int j = 0; j < length; j++) {
                    // Column j of each row binds to parameter j+1; all rows go in one batch, and a
                    // null array sends nothing.
                    pstmt.setObject(j + 1, o[i][j]);
                }
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.close();
        }
        log.info("processQuery method END");
    }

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
		    				// Each pass starts from the result of the previous pass.
		    				script = script.replaceAll(oldValue[i],newValue[i]);
		    				fieldNode.setTextContent(script);
		    				insertNode.setTextContent(script);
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
		        		Node filterNode = getNodeByExpression(resourceFileRoot, String.format(fieldExpressions3[i], fieldNodes.item(j).getTextContent().toUpperCase()), XPathConstants.NODE);
		        		if (null != filterNode) {
		        			Node removeNode = getNodeByExpression(fieldNodes.item(j), fieldExpressions5[i], XPathConstants.NODE);
		        			if (null != removeNode){
		        				removeNode.getParentNode().removeChild(removeNode);
		        			}
		        			Node sequenceNode = getNodeByExpression(fieldNodes.item(j), fieldExpressions4[i], XPathConstants.NODE);
		        			// importNode is needed because the resource node belongs to a
		        			// different Document.
		        			sequenceNode.appendChild(sequenceNode.getOwnerDocument().importNode(filterNode, true));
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
						Node resourceNode= getNode(new FileReader(resourceFilePath), String.format(fieldExpressions3[i], tempArr[j]), XPathConstants.NODE);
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
							channelNodes.item(k).appendChild(channelNodes.item(k).getOwnerDocument().importNode(resourceNode, true));
						}

						// The first matched node's filter is taken as the one whose rules are
						// renumbered.
						NodeList ruleOperators = (NodeList) getNodeByExpression(channelNodes.item(0), "./ancestor::filter/rules/rule/operator", XPathConstants.NODESET);
						for (int k = 0; k < ruleOperators.getLength(); k++) {
							if (k == 0){
								// The first rule's operator is NONE, the rest are AND
								ruleOperators.item(k).setTextContent("NONE");
							} else {
								ruleOperators.item(k).setTextContent("AND");
							}
						}

						NodeList ruleSequenceNumbers = (NodeList) getNodeByExpression(channelNodes.item(0), "./ancestor::filter/rules/rule/sequenceNumber", XPathConstants.NODESET);
						for (int k = 0; k < ruleSequenceNumbers.getLength(); k++) {
							// Renumber the rules from zero
							ruleSequenceNumbers.item(k).setTextContent(Integer.toString(k));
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
			    				// The target text is quoted before it is used as a split pattern.
			    				String[] sourceCodeArr = sourceNode.getTextContent().split(Pattern.quote(target.trim()));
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
			doc.renameNode(node, node.getNamespaceURI(), newTag);
		}
	}
    
    // --------------------- Add a connector to the current project if it's empty ---------------------
    public static String addConnectorIfEmpty(String currentXmlChannel, String channelName, String backupXmlChannel, String[] currentXPaths, String[] backupXPaths, String[] listOfPaths, String[] currentXPaths2) {
        // Copies each connector missing from the current channel out of the backup file and
        // converts it to the format of CURRENT_VERSION. The four path arrays are read in parallel
        // by index i, so they need at least as many entries as currentXPaths. currentXmlChannel is
        // XML text, while backupXmlChannel is a file path passed to FileReader. Returns the
        // updated XML, or the input unchanged when validation fails.
        log.info("addConnectorIfEmpty method BEGIN");
        if (validateStringInput(currentXmlChannel, backupXmlChannel) == false || validateStringArrInput(currentXPaths, backupXPaths, listOfPaths, currentXPaths2) == false) {
            log.info("addConnectorIfEmpty method END");
            return currentXmlChannel;
        }

        Node currentNode = null;
        Node backupNode = null;
        // xml is re-serialized after every insertion, so each later XPath lookup and each later
        // nextMetaDataId read sees the connectors already added in this call.
        String xml = currentXmlChannel;
        try {
            for (int i = 0; i < currentXPaths.length; i++) {
                currentNode = getNode(new StringReader(xml), currentXPaths[i], XPathConstants.NODE);
                //There are some connectors that need to be disabled, check if current connector is on that list
                String[] disabledChannels = {"PRACTICESUITE", "ORM HTTPS SENDER", "OUTBOUND DBXML TO HL7 XML DFT P03 DBXML TO HL7 XML CLINICAID BILLING", "ADT A04, A08 DBXML TO HL7 XML VER 2.5.1",
                        "SIU DESTINATION", "SIU S12, S14, S15, S17 DBXML TO HL7 XML", "MFN M02 DBXML TO HL7 XML", "MFN M02 TO DBXML", "MFN M02 DESTINATION",
                        "OUTBOUND DBXML TO HL7 XML ORM O01 DBXML TO HL7 XML CLINICAID ELIGIBILITY", "ORM O01 DBXML TO HL7 XML AUTHPAL", "ORM O01 TO DBXML AUTHPAL",
                        "ORU R01 TO DBXML AUTHPAL", "ORM DESTINATION AUTHPAL", "ACR OUTBOUND", "NETDIRECTOR OUTBOUND"};
                Boolean disableConnector = false;
                for (int ii = 0; ii < disabledChannels.length; ii++) {
                    // This is a substring test on the whole XPath expression, not an exact
                    // connector-name match, so a longer name containing a listed entry is also
                    // disabled.
                    if (currentXPaths[i].contains(disabledChannels[ii])) {
                        disableConnector = true;
                        break;
                    }
                }

                //There are connectors that need to be first in the list, check if current connector is on that list
                String[] insertFirstChannels = {"CHECK SECURITY TOKEN"};
                Boolean insertOnFirst = false;
                for (int ii = 0; ii < insertFirstChannels.length; ii++) {
                    if (currentXPaths[i].contains(insertFirstChannels[ii])) {
                        insertOnFirst = true;
                        break;
                    }
                }

                //Empty connector on the CURRENT PROJECT
                if (null == currentNode) {
                    log.info("There is no connector in path " + currentXPaths[i]);
                    //Get connector from INTERFACE BACKUP
                    backupNode = getNode(new FileReader(backupXmlChannel), backupXPaths[i], XPathConstants.NODE);

                    if (null != backupNode) {
                        log.info("BEGIN add connector from interface backup");
                        StringWriter sw = null;
                        ConnectorV311 connectorToAdd = null;
                        // A new XStream is built for each connector because the dispatcher aliases
                        // below depend on that connector's transport type.
                        XStream xstream = new XStream(new Xpp3Driver());
                        xstream.setMode(XStream.NO_REFERENCES);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypeProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLDataTypeProperties", com.solvelix.connect.plugins.datatypes.xml.XMLDataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLSerializationProperties", com.solvelix.connect.plugins.datatypes.xml.XMLSerializationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLBatchProperties", com.solvelix.connect.plugins.datatypes.xml.XMLBatchPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.raw.RawBatchProperties", com.solvelix.connect.plugins.datatypes.raw.RawBatchPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.raw.RawDataTypeProperties", com.solvelix.connect.plugins.datatypes.raw.RawDataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.json.JSONDataTypeProperties", com.solvelix.connect.plugins.datatypes.json.JSONDataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.json.JSONBatchProperties", com.solvelix.connect.plugins.datatypes.json.JSONBatchPropertiesCustom.class);

                        //Aliases for nodes into Properties tag
                        String responseConnectorType = ((Node) getNodeByExpression(backupNode, "./transportName", XPathConstants.NODE)).getTextContent();
                        // The checks run in order and the first contained name wins. A transport
                        // name matching none of them gets no dispatcher alias.
                        if (responseConnectorType.contains(RSConstants.TCP_SENDER)) {
                            xstream.alias("com.solvelix.connect.connectors.tcp.TcpDispatcherProperties", TcpDispatcherPropertiesCustom.class);
                            xstream.alias("com.solvelix.connect.plugins.mllpmode.MLLPModeProperties", MLLPModePropertiesCustom.class);
                        } else if (responseConnectorType.contains(RSConstants.JAVASCRIPT_WRITER)) {
                            xstream.alias("com.solvelix.connect.connectors.js.JavaScriptDispatcherProperties", JavaScriptDispatcherPropertiesCustom.class);
                        } else if (responseConnectorType.contains(RSConstants.FILE_WRITER)) {
                            xstream.alias("com.solvelix.connect.connectors.file.FileDispatcherProperties", FileDispatcherPropertiesCustom.class);
                        } else if (responseConnectorType.contains(RSConstants.HTTP_SENDER)) {
                            xstream.alias("com.solvelix.connect.connectors.http.HttpDispatcherProperties", HttpDispatcherPropertiesCustom.class);
                        }
                        xstream.processAnnotations(new Class[]{ConnectorV311.class, StepV311.class, TransformerV311.class, FilterV2x.class});
                        xstream.registerConverter(new PropertiesConverter());

                        //Add a "map" class attribute to the filter rule data nodes
                        NodeList dataNodeList = (NodeList) getNodeByExpression(backupNode, "./filter/rules/rule/data", XPathConstants.NODESET);
                        for (int j = 0; j < dataNodeList.getLength(); j++) {
                            ((Element) dataNodeList.item(j)).setAttribute("class", "map");
                        }
                        sw = new StringWriter();
                        generateTransformer(backupNode, sw);

                        //Convert the <connector> node to a ConnectorV311
                        connectorToAdd = (ConnectorV311) xstream.fromXML(sw.toString());
                        Node nodeToImport = null;

                        // The anchor comes from a fresh parse of xml. Edits go into its owner
                        // document and only reach xml through the re-serialization further down,
                        // so the anchor must be resolved from the latest xml.
                        Node anchorNode = getNode(new StringReader(xml), currentXPaths2[i], XPathConstants.NODE);
                        // Version strings must match exactly, so only these two full build strings
                        // take the 2.x path. Every other value, including an empty
                        // CURRENT_VERSION, goes to the 3.x branch.
                        if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221)) {
                            log.info("Add node for version 2x");
                            // When fromXML returns null, nodeToImport stays null and nothing is
                            // inserted. The 3.x branch has no such check.
                            if (null != connectorToAdd) {
                                log.info("There is a connector node in interface backup");
                                // The 2.x annotations are added to the same instance that still
                                // carries the 3.1.1 aliases.
                                xstream.processAnnotations(new Class[]{ConnectorV2x.class});
                                Properties props = new Properties();
                                if (responseConnectorType.contains(RSConstants.JAVASCRIPT_WRITER)) {
                                    props.put("DataType", connectorToAdd.getTransportName());
                                    props.put("host", "sink");
                                    props.put("script", ((JavaScriptDispatcherPropertiesCustom) connectorToAdd.getProperties()).getScript());
                                } else if (responseConnectorType.contains(RSConstants.TCP_SENDER)) {
                                    props.put("DataType", RSConstants.TCP_SENDER_VER2x);
                                    props.put("host", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getRemoteAddress());
                                    props.put("port", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getRemotePort());
                                    // The frame bytes get a 0x prefix to go with charEncoding
                                    // "hex", so "AB" becomes "0xAB".
                                    props.put("messageEnd", "0x" + ((FrameModePropertiesCustom) ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getTransmissionModeProperties()).getEndOfMessageBytes());
                                    props.put("messageStart", "0x" + ((FrameModePropertiesCustom) ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getTransmissionModeProperties()).getStartOfMessageBytes());
                                    props.put("sendTimeout", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getSendTimeout());
                                    props.put("charEncoding", "hex");
                                    // The flag is inverted, so ignoreResponse true is written as
                                    // 0. The other booleans in these maps are written as 1 for
                                    // true and 0 for false.
                                    props.put("processHl7AckResponse", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).isIgnoreResponse() ? 0 : 1);
                                    props.put("bufferSize", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getBufferSize());
                                    props.put("queuePollInterval", "200");
                                    props.put("rotateQueue", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getDestinationConnectorProperties().isRotate());
                                    props.put("tcpProtocolClassName", "org.mule.providers.tcp.protocols.TcpProtocol");
                                    props.put("segmentEnd", "0x0D");
                                    props.put("charsetEncoding", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getCharsetEncoding());
                                    props.put("keepSendSocketOpen", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).isKeepConnectionOpen() ? 1 : 0);
                                    props.put("maxRetryCount", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getDestinationConnectorProperties().getRetryCount());
                                    props.put("ackTimeout", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getResponseTimeout());
                                    props.put("usePersistentQueues", "0");
                                    props.put("reconnectMillisecs", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getDestinationConnectorProperties().getRetryIntervalMillis());
                                    props.put("replyChannelId", "sink");
                                    props.put("queueAckTimeout", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).isQueueOnResponseTimeout() ? 1 : 0);
                                    props.put("template", ((TcpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getTemplate());
                                    props.put("recordSeparator", "0x0D");
                                } else if (responseConnectorType.contains(RSConstants.HTTP_SENDER)) {
                                    props.put("DataType", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getName());
                                    props.put("dispatcherAuthenticationType", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getAuthenticationType());
                                    props.put("dispatcherCharset", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getCharset());
                                    props.put("dispatcherContent", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getContent());
                                    props.put("dispatcherContentType", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getContentType());
                                    props.put("dispatcherMethod", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getMethod());
                                    props.put("dispatcherMultipart", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).isMultipart() ? 1 : 0);
                                    props.put("dispatcherPassword", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getPassword());
                                    props.put("dispatcherSocketTimeout", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getSocketTimeout());
                                    props.put("dispatcherUseAuthentication", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).isUseAuthentication() ? 1 : 0);
                                    props.put("dispatcherUsername", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getUsername());
                                    props.put("host", ((HttpDispatcherPropertiesCustom) connectorToAdd.getProperties()).getHost());
                                    props.put("dispatcherParameters", "<properties/>");
                                    props.put("dispatcherHeaders", "<properties/>");
                                } else if (responseConnectorType.contains(RSConstants.FILE_WRITER)) {
                                    props.put("host", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).getHost());
                                    props.put("outputPattern", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).getOutputPattern());
                                    props.put("outputAppend", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isOutputAppend() ? 1 : 0);
                                    props.put("charsetEncoding", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).getCharsetEncoding());
                                    props.put("template", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).getTemplate());
                                    props.put("FTPAnonymous", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isAnonymous() ? 1 : 0);
                                    props.put("binary", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isBinary() ? 1 : 0);
                                    props.put("errorOnExists", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isErrorOnExists() ? 1 : 0);
                                    props.put("passive", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isPassive() ? 1 : 0);
                                    props.put("password", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).getPassword());
                                    props.put("username", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).getUsername());
                                    props.put("secure", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isSecure() ? 1 : 0);
                                    props.put("temporary", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isTemporary() ? 1 : 0);
                                    props.put("timeout", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).getTimeout());
                                    props.put("validateConnections", ((FileDispatcherPropertiesCustom) connectorToAdd.getProperties()).isValidateConnection() ? 1 : 0);
                                }
                                ConnectorV2x connector = new ConnectorV2x(connectorToAdd.getName(), props);
                                TransformerV2x tv2 = new TransformerV2x();
                                tv2.setInboundProtocol(connectorToAdd.getTransformer().getInboundDataType());
                                tv2.setOutboundProtocol(connectorToAdd.getTransformer().getOutboundDataType());
                                // The outbound properties are synced against the inbound result,
                                // not against props, so the inbound call must run first.
                                Properties inboundProps = syncProperties(props, connectorToAdd.getTransformer().getInboundProperties().getSerializationProperties().getProperties());
                                tv2.setInboundProperties(inboundProps);
                                tv2.setOutboundProperties(syncProperties(inboundProps, connectorToAdd.getTransformer().getOutboundProperties().getSerializationProperties().getProperties()));
                                tv2.setSteps(connectorToAdd.getTransformer().getSteps());
                                connector.setTransformer(tv2);
                                connector.setFilter(connectorToAdd.getFilter());
                                connector.setTransportName(connectorToAdd.getTransportName());
                                connector.setVersion(CURRENT_VERSION);
                                // valueOf throws if Mode has no DESTINATION constant.
                                connector.setMode(Mode.valueOf("DESTINATION"));
                                if (disableConnector) {
                                    connector.setEnabled(false);
                                }
                                nodeToImport = (Node) getNode(new StringReader(xstream.toXML(connector)), "//*", XPathConstants.NODE);
                            }
                        } else {
                            log.info("Add node for version 3x");
                            // Takes the first nextMetaDataId element of the current project, gives
                            // its value to the new connector and stores value + 1. For example, 7
                            // becomes the connector's id and 8 is left for the next one. A missing
                            // element or non-numeric text throws, and the catch below ends the
                            // whole loop.
                            Node nextMetaDataIdNode = anchorNode.getParentNode().getOwnerDocument().getElementsByTagName("nextMetaDataId").item(0);
                            int nextMetaDataIdCurrentProject = Integer.parseInt(nextMetaDataIdNode.getTextContent());
                            connectorToAdd.setMetaDataId(nextMetaDataIdCurrentProject);
                            nextMetaDataIdNode.setTextContent(Integer.toString(nextMetaDataIdCurrentProject + 1));
                            if (disableConnector) {
                                connectorToAdd.setEnabled(false);
                            }

                            // 3.0.2 drops two more elements than 3.1.1 (batchProperties and
                            // validateResponse). It also renames destinationConnectorProperties to
                            // queueConnectorProperties.
                            if (CURRENT_VERSION.equals(V302)) {
                                log.info("Add node for version 302");

                                connectorToAdd.setWaitForPrevious(true);
                                connectorToAdd.setVersion(CURRENT_VERSION);
                                Document npDoc = ((Node) getNode(new StringReader(xstream.toXML(connectorToAdd)), "//*", XPathConstants.NODE)).getOwnerDocument();
                                removeChildNodeByTagName(npDoc, "batchProperties");
                                removeChildNodeByTagName(npDoc, "validateResponse");
                                removeChildNodeByTagName(npDoc, "pluginProperties");
                                removeChildNodeByTagName(npDoc, "includeFilterTransformer");
                                removeChildNodeByTagName(npDoc, "resourceIds");
                                removeChildNodeByTagName(npDoc, "dateFormat");
                                removeChildNodeByTagName(npDoc, "validateMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalIdMapVariable");
                                removeChildNodeByTagName(npDoc, "queueBufferSize");
                                renameChildNode(npDoc, "destinationConnectorProperties", "queueConnectorProperties");
                                // The first child of the serialized document is taken as the
                                // connector element.
                                nodeToImport = npDoc.getFirstChild();
                            } else if (CURRENT_VERSION.equals(V311)) {
                                log.info("Add node for version 311");

                                connectorToAdd.setWaitForPrevious(true);
                                connectorToAdd.setVersion(CURRENT_VERSION);
                                Document npDoc = ((Node) getNode(new StringReader(xstream.toXML(connectorToAdd)), "//*", XPathConstants.NODE)).getOwnerDocument();

                                removeChildNodeByTagName(npDoc, "pluginProperties");
                                removeChildNodeByTagName(npDoc, "includeFilterTransformer");
                                removeChildNodeByTagName(npDoc, "resourceIds");
                                removeChildNodeByTagName(npDoc, "dateFormat");
                                removeChildNodeByTagName(npDoc, "validateMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalIdMapVariable");
                                removeChildNodeByTagName(npDoc, "queueBufferSize");
                                nodeToImport = npDoc.getFirstChild();
                            } else {
                                // Catches every version other than V302 and V311, an empty
                                // CURRENT_VERSION included. The serialized connector is kept
                                // without removing any elements.
                                log.info("Add node for version 332 / 342");

                                connectorToAdd.setWaitForPrevious(true);
                                connectorToAdd.setVersion(CURRENT_VERSION);
                                nodeToImport = (Node) getNode(new StringReader(xstream.toXML(connectorToAdd)), "//*", XPathConstants.NODE);
                            }
                        }

                        if (null != nodeToImport) {
                            // The "\n\t" text node only sets layout, and it is always placed next
                            // to the inserted connector.
                            Text lineBreak = anchorNode.getOwnerDocument().createTextNode("\n\t");
                            // Only the exact string "true" appends at the end of the parent. Any
                            // other value, including "TRUE", inserts at the front or before the
                            // anchor.
                            if (listOfPaths[i].equals("true")) {
                                //Add the connector to the end of the list
                                anchorNode.getParentNode().appendChild(anchorNode.getOwnerDocument().importNode(nodeToImport, true));
                                //Add a TEXT  NODE (\n)
                                anchorNode.getParentNode().appendChild(anchorNode.getOwnerDocument().importNode(lineBreak, true));
                            } else {
                                // Both calls insert before the current first child, so the result
                                // is the text node followed by the connector. The anchor branch
                                // gives the connector, then the text node, then the anchor.
                                if (insertOnFirst) {
                                    //Add the connector to the beginning of the list
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(nodeToImport, true), anchorNode.getParentNode().getFirstChild());
                                    //Add a TEXT  NODE (\n)
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(lineBreak, true), anchorNode.getParentNode().getFirstChild());
                                } else {
                                    //Add the connector before the anchor node
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(nodeToImport, true), anchorNode);
                                    //Add a TEXT  NODE (\n)
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(lineBreak, true), anchorNode);
                                }
                            }

                            sw = new StringWriter();
                            generateTransformer(anchorNode.getOwnerDocument(), sw);
                            // Both replacements run over the whole document, not just the inserted
                            // connector. Every class="map" is dropped, including the ones added to
                            // the filter data above, and every version="3.4.2" is rewritten to
                            // CURRENT_VERSION.
                            xml = sw.toString().replaceAll("class=\"map\"", "").replaceAll("version=\"3.4.2\"", "version=\"" + CURRENT_VERSION + "\"");
                        }
                        log.info("END add connector from interface backup");
                    }
                }
            }
        } catch (Exception ex) {
            log.error("There is an error in addConnectorIfEmpty: " + ex.getMessage());
            addErrorList(channelName, ex, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("addConnectorIfEmpty method END");
        return xml;
    }

    /**
     * The four arrays are parallel: index i of toAddPaths, interfaceConnectorPaths, appendFlags
     * and anchorPaths describes one connector group. A group is restored from the backup only when
     * its target path holds no connector. The method returns the updated channel XML, or the input
     * unchanged when validation fails.
     */
    public static String addConnectorByName(String channelXml, String channelLib, String interfaceBackupLib,
            String[] toAddPaths, String[] interfaceConnectorPaths, String[] appendFlags, String[] anchorPaths) {
        log.info("addConnectorByName method BEGIN");
        if (validateStringInput(channelXml, interfaceBackupLib)
                && validateStringArrInput(toAddPaths, interfaceConnectorPaths, appendFlags, anchorPaths)) {
            try {
                for (int i = 0; i < toAddPaths.length; i++) {
                    // The channel XML is parsed again for each group, so connectors added for
                    // earlier groups count as existing here.
                    NodeList existingConnectors = (NodeList) getNode(new StringReader(channelXml), toAddPaths[i],
                            XPathConstants.NODESET);
                    // Connectors added for these channels are disabled
                    String[] disabledChannels = {"PRACTICESUITE", "ORM HTTPS SENDER",
                            "OUTBOUND DBXML TO HL7 XML DFT P03 DBXML TO HL7 XML CLINICAID BILLING",
                            "ADT A04, A08 DBXML TO HL7 XML VER 2.5.1", "SIU DESTINATION",
                            "SIU S12, S14, S15, S17 DBXML TO HL7 XML", "MFN M02 DBXML TO HL7 XML", "MFN M02 TO DBXML",
                            "MFN M02 DESTINATION",
                            "OUTBOUND DBXML TO HL7 XML ORM O01 DBXML TO HL7 XML CLINICAID ELIGIBILITY",
                            "ORM O01 DBXML TO HL7 XML AUTHPAL", "ORM O01 TO DBXML AUTHPAL", "ORU R01 TO DBXML AUTHPAL",
                            "ORM DESTINATION AUTHPAL", "DFT P03 CLINICAID BILLING - LIVE",
                            "DFT P03 CLINICAID BILLING - DEMO", "ORM O01 CLINICAID ELIGIBILITY", "ACR OUTBOUND"};
                    Boolean disableConnector = false;
                    for (int j = 0; j < disabledChannels.length; j++) {
                        // This is a substring match, so a path that contains a listed name
                        // anywhere disables the new connector.
                        if (toAddPaths[i].contains(disabledChannels[j])) {
                            disableConnector = true;
                            break;
                        }
                    }
                    // Connectors added for these channels go before all other connectors
                    String[] insertFirstChannels = {"CHECK SECURITY TOKEN"};
                    Boolean insertFirst = false;
                    for (int j = 0; j < insertFirstChannels.length; j++) {
                        if (toAddPaths[i].contains(insertFirstChannels[j])) {
                            insertFirst = true;
                            break;
                        }
                    }
                    // Groups that already have connectors are skipped, so running this again does
                    // not add duplicates.
                    if (null == existingConnectors || existingConnectors.getLength() == 0) {
                        log.info("There is no connector in path " + toAddPaths[i]);
                        NodeList backupConnectors = (NodeList) getNode(new FileReader(interfaceBackupLib),
                                interfaceConnectorPaths[i], XPathConstants.NODESET);
                        // A backup path that matches nothing gives an empty list, and the loop
                        // below then does nothing.
                        if (null != backupConnectors) {
                            log.info("BEGIN add each connector from interface list");
                            // These aliases map the class names stored in the backup XML onto the
                            // local Custom classes so fromXML can build them.
                            XStream stream = new XStream(new Xpp3Driver());
                            stream.setMode(XStream.NO_REFERENCES);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypeProperties",
                                    HL7v2DataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationProperties",
                                    HL7v2SerializationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationProperties",
                                    HL7v2DeserializationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchProperties",
                                    HL7v2BatchPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationProperties",
                                    HL7v2ResponseGenerationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationProperties",
                                    HL7v2ResponseValidationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLDataTypeProperties",
                                    XMLDataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLSerializationProperties",
                                    XMLSerializationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLBatchProperties",
                                    XMLBatchPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.raw.RawBatchProperties",
                                    RawBatchPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.raw.RawDataTypeProperties",
                                    RawDataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.json.JSONDataTypeProperties",
                                    JSONDataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.json.JSONBatchProperties",
                                    JSONBatchPropertiesCustom.class);
                            for (int j = 0; j < backupConnectors.getLength(); j++) {
                                Node backupConnector = backupConnectors.item(j);
                                // Each backup connector must have a transportName child. Without
                                // it the cast result is null, the call throws, and the outer catch
                                // stops the whole loop.
                                String transportName = ((Node) getNodeByExpression(backupConnector, "./transportName",
                                        XPathConstants.NODE)).getTextContent();
                                // Aliases are registered on the same stream for every backup
                                // connector and are never removed, so they build up across
                                // iterations. The order of the branches matters because matching
                                // uses contains().
                                if (transportName.contains(RSConstants.TCP_SENDER)) {
                                    stream.alias("com.solvelix.connect.connectors.tcp.TcpDispatcherProperties",
                                            TcpDispatcherPropertiesCustom.class);
                                    stream.alias("com.solvelix.connect.plugins.mllpmode.MLLPModeProperties",
                                            FrameModePropertiesCustom.class);
                                } else if (transportName.contains(RSConstants.JAVASCRIPT_WRITER)) {
                                    stream.alias("com.solvelix.connect.connectors.js.JavaScriptDispatcherProperties",
                                            JavaScriptDispatcherPropertiesCustom.class);
                                } else if (transportName.contains(RSConstants.FILE_WRITER)) {
                                    stream.alias("com.solvelix.connect.connectors.file.FileDispatcherProperties",
                                            FileDispatcherPropertiesCustom.class);
                                } else if (transportName.contains(RSConstants.HTTP_SENDER)) {
                                    stream.alias("com.solvelix.connect.connectors.http.HttpDispatcherProperties",
                                            HttpDispatcherPropertiesCustom.class);
                                }
                                // Annotations and the converter are registered again on every
                                // iteration.
                                stream.processAnnotations(new Class[]{ConnectorV311.class, StepV311.class,
                                        TransformerV311.class, FilterV2x.class});
                                stream.registerConverter(new PropertiesConverter());
                                // Mark filter rule data as maps so XStream can read them
                                NodeList ruleData = (NodeList) getNodeByExpression(backupConnector,
                                        "./filter/rules/rule/data", XPathConstants.NODESET);
                                // The rule data elements in the backup document are edited in
                                // place, so the marker stays on those nodes for the rest of this
                                // call.
                                for (int k = 0; k < ruleData.getLength(); k++) {
                                    ((Element) ruleData.item(k)).setAttribute("class", "map");
                                }
                                StringWriter writer = new StringWriter();
                                generateTransformer(backupConnector, writer);
                                ConnectorV311 connector = (ConnectorV311) stream.fromXML(writer.toString());
                                Node newConnector = null;
                                // The anchor is looked up in a fresh parse of the current
                                // channelXml for every backup connector. Each insertion therefore
                                // lands in a new document, and channelXml is rewritten from it
                                // after every connector, so later connectors see the earlier ones
                                // and the incremented nextMetaDataId.
                                Node anchorNode = (Node) getNode(new StringReader(channelXml), anchorPaths[i],
                                        XPathConstants.NODE);
                                // Any version other than V201 or V221 takes the 3x path. Within
                                // it, only V302 and V311 get version-specific edits, and every
                                // other version is serialized unchanged.
                                if (!CURRENT_VERSION.equals(V201) && !CURRENT_VERSION.equals(V221)) {
                                    log.info("Add node for version 3x");
                                    Node nextMetaDataIdNode = anchorNode.getParentNode().getOwnerDocument()
                                            .getElementsByTagName("nextMetaDataId").item(0);
                                    // The id comes from the first nextMetaDataId element in the
                                    // channel document, and that element is then incremented, so
                                    // each added connector gets its own id. For example, a stored
                                    // value of 4 gives this connector id 4 and leaves 5 for the
                                    // next one. The new value persists only because channelXml is
                                    // regenerated below from this same document.
                                    int metaDataId = Integer.parseInt(nextMetaDataIdNode.getTextContent());
                                    ConnectorV311 connector3x = connector;
                                    connector3x.setMetaDataId(metaDataId);
                                    nextMetaDataIdNode.setTextContent(Integer.toString(metaDataId + 1));
                                    if (disableConnector) {
                                        connector3x.setEnabled(false);
                                    }
                                    if (CURRENT_VERSION.equals(V302)) {
                                        log.info("Add node for version 302");
                                        connector3x.setWaitForPrevious(true);
                                        connector3x.setVersion(CURRENT_VERSION);
                                        Document connectorDocument = ((Node) getNode(
                                                new StringReader(stream.toXML(connector3x)), "//*",
                                                XPathConstants.NODE)).getOwnerDocument();
                                        // The V302 output drops these elements and renames
                                        // destinationConnectorProperties to
                                        // queueConnectorProperties. V311 keeps batchProperties,
                                        // validateResponse and the original element name.
                                        removeChildNodeByTagName(connectorDocument, "batchProperties");
                                        removeChildNodeByTagName(connectorDocument, "validateResponse");
                                        removeChildNodeByTagName(connectorDocument, "pluginProperties");
                                        removeChildNodeByTagName(connectorDocument, "includeFilterTransformer");
                                        removeChildNodeByTagName(connectorDocument, "resourceIds");
                                        removeChildNodeByTagName(connectorDocument, "dateFormat");
                                        removeChildNodeByTagName(connectorDocument, "validateMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalIdMapVariable");
                                        renameChildNode(connectorDocument, "destinationConnectorProperties",
                                                "queueConnectorProperties");
                                        // The document's first child is the serialized connector
                                        // root. It is taken from connectorDocument, so the
                                        // removals and the rename above are included.
                                        newConnector = connectorDocument.getFirstChild();
                                    } else if (CURRENT_VERSION.equals(V311)) {
                                        log.info("Add node for version 311");
                                        connector3x.setWaitForPrevious(true);
                                        connector3x.setVersion(CURRENT_VERSION);
                                        Document connectorDocument = ((Node) getNode(
                                                new StringReader(stream.toXML(connector3x)), "//*",
                                                XPathConstants.NODE)).getOwnerDocument();
                                        removeChildNodeByTagName(connectorDocument, "pluginProperties");
                                        removeChildNodeByTagName(connectorDocument, "includeFilterTransformer");
                                        removeChildNodeByTagName(connectorDocument, "resourceIds");
                                        removeChildNodeByTagName(connectorDocument, "dateFormat");
                                        removeChildNodeByTagName(connectorDocument, "validateMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalIdMapVariable");
                                        newConnector = connectorDocument.getFirstChild();
                                    } else {
                                        log.info("Add node for version 331");
                                        newConnector = (Node) getNode(new StringReader(stream.toXML(connector3x)),
                                                "//*", XPathConstants.NODE);
                                    }
                                } else {
                                    log.info("Add node for version 2x");
                                    // When connector is null in this branch, newConnector stays
                                    // null and nothing is inserted for this backup connector.
                                    if (null != connector) {
                                        log.info("There is a connector node in interface backup");
                                        stream.processAnnotations(new Class[]{ConnectorV2x.class});
                                        // Map the 3x dispatcher properties onto 2x connector properties
                                        Properties properties = new Properties();
                                        if (transportName.contains(RSConstants.JAVASCRIPT_WRITER)) {
                                            properties.put("DataType", connector.getTransportName());
                                            properties.put("host", "sink");
                                            properties.put("script",
                                                    ((JavaScriptDispatcherPropertiesCustom) connector.getProperties())
                                                    .getScript());
                                        } else if (transportName.contains(RSConstants.TCP_SENDER)) {
                                            TcpDispatcherPropertiesCustom tcp = (TcpDispatcherPropertiesCustom) connector
                                                    .getProperties();
                                            properties.put("DataType", RSConstants.TCP_SENDER_VER2x);
                                            properties.put("host", tcp.getRemoteAddress());
                                            properties.put("port", tcp.getRemotePort());
                                            // The frame bytes get a "0x" prefix here. charEncoding
                                            // is set to "hex" alongside them.
                                            properties.put("messageEnd",
                                                    "0x"
                                                    + ((FrameModePropertiesCustom) tcp.getTransmissionModeProperties())
                                                    .getEndOfMessageBytes());
                                            properties.put("messageStart",
                                                    "0x"
                                                    + ((FrameModePropertiesCustom) tcp.getTransmissionModeProperties())
                                                    .getStartOfMessageBytes());
                                            properties.put("sendTimeout", tcp.getSendTimeout());
                                            properties.put("charEncoding", "hex");
                                            // The value is inverted: ignoreResponse true is
                                            // written as 0.
                                            properties.put("processHl7AckResponse", tcp.isIgnoreResponse() ? 0 : 1);
                                            properties.put("bufferSize", tcp.getBufferSize());
                                            properties.put("queuePollInterval", "200");
                                            properties.put("rotateQueue",
                                                    tcp.getDestinationConnectorProperties().isRotate());
                                            properties.put("tcpProtocolClassName",
                                                    "org.mule.providers.tcp.protocols.TcpProtocol");
                                            properties.put("segmentEnd", "0x0D");
                                            properties.put("charsetEncoding", tcp.getCharsetEncoding());
                                            // Boolean settings in the 2x properties are written as
                                            // 1 or 0.
                                            properties.put("keepSendSocketOpen", tcp.isKeepConnectionOpen() ? 1 : 0);
                                            properties.put("maxRetryCount",
                                                    tcp.getDestinationConnectorProperties().getRetryCount());
                                            properties.put("ackTimeout", tcp.getResponseTimeout());
                                            properties.put("usePersistentQueues", "0");
                                            properties.put("reconnectMillisecs",
                                                    tcp.getDestinationConnectorProperties().getRetryIntervalMillis());
                                            properties.put("replyChannelId", "sink");
                                            properties.put("queueAckTimeout", tcp.isQueueOnResponseTimeout() ? 1 : 0);
                                            properties.put("template", tcp.getTemplate());
                                            properties.put("recordSeparator", "0x0D");
                                        } else if (transportName.contains(RSConstants.HTTP_SENDER)) {
                                            HttpDispatcherPropertiesCustom http = (HttpDispatcherPropertiesCustom) connector
                                                    .getProperties();
                                            properties.put("DataType", http.getName());
                                            properties.put("dispatcherAuthenticationType",
                                                    http.getAuthenticationType());
                                            properties.put("dispatcherCharset", http.getCharset());
                                            properties.put("dispatcherContent", http.getContent());
                                            properties.put("dispatcherContentType", http.getContentType());
                                            properties.put("dispatcherMethod", http.getMethod());
                                            properties.put("dispatcherMultipart", http.isMultipart() ? 1 : 0);
                                            properties.put("dispatcherPassword", http.getPassword());
                                            properties.put("dispatcherSocketTimeout", http.getSocketTimeout());
                                            properties.put("dispatcherUseAuthentication",
                                                    http.isUseAuthentication() ? 1 : 0);
                                            properties.put("dispatcherUsername", http.getUsername());
                                            properties.put("host", http.getHost());
                                            properties.put("dispatcherParameters", "<properties/>");
                                            properties.put("dispatcherHeaders", "<properties/>");
                                        } else if (transportName.contains(RSConstants.FILE_WRITER)) {
                                            FileDispatcherPropertiesCustom file = (FileDispatcherPropertiesCustom) connector
                                                    .getProperties();
                                            properties.put("host", file.getHost());
                                            properties.put("outputPattern", file.getOutputPattern());
                                            properties.put("outputAppend", file.isOutputAppend() ? 1 : 0);
                                            properties.put("charsetEncoding", file.getCharsetEncoding());
                                            properties.put("template", file.getTemplate());
                                            properties.put("FTPAnonymous", file.isAnonymous() ? 1 : 0);
                                            properties.put("binary", file.isBinary() ? 1 : 0);
                                            properties.put("errorOnExists", file.isErrorOnExists() ? 1 : 0);
                                            properties.put("passive", file.isPassive() ? 1 : 0);
                                            properties.put("password", file.getPassword());
                                            properties.put("username", file.getUsername());
                                            properties.put("secure", file.isSecure() ? 1 : 0);
                                            properties.put("temporary", file.isTemporary() ? 1 : 0);
                                            properties.put("timeout", file.getTimeout());
                                            properties.put("validateConnections",
                                                    file.isValidateConnection() ? 1 : 0);
                                        }
                                        ConnectorV2x connector2x = new ConnectorV2x(connector.getName(), properties);
                                        TransformerV2x transformer2x = new TransformerV2x();
                                        transformer2x.setInboundProtocol(connector.getTransformer().getInboundDataType());
                                        transformer2x
                                                .setOutboundProtocol(connector.getTransformer().getOutboundDataType());
                                        // Inbound properties are built from the connector
                                        // properties together with the inbound serialization
                                        // properties. Outbound properties are built from that
                                        // inbound result, not from the connector properties
                                        // directly.
                                        Properties inboundProperties = syncProperties(properties,
                                                connector.getTransformer().getInboundProperties()
                                                .getSerializationProperties().getProperties());
                                        transformer2x.setInboundProperties(inboundProperties);
                                        transformer2x.setOutboundProperties(syncProperties(inboundProperties,
                                                connector.getTransformer().getOutboundProperties()
                                                .getSerializationProperties().getProperties()));
                                        transformer2x.setSteps(connector.getTransformer().getSteps());
                                        connector2x.setTransformer(transformer2x);
                                        connector2x.setFilter(connector.getFilter());
                                        connector2x.setTransportName(connector.getTransportName());
                                        connector2x.setVersion(CURRENT_VERSION);
                                        // Connectors built from the backup are always added in
                                        // destination mode.
                                        connector2x.setMode(Mode.valueOf("DESTINATION"));
                                        if (disableConnector) {
                                            connector2x.setEnabled(false);
                                        }
                                        newConnector = (Node) getNode(new StringReader(stream.toXML(connector2x)),
                                                "//*", XPathConstants.NODE);
                                    }
                                }
                                // newConnector is non-null on every 3x path and on the 2x path
                                // whenever connector is non-null.
                                if (null != newConnector) {
                                    // importNode copies the line break, so the same text node can
                                    // be reused across the branches below.
                                    Text lineBreak = anchorNode.getOwnerDocument().createTextNode("\n\t");
                                    // The flag must equal "true" exactly, since the comparison is
                                    // case-sensitive. Appending takes priority over insertFirst,
                                    // so a channel listed in insertFirstChannels is still appended
                                    // at the end of the anchor's parent when its flag is "true".
                                    if (appendFlags[i].equals("true")) {
                                        anchorNode.getParentNode()
                                                .appendChild(anchorNode.getOwnerDocument().importNode(newConnector, true));
                                        anchorNode.getParentNode()
                                                .appendChild(anchorNode.getOwnerDocument().importNode(lineBreak, true));
                                    } else if (insertFirst) {
                                        // Both nodes are inserted before the current first child.
                                        // The line break goes in second, so the final order is
                                        // line break, then connector, then the old first child.
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(newConnector, true),
                                                anchorNode.getParentNode().getFirstChild());
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(lineBreak, true),
                                                anchorNode.getParentNode().getFirstChild());
                                    } else {
                                        // The connector is inserted before the anchor and the line
                                        // break after that, giving connector, line break, anchor.
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(newConnector, true),
                                                anchorNode);
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(lineBreak, true),
                                                anchorNode);
                                    }
                                    // channelXml is replaced only after a successful insertion, so
                                    // skipped connectors leave it as it was.
                                    StringWriter channelWriter = new StringWriter();
                                    generateTransformer(anchorNode.getOwnerDocument(), channelWriter);
                                    // This strips every class="map" attribute in the whole
                                    // channel, not only the ones added to the rule data above. It
                                    // also rewrites any version="3.4.2" attribute to
                                    // CURRENT_VERSION, so the serialized connectors carry the
                                    // target version.
                                    channelXml = channelWriter.toString().replaceAll("class=\"map\"", "")
                                            .replaceAll("version=\"3.4.2\"", "version=\"" + CURRENT_VERSION + "\"");
                                }
                                log.info("END add connector from interface backup");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends all remaining groups. The caller receives channelXml as it
                // stood after the last completed insertion, and the error is recorded against
                // channelLib.
                log.error("There is an error in addConnectorByName: " + e.getMessage());
                addErrorList(channelLib, e, RSConstants.ERROR_MERGE, errorList);
            }
        }
        log.info("addConnectorByName method END");
        return channelXml;
    }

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

					// Clears the collected enabled value and script text so the next connector starts from empty.
					enabledTagContent.setLength(0);
					messagePropertyScriptContent.setLength(0);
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
				Node matchedNode = (Node) getNode(new StringReader(channelContent), removeStartExpression, XPathConstants.NODE);
				if (null != matchedNode) {
					NodeList destScripts = (NodeList) getNodeByExpression(matchedNode, "./ancestor::connector/transformer/steps/step/script", XPathConstants.NODESET);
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
						Node connectorNode = matchedNode.getParentNode().getParentNode();
						Document newDoc = connectorNode.getOwnerDocument();
						XPath xpath = XPathFactory.newInstance().newXPath();
						String tagString = xpath.evaluate("./enabled", connectorNode);
						if (StringUtils.isNotBlank(tagString)) {
							enabledContents.append(tagString);
						}
						Node messagePropertyNode = (Node) getNodeByExpression(matchedNode, removeStartExpression + propertyExpression, XPathConstants.NODE);
						if (messagePropertyNode != null) {
							messagePropertyContents.append(messagePropertyNode.getTextContent());
						}
						connectorNode.getParentNode().removeChild(connectorNode);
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
					Node matchedNode = (Node) getNode(new StringReader(channelContent), theFormattedExpr, XPathConstants.NODE);
					if (null != matchedNode) {
						Node connectorNode = matchedNode.getParentNode().getParentNode();
						Document newDoc = connectorNode.getOwnerDocument();
						connectorNode.getParentNode().removeChild(connectorNode);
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
									"var errorCount = channelMap.get('Error_Count_For_Sending_Alert_Destination');var response = COMMON_UTIL_Route_Queued_Messages(connectorMessage.getConnectorName(), '%s', true, errorCount);" },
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
		// new matcher over the edited buffer then resumes right after the edited match.
		while (theMatcher.find(indexOfBeginText)) {
			channelContentStr.replace(theMatcher.start(), theMatcher.end(), theMatcher.group().replaceFirst(replaceExpr, ""));
			indexOfBeginText = theMatcher.start() + theMatcher.group().replaceFirst(replaceExpr, "").length();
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
			// Only the key, group 1, is replaced.
			channelContentStr.replace(theMatcher2.start(1), theMatcher2.end(1), "channelId");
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
	/**
	 * Upgrade Properties of SourceConnector IF source connector name :"INBOUND
	 * ASYNC FAILURE PROCESSOR"
	 * 
	 * @param interfaceBackupPath
	 * @param mergedChannel
	 * @return
	 */
	public static String upgradeSourceConnectorInboundAsyncFailure(String interfaceBackupPath, String mergedChannel,
			String interfaceName) {

		log.info("upgradeDeployScriptInboundHL7Async method BEGIN");
		if (validateStringInput(mergedChannel, interfaceBackupPath)) {
			try {
				// The translate call upper-cases the channel name, so the match ignores letter
				// case.
				String filterRootPath = "//serverConfiguration/channels/channel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INBOUND ASYNC FAILURE PROCESSOR']/ancestor::channel/sourceConnector";
				Node backupSourceConnectorNode = (Node) getNode(new FileReader(interfaceBackupPath), filterRootPath,
						XPathConstants.NODE);

				// look for a JavaScript Reader source connector in the merged
				// channel
				String connectorPath = null;
				if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)) {
					connectorPath = "//channel/sourceConnector/transportName/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'JAVASCRIPT READER']";
				} else {
					connectorPath = "//sourceConnector/transportName/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'JAVASCRIPT READER']";
				}
				Node currentReaderTransport = (Node) getNode(new StringReader(mergedChannel), connectorPath,
						XPathConstants.NODE);

				// This only acts when the backup has the failure-processor channel and the merged
				// channel has no JavaScript Reader source yet. Otherwise the merged channel is
				// returned as given, so a second run changes nothing.
				if (null != backupSourceConnectorNode && null == currentReaderTransport) {
					log.info("Channel INBOUND ASYNC FAILURE PROCESSOR in interface backup is existing");

					XStream xstream = new XStream(new Xpp3Driver());
					xstream.setMode(XStream.NO_REFERENCES);

					xstream.alias("com.solvelix.connect.connectors.js.JavaScriptReceiverProperties",
							JavaScriptReceiverPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypeProperties",
							HL7v2DataTypePropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationProperties",
							HL7v2SerializationPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationProperties",
							HL7v2DeserializationPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchProperties",
							HL7v2BatchPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationProperties",
							HL7v2ResponseGenerationPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationProperties",
							HL7v2ResponseValidationPropertiesCustom.class);
					xstream.alias("sourceConnector", ConnectorV311.class);
					xstream.processAnnotations(new Class[] { StepV311.class, TransformerV311.class, FilterV2x.class });
					xstream.registerConverter(new PropertiesConverter());

					// mark filter rule data as <data class="map">
					NodeList dataList = (NodeList) getNodeByExpression(backupSourceConnectorNode, "./filter/rules/rule/data",
							XPathConstants.NODESET);
					// Tagging each rule data element with class="map" lets XStream read it as a
					// map. The attribute is removed from the output again after toXML.
					for (int i = 0; i < dataList.getLength(); i++) {
						((Element) dataList.item(i)).setAttribute("class", "map");
					}

					StringWriter documentOutputString = new StringWriter();
					generateTransformer(backupSourceConnectorNode, documentOutputString);

					ConnectorV311 connector = (ConnectorV311) xstream.fromXML(documentOutputString.toString());
					// The cast assumes the backup connector carries JavaScriptReceiverProperties.
					// Any other type throws here, and the error is recorded by the catch below.
					JavaScriptReceiverPropertiesCustom jsProperties = (JavaScriptReceiverPropertiesCustom) connector
							.getProperties();
					PollConnectorPropertiesCustom pollProperties = jsProperties.getPollConnectorProperties();

					if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332) || CURRENT_VERSION.equals(V342)) {
						// This sets a JVM-wide system property, and it stays set after the method
						// returns.
						System.setProperty("SOLVELIX_VERSION", CURRENT_VERSION);

						// Only the fields copied below are carried over. Everything else keeps the
						// defaults of the new objects.
						ConnectorV311 newConnector = new ConnectorV311(connector.getName());
						newConnector.setMetaDataId(connector.getMetaDataId());

						JavaScriptReceiverPropertiesV302Custom t = new JavaScriptReceiverPropertiesV302Custom();

						t.getPollConnectorProperties().setPollingFrequency(pollProperties.getPollingFrequency());
						t.getPollConnectorProperties().setPollingHour(pollProperties.getPollingHour());
						t.getPollConnectorProperties().setPollingMinute(pollProperties.getPollingMinute());
						t.getPollConnectorProperties().setPollingType(pollProperties.getPollingType());
						t.setScript(jsProperties.getScript());
						newConnector.setProperties(t);

						newConnector.setTransformer(connector.getTransformer());
						newConnector.setFilter(connector.getFilter());
						newConnector.setMode(connector.getMode());
						newConnector.setEnabled(connector.isEnabled());
						newConnector.setWaitForPrevious(connector.isWaitForPrevious());
						newConnector.setTransportName(connector.getTransportName());

						// The name is re-aliased so toXML writes the V302 properties under the
						// JavaScriptReceiverProperties class name.
						xstream.alias("com.solvelix.connect.connectors.js.JavaScriptReceiverProperties",
								JavaScriptReceiverPropertiesV302Custom.class);

						// substitute new sourceConnector into interface channel
						String expression = "(?ms)<sourceConnector[ ]*(version=\"[\\d\\.]+\")?[ ]*>.*</sourceConnector>";
						StringBuilder result = new StringBuilder(mergedChannel);
						Pattern p = Pattern.compile(expression);
						Matcher matcher = p.matcher(result);
						if (matcher.find()) {
							// The markers added before parsing are stripped again, and the version
							// attribute written by XStream is rewritten to 3.0.2.
							result.replace(matcher.start(), matcher.end(), xstream.toXML(newConnector)
									.replaceAll("version=\"3.3.2\"", "version=\"3.0.2\"").replaceAll("class=\"map\"", ""));
						}
						return result.toString();
					} else {
						xstream.registerConverter(new PropertiesConverter());
						xstream.alias("sourceConnector", ConnectorV2x.class);

						Properties connectorProperties = new Properties();
						connectorProperties.put("DataType", connector.getTransportName());

						connectorProperties.put("host", "sink");

						connectorProperties.put("pollingType", pollProperties.getPollingType());
						connectorProperties.put("pollingTime", pollProperties.getPollingHour());
						connectorProperties.put("pollingFrequency", pollProperties.getPollingFrequency());
						connectorProperties.put("script", jsProperties.getScript());

						ConnectorV2x connectorV2x = new ConnectorV2x(connector.getName(), connectorProperties);

						TransformerV2x transformerV2x = new TransformerV2x();
						transformerV2x.setSteps(connector.getTransformer().getSteps());
						transformerV2x.setInboundTemplate(connector.getTransformer().getInboundTemplate());
						transformerV2x.setOutboundTemplate(connector.getTransformer().getOutboundTemplate());
						transformerV2x.setInboundProtocol(connector.getTransformer().getInboundDataType());
						transformerV2x.setOutboundProtocol(connector.getTransformer().getOutboundDataType());

						Properties transformerProperties = new Properties();
						transformerProperties
								.putAll(connector.getTransformer().getInboundProperties().getSerializationProperties().getProperties());
						transformerProperties.put("convertLFtoCR", true);
						transformerV2x.setInboundProperties(transformerProperties);

						transformerProperties = new Properties();
						transformerProperties
								.putAll(connector.getTransformer().getOutboundProperties().getSerializationProperties().getProperties());
						transformerProperties.put("convertLFtoCR", true);
						transformerV2x.setOutboundProperties(transformerProperties);

						connectorV2x.setFilter(connector.getFilter());
						connectorV2x.setTransformer(transformerV2x);
						connectorV2x.setTransportName(connector.getTransportName());
						connectorV2x.setMode(connector.getMode());
						connectorV2x.setEnabled(connector.isEnabled());
						connectorV2x.setVersion(CURRENT_VERSION);

						// The 3.1.1 version attribute and the map markers are removed from the
						// serialized connector.
						return xstream.toXML(connectorV2x).replaceAll("version=\"3.1.1\"", "").replaceAll("class=\"map\"",
								"");

					}
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeDeployScriptInboundHL7Async: " + e.getMessage());
				addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
			}

		}

		log.info("upgradeDeployScriptInboundHL7Async method BEGIN");
		return mergedChannel;
	}

	/**
	 * Append additional configuration into deploy script
	 *
	 * @param interfaceBackupPath
	 *            File Path of interface backup
	 * @param mergedChannel
	 *            Merged channel XML content
	 * @return {String}
	 */
	public static String upgradeDeployScriptInboundAsyncFailure(String interfaceBackupPath, String mergedChannel,
			String interfaceName) {

		log.info("upgradeDeployScriptInboundAsyncFailure method BEGIN");
		if (validateStringInput(interfaceBackupPath, mergedChannel)) {
			try {
				String interfacePath = "//serverConfiguration/channels/channel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INBOUND ASYNC FAILURE PROCESSOR']/ancestor::channel/deployScript";
				// The pattern spans the whole destinationId/channelPort block, through the brace
				// after throw(destinationIdError). It is used to extract the block from the backup
				// and also to check whether the merged channel already has it, so repeated runs do
				// not add it twice.
				String expresion = "(?ms)var[ \\t]+destinationId.*var[ \\t]+destinationIdError.*var[ \\t]+channelPort.*var[ \\t]+channelPortError.*COMMON_UTIL_GetChannelId.*if[ \\t]*\\(destinationIdError[ \\t]*==[ \\t]*''\\).*if[ \\t]*\\(channelPortError[ \\t]*==[ \\t]*''\\).*globalChannelMap.*else.*throw\\(channelPortError\\);.*else.*throw\\(destinationIdError\\);[ \\t\\r\\n]*\\}{1}";
				Node backupDeployScriptNode = (Node) getNode(new FileReader(interfaceBackupPath), interfacePath,
						XPathConstants.NODE);
				// With no deployScript in the backup, the merged channel is returned unchanged.
				if (null == backupDeployScriptNode) {
					log.info("There is no deployScript in interface backup file");
					return mergedChannel;
				}

				// #Get value of deployScript in
				// "INBOUND ASYNC FAILURE PROCESSOR"
				String value = backupDeployScriptNode.getTextContent();
				Pattern pattern = Pattern.compile(expresion);
				Matcher matcher = pattern.matcher(value);
				String scriptToAppend = null;
				if (matcher.find()) {
					log.info("Current version: " + CURRENT_VERSION);

					// For these versions the merged channel is a channel document, and the block
					// is put in front of its deployScript text. In the else branch the whole
					// merged string is treated as script text and the block is put in front of it.
					if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332) || CURRENT_VERSION.equals(V342)) {
						Node unconfigDeployScriptNode = (Node) getNode(new StringReader(mergedChannel),
								"//channel/deployScript", XPathConstants.NODE);

						if (null != unconfigDeployScriptNode
								&& !pattern.matcher(unconfigDeployScriptNode.getTextContent()).find()) {
							log.info("Append value of deployScript in interface backup into current channel");

							scriptToAppend = matcher.group();
							unconfigDeployScriptNode
									.setTextContent(scriptToAppend + "\n" + unconfigDeployScriptNode.getTextContent());

							StringWriter textWriter = new StringWriter();
							// The whole owner document is serialized, not just the deployScript
							// node.
							generateTransformer(unconfigDeployScriptNode.getOwnerDocument(), textWriter);
							return textWriter.toString();

						} else {
							log.info("upgradeDeployScriptInboundAsyncFailure method END");
							return mergedChannel;

						}
					} else {
						if (!Pattern.compile(expresion).matcher(mergedChannel).find()) {
							log.info("Append value of deployScript in interface backup into current channel");
							log.info("upgradeDeployScriptInboundAsyncFailure method END");
							return matcher.group() + "\n" + mergedChannel;
						}
					}
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeDeployScriptInboundAsyncFailure: " + e.getMessage());
				addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}

		log.info("upgradeDeployScriptInboundAsyncFailure method END");
		return mergedChannel;
	}

	/**
	 * Copy the "ORU DESTINATION" filter rule from the interface backup into
	 * the filters of every destination other than the last destination
	 * 
	 * @param mergedChannel
	 * @param interfaceName
	 * @param interfaceBackupPath
	 * @return
	 */
	public static String addResendFilter(String mergedChannel, String interfaceName, String interfaceBackupPath,
			String[] targetFilterRuleXPathArr, String[] sourceFilterRuleXPathArr, String[] sourceDestinationNodeXPathArr,
			String[] targetDestinationNodeXPathArr, String[] targetDestinationNodeNextFilterXPathArr) {

		log.info("addFilteredCaseFilter method BEGIN");
		if (validateStringInput(mergedChannel, interfaceBackupPath)
				&& validateStringArrInput(targetFilterRuleXPathArr, sourceFilterRuleXPathArr, sourceDestinationNodeXPathArr,
						targetDestinationNodeXPathArr, targetDestinationNodeNextFilterXPathArr)) {
			try {
				// The XPath arrays are read in parallel by index. Each of them must be at least as
				// long as targetDestinationNodeXPathArr.
				for (int i = 0; i < targetDestinationNodeXPathArr.length; i++) {
					NodeList targetFilterNodeList = (NodeList) getNode(new StringReader(mergedChannel),
							targetFilterRuleXPathArr[i], XPathConstants.NODESET);
					Node sourceFilterNode = (Node) getNode(new FileReader(interfaceBackupPath),
							sourceFilterRuleXPathArr[i], XPathConstants.NODE);

					// The method returns early when a target path finds nothing. Edits from
					// earlier indexes are already in mergedChannel and are kept.
					if (null == targetFilterNodeList || targetFilterNodeList.getLength() == 0) {
						log.info("There is no child node in: " + mergedChannel);
						log.info("transformXml method END");
						return mergedChannel;
					}

					Node destinationNode = (Node) getNodeByExpression(sourceFilterNode,
							String.format(sourceDestinationNodeXPathArr[i], "ORU DESTINATION"), XPathConstants.NODE);
					if (null != destinationNode) {

						for (int j = 0; j < targetFilterNodeList.getLength(); j++) {
							// Filters whose text mentions LAST DESTINATION (any case) are left
							// untouched.
							if (!targetFilterNodeList.item(j).getTextContent().matches("(?is).*LAST DESTINATION.*")) {

								Node nextFilterNode = (Node) getNodeByExpression(targetFilterNodeList.item(j),
										targetDestinationNodeNextFilterXPathArr[i], XPathConstants.NODE);

								// The existing rule is removed first, so a repeated run replaces
								// it instead of duplicating it.
								if (null != nextFilterNode) {
									nextFilterNode.getParentNode().removeChild(nextFilterNode);
								}

								Node nextFilterNewNode = (Node) getNodeByExpression(
										targetFilterNodeList.item(j), targetDestinationNodeXPathArr[i],
										XPathConstants.NODE);
								// The target node is assumed to exist; if it does not, the
								// exception is recorded by the catch. importNode makes a deep
								// copy, because the source node belongs to the backup document.
								nextFilterNewNode.appendChild(nextFilterNewNode.getOwnerDocument().importNode(destinationNode, true));

								NodeList operator = (NodeList) getNodeByExpression(nextFilterNewNode,
										"./ancestor::filter/rules/rule/operator", XPathConstants.NODESET);
								// The first rule gets operator NONE and every later rule gets AND,
								// so all rules of the filter must hold together.
								for (int k = 0; k < operator.getLength(); k++) {
									if (k == 0) {
										operator.item(k).setTextContent("NONE");
									} else {
										operator.item(k).setTextContent("AND");
									}

								}
							}

						}
					}
					// The result is serialized after every index, and the next index parses it
					// again, so each index sees the edits of the ones before it.
					StringWriter textWriter = new StringWriter();
					generateTransformer(targetFilterNodeList.item(0).getOwnerDocument(), textWriter);
					mergedChannel = textWriter.toString();
				}

			} catch (Exception e) {
				log.error("There is an error in addFilteredCaseFilter: " + e.getMessage());
				addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}

		log.info("addFilteredCaseFilter method END");
		return mergedChannel;
	}

	/**
	 * Add transformer steps from the interface backup where the current
	 * channel has none
	 * 
	 * @return String
	 */
	public static String addTransformerIfEmpty(String mergedChannel, String interfaceName, String interfaceBackupPath,
			String[] targetTransformerXPathArr, String[] targetTransformerChannelXPathArr, String[] sourceTransformerReplaceXPathArr, String[] appendAtEndArr) {
		
		// Invalid input returns the channel unchanged, without logging and without an error entry.
		if (StringUtils.isEmpty(mergedChannel) || StringUtils.isEmpty(interfaceBackupPath) || ArrayUtils.isEmpty(targetTransformerXPathArr)
				|| ArrayUtils.isEmpty(sourceTransformerReplaceXPathArr) || ArrayUtils.isEmpty(targetTransformerChannelXPathArr)) {
			return mergedChannel;
		}
		
		
		log.info("addTransformerIfEmpty method BEGIN");
		try {
			boolean flagBefore  = false;
			Node currentTransformerNode = null;
			Node rootNode = (Node) getNode(new StringReader(mergedChannel), "//*", XPathConstants.NODE);
			
			for (int i = 0; i < targetTransformerChannelXPathArr.length; i++) {
				currentTransformerNode = (Node) getNodeByExpression(rootNode, targetTransformerChannelXPathArr[i], XPathConstants.NODE);
				
				// A step is added only when the target channel path finds nothing, meaning the
				// step is absent.
				if (currentTransformerNode == null) {
					Node targetTransformerNodeFromInterface = (Node) getNode(new FileReader(interfaceBackupPath),
							targetTransformerXPathArr[i], XPathConstants.NODE);
							
					if (null != targetTransformerNodeFromInterface) {

						currentTransformerNode = (Node) getNodeByExpression(rootNode, sourceTransformerReplaceXPathArr[i], XPathConstants.NODE);

						if (currentTransformerNode != null) {

							log.info("addTransformerIfEmpty:  Add targetTransformerNodeFromInterface");

							// When appendAtEndArr is "true", or the container has no children, the
							// step goes at the end.
							if (!appendAtEndArr[i].equals("true") && currentTransformerNode.getFirstChild() != null) {
								
								if(flagBefore) {
									currentTransformerNode.insertBefore(currentTransformerNode.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true),
											currentTransformerNode.getFirstChild());
								}
								else {
									// Otherwise the step is inserted before the node that precedes
									// the last child. If that node is null, DOM insertBefore
									// appends at the end instead.
									currentTransformerNode.insertBefore(currentTransformerNode.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true),
											currentTransformerNode.getLastChild().getPreviousSibling());
								}
							} else {
								currentTransformerNode.appendChild(
										currentTransformerNode.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true));
							}

							log.info("addTransformerIfEmpty:  Re-index sequence number of step after adding");

							// Renumber all steps from 0.
							NodeList allStepNode = (NodeList) getNodeByExpression(currentTransformerNode,
									RSConstants.path_Step_SequenceNumber, XPathConstants.NODESET);

							int stepCount = 0;

							// All steps are renumbered 0..n-1 in document order, and stepCount
							// counts them. For example, three steps become 0, 1, 2 with
							// a count of 3.
							for (int j = 0; j < allStepNode.getLength(); j++) {
								stepCount++;
								allStepNode.item(j).setTextContent("" + j);
							}

							// The added step is the only one: take templates,
							// data types and properties from the interface
							// backup as well
							if (stepCount == 1) {
								Document destinationDocument = currentTransformerNode.getOwnerDocument();
								Node targetInboundTemplate = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./inboundTemplate",
										XPathConstants.NODE);
								Node targetOutboundTemplate = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./outboundTemplate",
										XPathConstants.NODE);

								if (targetInboundTemplate != null && targetOutboundTemplate != null) {
									log.info("Add inboundTemplate /outbound Template ");
									// The templates are appended, not replaced, and only when the
									// backup has both of them.
									currentTransformerNode.getParentNode().appendChild(
											destinationDocument.importNode(targetInboundTemplate, true));
									currentTransformerNode.getParentNode().appendChild(
											destinationDocument.importNode(targetOutboundTemplate, true));
								}

								Node targetInboundDataType = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./inboundDataType",
										XPathConstants.NODE);
								Node targetOutboundDataType = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./outboundDataType",
										XPathConstants.NODE);

								if (targetInboundDataType != null && targetOutboundDataType != null) {
									log.info("Add new inboundDataType/outboundDataType ");
									// replaceChild needs the current transformer to already hold
									// this element. If it does not, the call throws and the error
									// is recorded.
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetInboundDataType, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./inboundDataType",
													XPathConstants.NODE));
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetOutboundDataType, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./outboundDataType",
													XPathConstants.NODE));

								}

								Node targetInboundProperties = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./inboundProperties",
										XPathConstants.NODE);
								Node targetOutboundProperties = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./outboundProperties",
										XPathConstants.NODE);

								if (targetInboundProperties != null && targetOutboundProperties != null) {
									log.info("Add new inboundProperties/outboundProperties ");
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetInboundProperties, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./inboundProperties",
													XPathConstants.NODE));
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetOutboundProperties, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./outboundProperties",
													XPathConstants.NODE));

								}

							}

						}
					}

				}
				// rootNode stays the same document across indexes, so the edits from every index
				// add up in the serialized output.
				StringWriter textWriter = new StringWriter();
				generateTransformer(rootNode, textWriter);
				mergedChannel = textWriter.toString();
				
			}
		} catch (Exception e) {
			log.error("There is an error in addTransformerIfEmpty: " + e.getMessage());
			addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
		}

		log.info("addTransformerIfEmpty method END");
		return mergedChannel;
	}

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
									.matches("(?is).*LAST DESTINATION.*")) {

								// Any existing filter at removeFilterLocation is removed first, so
								// a rerun replaces the filter instead of adding a second one.
								Node removeFilterNodeExists = (Node) getNodeByExpression(curNode, removeFilterLocation[i], XPathConstants.NODE);
								if (null != removeFilterNodeExists) {
									Node parent = removeFilterNodeExists.getParentNode();
									parent.removeChild(removeFilterNodeExists);
								}

								Node target = (Node) getNodeByExpression(curNode, addFilterLocation[i],
										XPathConstants.NODE);

								Document tarDoc = target.getOwnerDocument();
								Node newTarget = tarDoc.importNode(newFilterNode, true);
								target.appendChild(newTarget);

								// Update operator
								NodeList operatorList = (NodeList) getNodeByExpression(target, "./ancestor::filter/rules/rule/operator",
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
								NodeList sequenceList = (NodeList) getNodeByExpression(target, "./ancestor::filter/rules/rule/sequenceNumber",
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


    
	/**
	 * Applies regex rules to the text of nodes in an export. Rule i uses expression[i], find[i]
	 * and replace[i], so expression and replace must be at least as long as find. Rules whose node
	 * is not found are skipped.
	 */
	public static String upgradeDestinationScript(String export, String channelName,
			String[] expression, String[] find, String[] replace) 
	{
		log.info("upgradeDestinationScript method BEGIN");
		String updatedExport = export;

        if (!StringUtils.isEmpty(export)
				&& ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(find)
				&& ArrayUtils.isNotEmpty(replace)) {
			try {
				Node sourceInterface = getNode(new StringReader(export),
						"//*", XPathConstants.NODE);
				for (int i = 0; i < find.length; i++) {
					Node originalNode = getNodeByExpression(sourceInterface,
							expression[i], XPathConstants.NODE);
					if (originalNode != null) {
						String nodeText = originalNode.getTextContent();
						// find[i] is a regex and replace[i] a replacement string, so "$1" in
						// replace inserts a group and a literal "$" or "\" must be escaped.
						nodeText = nodeText.replaceAll(find[i], replace[i]);
						originalNode.setTextContent(nodeText);
						StringWriter exportWriter = new StringWriter();
						// Re-serialised after each applied rule, so if a later rule throws, the
						// returned export still holds every rule applied before it.
						generateTransformer(sourceInterface, exportWriter);
						updatedExport = exportWriter.toString();
					}	
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeDestinationScript: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeDestinationScript method END");
		return updatedExport;
	}

	/**
	 * Like upgradeDestinationScript, but rule i is skipped when condition[i] already matches the
	 * node text, so a condition that matches the replaced text keeps a rerun from applying the
	 * edit twice.
	 */
	public static String upgradeScriptWithCondition(String export,
			String channelName, String[] expression, String[] find,
			String[] replace, String[] condition) 
	{
		log.info("upgradeScriptWithCondition method BEGIN: " + channelName);
		String updatedExport = export;

        if (!StringUtils.isEmpty(export)
				&& ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(find)
				&& ArrayUtils.isNotEmpty(replace)
				&& ArrayUtils.isNotEmpty(condition)) {
			try {
				Node sourceInterface = getNode(new StringReader(updatedExport),
						"//*", XPathConstants.NODE);
				
				for (int i = 0; i < find.length; i++) {
					Node originalNode = getNodeByExpression(sourceInterface,
							expression[i], XPathConstants.NODE);
					
					if (originalNode != null) {
						String nodeText = originalNode.getTextContent();
						Pattern p = Pattern.compile(condition[i]);
						Matcher m = p.matcher(nodeText);
						boolean isConditionPassed = false;
						// Only whether a match exists matters; the loop stops at the first one.
						while (m.find()) {
							isConditionPassed = true;
							break;
						}

						// When required to update script
						if (!isConditionPassed) {
							if (find[i].contains("(?ims).*") || find[i].contains("(?s).*"))
							{
								// A DOTALL ".*" pattern can consume the whole text, and replaceAll
								// would then also match the empty string at the end, e.g.
								// "abc".replaceAll("(?s).*", "X") gives "XX"; replaceFirst gives
								// "X".
								nodeText = nodeText.replaceFirst(find[i],replace[i]);
							}
							else
							{	
								nodeText = nodeText.replaceAll(find[i], replace[i]);
							}
							originalNode.setTextContent(nodeText);
							StringWriter exportWriter = new StringWriter();
							generateTransformer(sourceInterface, exportWriter);
							updatedExport = exportWriter.toString();
						}
					}
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeScriptWithCondition: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeScriptWithCondition method END");
		return updatedExport;
	}

	/**
	 * Replaces a node's text with the text of a node taken from the interface XML file, unless
	 * condition[i] already matches the current text.
	 */
	public static String overrideScriptWithCondition(String export,
			String channelName, String xmlInterfacePath, String[] expression,
			String[] condition, String[] interfaceExpression) 
	{
		log.info("overrideScriptWithCondition method BEGIN: " + channelName);
		String updatedExport = export;

		if (!StringUtils.isEmpty(export)
				&& !StringUtils.isEmpty(xmlInterfacePath)
				&& ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(condition)
				&& ArrayUtils.isNotEmpty(interfaceExpression)) {
			try {
				Node sourceInterface = getNode(new StringReader(updatedExport),
						"//*", XPathConstants.NODE);
				Node originalNode = null;
				Node interfaceNode = null;
				for (int i = 0; i < condition.length; i++) {
					log.info("Get existDestinationScript start");
					originalNode = getNodeByExpression(sourceInterface,
							expression[i], XPathConstants.NODE);
					log.info("Get existDestinationScript end");
					if (originalNode != null) {
						String nodeText = originalNode.getTextContent();
						Pattern p = Pattern.compile(condition[i]);
						Matcher m = p.matcher(nodeText);
						boolean isConditionPassed = false;
						while (m.find()) {
							isConditionPassed = true;
							break;
						}

						// When required to update script
						if (!isConditionPassed) {
							// interfaceExpression[i] is evaluated against the interface file, not
							// the export, and that file is read again for each rule that needs it.
							interfaceNode = getNode(new FileReader(
									xmlInterfacePath), interfaceExpression[i],
									XPathConstants.NODE);
							log.info("Get Node interface");
							if (interfaceNode != null) {
								log.info("overrideScriptWithCondition: Update latest code from interface");
								// setTextContent drops any child elements of the target and leaves
								// a single text node.
								originalNode.setTextContent(interfaceNode
										.getTextContent());
								StringWriter exportWriter = new StringWriter();
								generateTransformer(sourceInterface,
										exportWriter);
								updatedExport = exportWriter.toString();
							} else {
								log.info("Unable to get Node interface");
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("There is an error in overrideScriptWithCondition: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("overrideScriptWithCondition method END");
		return updatedExport;
	}

	/**
	 * Sets a node's text to updateValue[i] literally (not as a regex) unless skipCondition[i]
	 * already matches the current text. allowedChannels is indexed by i, so it needs one entry per
	 * expression.
	 */
	public static String upgradeSourceConnectorProperties(String export, String channelName, 
		String[] expression, String[] updateValue, String[] skipCondition, String[] allowedChannels)
	{
		log.info("upgradeSourceConnectorProperties method BEGIN");
		String updatedExport = export;
		if (!StringUtils.isEmpty(export) && ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(skipCondition)
				&& ArrayUtils.isNotEmpty(updateValue)) {
			try {			
				Node sourceInterface = null;
				Node originalNode = null;
				sourceInterface = getNode(new StringReader(export),
						"//*", XPathConstants.NODE);

				for (int i = 0; i < expression.length; i++) {	
					// An empty allowedChannels entry applies the rule to every channel.
					if (StringUtils.isEmpty(allowedChannels[i]) || channelName.equals(RSConstants.ALLOWPARALLEL) || channelName.equals(allowedChannels[i]))
					{		
						originalNode = getNodeByExpression(sourceInterface,
								expression[i], XPathConstants.NODE);
					
						if (null != originalNode) {
							String nodeText = originalNode.getTextContent();
							Pattern p = Pattern.compile(skipCondition[i]);
							Matcher m = p.matcher(nodeText);
							boolean skipUpdate = false;
							while (m.find()) {
								skipUpdate = true;
								break;
							}
					
							// When required to update script
							if (!skipUpdate) {
								originalNode.setTextContent(updateValue[i]);
								StringWriter exportWriter = new StringWriter();
								generateTransformer(sourceInterface, exportWriter);
								updatedExport = exportWriter.toString();
							}
						}
					}
					else
					{
						// A rule for another channel is skipped
						continue;
					}
				}
			} 
			catch (Exception e) 
			{
				log.error("There is an error in upgradeSourceConnectorProperties: "+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}	
		}
		log.info("upgradeSourceConnectorProperties method END");
		return updatedExport;
	}

    /**
     * Appends a new child, built from a value in the interface file, to a node of the export, only
     * for rules whose allowedChannels entry equals channelName exactly.
     */
    public static String addSourceConnectorProperties(String export, String channelName, String xmlInterfacePath, 
        String[] expressionSourceCon, String[] appendValue, String[] expressionFromNodeToModify, String[] allowedChannels) 
    {    	
        log.info("upgradeSourceConnectorProperties method BEGIN");
        String updatedExport = export;

        if (!StringUtils.isEmpty(export) && !StringUtils.isEmpty(channelName) && !StringUtils.isEmpty(xmlInterfacePath)
        		 && ArrayUtils.isNotEmpty(expressionSourceCon)
        		 && ArrayUtils.isNotEmpty(appendValue)
        		 && ArrayUtils.isNotEmpty(expressionFromNodeToModify)
        		 && ArrayUtils.isNotEmpty(allowedChannels)) {
	        try {	        		        	
	        	Node sourceInterface = null;
	        	String newNodeXml = "";
	        	// 2.0.1 and 2.2.1 exports get a named property element, e.g. appendValue "x" with
	        	// interface text "1" gives <property name="x">1</property>; 3.0.2, 3.1.1 and 3.3.2
	        	// get <processingThreads>1</processingThreads>.
	        	String propertyFormat="<property name=\"%s\">%s</property>";
	        	String formatProcessingThreads = "<processingThreads>%s</processingThreads>";

	        	sourceInterface = getNode(new StringReader(export),"//*", XPathConstants.NODE);
				        			        					
				Node targetNode = null;
				if (sourceInterface != null)
				{
					for( int i =0; i < expressionSourceCon.length; i++){
						//Perform the appendValue if allowedChannels matches to channelName
						if (channelName.equals(allowedChannels[i]))
						{         		
							Node appendNode = getNode(new FileReader(xmlInterfacePath), expressionSourceCon[i],XPathConstants.NODE);
							targetNode = getNodeByExpression(sourceInterface, expressionFromNodeToModify[i], XPathConstants.NODE);                        
							if (null == appendNode || null == targetNode)
							{
								continue;
							}
							String appendVal = appendNode.getTextContent();				
							// An empty value in the interface file adds nothing.
							if (!StringUtils.isEmpty(appendVal)) {         		
								if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221))
								{
									newNodeXml = String.format(propertyFormat, appendValue[i], appendVal);        			
								}
								else if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332))
								{
									newNodeXml = String.format(formatProcessingThreads, appendVal);
								}
								// The snippet is parsed into its own document, so it has to be
								// imported into the export's document before appending; DOM
								// rejects a node owned by another document.
								appendNode = getNode(new StringReader(newNodeXml),"//*", XPathConstants.NODE);
								targetNode.appendChild(targetNode.getOwnerDocument().importNode(appendNode,true));							
								StringWriter exportWriter = new StringWriter();
								generateTransformer(sourceInterface,exportWriter);
								updatedExport = exportWriter.toString();
							}
						}
					}
				}
	        }
            catch (Exception e) {
                log.error("There is an error in upgradeSourceConnectorProperties: " + e.getMessage());
                addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
            }	        
        }

        log.info("upgradeSourceConnectorProperties method END");
        return updatedExport;
    }
    
    /**
     * Rewrites every version="3.0.2", "3.1.1" or "3.3.2" anywhere in the export text to "3.4.2";
     * 2.x version attributes are left as they are.
     */
    private static String migrateClassInfo(String export) throws Exception
    {
        log.info("migrateClassInfo method BEGIN");
        String updatedExport = export;

        try {
            updatedExport = export.replaceAll("version=\"3.0.2\"","version=\"3.4.2\"");
            updatedExport = updatedExport.replaceAll("version=\"3.1.1\"","version=\"3.4.2\"");
            updatedExport = updatedExport.replaceAll("version=\"3.3.2\"","version=\"3.4.2\"");
        } 
        catch (Exception e)
        {
            log.error("There is an error in migrateClassInfo: " + e.getMessage());
            ArrayList<String> errDescList = new ArrayList<String>();
            errDescList.add(e.getMessage());
            RSError rsError = new RSError(RSConstants.ERROR_MERGE, errDescList, RSConstants.ERROR_DESC_MIRGATECLASSINFO,2);
            errorList.add(rsError);
        }
        
        log.info("migrateClassInfo method END");
        return updatedExport;
    }      
    
	/**
	 * For rule i, adds the interface step at interfacePath[i] to each container matched by
	 * containerPath[i] that has no node at path[i], so a rerun does not add a second copy.
	 * insertToFirstStep needs one entry per rule.
	 */
	public static String multipleAddTransformerIfEmpty(String export, String channelName, String xmlInterfacePath,
			String[] interfacePath, String[] containerPath, String[] path, 
			String[] transformerNamePath, String[] stepNamePath, String[] insertToFirstStep)
	{
		String updatedExport = export;
		
		if (!StringUtils.isEmpty(export)
				&& !StringUtils.isEmpty(xmlInterfacePath)
				&& ArrayUtils.isNotEmpty(containerPath)
				&& ArrayUtils.isNotEmpty(interfacePath)
				&& ArrayUtils.isNotEmpty(path)
				&& ArrayUtils.isNotEmpty(stepNamePath)
				&& ArrayUtils.isNotEmpty(transformerNamePath)) {
			log.info("multipleAddTransformerIfEmpty method BEGIN");
			try {
				Node sourceInterface = null;
				Node interfaceNode = null;
				NodeList listOf_originalTransformerContainerNode = null;
				Node originalTransformerContainerNode = null;

				sourceInterface = getNode(new StringReader(export),
						"//*", XPathConstants.NODE);
				
				Node existTransformerNode = null;
				Node targetTransformerNodeFromExport = null;
				// Never changed, so without insertToFirstStep the step is inserted before the last child
		        int insertAtFirstChild = 0;

				for (int i = 0; i < containerPath.length; i++) 
				{					
					// For transformerContainerpath, we get the transformer containers
					listOf_originalTransformerContainerNode = (NodeList) getNodeByExpression(
							sourceInterface, containerPath[i],
							XPathConstants.NODESET);
					
					if (listOf_originalTransformerContainerNode != null && listOf_originalTransformerContainerNode.getLength() > 0)
					{
						
						for (int x = 0; x < listOf_originalTransformerContainerNode.getLength(); x++)
						{
							originalTransformerContainerNode = listOf_originalTransformerContainerNode.item(x);
							// The step is only added when existTransformerNode is null
							existTransformerNode = getNodeByExpression(originalTransformerContainerNode,
									path[i], XPathConstants.NODE);
														
							// Get the transformer step from the interface file
							interfaceNode = getNode(new FileReader(
									xmlInterfacePath), interfacePath[i],
									XPathConstants.NODE);

							Node stepNameNode = getNodeByExpression(
									originalTransformerContainerNode, stepNamePath[i], XPathConstants.NODE);
							
							if (null == existTransformerNode && interfaceNode != null && stepNameNode != null)
							{
								//get the name on specific node path
								targetTransformerNodeFromExport = getNodeByExpression(
										originalTransformerContainerNode,transformerNamePath[i], XPathConstants.NODE);
								if (targetTransformerNodeFromExport != null)
								{
									log.info("multipleAddTransformerIfEmpty:  Add targetTransformerNodeFromInterface");								
									//Put the step first, or insert it among the existing steps
									if (insertToFirstStep[i].equals("true") || targetTransformerNodeFromExport.getFirstChild() == null) {
										targetTransformerNodeFromExport.insertBefore(targetTransformerNodeFromExport.getOwnerDocument().importNode(interfaceNode, true),
												targetTransformerNodeFromExport.getFirstChild());
									} else {
										if (insertAtFirstChild != 0) {
											targetTransformerNodeFromExport.insertBefore(
													targetTransformerNodeFromExport.getOwnerDocument().importNode(interfaceNode, true),
													targetTransformerNodeFromExport.getFirstChild());
										} else {
											// The step goes before the child preceding the last
											// one; in indented XML the last child is usually
											// whitespace. With a single child, getPreviousSibling
											// is null and insertBefore appends.
											targetTransformerNodeFromExport.insertBefore(
													targetTransformerNodeFromExport.getOwnerDocument().importNode(interfaceNode, true),
													targetTransformerNodeFromExport.getLastChild().getPreviousSibling());
										}
									}
									
									//Fix Sequence Number of the transformer steps
									log.info("multipleAddTransformerIfEmpty:  Re-index sequence number of step after adding");
									// Renumbers all steps 0, 1, 2, … in document order, e.g. three
									// steps get 0, 1, 2, and stepCount counts them.
									NodeList listOfSteps = (NodeList) getNodeByExpression(targetTransformerNodeFromExport,RSConstants.path_Step_SequenceNumber, XPathConstants.NODESET);
									int stepCount = 0; 
									for (int p = 0; p < listOfSteps.getLength(); p++) 
									{
										Node stepNode = listOfSteps.item(p);
										stepCount++;									
										stepNode.setTextContent(Integer.toString(p));
									}
									
									// With a single step, copy templates, data types and properties from the interface
									if(stepCount == 1){	
										
										Document ownerDoc = targetTransformerNodeFromExport.getOwnerDocument();
										
										// Looked up two levels above the interface step. Each
										// in/out pair is copied only when both halves exist;
										// templates are appended, while data types and properties
										// replace the export's existing children, which must be
										// present for replaceChild.
										Node inTemplate = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./inboundTemplate", XPathConstants.NODE);
										Node outTemplate = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./outboundTemplate", XPathConstants.NODE);
										
										if (inTemplate != null && outTemplate != null){
											log.info("Add inboundTemplate /outbound Template ");	
											targetTransformerNodeFromExport.getParentNode().appendChild(ownerDoc.importNode(inTemplate, true));
											targetTransformerNodeFromExport.getParentNode().appendChild(ownerDoc.importNode(outTemplate, true));
										}

										Node inboundDataType = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./inboundDataType", XPathConstants.NODE);
										Node outboundDataType = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./outboundDataType", XPathConstants.NODE);
										
										if (inboundDataType != null && outboundDataType != null){
											log.info("Add new inboundDataType/outboundDataType ");																
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(inboundDataType, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./inboundDataType", XPathConstants.NODE));									
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(outboundDataType, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./outboundDataType", XPathConstants.NODE));
										}									
										
										Node inboundProperties = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./inboundProperties", XPathConstants.NODE);
										Node outboundProperties = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./outboundProperties", XPathConstants.NODE);
										
										if (inboundProperties != null && outboundProperties != null) {
											log.info("Add new inboundProperties/outboundProperties ");																
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(inboundProperties, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./inboundProperties", XPathConstants.NODE));									
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(outboundProperties, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./outboundProperties", XPathConstants.NODE));
										}									
		
									}
								}
							}								
						}
					}
					// Serialised once per rule even when no container changed.
					StringWriter exportWriter = new StringWriter();
					generateTransformer(sourceInterface, exportWriter);
					updatedExport = exportWriter.toString();
				}
			} catch (Exception e) {
				log.error("There is an error in multipleAddTransformerIfEmpty: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
			log.info("multipleAddTransformerIfEmpty method END");
		}
		return updatedExport;
	}   
      
    /**
     * Rebuilds dependency and dependent ids for channelName from listDependencies by matching
     * names against listCurrentChannels. Does nothing once isChannelDependenciesMigrated is true.
     */
    public static String upgradeChannelDependentsDependencies(String export, String channelName, boolean isDependency) {
        log.info("upgradeChannelDependentsDependencies method BEGIN");
        String updatedExport = export;
        
        if (!StringUtils.isEmpty(export) && !StringUtils.isEmpty(channelName) && isChannelDependenciesMigrated == false) 
        {
                     
            try {
                int isDependencyIds = 0;
                int isDependentIds = 0;
             
                for (int i = 0; i < listDependencies.size(); i++) {

                	RSDependency rsDependency = listDependencies.get(i);
                	isDependencyIds = 0;
                	isDependentIds = 0;
                	// For every channel on the list, get the channel name that can match to channelName parameter
                    if (rsDependency.getChannelName().equals(channelName)) {

                        // Example: dependency names ["A"], current channels ["A","B"], ids
                        // ["id1","id2"] give <dependencyIds><string>id1</string></dependencyIds>.
                        // Names with no current channel are dropped; a name listed twice
                        // contributes both ids.
                        String newNodeDependencies = "<dependencyIds>";

                        ArrayList<String> dependencyName =  rsDependency.getDependencyName();
                        ArrayList<String> dependentName =  rsDependency.getDependentName();
                        
                        for(int j = 0; j < dependencyName.size(); j++ )
                        {
                        	for (int k = 0; k < listCurrentChannels.size(); k++)
                            {
                        		if (dependencyName.get(j).equals(listCurrentChannels.get(k)))
                        		{
                        			newNodeDependencies = newNodeDependencies + "<string>" + listCurrentChannelIds.get(k) + "</string>";
                        			if (isDependencyIds == 0)
                        			{
                        				isDependencyIds = 1;
                        			}
                        		}
                        	}    
                        }
                        newNodeDependencies = newNodeDependencies + "</dependencyIds>";
                        
                        String newNodeDependents = "<dependentIds>";
                        
                        for(int j = 0; j < dependentName.size(); j++ )
                        {
                        	
                        	for (int k = 0; k < listCurrentChannels.size(); k++)
                            {
                        		if (dependentName.get(j).equals(listCurrentChannels.get(k)))
                        		{
                        			newNodeDependents = newNodeDependents + "<string>" + listCurrentChannelIds.get(k) + "</string>";
                        			if (isDependentIds == 0)
                        			{
                        				isDependentIds = 1;
                        			}
                        		}
                        	}    
                        }
                        newNodeDependents = newNodeDependents + "</dependentIds>";

	                    // Edits the export as text: the empty self-closed tag is replaced if
	                    // present in exactly that form, otherwise the element is inserted before
	                    // every "</channel>", since String.replace changes all occurrences.
	                    if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
	                    		 || CURRENT_VERSION.equals(V342) || isDependency)
	                    {
	                    		if(isDependencyIds != 0)
		                    	{
	                    			if (updatedExport.contains("<dependencyIds/>"))
		                    		{
	                    				updatedExport = updatedExport.replace("<dependencyIds/>", newNodeDependencies);
		                    		}
	                    			else
	                    			{
	                    				updatedExport = updatedExport.replace("</channel>", newNodeDependencies + "</channel>");
	                    			}	                    			
		                    	}

		                    	if (isDependentIds != 0)
		                    	{
		                    		if (updatedExport.contains("<dependentIds/>"))
		                    		{

	                    				updatedExport = updatedExport.replace("<dependentIds/>", newNodeDependents);
		                    		}
	                    			else
	                    			{
	                    				updatedExport = updatedExport.replace("</channel>", newNodeDependents + "</channel>");
	                    			}	
		                    	}
	                    }
	                    else if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221) && !isDependency)
	                    {	
	                    	// Here the result is only the generated fragments, not the export, and
	                    	// "" when no id was found.
	                    	if (isDependencyIds != 0 && isDependentIds != 0)
	                    	{	
                    			updatedExport = newNodeDependencies + newNodeDependents;
	                    	}
	                    	else if(isDependencyIds != 0)
	                    	{
	                    		updatedExport = newNodeDependencies;
	                    	}
	                    	else if(isDependentIds != 0)
	                    	{
	                    		updatedExport = newNodeDependents;
	                    	}
	                    	else
	                    	{
	                    		updatedExport = "";
	                    	}
	                    }
                    }	                    

                }       
            } catch (Exception e) {

                log.error("There is an error in upgradeChannelDependentsDependencies: " + e.getMessage());
                addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
            }
            
        }
        
        log.info("upgradeChannelDependentsDependencies method BEGIN");
        return updatedExport;       
    }
}
