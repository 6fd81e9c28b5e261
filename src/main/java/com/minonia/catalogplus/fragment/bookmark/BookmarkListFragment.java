/*
 * Lists the bookmarks loaded from BookmarkStore and lets the user open or delete them. A tap opens
 * either the detail screen or the grade list screen, depending on the bookmark's stored type. A
 * long press starts a delete flow: a confirmation dialog, then removal and persistence through the
 * store, then a completion dialog whose OK button refreshes the empty-state message. The list
 * listeners and the dialog handlers share the longPressing field. It is set when the delete flow
 * starts and cleared on cancel, No, a failed removal or the final OK, and taps are ignored while
 * it is set.
 */
package com.minonia.catalogplus.fragment.bookmark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.storage.BookmarkStore;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.BookmarkType;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.util.ThemedDialogBuilder;
import com.minonia.catalogplus.util.AppLogger;

import java.util.HashMap;
import java.util.List;

import bookmarklist.BookmarkAdapter;

public class BookmarkListFragment extends BaseFragment {
    /** 	ブックマーク一覧用リスト	 */
    private ListView listView;
    /**
     * Kept so that a second long press while this dialog is still showing returns early instead of
     * stacking another dialog; deleteDoneDialog is checked the same way for the completion
     * message.
     */
    private AlertDialog confirmDialog;
    private AlertDialog deleteDoneDialog;
    /** ブックマーク情報格納リスト */
    private List bookmarks = null;
    /** ブックマーク一覧用アダプタ */
    private BookmarkAdapter adapter = null;
    /** 長押しフラグ */
    private boolean longPressing = false;


    /**
     * ブックマーク一覧の表示を更新する。<br>
     * ブックマーク一覧アダプタがNULLまたは空の場合、ブックマークがない旨のメッセージを表示する。
     */
    private void updateEmptyView(){
        // Both lookups go through getView(), so this can only run once onCreateView has returned
        // its view.
        final View listViewArea = this.getView().findViewById(R.id.list_view);
        final View noneMsgArea = this.getView().findViewById(R.id.txt_none_msg);

        // adapter stays null when onCreateView found no stored bookmarks, so that case is treated
        // like an empty list.
        if(adapter != null){
            if(adapter.getCount() == 0){
                getView().findViewById(R.id.txt_none_msg).setVisibility(View.VISIBLE);
                listViewArea.setVisibility(View.GONE);
            }
            else{
                if(listViewArea.getVisibility() == View.GONE){
                    listViewArea.setVisibility(View.VISIBLE);
                }
                noneMsgArea.setVisibility(View.GONE);
            }
        }
        else{
            getView().findViewById(R.id.txt_none_msg).setVisibility(View.VISIBLE);
            listViewArea.setVisibility(View.GONE);
        }
    }

    /**
     * ブックマーク削除の確認ダイアログを表示する。
     * @param key 削除するブックマークのキー
     */
    private void confirmDelete(final String key){
        AlertDialog.Builder adb = new ThemedDialogBuilder(activity);
        if(confirmDialog != null && confirmDialog.isShowing()){
            // すでにダイアログが表示中。重複で表示しない
            return;
        }
        adb.setMessage("選択したブックマークを削除しますか？");

        // OKボタン
        adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                BookmarkStore store = BookmarkStore.getInstance();
                // removeBookmark reports success with true; only then is the store written back
                // and the completion dialog shown, while false leaves the list unchanged and just
                // ends the long-press state.
                if(store.removeBookmark(key, getAppContext())){
                    store.persistBookmarks(getAppContext());
                    // リストを更新
                    if(adapter != null){

                        // The adapter redraws its rows here; switching to the none message after
                        // the last bookmark is gone waits until the completion dialog's OK calls
                        // updateEmptyView.
                        adapter.notifyDataSetChanged();
                    }

                    // 削除完了メッセージを表示
                    showDeletedMessage();
                } else {
                    longPressing = false;
                }
            }
        });

        // ダイアログのキャンセル時はboolean値を変更する
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or a touch outside the dialog (enabled below) cancels it without deleting,
                // so taps on the list must work again.
                longPressing = false;
            }
        });

        adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                longPressing = false;
            }
        });
        confirmDialog = adb.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * ブックマーク削除完了メッセージを表示する。
     */
    private void showDeletedMessage(){
        AlertDialog.Builder adb = new ThemedDialogBuilder(activity);
        if(deleteDoneDialog != null && deleteDoneDialog.isShowing()){
            // すでにダイアログが表示中。重複で表示しない
            return;
        }
        adb.setMessage("ブックマークを削除しました。");

        // OKボタン
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                updateEmptyView();
                longPressing = false;
            }
        });
        // With both cancel and outside-touch disabled, the OK button is how this dialog closes, so
        // its handler is what refreshes the empty state and clears longPressing after a successful
        // delete.
        adb.setCancelable(false);
        deleteDoneDialog = adb.create();
        deleteDoneDialog.setCanceledOnTouchOutside(false);
        deleteDoneDialog.show();
    }

    /**
     * 詳細画面を開く
     * @param item ブックマーク情報
     */
    @SuppressWarnings("unchecked")
    private void openDetail(HashMap item){
        Bundle arg = new Bundle();
        String carId = (String) item.get("KEY_BM_CAT_ID");
        String brandNm = (String) item.get("KEY_BM_BRAND");
        String carNm = (String) item.get("KEY_BM_BRAND_CAR");
        String gradeNm = (String) item.get("KEY_BM_GRADE");

        // Concatenating with an empty string turns a null id into the text "null" instead of
        // storing a null extra.
        arg.putString("KEY_BM_CAT_ID", "" + carId);
        arg.putString("brand_nm", brandNm);
        arg.putString("car_nm", carNm);
        arg.putString("grade_nm", gradeNm);
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(arg);
        replaceFragment(fragment);
    }

    /**
     * グレード一覧画面を開く
     * @param item ブックマーク情報
     */
    @SuppressWarnings("unchecked")
    private void openGrade(HashMap item) {
        Bundle arg = new Bundle();
        GradeFragment fragment = new GradeFragment();
        // The grade list is opened from the sale-period start and end, the car code, and the brand
        // and car names saved with the bookmark.
        String sellTermS = (String) item.get("KEY_BM_TERM_S");
        String sellTermE = (String) item.get("KEY_BM_TERM_E");
        String carCd = (String) item.get("KEY_BM_CAR_CODE");
        String carNm = (String) item.get("KEY_BM_BRAND_CAR");
        String brandNm = (String) item.get("KEY_BM_BRAND");

        arg.putString("sell_term_s", sellTermS);
        arg.putString("sell_term_e", sellTermE);
        arg.putString("car_cd", carCd);
        arg.putString("car_nm", carNm);
        arg.putString("brand_nm", brandNm);

        fragment.setArguments(arg);
        replaceFragment(fragment);
    }

    /**
     * Runs whenever this fragment becomes the top screen again, so an existing list is redrawn and
     * its empty message rechecked; with no adapter nothing is refreshed.
     */
    @Override
    public void onTopFragment() {
        setupActionBar("ブックマーク", false);

        // 一覧を更新する
        if(adapter != null){
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * onActivityCreated runs after onCreateView, so getView() is available for the empty-state
     * check on first display.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 空の場合のメッセージ表示を更新する
        updateEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The superclass entries are added first and then the whole menu is cleared, so this
        // screen shows no options items.
        super.onCreateOptionsMenu(menu, inflater);

        // Fragmentからのメニューは使用しない
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug("catalog", this.getClass().getSimpleName() + " #onCreateView ");

        // UI表示
        View v = inflater.inflate(R.layout.fragment_bookmark_list, null);

        // ブックマーク情報を取得する
        bookmarks = BookmarkStore.getInstance().loadBookmarks(activity);

        // ブックマーク情報が存在する場合、リストを更新する
        if(null != bookmarks && bookmarks.size() > 0){
            // ブックマーク一覧用アダプタを生成する
            adapter = new BookmarkAdapter(getActivity(), bookmarks);

            // ブックマーク一覧を設定する
            listView = (ListView) v.findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // While a delete flow started by a long press is active, taps do nothing.
                    if(!longPressing){
                        HashMap data = (HashMap) adapter.getItem(position);
                        // The stored type is an Integer matched against BookmarkType ordinals, so
                        // it depends on the enum's declaration order; any other value leaves the
                        // tap without effect.
                        int type = (Integer) data.get("KEY_BM_TYPE");
                        if(type == BookmarkType.BM_TYPE_DETAIL.ordinal()){
                            // 詳細画面を開く
                            openDetail(data);
                        }
                        else if(type == BookmarkType.BM_TYPE_LIST.ordinal()){
                            // グレード一覧画面を開く
                            openGrade(data);
                        }
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                @SuppressWarnings("unchecked")
                @Override
                public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                    longPressing = true;
                    HashMap item = (HashMap) adapter.getItem(position);
                    String key = (String) item.get("KEY_BM");

                    // 確認ダイアログを表示する
                    confirmDelete(key);

                    // Returning false does not consume the long click, so the list may still
                    // deliver the item click when the finger lifts; the longPressing flag set
                    // above is what keeps that click from navigating away.
                    return false;
                }
            });
        }

        return v;
    };

}
