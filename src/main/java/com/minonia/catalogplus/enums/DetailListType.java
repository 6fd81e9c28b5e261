/*
 * Row kinds for a detail list: section header or ordinary row.
 */
package com.minonia.catalogplus.enums;

public enum DetailListType
{
	TYPE_SECTION("SECTION"),
	TYPE_ROW("ROW"),
	;

	public final String type;
	DetailListType(String type)
	{
		this.type = type;
	}
}
