package net.norvilia.entity;

import java.util.List;

/**
 * An MP entity.
 *
 */
public interface NorviliaEntity {
    
    // -- Operations --------------------------------------------------------
    /**
     * Get the column names for this table.
     *
     * @return The column names.
     */
    public List<String> getColumns();
    
    /**
     * Get the value for the given column.
     *
     * @param field The column to get.
     * @return The value for the column.
     */
    public Object getValue(int field);
}
