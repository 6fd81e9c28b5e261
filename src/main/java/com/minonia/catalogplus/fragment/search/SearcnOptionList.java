/*
 * Lists the general detail-search options with the same four fields as SearcnOptionEquipmentList.
 * Types range from 1 to 6, and the performance, equipment and body-colour entries carry an empty
 * request parameter.
 */
package com.minonia.catalogplus.fragment.search;

public enum SearcnOptionList {

	/** 現行モデル */
	nowmodel("現行モデル", 1, 2131755152L, "uri_flag"),

	/** 限定車・特別仕様車 */
	special_car("限定車・特別仕様車", 1, 2131755158L, "special_flg"),

	/** ボディタイプ */
	bodytype("ボディタイプ", 2, 2131755136L, "body_cd"),

	/** ドア数 */
	door_cnt("ドア数", 2, 2131755142L, "door_nm"),

	/** 定員 */
	max_cnt("定員", 3, 2131755147L, "teiin_cd"),

	/** 全幅 */
	overall_width("全幅", 3, 2131755154L, "width"),

	/** 全高 */
	overall_height("全高", 3, 2131755153L, "height"),

	/** 燃費 */
	fuel_effeciency("燃費", 3, 2131755145L, "nenpi"),

	/** 性能 */
	sec_performance("性能", 5, 2131755074L, ""),

	/** 装備 */
	sec_equipment("装備", 6, 2131755063L, ""),

	/** 車体色 */
	carbody_color("車体色", 4, 2131755138L, "");

	/** 項目名 */
	public final String opName;

	/** 項目種別 */
	public final int opType;

	/** リソースID */
	public final long itemId;

	/** 連携パラメータ用の名称 */
	public final String reqParam;

	/**
	 * Copies the four arguments into the public final fields.
	 */
	private SearcnOptionList(String name, int type, long id, String reqParam) {
		opName = name;
		opType = type;
		itemId = id;
		this.reqParam = reqParam;
	}

	/**
	 * Prints only the label and the type.
	 */
	@Override
	public String toString() {
		return "opName " + opName + " opType " + opType;
	}
}
