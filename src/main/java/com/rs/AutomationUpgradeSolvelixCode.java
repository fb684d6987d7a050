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

public class AutomationUpgradeSolvelixCode {

	private static final String DELIMITER_BETWEEN_A_SECTION = " __ ";

	private static final int RETURN_STATUS_ERROR_CODE = 1;
	private static final int RETURN_STATUS_SUCCESS_CODE = 0;
	
	private static String CURRENT_VERSION = "";

	private static String USER_NAME;

	private static String[] PASS_WORDS;

	private static String V201 = "2.0.1.5164";

	private static String V221 = "2.2.1.5861";

	private static String V302 = "3.0.2";

	private static String V311 = "3.1.1";

	private static String V332 = "3.3.2";

	private static String V342 = "3.4.2";

	private static Logger log = null;
	private static ArrayList<RSError> errorList = new ArrayList<RSError>();
	private static ArrayList<RSDependency> listDependencies = new ArrayList<RSDependency>();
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
			File log = new File(logFolder);
			result.mkdir();
			log.mkdir();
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
							.toUpperCase().equals("OUTBOUND DB TO DBXML")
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
						
						bufferedWriter_.flush();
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
			String currentAlertName = null;
			boolean hasAlertRemaining = false;
			ArrayList<String> listCurrentAlertName = new ArrayList<>();
			conn = createDBConnection(dbPath, errorList);
			queryInDB(conn, stmt, rs, rowSet,
					"SELECT * FROM ALERT");
			// The size check keeps next() from being called on an empty row set.
			while (rowSet.size()>0 && rowSet.next()){
				listCurrentAlertName.add(rowSet.getString("NAME"));
			}
			for (String string : listMissingAlerts) {
				currentAlertName = string;
				hasAlertRemaining = exactMatchInArrayList(currentAlertName,listCurrentAlertName);
				if(!hasAlertRemaining){
					exportAlertFromInterface(currentAlertName,destFolder,interfacePath,fileWriter_,bufferedWriter_,stringBuilder, version);
				}
				currentAlertName = null;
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
				bufferedWriter.flush();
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
	
}
