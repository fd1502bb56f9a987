/*
 * Builds SQL Server DDL as strings: table creation, index and primary key creation and dropping,
 * foreign keys, column type names, sp_rename calls and ALTER COLUMN. The constructor fixes the
 * table and index filegroup names, which table and index creation append as a bracketed ON clause.
 * Renames pass names through InstallerUtil truncation with a version prefix.
 * getCreateIndexStatement applies the same truncation when given a prefix, so it targets the
 * renamed objects. The methods only return text; running it is left to the caller.
 */
package com.bridelin.installer.databases.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.BigIntColumn;
import com.bridelin.common.dbAbstract.BlobColumn;
import com.bridelin.common.dbAbstract.BooleanColumn;
import com.bridelin.common.dbAbstract.ClobColumn;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.DataColumn;
import com.bridelin.common.dbAbstract.DecimalColumn;
import com.bridelin.common.dbAbstract.IdentityColumn;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.IntColumn;
import com.bridelin.common.dbAbstract.LongStringColumn;
import com.bridelin.common.dbAbstract.MediumStringColumn;
import com.bridelin.common.dbAbstract.PathColumn;
import com.bridelin.common.dbAbstract.PrimaryKeyConstraint;
import com.bridelin.common.dbAbstract.RawColumn;
import com.bridelin.common.dbAbstract.ReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SelfReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.common.dbAbstract.StringColumn;
import com.bridelin.common.dbAbstract.TimestampColumn;
import com.bridelin.common.dbAbstract.WorkflowClobColumn;
import com.bridelin.common.dbAbstract.BridelinBlobColumn;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.installer.util.InstallerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class MssqlTableHandler extends TableHandler {
    
    /**
     * Both names are stored as given and wrapped in square brackets later. No check is made on
     * them here.
     */
    public MssqlTableHandler(String p_tableTablespace, String p_indexTablespace) {
        m_tableTablespace = p_tableTablespace;
        m_indexTablespace = p_indexTablespace;
    }
    
    /**
     * No parentheses are added, so p_columnList must already carry its own. For example, table T
     * with list "(A INT)" and filegroup FG1 gives "CREATE TABLE T (A INT) ON [FG1] ".
     */
    protected String getCreateStatement(SqlTable p_table, String p_columnList) {
        StringBuffer l_statement = new StringBuffer();
        l_statement.append("CREATE TABLE ");
        l_statement.append(p_table.getName());
        l_statement.append(" ");
        l_statement.append(p_columnList);
        
        l_statement.append(" ON [");
        l_statement.append(m_tableTablespace);
        l_statement.append("] ");
        
        return l_statement.toString();
    }
    
    public String getCreateIndexStatement(Index p_index, SqlTable p_table, String p_versionPrefix) {
        
        StringBuffer l_statement = new StringBuffer();
        String l_tableName = p_table.getName();
        String l_indexName = p_index.getName();
        
        // A null or empty prefix leaves both names unchanged. Any other prefix truncates them the
        // same way getRenameTableStatements and getRenameIndexStatement name the renamed objects.
        if (p_versionPrefix != null && !p_versionPrefix.equals("")){
            l_tableName = InstallerUtil.truncateTableName(p_table.getName(), p_versionPrefix);
            l_indexName = InstallerUtil.truncateIndexName(p_index.getName(), p_versionPrefix);
        }
        
        // A primary key becomes an ALTER TABLE ... ADD CONSTRAINT with an explicit CLUSTERED or
        // NONCLUSTERED keyword. The unique flag is not consulted on this path.
        if (p_index instanceof PrimaryKeyConstraint) {
            l_statement.append("ALTER TABLE ");
            l_statement.append(l_tableName);
            l_statement.append(" ADD CONSTRAINT ");
            l_statement.append(l_indexName);
            l_statement.append(" PRIMARY KEY ");
            if (p_index.isClustered()) {
                l_statement.append(" CLUSTERED");
            } else {
                l_statement.append(" NONCLUSTERED");
            }
        } else {
            l_statement.append("CREATE");
            if (p_index.isUnique()) {
                l_statement.append(" UNIQUE");
            }
            if (p_index.isClustered()) {
                l_statement.append(" CLUSTERED");
            }
            
            l_statement.append(" INDEX ");
            l_statement.append(l_indexName);
            l_statement.append(" ON ");
            l_statement.append(l_tableName);
        }
        l_statement.append(" (");
        l_statement.append(p_index.getColumnList());
        l_statement.append(") ");
        
        // The INCLUDE clause is emitted only when include columns exist and their column list is
        // non-null and non-empty.
        if (p_index.getIncludeColumns() != null
        && p_index.getIncludeColumns().getColumnList() != null
        && p_index.getIncludeColumns().getColumnList().length() > 0) {
            l_statement.append("INCLUDE (");
            l_statement.append(p_index.getIncludeColumns().getColumnList());
            l_statement.append(") ");
        }
        
        // Both branches end here, so a primary key's index is also placed in the index filegroup.
        l_statement.append(" ON [");
        l_statement.append(m_indexTablespace);
        l_statement.append("] ");
        
        return l_statement.toString();
    }    
    
    /**
     * No version prefix is applied, so the statement names the table and index exactly as given. A
     * primary key is dropped as a constraint; any other index uses the table.index form.
     */
    public String getDropStatement( Index p_index, SqlTable p_table) {
        StringBuffer l_statement = new StringBuffer();
        
        if (p_index instanceof PrimaryKeyConstraint) {
            l_statement.append("ALTER TABLE ");
            l_statement.append(p_table.getName());
            l_statement.append(" DROP CONSTRAINT ");
            l_statement.append(p_index.getName());
        } else {        
            l_statement.append("DROP INDEX ");
            l_statement.append(p_table.getName());
            l_statement.append(".");
            l_statement.append(p_index.getName());
        }        
        return l_statement.toString();
    }

    /**
     * The checks run in order and the first match wins. BridelinBlobColumn is tested before
     * BlobColumn, so a column matching both maps to INT, not VARBINARY(MAX).
     */
    public String getColumnTypeString(Column p_column) {
        
        // A path column takes PATH_STRING_COLUMN_SIZE, a medium or long string takes
        // LONG_STRING_COLUMN_SIZE, and any other string keeps its own size. A UTF8 column becomes
        // NVARCHAR; for example, a plain non-UTF8 string of size 40 gives VARCHAR(40).
        if (p_column instanceof StringColumn) {
            StringColumn l_stringColumn = (StringColumn) p_column;
            int l_size = l_stringColumn.getSize();
            
            if (l_stringColumn instanceof PathColumn) {
                l_size = MssqlJDBCConnection.PATH_STRING_COLUMN_SIZE;
            } else if (l_stringColumn instanceof MediumStringColumn 
            	|| l_stringColumn instanceof LongStringColumn) {
                l_size = MssqlJDBCConnection.LONG_STRING_COLUMN_SIZE;
            }
            if (l_stringColumn.isUTF8()) {
                return "NVARCHAR(" + l_size + ")";
            }
            return "VARCHAR(" + l_size + ")";
        } else if (p_column instanceof IntColumn) {
            return "INT";
        } else if (p_column instanceof BigIntColumn){
        	return "BIGINT";
        } else if (p_column instanceof TimestampColumn) {
            return "DATETIME";
        } else if (p_column instanceof RawColumn) {
            return "VARBINARY(" + ((RawColumn)p_column).getSize() + ")";
        } else if (p_column instanceof DataColumn) {
            return "VARBINARY(8000)";
        } else if (p_column instanceof BridelinBlobColumn) {
            return "INT";
        } else if (p_column instanceof BlobColumn) {
            return "VARBINARY(MAX)";
        } else if (p_column instanceof DecimalColumn) {
            return "NUMERIC(38,19)";
        } else if (p_column instanceof ClobColumn) {
            return "NVARCHAR(MAX)";
        } else if (p_column instanceof IdentityColumn) {
            return "BIGINT IDENTITY";
        } else if (p_column instanceof BooleanColumn) {
            return "TINYINT";
        } else if (p_column instanceof WorkflowClobColumn) {
            return "NVARCHAR(MAX)";
        } else {
            // A column matching none of the checks raises IllegalArgumentException carrying the
            // column name.
            throw new IllegalArgumentException("MssqlTableHandler:111, Unknown Column Type encountered " + p_column.getName());
        }
    }
    
    /**
     * Returns a one-element array holding a JDBC escape call, {CALL sp_rename 'old', 'new'}, where
     * the new name is the prefix-truncated table name. The three version numbers do not affect the
     * result.
     */
    public String[] getRenameTableStatements(SqlTable p_table, String p_versionPrefix, int p_majorVersion, int p_minorVersion, int p_patchVersion) {
        String[] l_return = new String[1];
        StringBuffer l_statement = new StringBuffer();
        l_statement.append("{CALL sp_rename '");
        l_statement.append(p_table.getName());
        l_statement.append("', '");
        l_statement.append(InstallerUtil.truncateTableName(p_table.getName(), p_versionPrefix));
        l_statement.append("'}");
        l_return[0] = l_statement.toString();
        
        return l_return;
    }
    
    /**
     * The index is addressed under the already-truncated table name, so this statement only
     * matches after the table rename has run. The old index name is bracketed, and 'INDEX' tells
     * sp_rename what kind of object it is renaming.
     */
    public String getRenameIndexStatement(SqlTable p_table, Index p_index, String p_versionPrefix) {
        StringBuffer l_statement = new StringBuffer();
        l_statement.append("{CALL sp_rename '");
        l_statement.append(InstallerUtil.truncateTableName(p_table.getName(), p_versionPrefix));
        l_statement.append(".[");
        l_statement.append(p_index.getName());
        l_statement.append("]', '");
        l_statement.append(InstallerUtil.truncateIndexName(p_index.getName(), p_versionPrefix));
        l_statement.append("', 'INDEX'}");        
        return l_statement.toString();
    }    
    
    /**
     * A self-referencing constraint points back at p_table's own name. The referenced column list
     * is written only when it is non-null, and ON DELETE CASCADE only when flagged.
     */
    public String getCreateReferenceKeyConstraintStatement(ReferenceKeyConstraint p_constraint, SqlTable p_table) {
        StringBuffer l_statement = new StringBuffer();
        l_statement.append("ALTER TABLE ");
        l_statement.append(p_table.getName());
        l_statement.append(" ADD CONSTRAINT ");
        l_statement.append(p_constraint.getName());
        l_statement.append(" FOREIGN KEY ");
        l_statement.append(" (");
        l_statement.append(p_constraint.getConstrainedColumn());
        l_statement.append(") REFERENCES ");
        if (p_constraint instanceof SelfReferenceKeyConstraint) {
            l_statement.append(p_table.getName());
        } else {
            l_statement.append(p_constraint.getReferencedTable());
        }
        if (p_constraint.getReferencedColumn() != null) {
            l_statement.append(" (");
            l_statement.append(p_constraint.getReferencedColumn());
            l_statement.append(") ");
        }
        
        if (p_constraint.isOnDeleteCascade()) {
            l_statement.append(" ON DELETE CASCADE");
        }
        
        return l_statement.toString();
    }
    
    public String getSetColumnNotNullStatement(SqlTable p_table, Column p_column, int p_majorVersion, int p_minorVersion, int p_patchVersion) {
        Column l_column = null;
        // Searches the table's columns for the requested version by name and stops at the first
        // match. If no column matches, a RuntimeException naming the column and version is thrown
        // before any SQL is built.
        List l_columnList = Arrays.asList(p_table.getColumns(p_majorVersion, p_minorVersion, p_patchVersion));
        ListIterator l_itr = l_columnList.listIterator();
        boolean l_found = false;
        while (l_itr.hasNext() && !l_found) {
            l_column = (Column) l_itr.next();
            l_found = l_column.getName().equals(p_column.getName());
        }
        if (!l_found) {
            throw new RuntimeException(
                "MssqlTableHandler:147 Error in getSetColumnNotNullStatement, Column "
                + p_column.getName()
                + " didnt exist in version " + p_majorVersion
                + "." + p_minorVersion
                + "." + p_patchVersion
            );
        }
        StringBuffer l_statement = new StringBuffer();
        l_statement.append("ALTER TABLE ");
        l_statement.append(p_table.getName());
        l_statement.append(" ALTER COLUMN ");
        // Everything after ALTER COLUMN comes from the inherited getColumnString, built from
        // p_column rather than the column found in the loop.
        l_statement.append(getColumnString(p_column, true));        
        return l_statement.toString();
    }    

    /**
     * Set once in the constructor and read by getCreateStatement and getCreateIndexStatement
     * respectively.
     */
    private String m_tableTablespace;
    private String m_indexTablespace;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/mssql/MssqlTableHandler.java#1 $");
    }


}
