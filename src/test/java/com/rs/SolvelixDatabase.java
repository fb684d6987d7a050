package com.rs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.firebirdsql.pool.FBSimpleDataSource;

import com.rs.stubs.sqlserver.SqlServerStandInDriver;

/**
 * A Solvelix database for a test: a Firebird database on the local server, made from the stand-in
 * schema under stubs/, with the user of rs.properties.
 */
public class SolvelixDatabase {
	static final String USER = "solvelix", PASSWORD = "solvelix";
	private final String path;

	private SolvelixDatabase(String path) {
		this.path = path;
	}

	/** A new empty database of the given schema ("3x" or "2x") holding the given VERSION. */
	public static SolvelixDatabase create(String name, String schema, String version) throws Exception {
		String file = "/var/lib/solvelix/it-" + name + ".fdb";
		Files.deleteIfExists(Paths.get(file));
		Process isql = new ProcessBuilder("isql-fb", "-q", "-user", USER, "-password", PASSWORD).redirectErrorStream(true).start();
		isql.getOutputStream().write(("SET BAIL ON;\nCREATE DATABASE 'localhost/3050:" + file + "' DEFAULT CHARACTER SET UTF8;\nINPUT stubs/solvelix-schema-" + schema + ".sql;\nCOMMIT;\n").getBytes(StandardCharsets.UTF_8));
		isql.getOutputStream().close();
		String output = new String(isql.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (isql.waitFor() != 0) {
			throw new IllegalStateException("isql-fb: " + output);
		}
		SolvelixDatabase db = new SolvelixDatabase("localhost/3050:" + file);
		if (version != null) {
			db.execute("INSERT INTO SCHEMA_INFO VALUES(?)", version);
		}
		return db;
	}

	/**
	 * A new empty 3.x database of the SQL Server stand-in (stubs/sqlserver), made from the same
	 * stand-in schema, holding the given VERSION; its only login is the user with the given password.
	 */
	public static SolvelixDatabase createSqlServer(String name, String version, String password) throws Exception {
		Files.deleteIfExists(SqlServerStandInDriver.directory().resolve(name + ".mv.db"));
		SolvelixDatabase db = new SolvelixDatabase("jdbc:sqlserver://localhost;databaseName=" + name) {
			@Override
			public Connection connect() throws SQLException {
				return DriverManager.getConnection(url(), USER, password);
			}
		};
		String schema = Files.readString(Paths.get("stubs/solvelix-schema-3x.sql")).replaceAll("(?m)^--.*$", "").replace("BLOB SUB_TYPE TEXT", "NVARCHAR(MAX)");
		for (String sql : schema.split(";")) {
			if (!sql.isBlank()) {
				db.execute(sql);
			}
		}
		if (version != null) {
			db.execute("INSERT INTO SCHEMA_INFO VALUES(?)", version);
		}
		return db;
	}

	/** The argument the program takes for this database. */
	public String url() {
		return path;
	}

	public Connection connect() throws SQLException {
		FBSimpleDataSource source = new FBSimpleDataSource();
		source.setDatabase(path);
		source.setUserName(USER);
		source.setPassword(PASSWORD);
		source.setCharSet("UTF8");
		return source.getConnection();
	}

	public void execute(String sql, Object... params) throws SQLException {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.execute();
		}
	}

	/** Each row of the query as its column values joined by " | ". */
	public List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= columns; i++) {
					row.append(i > 1 ? " | " : "").append(rs.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
