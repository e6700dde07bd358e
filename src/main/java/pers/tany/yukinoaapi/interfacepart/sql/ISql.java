/*
 * Interface for SQL access: get a JDBC connection, run a command, and read or clear a named table.
 */
package pers.tany.yukinoaapi.interfacepart.sql;

import java.sql.Connection;
import java.sql.ResultSet;

public interface ISql {

    Connection getConnection();

    void doCommand(String cmd);

    ResultSet selectTable(String table);

    void clearTable(String table);
}
