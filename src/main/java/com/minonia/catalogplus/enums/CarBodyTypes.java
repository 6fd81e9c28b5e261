/*
 * Body-type categories, each with a Japanese display name, a sample photo URL and a type code
 * string that may list several codes separated by commas. Lookups go from display name or ordinal
 * to the constant, and from a type code string back to the display name.
 */
package com.minonia.catalogplus.enums;

public enum CarBodyTypes
{
	 LIGHTCAR("軽自動車","https://www.carphoto.example/used/img/carphoto/new/10552003_10.jpg","9,10"),
	 MINIVAN_ONEBOX("ミニバン/\nワンボックス","https://www.carphoto.example/used/img/carphoto/new/10152012_03.jpg","3"),
	 SEDAN("セダン","https://www.carphoto.example/used/img/carphoto/new/10101004_11.jpg","6,11"),
	 CONPACTCAR("コンパクトカー・\nハッチバック","https://www.carphoto.example/used/img/carphoto/new/10201029_02.jpg","2"),
	 SUV_PICKUP("SUV/\nピックアップ","https://www.carphoto.example/used/img/carphoto/new/10152036_07.jpg","5,7"),
	 WAGON("ワゴン","https://www.carphoto.example/used/img/carphoto/new/10452001_08.jpg","8"),
	 QOUPE("クーペ","https://www.carphoto.example/used/img/carphoto/new/10151006_01.jpg","1"),
	 OPENCAR("オープンカー","https://www.carphoto.example/used/img/carphoto/new/10251020_04.jpg","4")
	;

	public final String name;
	public final String url;
	public final String typeCode;

	CarBodyTypes(String name, String url, String typeCode)
	{
		this.name= name;
		this.url= url;
		this.typeCode = typeCode;
	}

	/*
	* 表示名からEnumを取得
	* */
	public static CarBodyTypes getEnumCarType(String name)
	{
		// Display names include their newline characters, e.g. "ミニバン/\nワンボックス", so the search text
		// must contain them too.
		if(null != name)
		{
			for (CarBodyTypes carBodyTypes : CarBodyTypes.values()) {
				if (name.equals(carBodyTypes.name.toString())){
					return carBodyTypes;
				}
			}
		}
		return null;
	}

	public static String getCarTypeName(String typeCode)
	{
		// Matches the whole typeCode string, not single codes: "9,10" returns 軽自動車, while "9" or
		// "10" alone returns null, as does null.
		if(null != typeCode)
		{
			for (CarBodyTypes carBodyTypes : CarBodyTypes.values()) {
				if (typeCode.equals(carBodyTypes.typeCode.toString())){
					return carBodyTypes.name;
				}
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "name "+name+"url "+url+"typeCode "+typeCode;
	}

	/*
	* 序数からEnumを取得
	* */
	public static CarBodyTypes getEnumCarType(int ordinal)
	{
		// Ordinal follows declaration order, so 0 is LIGHTCAR and 7 is OPENCAR; any other value
		// gives null.
		for (CarBodyTypes carBodyTypes : CarBodyTypes.values()) {
			if(ordinal == carBodyTypes.ordinal())
			{
				return carBodyTypes;
			}
		}
		return null;
	}

}
