package com.search.gurbani.database.exchange;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The TableData class is the object representation of a single table within the XML import file.
 * This class contains a single member to store the fields from the Table tag, a LinkedHashSet,
 * which allows for indices to be added/stored, and inserted in the order they are parsed from the
 * XML file, as well as a member variable to store the schema information.
 */
public class TableData {
	private final Map<String, Object> fields = new HashMap<String, Object>();
	/**
	 * A LinkedHashSet keeps indices in the order they were added and ignores one equal to an index
	 * already held, in which case addIndex returns false.
	 */
	private final LinkedHashSet<IndexData> indices = new LinkedHashSet<IndexData>();
	private final String name;
	private String schema;


	/**
	 * Standard TableData constructor.
	 * @param name	the value of the name attribute from the database table tag
	 */
	public TableData(String name) {
		this.name = name;
	}

	/**
	 * Adds the passed in IndexData to the list of indices
	 * @param index	an IndexData object
	 * @return		a boolean specifying if the operation succedded
	 */
	public boolean addIndex(IndexData index) {
		return indices.add(index);
	}

	/**
	 * An accessor method to get all the indices of the table
	 * @return	an unmodifiable Collection containing the table indices
	 */
	public Collection<IndexData> indices() {
		// This is a read-only view of the live set, so indices added later still show up through a
		// reference obtained earlier.
		return Collections.unmodifiableSet(indices);
	}

	/**
	 * Sets the schema for the table. The passed in string will have all of the instances of the
	 * ${TABLE_NAME} substring replaced by the table name
	 * @param schema	a String representing the schema for the table
	 * @return			a reference to the calling object
	 */
	public TableData setSchema(String schema) {
		if(schema != null) {
			// Every literal occurrence of the placeholder is replaced with the name fixed at
			// construction. A null schema is ignored and keeps any schema set before.
			this.schema = schema.replace("${TABLE_NAME}", name);
		}
		return this;
	}

	/**
	 * Returns the table schema. If the TableData.setSchema() method has not been called, this
	 * method will return null
	 * @return	the String table schema or null if the setter has not been called
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Determines if the TableData object contains any indices
	 * @return	a boolean where a true value indicates the presence of one or more indices
	 */
	public boolean hasIndices() { return indices.size() > 0; }
}
