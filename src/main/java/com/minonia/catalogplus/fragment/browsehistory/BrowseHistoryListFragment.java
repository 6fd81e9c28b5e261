/*
 * Shows the stored browsing history newest first and lets the user open an entry, delete one entry
 * or delete them all. onCreateView reads the list from BookmarkStore, reverses it and binds a
 * HistoryAdapter only when the list has entries; onTopFragment reads it again when this screen
 * comes back to the top. A tap opens DetailFragment or GradeFragment according to the entry's
 * bookmark type, a long press asks to delete that entry, and the menu item asks to delete
 * everything. The actionInProgress flag is set on a long press and cleared when a dialog is
 * answered, and taps do nothing while it is set. updateEmptyState switches between the list and
 * the empty message.
 */
package com.minonia.catalogplus.fragment.browsehistory;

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

import androidx.fragment.app.Fragment;

import app.storage.BookmarkStore;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.enums.BookmarkType;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.fragment.detail.DetailFragment;
import com.minonia.catalogplus.fragment.grade.GradeFragment;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.ThemedDialogBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import v4.HistoryAdapter;

public class BrowseHistoryListFragment extends BaseFragment {

    /**
     * Stays null when the history was empty at creation, because only the non-empty branch of
     * onCreateView looks it up.
     */
    private ListView listView;
    /**
     * Entries the adapter shows, newest first; each is read as a HashMap keyed by the KEY_BM_* and
     * KEY_BH names. It is null when the store returned nothing.
     */
    private List historyList = null;
    /**
     * Left null for an empty history, which makes updateEmptyState show the empty message and
     * makes onTopFragment skip reloading.
     */
    private HistoryAdapter adapter = null;
    /**
     * True from a long press until the delete dialog is declined or cancelled, or its done dialog
     * is acknowledged.
     */
    private boolean actionInProgress = false;
    /**
     * Kept only when the delete-all item was added, so the delete handlers can clear the menu once
     * nothing is left.
     */
    private Menu optionsMenu;
    private AlertDialog infoDialog;
    /**
     * Shared by both delete dialogs, so a second confirmation is not opened over one that is
     * already showing.
     */
    private AlertDialog confirmDialog;

    /**
     * Shows the list only when the adapter exists and has rows; otherwise it shows the none
     * message and takes the list out of the layout with GONE. For example, an adapter with 3 rows
     * shows the list, and one with 0 rows shows the message. It must run after the view exists,
     * since it reads getView().
     */
    private void updateEmptyState() {
        final View listViewArea = getView().findViewById(R.id.list_view);
        final View noneMsgArea = getView().findViewById(R.id.txt_none_msg);

        if (null != adapter) {
            if (0 == adapter.getCount()) {
                getView().findViewById(R.id.txt_none_msg).setVisibility(View.VISIBLE);
                listViewArea.setVisibility(View.GONE);
            } else {
                if (View.GONE == listViewArea.getVisibility()) {
                    listViewArea.setVisibility(View.VISIBLE);
                }
                noneMsgArea.setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.txt_none_msg).setVisibility(View.VISIBLE);
            listViewArea.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug("catalog", getClass().getSimpleName() + " #onCreateView ");

        final View v = inflater.inflate(R.layout.fragment_browsehistory, null);

        // 履歴データの読み込み
        historyList = BookmarkStore.getInstance().restoreHistory(activity);

        // 逆順
        if (null != historyList) {
            // After this, position 0 is the newest entry.
            Collections.reverse(historyList);
        }

        // Listeners are wired only when there are entries; with none, the list view gets no
        // adapter and the empty message is shown later.
        if (null != historyList && historyList.size() > 0) {
            adapter = new HistoryAdapter(getActivity(), historyList);
            listView = (ListView) v.findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {

                    // Ignored while a delete dialog is pending.
                    if(!actionInProgress) {
                        HashMap item = (HashMap) adapter.getItem(position);
                        // 種別で遷移先を判別
                        int type = (Integer) item.get("KEY_BM_TYPE");
                        // The stored type is compared with the enum's ordinal, so an entry saved
                        // with BM_TYPE_DETAIL's position opens the detail screen. A type that
                        // matches neither branch does nothing.
                        if (type == BookmarkType.BM_TYPE_DETAIL.ordinal()) {
                            openDetail(item);
                        } else if (type == BookmarkType.BM_TYPE_LIST.ordinal()) {
                            openGradeFragment(item);
                        }
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set before the dialog opens, so taps on the list are ignored until the user
                    // answers it.
                    actionInProgress = true;
                    HashMap item = (HashMap)adapter.getItem(position);
                    // KEY_BH is the entry's key, which removeHistory uses to find and delete it.
                    String key = (String)item.get("KEY_BH");
                    showDeleteOneDialog(key);
                    return false;
                }
            });

        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view is attached, which updateEmptyState needs because it looks up views
        // through getView().
        updateEmptyState();
    }
    @Override
    public void onTopFragment() {
        setupActionBar("閲覧履歴",false);

        // 詳細画面は履歴を読み直して追加するので、戻ったらストアの今の一覧を表示する
        if (adapter != null) {
            historyList = BookmarkStore.getInstance().restoreHistory(activity);
            Collections.reverse(historyList);
            // The adapter is rebuilt over the list just read and set on the existing list view.
            adapter = new HistoryAdapter(getActivity(), historyList);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so that only the delete-all item remains, and only when there is history.
        menu.clear();

        // リストが存在する場合のみ、全削除ボタン表示
        if (null != historyList && historyList.size() > 0) {
            // Item id 10 is the one onOptionsItemSelected matches to open the delete-all dialog.
            menu.add(0, 10, 0, "全て削除").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            optionsMenu = menu;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        switch (id) {
            case 10:
                showDeleteAllDialog();
                break;
            default :
                break;
        }
        // The item is still passed to the superclass after the dialog is shown, so the return
        // value is whatever the superclass decides.
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteAllDialog() {

        final AlertDialog.Builder builder = new ThemedDialogBuilder(activity);

        // Returns without building a dialog while another confirmation is showing.
        if (null != confirmDialog && confirmDialog.isShowing()) {
            return;
        }

        builder.setMessage("全ての閲覧履歴を削除しますか？");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // 履歴クリア
                BookmarkStore.getInstance().clearHistory(activity);
                // Refreshes the rows after the store is cleared; the menu is then emptied, and
                // updateEmptyState chooses between list and message from the adapter's count.
                adapter.notifyDataSetChanged();

                if (null != optionsMenu) {
                    optionsMenu.clear();
                }
                updateEmptyState();
            }
        });
        // Back press and outside taps both reach this listener, which clears the flag the same way
        // as the No button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                actionInProgress = false;
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                actionInProgress = false;
            }
        });
        confirmDialog = builder.create();
        // Tapping outside cancels the dialog, which runs the cancel listener above.
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * Deletes the entry keyed by historyKey from the store, saves the history and refreshes the
     * list, then shows a done dialog that handles the empty state.
     */
    private void showDeleteOneDialog(final String historyKey) {
        final AlertDialog.Builder builder = new ThemedDialogBuilder(activity);

        if (null != confirmDialog && confirmDialog.isShowing()) {
            return;
        }

        builder.setMessage("選択した履歴を削除しますか？");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                final BookmarkStore store = BookmarkStore.getInstance();
                // The list and the saved history are left unchanged when the store reports that
                // the key was not removed.
                if (store.removeHistory(historyKey, getAppContext())) {

                    // historyList is the store's own list, shown newest first: it is saved
                    // oldest first, as addHistory writes it.
                    Collections.reverse(historyList);
                    store.persistHistory(getAppContext());
                    // Restores newest-first order so the adapter's positions match what was on
                    // screen before the save.
                    Collections.reverse(historyList);
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                    // updateEmptyState is left to the done dialog's OK button.
                    showDeleteDoneDialog();

                    // Once the last entry is gone, the delete-all item is removed.
                    if (historyList.size() <= 0) {
                        if (null != optionsMenu) {
                            optionsMenu.clear();
                        }
                    }
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                actionInProgress = false;
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                actionInProgress = false;
            }
        });

        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * Confirms a single deletion. The dialog cannot be cancelled, so OK is the only way out, and
     * it always refreshes the empty state and clears actionInProgress.
     */
    private void showDeleteDoneDialog() {

        final AlertDialog.Builder builder = new ThemedDialogBuilder(activity);
        if (null != infoDialog && infoDialog.isShowing()) {
            return;
        }
        builder.setMessage("選択した履歴を削除しました。");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                updateEmptyState();

                actionInProgress = false;
            }
        });
        builder.setCancelable(false);
        infoDialog = builder.create();
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.show();
    }

    /**
     * Copies the entry's category ID and names into the argument keys DetailFragment is opened
     * with. Because of the "" + catId concatenation, the text "null" is stored if the entry has no
     * ID.
     */
    private void openDetail(final HashMap item) {
        Bundle args = new Bundle();
        final String catId = (String) item.get("KEY_BM_CAT_ID");
        final String brandNm = (String) item.get("KEY_BM_BRAND");
        final String carNm = (String) item.get("KEY_BM_BRAND_CAR");
        final String gradeNm = (String) item.get("KEY_BM_GRADE");

        args.putString("KEY_BM_CAT_ID", "" + catId);
        args.putString("brand_nm", brandNm);
        args.putString("car_nm", carNm);
        args.putString("grade_nm", gradeNm);

        Fragment detailFragment = new DetailFragment();
        detailFragment.setArguments(args);
        replaceFragment(detailFragment);
    }

    /**
     * Passes the entry's sales term start and end, car code, and names under the argument keys
     * GradeFragment is opened with.
     */
    private void openGradeFragment(final HashMap item) {
        Bundle args = new Bundle();
        Fragment gradeFrag = new GradeFragment();

        final String sellTermS = (String) item.get("KEY_BM_TERM_S");
        final String sellTermE = (String) item.get("KEY_BM_TERM_E");
        final String carCd = (String) item.get("KEY_BM_CAR_CODE");
        final String carNm = (String) item.get("KEY_BM_BRAND_CAR");
        final String brandNm = (String) item.get("KEY_BM_BRAND");
        args.putString("sell_term_s", sellTermS);
        args.putString("sell_term_e", sellTermE);
        args.putString("car_cd", carCd);
        args.putString("car_nm", carNm);
        args.putString("brand_nm", brandNm);

        gradeFrag.setArguments(args);
        replaceFragment(gradeFrag);
    }
}
