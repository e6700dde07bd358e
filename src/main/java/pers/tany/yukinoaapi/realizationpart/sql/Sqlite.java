/*
 * Opens a SQLite database file at plugins/name/dirName/dataBaseName.db, creating the folders
 * first, and keeps one connection for every later statement. Updates and queries each prepare a
 * statement on that shared connection, and SQL errors are printed instead of thrown. delDatabase
 * closes that connection and then deletes the file.
 */
package pers.tany.yukinoaapi.realizationpart.sql;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import pers.tany.yukinoaapi.interfacepart.configuration.IFile;
import pers.tany.yukinoaapi.interfacepart.sql.ISql;

public abstract class Sqlite implements ISql
{
    private String name;
    private String dirName;
    private String dataBaseName;
    private Connection connection;

    public Sqlite(String name, String dirName, String dataBaseName)
    {
        try
        {
            // The folders are created first because the SQLite driver creates the database file
            // but not missing parent folders.
            File dir = new File(IFile.formattedPath(new File("plugins").getCanonicalPath() + "\\" + name + "\\" + dirName));
            dir.mkdirs();

            this.name = name;
            this.dirName = dirName;
            this.dataBaseName = dataBaseName;

            connection = DriverManager.getConnection("jdbc:sqlite:" + IFile.formattedPath(new File("plugins").getCanonicalPath() + "\\" + name + "\\" +
                    dirName + "\\" + dataBaseName + ".db"));
        }
        catch (IOException | SQLException e)
        {
            // If this fails, the connection stays null.
            e.printStackTrace();
        }
    }


    @Override
    public Connection getConnection()
    {
        return connection;
    }

    @Override
    public void doCommand(String statement)
    {
        try
        {
            connection.prepareStatement(statement).executeUpdate();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public ResultSet selectTable(String statement)
    {
        try
        {
            return connection.prepareStatement(statement).executeQuery();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // Reached only after a failed query, so callers must check for null.
        return null;
    }

    @Override
    public void clearTable(String table)
    {
        // Removes every row but keeps the table itself.
        doCommand("delete from " + table);
    }

    public void delDatabase() throws IOException, SQLException
    {
        File file = new File(IFile.formattedPath(new File("plugins").getCanonicalPath() + "\\" + name + "\\" + dirName +
                "\\" + dataBaseName + ".db"));
        // The connection is closed first so the file is no longer held open when it is deleted.
        connection.close();
        file.delete();
    }

    public String getName()
    {
        return name;
    }

    public String getDirName()
    {
        return dirName;
    }

    public String getDataBaseName()
    {
        return dataBaseName;
    }
}
