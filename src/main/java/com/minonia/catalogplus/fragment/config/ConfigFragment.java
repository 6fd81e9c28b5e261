/*
 * Shows a fixed fifteen-row info and settings list and runs housekeeping on the "volley" folder
 * under the app cache dir. onCreate sets cacheDir and, on a one-thread pool, first deletes files
 * older than seven days and then empties the folder if it is still over the limit stored in
 * CacheSettings. onCreateView builds the row maps in buildItems and hands them to ConfigAdapter,
 * which draws each row by its "type" key. The click positions, the adapter's count and
 * clearCache's index 4 all rely on the row order fixed in buildItems. The seek bar row writes the
 * chosen limit back to CacheSettings, so the next cleanup uses it.
 */
package com.minonia.catalogplus.fragment.config;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minonia.catalogplus.R;
import com.minonia.catalogplus.fragment.BaseFragment;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.ThemedDialogBuilder;

import support.SupportIdProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cache.CacheSettings;

// 情報・設定
public class ConfigFragment extends BaseFragment {
    // 行の種類
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_TEXT_ONLY = 1;
    private static final int TYPE_TEXT_ONLY_CENTER = 2;
    private static final int TYPE_TITLE_TEXT = 3;
    private static final int TYPE_TITLE_FILE_MAX = 4;

    // シークバーの0に当たるキャッシュ上限(MB)
    private static final int MIN_FILE_SIZE_MB = 20;

    private ListView listView;
    private ConfigAdapter adapter;
    /**
     * Raw list of Map<String, Object> rows, each with a "type" key plus "text" and/or "title"; the
     * list index is the row position used by clicks, clearCache and the adapter.
     */
    private List items;
    /**
     * Set in onCreate before any other method here reads it; every size, delete and trim call in
     * this class works on this folder.
     */
    private File cacheDir;

    /**
     * Deletes only plain files directly in dir, so subfolders and their contents stay. Delete
     * results are not checked, so a file that cannot be removed just remains. Returns at once when
     * dir is not a directory, for example before the cache folder exists.
     */
    public static void deleteFiles(final File dir) {
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Empties the cache folder, then rewrites the text of row 4 (the size row built in buildItems)
     * and redraws the list so the new size shows at once. Does nothing without an app context.
     */
    private void clearCache() {
        if (getAppContext() == null) {
            return;
        }
        deleteFiles(cacheDir);
        Map<String, Object> item = (Map<String, Object>) items.get(4);
        item.put("text", getCacheSizeText());
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation first; only Yes leads to showSupportId, and No just dismisses the
     * dialog.
     */
    private void showSupportIdConfirm() {
        new ThemedDialogBuilder(activity)
                .setTitle(getString(R.string.confirm))
                .setMessage(getString(R.string.confirm_show_support_id))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSupportId();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Rebuilds the list from scratch on each onCreateView, so strings, cache size and version are
     * current. Row order matters: positions 1, 2, 6, 11, 12 and 14 are the click actions, 4 is
     * refreshed by clearCache, and the adapter reports a count of 15. Section rows (0, 3, 7, 10,
     * 13) carry only text, title rows carry title and text, and row 5 carries only a title because
     * the adapter reads the limit itself.
     */
    private void buildItems() {
        items = new ArrayList();

        for (int i = 0; i < 15; i++) {
            Map<String, Object> item = new HashMap<String, Object>();

            switch (i) {
                case 0:
                    item.put("type", TYPE_SECTION);
                    item.put("text", getString(R.string.info));
                    break;
                case 1:
                    item.put("type", TYPE_TEXT_ONLY);
                    // getView prepends another space to text rows, so these labels start with two
                    // spaces.
                    item.put("text", " " + getString(R.string.term_of_use));
                    break;
                case 2:
                    item.put("type", TYPE_TEXT_ONLY);
                    item.put("text", " " + getString(R.string.copyright));
                    break;
                case 3:
                    item.put("type", TYPE_SECTION);
                    item.put("text", getString(R.string.setting_cache));
                    break;
                case 4:
                    item.put("type", TYPE_TITLE_TEXT);
                    item.put("title", getString(R.string.file_capacity));
                    item.put("text", getCacheSizeText());
                    break;
                case 5:
                    item.put("type", TYPE_TITLE_FILE_MAX);
                    item.put("title", getString(R.string.file_maxsize));
                    break;
                case 6:
                    item.put("type", TYPE_TEXT_ONLY_CENTER);
                    item.put("text", getString(R.string.clear_all_cache));
                    break;
                case 7:
                    item.put("type", TYPE_SECTION);
                    item.put("text", getString(R.string.config_version));
                    break;
                case 8:
                    item.put("type", TYPE_TITLE_TEXT);
                    item.put("title", getString(R.string.config_appversion));
                    item.put("text", " " + getAppVersion());
                    break;
                case 9:
                    item.put("type", TYPE_TITLE_TEXT);
                    item.put("title", getString(R.string.config_buildno));
                    item.put("text", " " + getBuildNumber());
                    break;
                case 10:
                    item.put("type", TYPE_SECTION);
                    item.put("text", getString(R.string.config_support));
                    break;
                case 11:
                    item.put("type", TYPE_TEXT_ONLY);
                    item.put("text", " " + getString(R.string.config_feedback));
                    break;
                case 12:
                    item.put("type", TYPE_TEXT_ONLY);
                    item.put("text", " " + getString(R.string.config_uuid));
                    break;
                case 13:
                    item.put("type", TYPE_SECTION);
                    item.put("text", getString(R.string.config_help));
                    break;
                case 14:
                    item.put("type", TYPE_TEXT_ONLY);
                    item.put("text", " " + getString(R.string.config_help));
                    break;
            }

            items.add(item);
        }
    }

    /**
     * Sums plain files directly inside dir only; nested folders are not counted. This matches the
     * one-level view of deleteFiles, so the shown size is what clearing removes. A missing dir
     * has size 0.
     */
    public static long getDirectorySize(final File dir) {
        long size = 0;
        if (!dir.isDirectory()) {
            return size;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Returns the long version code as text, or an empty string when there is no context, when the
     * package lookup fails, or below API 28, where getLongVersionCode does not exist.
     */
    private String getBuildNumber() {
        Context context = getAppContext();
        String version = "";
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Appending the long to the empty string yields its decimal text, so a version
                    // code of 1042 becomes "1042".
                    version += packageInfo.getLongVersionCode();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Returns versionName from the package info, or an empty string when there is no context or
     * the lookup fails.
     */
    private String getAppVersion() {
        if (getAppContext() != null) {
            try {
                PackageInfo packageInfo = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), PackageManager.GET_ACTIVITIES);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return "";
    }

    /**
     * Picks a unit from the byte total with 1024-based thresholds: under 1024 it prints whole
     * bytes, under 1 MiB it prints KB with one decimal, and otherwise MB with one decimal. For
     * example, 500 gives "500byte", 1536 gives "1.5KB" and 3145728 gives "3.0MB". Without an app
     * context the folder is not read and "0byte" is returned.
     */
    private String getCacheSizeText() {
        String text = "0byte";

        if (getAppContext() != null) {
            long size = getDirectorySize(cacheDir);
            // サイズがKBに満たない場合
            if (size < 1024) {
                text = String.format("%dbyte", size);
            } else if (size < 1024 * 1024) {
                text = String.format("%.1fKB", ((float) size) / 1024);
            } else {
                text = String.format("%.1fMB", ((float) size) / (1024 * 1024));
            }
        }
        return text;
    }

    /**
     * Deletes plain files in dir whose last-modified time is more than seven days before now;
     * subfolders are not touched. A failed delete is only logged at debug level, and the loop goes
     * on to the next file.
     */
    public static void deleteExpiredFiles(final File dir) {
        long now = (new Date()).getTime();
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in int before it is widened to
        // long.
        long ttl = 7 * 24 * 3600 * 1000; // 7日
        if (!dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                // A file modified exactly seven days ago is kept, since only a diff strictly
                // greater than ttl leads to a delete.
                long diff = now - file.lastModified();
                if (diff > ttl && !file.delete()) {
                    AppLogger.debug("yamada", "file delete failure file=" + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Clears the folder as a whole rather than file by file. When the total is over maxsize, every
     * plain file in it goes through deleteFiles; at or under the limit nothing happens. With a 20
     * MB limit (20,971,520 bytes), a folder of 21,000,000 bytes is emptied, while one of exactly
     * 20,971,520 bytes is kept.
     */
    public static void trimCacheToLimit(final File dir, final long maxsize) {
        long size = getDirectorySize(dir);
        if (size <= maxsize) {
            return;
        }

        deleteFiles(dir);
    }

    /**
     * Gets the ID from the SupportIdProvider singleton and shows it as the dialog message. The
     * neutral button puts it on the clipboard as plain text, with the ID also used as the clip
     * label.
     */
    private void showSupportId() {
        final SupportIdProvider provider = SupportIdProvider.getInstance();
        final String supportId = provider.getSupportId(activity);
        new ThemedDialogBuilder(activity)
                .setTitle(R.string.title_support_id)
                .setMessage(supportId)
                .setPositiveButton(R.string.close, null)
                .setNeutralButton("クリップボードにコピーする", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(supportId, supportId));
                    }
                })
                .show();
    }

    /**
     * cacheDir is the "volley" folder under the app cache dir and is set first, before
     * super.onCreate. Expiry runs before the size check, so files already past seven days do not
     * count toward the limit. limitMb is a long, so the byte count is computed in long: 50 MB
     * gives 52,428,800 bytes. The work runs on another thread, so the size shown by buildItems may
     * be read before, during or after it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        String dir = new File(getAppContext().getCacheDir().getPath(), "volley").getPath();
        cacheDir = new File(dir);
        super.onCreate(savedInstanceState);
        ExecutorService cleanup = Executors.newFixedThreadPool(1);
        cleanup.execute(new Runnable() {
            @Override
            public void run() {
                deleteExpiredFiles(cacheDir);
                long limitMb = CacheSettings.getInstance().getLimitMb();
                long limitBytes = limitMb * 1024 * 1024;
                trimCacheToLimit(cacheDir, limitBytes);
            }
        });
        // The pool's thread ends once the cleanup has run.
        cleanup.shutdown();
    }

    /**
     * Removes every item from the options menu, so this screen shows none.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
    }

    /**
     * setHasOptionsMenu lets onCreateOptionsMenu run and clear the menu. buildItems runs before
     * the adapter is made, so the adapter gets the new list.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        buildItems();
        View view = inflater.inflate(R.layout.fragment_config, null);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A click is dropped when tryLockView returns false. Otherwise unlockViewDelayed
                // is called afterwards for every position, including rows that have no action.
                if (!tryLockView()) {
                    return;
                }

                // Positions match the buildItems indexes. The footer is added after the 15 rows,
                // so it does not shift them. Section rows and the size, limit and version rows
                // fall through with no action.
                switch (position) {
                    case 1:
                        // 利用規約
                        openWebView("https://www.carsite.example/ipn/info/tos.html?utm_source=Android&utm_medium=others&utm_content=text", false);
                        break;
                    case 2:
                        // 著作権情報
                        replaceFragment(new CopyrightFragment());
                        break;
                    case 6:
                        // キャッシュのクリア
                        clearCache();
                        break;
                    case 11:
                        // フィードバック
                        replaceFragment(new FeedbackFragment());
                        break;
                    case 12:
                        // サポートID
                        showSupportIdConfirm();
                        break;
                    case 14:
                        // ヘルプ
                        openWebView("https://www.carsite.example/ipn/faq/", false);
                        break;
                }

                unlockViewDelayed();
            }
        });

        View footer = inflater.inflate(R.layout.config_footerview, null);
        listView.addFooterView(footer);

        adapter = new ConfigAdapter(items);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onTopFragment() {
        setupActionBar("情報・設定", false);
    }


    /**
     * Caches the child views of one row_config row so that recycled rows skip findViewById. Every
     * row holds each kind of sub-layout, and getView shows only the one for the row's type.
     */
    private class RowViewHolder {
        LinearLayout sectionLayout;
        TextView sectionMargin;
        TextView sectionTitle;
        TextView textOnly;
        TextView textCenter;
        LinearLayout titleTextLayout;
        TextView titleView;
        TextView textView;
        LinearLayout seekBarLayout;
        SeekBar seekBar;
        TextView fileMaxView;
    }

    /**
     * Adapter over the row maps. The items field here and ConfigFragment.this.items are the same
     * list when built from onCreateView, and isEnabled and getView read the outer field.
     */
    private class ConfigAdapter extends BaseAdapter {
        List items;
        LayoutInflater inflater;

        public ConfigAdapter(List items) {
            this.items = items;
            if (getAppContext() != null) {
                inflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Row ids are not used; every row reports 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Fixed at 15 to match the rows buildItems creates, so a row added there needs this count
         * raised too.
         */
        public int getCount() {
            return 15;
        }

        /**
         * Section headers are not clickable; every other type is. areAllItemsEnabled returns
         * false, so the ListView asks this method for each row.
         */
        @Override
        public boolean isEnabled(int position) {
            Map<String, Object> line = (Map<String, Object>) ConfigFragment.this.items.get(position);
            int type = (Integer) line.get("type");
            if (type == TYPE_SECTION) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Reuses convertView and its holder when one is given. Each branch then sets the
         * visibility of every sub-layout, because a recycled row may last have shown a different
         * type.
         */
        @Override
        public View getView(final int position, final View convertView,
                            ViewGroup parent) {
            View view = convertView;
            final RowViewHolder rowHolder;

            if (view == null) {
                view = inflater.inflate(R.layout.row_config, null);
                RowViewHolder holder = new RowViewHolder();
                holder.sectionLayout = (LinearLayout) view.findViewById(R.id.ll_section);
                holder.sectionMargin = (TextView) view.findViewById(R.id.section_margin);
                holder.sectionTitle = (TextView) view.findViewById(R.id.section_title);
                holder.textOnly = (TextView) view.findViewById(R.id.tv_text_only);
                holder.textCenter = (TextView) view.findViewById(R.id.tv_text_center);
                holder.titleTextLayout = (LinearLayout) view.findViewById(R.id.title_text_layout);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.textView = (TextView) view.findViewById(R.id.tv_text);
                holder.seekBarLayout = view.findViewById(R.id.ll_seekbar);
                holder.seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
                holder.fileMaxView = (TextView) view.findViewById(R.id.file_max);
                view.setTag(holder);
                rowHolder = holder;
            } else {
                rowHolder = (RowViewHolder) view.getTag();
            }

            Map<String, Object> line = (Map<String, Object>) ConfigFragment.this.items.get(position);
            int type = (Integer) line.get("type");
            if (type == TYPE_SECTION) {
                rowHolder.sectionLayout.setVisibility(View.VISIBLE);
                // The first header gets no top margin; later headers get a gap from the row above.
                if (position != 0) {
                    rowHolder.sectionMargin.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.sectionMargin.setVisibility(View.GONE);
                }
                rowHolder.sectionTitle.setVisibility(View.VISIBLE);
                rowHolder.textOnly.setVisibility(View.GONE);
                rowHolder.textCenter.setVisibility(View.GONE);
                rowHolder.titleTextLayout.setVisibility(View.GONE);
                rowHolder.seekBarLayout.setVisibility(View.GONE);
                rowHolder.sectionTitle.setText(line.get("text").toString());
            } else if (type == TYPE_TEXT_ONLY) {
                rowHolder.sectionLayout.setVisibility(View.GONE);
                rowHolder.textOnly.setVisibility(View.VISIBLE);
                rowHolder.textCenter.setVisibility(View.GONE);
                rowHolder.titleTextLayout.setVisibility(View.GONE);
                rowHolder.seekBarLayout.setVisibility(View.GONE);
                rowHolder.textOnly.setText(" " + line.get("text").toString());
                // The default case clears the icon, because a recycled row may still hold another
                // row's icon. Position 12 has no icon and relies on this.
                switch (position) {
                    case 1:
                        rowHolder.textOnly.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_termofuse_w, 0, 0, 0);
                        break;
                    case 2:
                        rowHolder.textOnly.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_icon_48w, 0, 0, 0);
                        break;
                    case 11:
                        rowHolder.textOnly.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mail_2_icon_48w, 0, 0, 0);
                        break;
                    case 14:
                        rowHolder.textOnly.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_icon_48w, 0, 0, 0);
                        break;
                    default:
                        rowHolder.textOnly.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }
            } else if (type == TYPE_TEXT_ONLY_CENTER) {
                rowHolder.sectionLayout.setVisibility(View.GONE);
                rowHolder.textOnly.setVisibility(View.GONE);
                rowHolder.textCenter.setVisibility(View.VISIBLE);
                rowHolder.titleTextLayout.setVisibility(View.GONE);
                rowHolder.seekBarLayout.setVisibility(View.GONE);
                rowHolder.textCenter.setText(line.get("text").toString());
            } else if (type == TYPE_TITLE_TEXT) {
                rowHolder.sectionLayout.setVisibility(View.GONE);
                rowHolder.textOnly.setVisibility(View.GONE);
                rowHolder.textCenter.setVisibility(View.GONE);
                rowHolder.titleTextLayout.setVisibility(View.VISIBLE);
                rowHolder.seekBarLayout.setVisibility(View.GONE);
                rowHolder.titleView.setText(line.get("title").toString());
                rowHolder.textView.setText(line.get("text").toString());
            } else if (type == TYPE_TITLE_FILE_MAX) {
                rowHolder.sectionLayout.setVisibility(View.GONE);
                rowHolder.textOnly.setVisibility(View.GONE);
                rowHolder.textCenter.setVisibility(View.GONE);
                rowHolder.titleTextLayout.setVisibility(View.GONE);
                rowHolder.seekBarLayout.setVisibility(View.VISIBLE);

                // Progress 0 maps to MIN_FILE_SIZE_MB, so a stored limit of 50 MB sets progress 30
                // and shows "50MB".
                final CacheSettings cacheSettings = CacheSettings.getInstance();
                long limitMb = cacheSettings.getLimitMb();
                rowHolder.seekBar.setProgress((int) limitMb - MIN_FILE_SIZE_MB);
                rowHolder.fileMaxView.setText(limitMb + "MB");

                // Every progress change, whether from the user or from code, saves progress +
                // MIN_FILE_SIZE_MB to CacheSettings, which onCreate's next cleanup reads. The
                // start and stop callbacks only refresh the label. Each bind replaces the listener
                // left from the row's previous use.
                rowHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // progress + MIN_FILE_SIZE_MB is added as ints before the string
                        // concatenation, so progress 30 shows "50MB", not "3020MB".
                        rowHolder.fileMaxView.setText(progress + MIN_FILE_SIZE_MB + "MB");
                        cacheSettings.setLimitMb(progress + MIN_FILE_SIZE_MB);
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {
                        int selectedMb = seekBar.getProgress() + MIN_FILE_SIZE_MB;
                        rowHolder.fileMaxView.setText(selectedMb + "MB");
                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                        int selectedMb = seekBar.getProgress() + MIN_FILE_SIZE_MB;
                        rowHolder.fileMaxView.setText(selectedMb + "MB");
                    }
                });
            }
            return view;
        }
    }
}
