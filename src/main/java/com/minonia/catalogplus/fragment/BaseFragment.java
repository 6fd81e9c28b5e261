/*
 * Shared base for screens shown in the fragment_container view: it sets up the action bar, guards
 * taps with a view-tag lock, and shows progress and retry dialogs. Screens open further screens
 * with replaceFragment, which hides this one and pushes a back stack entry. A back stack listener,
 * registered in onActivityCreated and removed in onDestroyView, calls onTopFragment whenever this
 * instance is again the container's fragment. requestJson ties the dialogs together: it shows
 * progress, queues the request, and on failure offers a retry that calls requestJson again or pops
 * one screen. It also tracks screen views, adds bookmarks and handles sharing.
 */
package com.minonia.catalogplus.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minonia.catalogplus.AppConst;
import com.minonia.catalogplus.MainActivity;
import com.minonia.catalogplus.R;
import com.minonia.catalogplus.WebViewActivity;
import com.minonia.catalogplus.fragment.twitter.TwitterOAuthFragment;
import com.minonia.catalogplus.util.GaHelper;
import com.minonia.catalogplus.util.NaviLauncher;
import com.minonia.catalogplus.util.AppLogger;
import com.minonia.catalogplus.util.ThemedDialogBuilder;

import org.json.JSONObject;

import app.share.ShareMenuAdapter;
import app.storage.BookmarkStore;
import network.ImageLoaderHelper;
import request.ApiJsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment
{

	/**
	 * Host activity cached in onAttach; until then it is null and getAppContext returns null.
	 */
	public Activity activity;

	/**
	 * 処理中ダイアログ
	 */
	private AlertDialog progressDialog;

	/**
	 * バックスタックのリスナ
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener()
	{
		@Override
		public void onBackStackChanged()
		{
			// Runs on every back stack change of this fragment manager; because replaceFragment
			// hides rather than removes this fragment, popping the screen above makes this the
			// container's fragment again and triggers onTopFragment.
			Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
			if (BaseFragment.this == currentFragment)
			{
				onTopFragment();
			}
		}
	};

	/**
	 * １段目のフラグメントを開き直す
	 */
 	private void popBackStackToRoot()
	{
		FragmentManager fragmentManager= getFragmentManager();

		// With no entries there is nothing to pop; otherwise popping entry 0 inclusively undoes it
		// and every later entry, e.g. three stacked screens all close, leaving the screen shown
		// before the first addToBackStack.
		if (fragmentManager.getBackStackEntryCount() > 0)
		{
			// 一番下のバックスタックから取得
			FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(0);
			fragmentManager.popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * アクションバーのセットアップ
	 */
	protected ActionBar setupActionBar(String title, boolean isTopTitle)
	{
		final ActionBar actionBar = getActivity().getActionBar();

		// Top screen: white background, top_title logo and the action bar's own title; other
		// screens: gray background, app logo, an up arrow and the custom title view.
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), isTopTitle? R.drawable.white_grad : R.drawable.gray_grad));

		final ActionBar.LayoutParams layoutParams= new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		actionBar.setLogo(isTopTitle? R.drawable.top_title : R.drawable.minonia_logo);

		actionBar.setDisplayShowTitleEnabled(!isTopTitle);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(!isTopTitle);
		// 自作のアクションバーを有効化
		actionBar.setDisplayShowCustomEnabled(!isTopTitle);
		actionBar.setSubtitle(null);
		// TOPのみタイトルを表示させる
		actionBar.setTitle(isTopTitle? title : null);
		// The custom title view is always set but displayed only when isTopTitle is false, since
		// custom display is switched on just in that case; a textSize of 0 keeps the layout's
		// size.
		actionBar.setCustomView(createActionBarTitle(title, 0), layoutParams);

		// ActionBarを表示して下さい
		if (! actionBar.isShowing())
		{
			actionBar.show();
		}
		return actionBar;
	}



	/**
	 * 画面のロックを試みる。既にロック済みの場合にはロックせず処理をキャンセル。
	 *
	 * @return ロック成功の場合true
	 */
	public boolean tryLockView()
	{
		try
		{
			View view= getView();// Fragmentの場合

			// A null tag means unlocked and the string "valid" means locked, so the first caller
			// wins and later callers get false until unlockView clears the tag; with no view yet,
			// the exception is caught and the lock fails.
			if (null == view.getTag())
			{
				view.setTag("valid");
				return true;
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public void unlockView()
	{
		try
		{
			// Clearing the tag reopens the lock; a missing view raises an exception that is caught
			// and printed.
			getView().setTag(null);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * アンロックを遅らせる。このメソッドを呼ぶことで500ミリ秒後にアンロックされる。
	 */
	public void unlockViewDelayed()
	{
		// A new Timer per call, cancelled once its task has run. The task runs on the Timer's
		// thread, not the main thread.
		final Timer timer= new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{

				unlockView();
				timer.cancel();
			}
		}, 500);
	}


	/**
	 * One listener slot: each setRetryListener call replaces the previous one, and requestJson
	 * sets it on every call, so the retry dialog reports to whichever was set last.
	 */
	private BaseFragment.RetryListener retryListener= null;

	public interface RetryListener
	{
		public void onRetry(int requestCode);

		public void onCancel(int requestCode);
	}

	public void setRetryListener(BaseFragment.RetryListener retryListener)
	{
		this.retryListener= retryListener;
	}

	/**
	 * リトライダイアログを表示
	 *
	 * @param requestCode 識別のためのリクエストコード
	 */
	protected void showRetryDialog(final int requestCode)
	{
		final AlertDialog.Builder builder= new ThemedDialogBuilder(activity);
		builder.setTitle(getString(R.string.confirm))
				.setMessage(
						getString(R.string.confirm_retry_message)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// With no listener set, either button only closes the dialog.
				if (null != retryListener)
				{
					retryListener.onRetry(requestCode);
				}
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (null != retryListener)
				{
					retryListener.onCancel(requestCode);
				}
			}
		});
		final Dialog dialog= builder.create();
		// The back key and outside taps cannot dismiss it, so the dialog ends only through yes or
		// no, each reporting the same requestCode.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * タイトルのビューを作成して返却
	 *
	 * @param title アクションバーに表示させたいタイトル
	 * @param textSize 文字サイズ（0の場合は変更しない）
	 * @return タイトルのビュー
	 */
	protected View createActionBarTitle(String title, int textSize)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// カスタムビューを設定する
		final View view = inflater.inflate(R.layout.actionbar_title, null);
		final TextView tvTitle = view.findViewById(R.id.txt_title);
		tvTitle.setText(title);
		if (0 != textSize)
		{
			tvTitle.setTextSize(textSize);
		}
		return view;
	}


	/**
	 * 処理中ダイアログ非表示
	 */
	protected void dismissProgressDialog()
	{
		if (null != progressDialog && progressDialog.isShowing())
		{
			try
			{
				// Any exception thrown by dismiss is swallowed; the dialog object is kept for
				// reuse by the show methods.
				progressDialog.dismiss();
			}
			catch (final Exception e)
			{}
		}
	}

	/**
	 * トップのフラグメントとして表示されている場合のコールバック
	 */
	abstract public void onTopFragment();

	/**
	 * バックキーの処理
	 *
	 * @return 必ずfalseを返却
	 */
	public boolean isBackHandled()
	{
		return false;
	}

	/**
	 * 画面遷移を行う
	 *
	 * @param fragment 遷移先Fragment
	 */
	protected void replaceFragment(final Fragment fragment)
	{
		final FragmentTransaction fragmentTransaction= getFragmentManager().beginTransaction();
		// add plus hide, instead of replace, keeps this fragment and its view alive beneath the
		// new one, so popping the entry shows it again and the back stack listener fires
		// onTopFragment.
		fragmentTransaction.add(R.id.fragment_container, fragment);
		fragmentTransaction.hide(this);
		// Every entry is named after BaseFragment, so entries cannot be told apart by name;
		// popBackStackToRoot uses the first entry's id instead.
		fragmentTransaction.addToBackStack(BaseFragment.class.getName());
		fragmentTransaction.commit();
	}

	/**
	 * フラグメントの生成完了
	 *
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Paired with the removal in onDestroyView, so each view lifetime registers the listener
		// once.
		getFragmentManager().addOnBackStackChangedListener(backStackListener);
	}

	/**
	 * 結果がOKの場合はバックスタックの一番下まで戻る
	 *
	 * @param requestCode リクエストコード
	 * @param resultCode リザルトコード
	 * @param data Intent
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes return to the first screen, but only on RESULT_OK. openWebView uses
		// webViewRequestCode.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == AppConst.webViewRequestCode)
			{
				popBackStackToRoot();
			}
			else if(requestCode == AppConst.galleryRequestCode)
			{
				popBackStackToRoot();
			}
		}
	}

	/**
	 * Activityを紐付
	 *
	 * @param context コンテキスト
	 */
	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		// Cached here so dialogs, toasts and getAppContext can use the host without calling
		// getActivity each time.
		activity= getActivity();
	}

	/**
	 * フラグメントの初期化
	 *
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the framework does not call onCreateOptionsMenu, where subclasses can add
		// the share spinner through addShareMenu.
		setHasOptionsMenu(true);

	}

	/**
	 * オプションメニューの表示
	 *
	 * @param menu メニュー
	 * @param inflater MenuInflater
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * フラグメントの終了
	 */
	@Override
	public void onDestroyView()
	{
		// Removed before super so a fragment whose view is being destroyed no longer reacts to
		// back stack changes.
		getFragmentManager().removeOnBackStackChangedListener(backStackListener);
		super.onDestroyView();
	}

	/**
	 * 表面のフラグメントとなったことをトラッキング。
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// The screen name is the simple name of the concrete subclass, not BaseFragment.
		String screenName = getClass().getSimpleName();

		final ArrayList<String> excludeScrrenNames = new ArrayList<>();
		excludeScrrenNames.add(GaHelper.brandScreenName);
		excludeScrrenNames.add(GaHelper.carsScreenName);
		excludeScrrenNames.add(GaHelper.detailScreenName);
		excludeScrrenNames.add(GaHelper.gradeScreenName);
		excludeScrrenNames.add(GaHelper.topMenuScreenName);

		// A screen whose simple name matches one of the five GaHelper names returns here and sends
		// no screen view from this method.
		for(String name : excludeScrrenNames){
			if(screenName.equals(name)){
				return;
			}
		}

		// トラッキング
		final Tracker tracker = GaHelper.getTracker(activity);

		// 画面名用意
		tracker.setScreenName(getClass().getSimpleName());

		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		AppLogger.debug(BaseFragment.class.getSimpleName(), String.format("sendScreen, screen: %s", screenName));

	}

	public Context getAppContext()
	{
		// Null before onAttach; openWebView checks this and does nothing in that case.
		if (null == activity)
		{
			return null;
		}

		return activity.getApplicationContext();
	}

	/**
	 * MainActivityを取得
	 *
	 * @return アクティビティ
	 */
	public MainActivity getMainActivity()
	{
		// The cast throws ClassCastException if the host is not a MainActivity; when detached,
		// getActivity gives null and so does this method.
		return (MainActivity) getActivity();
	}

	/**
	 * ダイアログを表示
	 */
	protected void showProgressDialog()
	{
		View view;
		// The dialog is built once and reused by both show methods; it is not cancelable, so only
		// dismissProgressDialog closes it.
		if(null == progressDialog)
		{
			view = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.NonBackgroundDialog);
			builder.setCancelable(false);
			builder.setView(view);
			progressDialog = builder.create();
		}

		// If it is already showing nothing changes, so a message set by
		// showProgressDialogWithMessage stays visible.
		if (! progressDialog.isShowing())
		{
			progressDialog.show();
			// The message view is looked up after show, when the dialog's content exists, and
			// hidden for this plain variant.
			TextView textView = (TextView) progressDialog.findViewById(R.id.tv_loading_msg);
			if(null != textView){
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 任意のメッセージを紐付けたダイアログを表示
	 */
	protected void showProgressDialogWithMessage(final String message)
	{
		View view;
		if(null == progressDialog)
		{
			view = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.NonBackgroundDialog);
			builder.setCancelable(false);
			builder.setView(view);
			progressDialog = builder.create();
		}

		// When the dialog is already showing, the new message is not applied and the text from the
		// earlier call stays.
		if (! progressDialog.isShowing())
		{
			progressDialog.show();

			TextView textView = (TextView) progressDialog.findViewById(R.id.tv_loading_msg);
			if(null != textView)
			{
				textView.setVisibility(View.VISIBLE);
				textView.setText(message);
			}
		}
	}

	/**
	 * カタログ API の JSON を処理中ダイアログを出して取得する。失敗したらリトライダイアログを出し、
	 * はいでもう一度取得、いいえで前の画面に戻る。
	 */
	protected void requestJson(final String url, final Response.Listener<JSONObject> listener)
	{
		// Replaces any earlier listener: yes rebuilds and resends the same request with the same
		// callback, and no pops one back stack entry.
		setRetryListener(new RetryListener()
		{
			@Override
			public void onRetry(int requestCode)
			{
				requestJson(url, listener);
			}

			@Override
			public void onCancel(int requestCode)
			{
				getFragmentManager().popBackStack();
			}
		});
		ApiJsonRequest request = new ApiJsonRequest(url, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				// The progress dialog is hidden before the caller's listener runs.
				dismissProgressDialog();
				listener.onResponse(response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgressDialog();
				// Request code 0 is passed to the listener, whose two callbacks ignore it.
				showRetryDialog(0);
			}
		}, null);
		ImageLoaderHelper.getInstance(getAppContext()).getRequestQueue().add(request);
		showProgressDialog();
	}

	/**
	 * ブックマークに追加する。登録済みなら追加しない。
	 */
	protected void addBookmark(HashMap bookmark)
	{
		final BookmarkStore store = BookmarkStore.getInstance();
		// The bookmark map must hold its identifying key under "KEY_BM"; that key is used for both
		// the duplicate check and the add.
		String key = (String) bookmark.get("KEY_BM");
		// An already stored key gets only a toast; if the add returns false, no message is shown
		// at all.
		if (store.isBookmarked(key, activity))
		{
			Toast.makeText(activity, "ブックマーク済みです。", Toast.LENGTH_SHORT).show();
		}
		else if (store.addBookmark(bookmark, activity, key))
		{
			Toast.makeText(activity, "ブックマークに追加しました。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set by addShareMenu and read by getShareAction, so addShareMenu has to run first.
	 */
	private ShareMenuAdapter shareAdapter;

	/**
	 * アクションバーに共有メニュー (スピナー) を置く
	 */
	protected void addShareMenu(Menu menu, MenuInflater inflater, ShareMenuAdapter adapter)
	{
		inflater.inflate(R.menu.main, menu);
		((Spinner) menu.findItem(R.id.action_share).getActionView()).setAdapter(shareAdapter = adapter);
	}

	/**
	 * 共有メニューで選ばれた項目の名前
	 */
	protected String getShareAction(int position)
	{
		// Each adapter item is a Map whose "text" value is the action name passed to share, such
		// as メール or LINE.
		return (String) ((Map) shareAdapter.getItem(position)).get("text");
	}

	/**
	 * 共有メニュー: メール、ブラウザ、Twitter、LINE、中古車検索
	 *
	 * @param title 車名
	 * @param url 共有するページ
	 * @param carCd 車種コード (中古車検索に使う)
	 */
	protected void share(String action, String title, String url, String carCd)
	{
		// Only the mail, browser and LINE branches build an intent; the used-car search and
		// Twitter branches navigate on their own, and an unknown action does nothing.
		Intent intent = null;
		if ("メール".equals(action))
		{
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			// The mail body is the title, a newline, then the URL.
			intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
		}
		else if ("ブラウザ".equals(action))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		else if ("LINE".equals(action))
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(title + "\n" + url)));
		}
		else if ("中古車検索".equals(action))
		{
			NaviLauncher.navigateFromDialog(activity, AppConst.getUsedCarSearchLink(carCd));
		}
		else if ("Twitter".equals(action))
		{
			Bundle bundle = new Bundle();
			bundle.putString("car_name", title);
			bundle.putString("pc_url", url);
			bundle.putBoolean("is_login_only", false);
			Fragment fragment = new TwitterOAuthFragment();
			fragment.setArguments(bundle);
			// Twitter sharing opens an in-app screen through replaceFragment, passing the car name
			// and URL with is_login_only set to false.
			replaceFragment(fragment);
		}
		if (intent != null)
		{
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				// When no app can handle the intent, a toast is shown instead of the exception
				// escaping.
				Toast.makeText(activity, "アプリを起動できません。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * WebViewを表示する
	 * @param url URL文字列
	 */
	protected void openWebView(String url, boolean needTou)
	{
		// Does nothing when not attached. Start failures are ignored, and webViewRequestCode makes an OK
		// result pop to the first screen.
		if (getAppContext() != null)
		{
			try{
				Intent intent = new Intent();
				intent.setClass(getAppContext(), WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("needTou", needTou);
				startActivityForResult(intent, AppConst.webViewRequestCode);
			}catch (Exception e){

			}
		}
	}

}
