/*
 * Review score categories, each pairing a Japanese label with a key ending in _point, such as
 * average_point for the overall score.
 */
package com.minonia.catalogplus.enums;

public enum ReviewData
{
	average("総合","average_point"),
	exterior("外装","exterior_design_point"),
	interior("内装","interior_design_point"),
	road("走行性能","road_ability_point"),
	economic("燃費","economic_point"),
	comfort("乗り心地","comfort_point"),
	equipment("装備","equipment_point"),
	price("価格","price_point"),
	satisfy("満足","satisfy_point"),
	;

	public final String name;
	public final String code;

	ReviewData(String name, String code)
	{
		this.name= name;
		this.code= code;
	}

	/*
	* 序数からEnumを取得
	* */
	public static ReviewData getEnumPosition(int ordinal)
	{
		// Ordinal 0 is average and 8 is satisfy; any value outside 0 to 8 returns null.
		for (ReviewData reviewData : ReviewData.values()) {
			if(ordinal == reviewData.ordinal())
			{
				return reviewData;
			}
		}
		return null;
	}

}
