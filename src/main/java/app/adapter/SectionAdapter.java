package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * <p>セクションつきリスト用のアダプタのスーパークラス。
 * セクションのタイトルやタイトルに対応する位置を、adapterビュー毎に提供する。</p>
 */
public abstract class SectionAdapter extends ArrayAdapter {

	/**
	 * インスタンス生成。引数は{@link ArrayAdapter}と同じ。
	 */
	public SectionAdapter(Context context, int resource, int textViewResourceId, List objects) {
		// The list is handed to ArrayAdapter as is, so the positions a subclass records index the
		// same rows that getItem and getCount use.
		super(context, resource, textViewResourceId, objects);
	}

	/**
	 * セクションタイトルを返す。
	 * @param section セクションインデックス
	 * @return セクションタイトル
	 */
	public abstract String getSectionTitle(int section);

	/**
	 * セクションインデックスに対応するリスト項目位置を返す。
	 * @param section セクションインデックス
	 * @return リスト項目位置
	 */
	public abstract int getSectionPosition(int section);
}
