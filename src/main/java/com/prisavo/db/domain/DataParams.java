package com.prisavo.db.domain;

/**
 * Holds one entries row: name is the unique key column, value the stored text.
 */
public class DataParams {
	public String name;

	public String value;

	public DataParams(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}
}
