/*
 * Stand-in for SQL Server, for the tests and the README's stand-in run only (see
 * SqlServerStandInDriver): carries out the program's T-SQL upsert on H2.
 *
 * IF EXISTS (<select>) BEGIN <update>; END ELSE BEGIN <insert>; END, keywords in any case and
 * whitespace free, is split into its three statements, each prepared on H2. The parameters are
 * handed out in order: the first ones to the select, as many as it has ?, the next ones to the
 * update, the rest to the insert. On execution the select runs with its parameters, and if it
 * finds a row the update runs with its own, otherwise the insert. Single execution (execute,
 * executeUpdate) and batches (addBatch, executeBatch) are supported; anything else that the
 * program does not call is refused.
 */
package com.rs.stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IfExistsStatement implements InvocationHandler {

    private static final Pattern FORM = Pattern.compile(
            "\\s*IF\\s+EXISTS\\s*\\((.+)\\)\\s*BEGIN\\s+(.+?)\\s*;?\\s*END\\s+ELSE\\s+BEGIN\\s+(.+?)\\s*;?\\s*END\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final String sql;
    /** The select, the update and the insert, and how many parameters each has. */
    private final PreparedStatement[] parts = new PreparedStatement[3];
    private final int[] counts = new int[3];
    /** Each parameter index set so far, with the setter called and its arguments. */
    private Map<Integer, Object[]> parameters = new TreeMap<>();
    private final List<Map<Integer, Object[]>> batch = new ArrayList<>();
    private boolean closed;

    /** A PreparedStatement for sql if it has the IF EXISTS form, else null. */
    static PreparedStatement prepare(Connection h2, String sql) throws SQLException {
        Matcher m = FORM.matcher(sql);
        if (!m.matches()) return null;
        IfExistsStatement handler = new IfExistsStatement(sql);
        try {
            for (int i = 0; i < 3; i++) {
                handler.parts[i] = h2.prepareStatement(m.group(i + 1));
                handler.counts[i] = handler.parts[i].getParameterMetaData().getParameterCount();
            }
        } catch (SQLException e) {
            handler.close();
            throw e;
        }
        return (PreparedStatement) Proxy.newProxyInstance(IfExistsStatement.class.getClassLoader(),
                new Class<?>[] {PreparedStatement.class}, handler);
    }

    private IfExistsStatement(String sql) { this.sql = sql; }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        int argc = args == null ? 0 : args.length;
        if (name.startsWith("set") && argc >= 2 && args[0] instanceof Integer) {
            checkOpen();
            parameters.put((Integer) args[0], new Object[] {method, args.clone()});
            return null;
        }
        switch (name + "/" + argc) {
            case "clearParameters/0":
                parameters.clear();
                return null;
            case "execute/0":
                run(parameters);
                return false;
            case "executeUpdate/0":
                return run(parameters);
            case "addBatch/0":
                checkOpen();
                batch.add(parameters);
                parameters = new TreeMap<>(parameters);
                return null;
            case "executeBatch/0":
                return executeBatch();
            case "close/0":
                close();
                return null;
            case "toString/0":
                return "SQL Server stand-in IF EXISTS statement: " + sql;
            case "hashCode/0":
                return System.identityHashCode(proxy);
            case "equals/1":
                return proxy == args[0];
            default:
                throw new SQLFeatureNotSupportedException("SQL Server stand-in: " + name
                        + " is not supported on an IF EXISTS statement");
        }
    }

    /** Runs the select, then the update or the insert; returns the update count of the one run. */
    private int run(Map<Integer, Object[]> values) throws Throwable {
        checkOpen();
        for (PreparedStatement part : parts) part.clearParameters();
        for (Map.Entry<Integer, Object[]> entry : values.entrySet()) {
            int index = entry.getKey();
            int part = 0;
            while (part < 3 && index > counts[part]) {
                index -= counts[part++];
            }
            if (entry.getKey() < 1 || part == 3) {
                throw new SQLException("The index " + entry.getKey() + " is out of range.", "07009");
            }
            Object[] args = ((Object[]) entry.getValue()[1]).clone();
            args[0] = index;
            try {
                ((Method) entry.getValue()[0]).invoke(parts[part], args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        boolean exists;
        try (ResultSet rs = parts[0].executeQuery()) {
            exists = rs.next();
        }
        return parts[exists ? 1 : 2].executeUpdate();
    }

    private int[] executeBatch() throws Throwable {
        checkOpen();
        int[] done = new int[batch.size()];
        int i = 0;
        try {
            for (; i < done.length; i++) {
                done[i] = run(batch.get(i));
            }
            return done;
        } catch (SQLException e) {
            throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(),
                    Arrays.copyOf(done, i), e);
        } finally {
            batch.clear();
        }
    }

    private void checkOpen() throws SQLException {
        if (closed) throw new SQLException("The statement is closed.");
    }

    private void close() throws SQLException {
        closed = true;
        for (PreparedStatement part : parts) if (part != null) part.close();
    }
}
