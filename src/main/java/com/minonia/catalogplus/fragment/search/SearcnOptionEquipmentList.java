/*
 * Lists the equipment options offered by the detail search, one constant per option. Each constant
 * carries a display label, a type number, a long id and the name of its request parameter.
 * EquipmentFragment turns every constant, in declaration order, into a DetailSearchItem, so
 * reordering the constants reorders the screen.
 */
package com.minonia.catalogplus.fragment.search;

public enum SearcnOptionEquipmentList {

	/** ナビゲーション */
	navigation("ナビゲーション", 1, 2131755149L, "option_id_108"),

	/** ナビゲーションメディア */
	navigation_media("ナビゲーションメディア", 2, 2131755150L, "option_id_142"),

	/** エアコン */
	aircon("エアコン", 1, 2131755134L, "option_id_121"),

	/** 本革巻きステアリング */
	steering_leather_wrapped("本革巻きステアリング", 1, 2131755159L, "option_id_127"),

	/** 本革シート */
	leather_seats("本革シート", 1, 2131755146L, "option_id_128"),

	/** サンルーフ/ムーンルーフ */
	sun_moon_roof("サンルーフ/ムーンルーフ", 1, 2131755160L, "option_id_132"),

	/** アルミホイール */
	aluminium_wheel("アルミホイール", 1, 2131755135L, "option_id_133"),

	/** UVカットガラス */
	uvcut_glass("UVカットガラス", 1, 2131755165L, "option_id_135"),

	/** プライバシーガラス */
	privacy_glass("プライバシーガラス", 1, 2131755156L, "option_id_136"),

	/** 運転席エアバック */
	drivers_seat_airbag("運転席エアバック", 1, 2131755144L, "option_id_111"),

	/** 助手席エアバック */
	passenger_seat_airbag("助手席エアバック", 1, 2131755155L, "option_id_112"),

	/** サイドエアバック */
	side_airbag("サイドエアバック", 1, 2131755157L, "option_id_113"),

	/** ABS */
	abs("ABS(アンチロックブレーキ)", 1, 2131755133L, "option_id_114"),

	/** トラクションコントロール */
	traction_controll("トラクションコントロール", 1, 2131755162L, "option_id_115"),

	/** チャイルドシート */
	childseats("チャイルドシート固定機能付きシートベルト", 1, 2131755139L, "option_id_119"),

	/** ブレーキアシスト */
	brake_assist("ブレーキアシスト", 1, 2131755137L, "option_id_139"),

	/** 衝突安全ボディー */
	clash_safety_body("衝突安全ボディー", 1, 2131755140L, "option_id_140");

	/** 項目名 */
	public final String opName;

	/** 項目種別 */
	public final int opType;

	/** リソースID */
	public final long itemId;

	/** 連携パラメータ用の名称 */
	public final String reqParam;

	/**
	 * Stores the four values unchanged. Every constant here uses type 1 except navigation_media,
	 * which uses 2.
	 */
	private SearcnOptionEquipmentList(String name, int type, long id, String reqParam) {
		opName = name;
		opType = type;
		itemId = id;
		this.reqParam = reqParam;
	}

	/**
	 * Only the label and the type appear; the id and the request parameter are left out.
	 */
	@Override
	public String toString() {
		return "opName " + opName + " opType " + opType;
	}
}
