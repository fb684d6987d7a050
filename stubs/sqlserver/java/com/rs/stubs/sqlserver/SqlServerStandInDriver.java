/*
 * Stand-in for SQL Server, for the tests and the README's stand-in run only. It is never built into
 * the program's jar, whose SQL Server driver stays the real mssql-jdbc.
 *
 * A JDBC driver for jdbc:sqlserver: URLs, registered through META-INF/services/java.sql.Driver, so
 * that DriverManager reaches it when the real driver, tried first, cannot reach a server.
 *
 * Each database is an embedded H2 file database, <dir>/<databaseName>.mv.db, where <dir> is the
 * system property sqlserver.standin.dir or else ${java.io.tmpdir}/sqlserver-standin, and
 * <databaseName> is the URL's databaseName (or database) property as written, "master" when there
 * is none. Server name, port and the URL's other properties are ignored.
 *
 * A database that does not exist yet is created on its first connect, empty, and the user and
 * password of that connect become its only login: later connects with another user or password
 * are refused with an SQLException ("Login failed for user ..."), as the program expects when it
 * tries each configured password in turn. H2 locks the file while a connection is open, so one
 * process at a time: close the test's connections before the program runs.
 *
 * Plain statements go to H2 unchanged, in its MSSQLServer mode (so "VALUE" and [VALUE] quoting
 * work, and an unquoted VALUE column can be created). A prepared
 * IF EXISTS (<select>) BEGIN <update>; END ELSE BEGIN <insert>; END is carried out by
 * IfExistsStatement.
 */
package com.rs.stubs.sqlserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.*;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public final class SqlServerStandInDriver implements Driver {

    static {
        try {
            // Drivers found through META-INF/services register themselves when loaded.
            DriverManager.registerDriver(new SqlServerStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String PREFIX = "jdbc:sqlserver:";
    /** A plain file name: no path separators, and no leading dot. */
    private static final Pattern DATABASE_NAME = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9_.-]*");
    /** H2 error code for a wrong user name or password. */
    private static final int H2_WRONG_USER_OR_PASSWORD = 28000;
    private static final String H2_SETTINGS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=TRUE"
            + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE;AUTO_SERVER=FALSE";

    @Override public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> props = urlProperties(url);
        if (info != null) {
            for (String key : info.stringPropertyNames()) {
                props.put(key.toLowerCase(Locale.ROOT), info.getProperty(key));
            }
        }
        String name = props.getOrDefault("databasename", props.getOrDefault("database", "master"));
        if (!DATABASE_NAME.matcher(name).matches()) {
            throw new SQLException("Cannot open database \"" + name + "\" (SQL Server stand-in: not a usable file name).", "08001");
        }
        String user = props.getOrDefault("user", "");
        Properties login = new Properties();
        login.setProperty("user", user);
        login.setProperty("password", props.getOrDefault("password", ""));
        Path file = directory().resolve(name);
        try {
            return wrap(new org.h2.Driver().connect("jdbc:h2:file:" + file + H2_SETTINGS, login));
        } catch (SQLException e) {
            if (e.getErrorCode() == H2_WRONG_USER_OR_PASSWORD) {
                throw new SQLException("Login failed for user '" + user + "'.", "28000", 18456, e);
            }
            throw e;
        }
    }

    /** The folder that holds the databases. */
    public static Path directory() {
        String dir = System.getProperty("sqlserver.standin.dir");
        if (dir == null || dir.isEmpty()) {
            dir = Paths.get(System.getProperty("java.io.tmpdir"), "sqlserver-standin").toString();
        }
        return Paths.get(dir).toAbsolutePath();
    }

    /** The ;key=value properties after the server part, keys in lower case, braces taken off values. */
    private static Map<String, String> urlProperties(String url) {
        Map<String, String> props = new HashMap<>();
        String[] parts = url.substring(PREFIX.length()).split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                String value = parts[i].substring(eq + 1).trim();
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                props.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), value);
            }
        }
        return props;
    }

    /** H2's connection, except that prepareStatement of the IF EXISTS form gets an IfExistsStatement. */
    private static Connection wrap(Connection h2) {
        return (Connection) Proxy.newProxyInstance(SqlServerStandInDriver.class.getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("prepareStatement") && args[0] instanceof String) {
                        PreparedStatement upsert = IfExistsStatement.prepare(h2, (String) args[0]);
                        if (upsert != null) {
                            return upsert;
                        }
                    }
                    try {
                        return method.invoke(h2, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
    @Override public int getMajorVersion() { return 1; }
    @Override public int getMinorVersion() { return 0; }
    @Override public boolean jdbcCompliant() { return false; }
    @Override public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("SQL Server stand-in: no logger");
    }
}
