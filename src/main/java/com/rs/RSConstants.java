/*
 * Shared string and number constants used across the migration code: connector and channel names,
 * numeric result codes for merge, import, database and error cases, and their error messages. It
 * also holds pruning block size limits, polling settings and the property key names and values
 * used for pruner settings. Codes are plain strings, so callers compare them as text.
 */
package com.rs;

import com.rs.model.v332.PollingType;

public class RSConstants {

	/**
	 * Display names of connector types.
	 */
	public static String TCP_SENDER = "TCP Sender", FILE_WRITER = "File Writer", JAVASCRIPT_WRITER = "JavaScript Writer",
			TCP_SENDER_VER2x = "LLP Sender", HTTP_SENDER = "HTTP Sender";
	

	public static String ALLOWPARALLEL = "ALLOW PARALLEL CHANNELS";


	/**
	 * Channel names; each has a matching merge code and, except CHECK SOLVELIX HEALTH... see the
	 * groups below.
	 */
	public static String OUTBOUND_DB_DBXML = "OUTBOUND DB TO DBXML",
			INBOUND_HEALTH_CHECK = "CHECK SOLVELIX HEALTH",
			INBOUND_HL7_DBXML = "INBOUND HL7 TO DBXML",
			INBOUND_DBXML_DB = "INBOUND DBXML TO DB",
			OUTBOUND_DBXML_HL7XML = "OUTBOUND DBXML TO HL7 XML",
			OUTBOUND_HL7XML_HL7 = "OUTBOUND HL7 XML TO HL7",
			INBOUND_HL7_DBXML_ASYNC = "INBOUND HL7 TO DBXML ASYNC",
			INBOUND_AYSNC_FAILURE = "INBOUND ASYNC FAILURE PROCESSOR",
			OUTBOUND_HL7XML_JSON = "OUTBOUND HL7 XML TO JSON",
			HTTP_HL7_RECEIVER = "HTTP HL7 RECEIVER",
			CMD_SEND_APPOINTMENT = "CMD SEND APPOINTMENT",
			CMD_RECEIVE_RECEIPT = "CMD RECEIVE DELIVERY RECEIPTS",
			AMD_PATIENT_GATHERER = "AMD INBOUND - PATIENT UPDATES GATHERER",
			AMD_PATIENT_PROCESSOR = "AMD INBOUND - PATIENT UPDATES PROCESSOR",
			AMD_STUDY_GATHERER = "AMD INBOUND - STUDY UPDATES GATHERER",
			AMD_STUDY_PROCESSOR = "AMD INBOUND - STUDY UPDATES PROCESSOR",
			AMD_OUTBOUND = "AMD OUTBOUND",
			AMD_CHECKTOKEN = "AMD CHECK SECURITY TOKEN";

	/**
	 * Merge result codes run 201 to 217, but not in declaration order: the HL7 XML to JSON channel
	 * has 206 and the async pair has 207 and 208.
	 */
	public static String MERGE_OUTBOUND_DB_DBXML = "201",
			MERGE_INBOUND_HL7_DBXML = "202",
			MERGE_INBOUND_DBXML_DB = "203",
			MERGE_OUTBOUND_DBXML_HL7XML = "204",
			MERGE_OUTBOUND_HL7XML_HL7 = "205",
			MERGE_INBOUND_HL7_DBXML_ASYNC = "207",
			MERGE_INBOUND_AYSNC_FAILURE = "208",
			MERGE_OUTBOUND_HL7XML_JSON = "206",
			MERGE_HTTP_HL7_RECEIVER = "209",
			MERGE_CMD_SEND_APPOINTMENT = "210",
			MERGE_CMD_RECEIVE_RECEIPT = "211",
			MERGE_AMD_PATIENT_GATHERER = "212",
			MERGE_AMD_PATIENT_PROCESSOR = "213",
			MERGE_AMD_STUDY_GATHERER = "214",
			MERGE_AMD_STUDY_PROCESSOR = "215",
			MERGE_AMD_OUTBOUND = "216",
			MERGE_INBOUND_HEALTH_CHECK = "217";

	/**
	 * Import result codes continue from the merge range, 218 to 234, without gaps.
	 */
	public static String IMPORT_INBOUND_HEALTH_CHECK = "218",
			IMPORT_INBOUND_HL7_DBXML = "219",
			IMPORT_INBOUND_DBXML_DB = "220",
			IMPORT_OUTBOUND_DB_DBXML = "221",
			IMPORT_OUTBOUND_DBXML_HL7XML = "222",
			IMPORT_OUTBOUND_HL7XML_HL7 = "223",
			IMPORT_OUTBOUND_HL7XML_JSON = "224",
			IMPORT_INBOUND_HL7_DBXML_ASYNC = "225",
			IMPORT_INBOUND_AYSNC_FAILURE = "226",
			IMPORT_HTTP_HL7_RECEIVER = "227",
			IMPORT_CMD_SEND_APPOINTMENT = "228",
			IMPORT_CMD_RECEIVE_RECEIPT = "229",
			IMPORT_AMD_PATIENT_GATHERER = "230",
			IMPORT_AMD_PATIENT_PROCESSOR = "231",
			IMPORT_AMD_STUDY_GATHERER = "232",
			IMPORT_AMD_STUDY_PROCESSOR = "233",
			IMPORT_AMD_OUTBOUND = "234";

	/**
	 * General failure codes in steps of 100, from 200 to 800.
	 */
	public static String ERROR_UNKOWN = "200",
			ERROR_CODETEMPALTES = "300",
			ERROR_GLOBALSCRIPTS = "400",
			ERROR_UNKNOWN_CHANNELNAME = "500",
			ERROR_CHANNEL_DEPENDENCIES = "600",
			ERROR_CHANNEL_GROUPS = "700", 
			ERROR_ALERT = "800";

	/**
	 * Database step codes 100 to 104; each has a matching message in ERROR_DESC_DB_*.
	 */
	public static String DB_CONNECTION = "100", 
			DB_ALERT = "101", 
			DB_PRUNER = "102",
			DB_MIRTHSETTING = "103",
			DB_CHANNELGROUP = "104";

	/**
	 * "0" marks a migration with no error, apart from every failure code above.
	 */
	public static String SUCCESS_MIGRATION = "0";

	public static String ERROR_IMPORT = "IMPORT", ERROR_MERGE = "MERGE", ERROR_DB = "DB";

	public static String ERROR_DESC_UNKNOWN_CHANNELNAME = "Unable to identify the erroneous channel";

	public static String ERROR_DESC_UNKOWN = "Unknown channel migration failure";

	public static String ERROR_DESC_GLOBALSCRIPTS = "Solvelix HL7 Interface Global Scripts 6.0";

	public static String ERROR_DESC_CODETEMPALTES = "Solvelix HL7 Interface Code Templates 6.0";

	public static String ERROR_DESC_DB_CONNECTION = "Unable to connect to the current DB",
			ERROR_DESC_DB_ALERT = "Unable to migrate Alerts",
			ERROR_DESC_DB_PRUNER = "Unable to prune data",
			ERROR_DESC_DB_MIRTHSETTING = "Unable to migrate Solvelix Settings",
			ERROR_DESC_DB_CHANNELGROUP = "Unable to migrate Channel Group Settings",
			ERROR_DESC_MIRGATECLASSINFO = "Unable to migrate Solvelix Class Info to target version";

	public static String ERROR_DESC_EXPORT_CHANNELDEPENDENCIES = "Unable to export channel dependencies from the interface backup file",
			ERROR_DESC_EXPORT_CHANNELGROUPS = "Unable to export channel groups from the interface backup file",
			ERROR_DESC_EXPORT_ALERT = "Unable to export alert from the interface backup file"; 
	
	/**
	 * The check token channel codes come after the import range, 235 for merge and 236 for import.
	 */
	public static String MERGE_AMD_CHECKTOKEN = "235", IMPORT_AMD_CHECKTOKEN = "236";

	/**
	 * The string and int limits describe the same range, 50 to 10000, so a change to one must be
	 * made to its twin as well.
	 */
	public static String DEFAULT_PRUNING_BLOCK_SIZE = "1000", 
			MAX_PRUNING_BLOCK_SIZE_STR = "10000",
			MIN_PRUNING_BLOCK_SIZE_STR = "50",
			DEFAULT_ARCHIVING_BLOCK_SIZE = "50";
	/**
	 * POLLING_FREQUENCY is 60 × 60 × 1000; the hour and minute values give a daily time of 23:30.
	 */
	public static int MAX_PRUNING_BLOCK_SIZE_INT = 10000, 
						MIN_PRUNING_BLOCK_SIZE_INT = 50, 
						ID_RETRIEVE_LIMIT = 100000,
						POLLING_FREQUENCY = 3600000,
						POLLING_HOURS = 23,
						POLLING_MINUTES = 30;
	public static PollingType POLLING_TYPE_TIME = PollingType.TIME,
										POLLING_TYPE_INTERVAL = PollingType.INTERVAL,
										POLLING_TYPE_CRON = PollingType.CRON;
	/**
	 * Key names such as "Interval" sit beside the values they can take, such as "hourly", "weekly"
	 * and "monthly"; "weekly" matches the default in DataPrunerModel.
	 */
	public static String archiveEnabled = "ArchiveEnabled", 
						dayOfWeek = "DayOfWeek", 
						sunday="Sunday",
						monday="Monday",
						tuesday="Tuesday",
						wednesday="Wednesday",
						thursday="Thursday",
						friday="Friday",
						saturday="Saturday",
						interval = "Interval",
						interval_hourly = "hourly", 
						interval_weekly = "weekly", 
						interval_monthly = "monthly",
						dayOfMonth = "DayOfMonth",
						archiverOptions = "ArchiverOptions", 
						pruneEvents = "PruneEvents",
						pruningBlockSize = "PruningBlockSize",
						archiverBlockSize = "ArchiverBlockSize", 
						time = "Time",
						default_time = "01-01-2016,",
						maxEventAge = "MaxEventAge",
						defaultLibraryId = "7c95a23b-73b6-4281-9ff7-bf982a896f07",
						path_Step_SequenceNumber = "./step/sequenceNumber",
						category_MessagePruner = "Message Pruner",
						category_DataPruner = "Data Pruner",
						category_Core = "core";
	
}
