/*
 * Three font size presets giving text sizes for section headers, item names and item values; the
 * section size stays 18 in each preset.
 */
package com.minonia.catalogplus.enums;

public enum FontSizeType
{

	TYPE_FONT_SMALL("TYPE_FONT_SMALL",18,14,12),
	TYPE_FONT_DEFAULT("TYPE_FONT_DEFAULT",18,16,14),
	TYPE_FONT_LARGE("TYPE_FONT_LARGE",18,18,16),
	;

	public final String type;
	public final int sectionsize;
	public final int bodynamesize;
	public final int bodyvaluesize;
	FontSizeType(String type, int sectionsize, int bodynamesize, int bodyvaluesize)
	{
		this.type = type;
		this.sectionsize = sectionsize;
		this.bodynamesize = bodynamesize;
		this.bodyvaluesize = bodyvaluesize;
	}

	/**
	 * Maps ordinal 0, 1 and 2 to SMALL, DEFAULT and LARGE, and other values to null, so reordering
	 * the constants changes which preset an index selects.
	 */
	public static FontSizeType getEnumPosition(int ordinal)
	{
		for (FontSizeType fontSizeType : FontSizeType.values()) {
			if(ordinal == fontSizeType.ordinal())
			{
				return fontSizeType;
			}
		}
		return null;
	}
}
