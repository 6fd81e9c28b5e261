/*
 * Fixed list of car brands, each pairing a Japanese display name with a numeric code string;
 * getEnumBrand finds the constant whose display name equals the given text exactly.
 */
package com.minonia.catalogplus.enums;

public enum BrandList
{

	LEXUS("レクサス", "1005"),
	TOYOTA("トヨタ","1010"),
	NISSAN("日産","1015"),
	HONDA("ホンダ","1020"),
	MAZDA("マツダ","1025"),
	SUBARU("スバル","1045"),
	MITSUBISHI("三菱","1040"),
	SUZUKI("スズキ","1055"),
	DAIHATSU("ダイハツ","1050"),
	MERCEDES_BENZ("メルセデス・\nベンツ","2025"),
	BMW("BMW","2015"),
	VOLKSWAGEN("フォルクス\nワーゲン","2035"),
	AUDI("アウディ","2010"),
	PORSCHE("ポルシェ","2045"),
	MINI("MINI","2524"),
	CHEVROLET("シボレー", "5508");

	public final String name;
	public final String code;

	BrandList(String name, String code)
	{
		this.name= name;
		this.code= code;
	}

	/*
	* 表示名からEnumを取得
	* */
	public static BrandList getEnumBrand(String name)
	{
		// Null or unmatched names give null, and names must match including embedded newlines,
		// e.g. "メルセデス・\nベンツ" matches but "メルセデス・ベンツ" does not.
		if(null != name)
		{
			for (BrandList brand : BrandList.values()) {
				if (name.equals(brand.name.toString())){
					return brand;
				}
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "name "+name+" code "+code;
	}

}
