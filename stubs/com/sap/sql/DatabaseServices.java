/*
 * Stand-in for the host's database services (not the host's code): reads the database's own
 * current time through the connection.
 */
package com.sap.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class DatabaseServices {

    public static Timestamp getUTCTimestamp(Connection conn) throws SQLException {
        Statement statement = conn.createStatement();
        try {
            ResultSet rs = statement.executeQuery("SELECT CURRENT_TIMESTAMP");
            rs.next();
            return rs.getTimestamp(1);
        } finally {
            statement.close();
        }
    }
}
