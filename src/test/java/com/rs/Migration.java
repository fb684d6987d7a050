package com.rs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * One run of the packaged program as a user starts it, with its exit code, its console output and
 * the files it wrote into the destination folder.
 */
public class Migration {
	public final int exitCode;
	public final String output;
	public final File destination;

	private Migration(int exitCode, String output, File destination) {
		this.exitCode = exitCode;
		this.output = output;
		this.destination = destination;
	}

	/** Runs the jar with the seven arguments, the example backup files and a new destination. */
	public static Migration run(String name, String oldDb, String newDb) throws Exception {
		return run(name, oldDb, newDb, resource("interface backup 6.0.xml"));
	}

	/** Runs the jar as above with the given interface backup. */
	public static Migration run(String name, String oldDb, String newDb, String backup) throws Exception {
		File destination = Files.createTempDirectory("dest-" + name).toFile();
		return start(new ArrayList<String>(), oldDb, destination.getPath() + "/upgrade.log", destination.getPath(), resource("Outbound DB to DBXML.xml"), newDb, backup, resource("Inbound HL7 to DBXML Async.xml"));
	}

	/** Runs the jar as above with the given interface backup and "Inbound HL7 to DBXML Async" file. */
	public static Migration run(String name, String oldDb, String newDb, String backup, String asyncBackup) throws Exception {
		File destination = Files.createTempDirectory("dest-" + name).toFile();
		return start(new ArrayList<String>(), oldDb, destination.getPath() + "/upgrade.log", destination.getPath(), resource("Outbound DB to DBXML.xml"), newDb, backup, asyncBackup);
	}

	/** Starts the jar with the given JVM options before -jar and the given arguments. */
	public static Migration start(List<String> jvmOptions, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java"));
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList("-jar", System.getProperty("app.jar")));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int exitCode = process.waitFor();
		return new Migration(exitCode, output, args.length > 2 ? new File(args[2]) : null);
	}

	/**
	 * Starts the jar's main class with the given class path after the jar, with the module options
	 * of the jar's manifest, the given JVM options and the given arguments.
	 */
	public static Migration startWithClassPath(List<String> jvmOptions, String classPath, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/java.text=ALL-UNNAMED", "--add-opens", "java.desktop/java.awt.font=ALL-UNNAMED"));
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList("-cp", System.getProperty("app.jar") + File.pathSeparator + classPath, "com.rs.AutomationUpgradeSolvelixCode"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Migration(process.waitFor(), output, new File(args[2]));
	}

	static String resource(String name) {
		return new File("stubs/demo/" + name).getAbsolutePath();
	}

	public String importTxt() throws IOException {
		return FileUtils.readFileToString(new File(destination, "import.txt"), StandardCharsets.UTF_8);
	}

	public String errorLog() throws IOException {
		return FileUtils.readFileToString(new File(destination, "errorLog.txt"), StandardCharsets.UTF_8);
	}

	/** The written file whose name ends with "_<suffix>.xml". */
	public String file(String suffix) throws IOException {
		File[] files = destination.listFiles((dir, fileName) -> fileName.endsWith("_" + suffix + ".xml"));
		if (files == null || files.length != 1) {
			throw new AssertionError("no single file for " + suffix + " in " + Arrays.toString(destination.list()));
		}
		return FileUtils.readFileToString(files[0], StandardCharsets.UTF_8);
	}
}
