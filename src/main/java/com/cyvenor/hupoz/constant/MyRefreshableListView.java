/*
 * Extends a pull-to-refresh list so that each way of filling it runs through an AsyncTask. The
 * worker half asks the OnListListener for a new BaseAdapter, and the UI half installs it, shows or
 * hides a load-more footer, restores a scroll position and calls the listener's post method. Init,
 * pull refresh, AutoRefresh, More and RefreshAfterReply differ mainly in how they keep the scroll
 * position and in what they do with a null adapter. The public fields more, newItemNum and
 * refreshIsInit are read in the UI half, so they have to be set before it runs. refreshTask and
 * refrehAfterReplyTask record running refreshes so that a pull can tell whether to start one.
 */
package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.woozzu.android.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;

import cyvenor.hupoz.R;

/*
 * ListView实现了刷新，加载更多 初始化
 */

public class MyRefreshableListView extends RefreshableListView {
	private Context context;
	public ArrayList<HashMap<String, Object>> lists;
	/**
	 * A value of 1 attaches the footer and 0 removes it in footerViewShowOrNot; any other value
	 * leaves the footer as it is.
	 */
	public int more;

	// 初始化完成时是否需要结束刷新状态
	public boolean refreshIsInit;

	/**
	 * Number of rows a refresh put above the old first row; Refresh adds it to the header count to
	 * keep that row in place.
	 */
	public int newItemNum;

	/**
	 * Set while a pull refresh runs and reset to null when it finishes, so the refresh listener
	 * can tell whether one is in progress.
	 */
	private Refresh refreshTask;

	/**
	 * Set by refreshAfterReply and reset to null when that task finishes; while it is set and
	 * unfinished, a pull only closes the indicator.
	 */
	private RefreshAfterReply refrehAfterReplyTask;

	private View footerView;
	private TextView moreTextViewInFooter;
	private ProgressBar progressBarInFooter;
	// for output data (initially and then more)
	private OnListListener onListListener;
	/**
	 * Applied to the footer text only at the moment the footer is attached.
	 */
	private int footerTextColor;

	/*
	 * ListView实现了刷新，加载更多功能
	 */
	public interface OnListListener {

		/**
		 * Runs on a worker thread; Init installs the returned adapter even when it is null.
		 */
		public BaseAdapter onInitInBackground();// activity或者fragment加载数据

		/**
		 * Called on the UI thread after the init adapter is set and the footer updated.
		 */
		public void postInit();

		/**
		 * Used by pull refresh, AutoRefresh and RefreshAfterReply; a null return keeps the old
		 * adapter and shows a no-new-content toast.
		 */
		public BaseAdapter onRefreshInBackground();

		public void postRefresh();

		/**
		 * A null return keeps the current adapter and only ends the footer spinner.
		 */
		public BaseAdapter onMoreInBackground();// activity或者fragment加载更多

		public void postMore();// 回应进行下一步

	}

	/**
	 * While a reply refresh runs, a pull only closes the pull indicator. Otherwise a new Refresh
	 * starts unless one is still running, and in that case the indicator stays up until that task
	 * closes it.
	 */
	public MyRefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		lists = new ArrayList<HashMap<String, Object>>();
		footerTextColor = Color.BLACK;
		createFooter();

		this.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refrehAfterReplyTask != null
						&& (refrehAfterReplyTask.getStatus() != AsyncTask.Status.FINISHED)) {
					completeRefreshing();
				} else if (refreshTask == null
						|| refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
					refreshTask = new Refresh();
					refreshTask.execute();
				}
			}
		});
	}

	/**
	 * This constructor starts a Refresh only when both task fields are null, which each task
	 * restores when it finishes; a pull during a reply refresh only closes the indicator.
	 */
	public MyRefreshableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		lists = new ArrayList<HashMap<String, Object>>();
		footerTextColor = Color.BLACK;
		createFooter();

		this.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refrehAfterReplyTask != null
						&& (refrehAfterReplyTask.getStatus() != AsyncTask.Status.FINISHED)) {
					completeRefreshing();
				} else if ((refreshTask == null
						|| refreshTask.getStatus() == AsyncTask.Status.FINISHED)
						&& refrehAfterReplyTask == null
						&& refreshTask == null) {
					refreshTask = new Refresh();
					refreshTask.execute();
				}
			}
		});
	}

	/**
	 * Here a pull while either task is running closes the indicator instead of starting another
	 * Refresh.
	 */
	public MyRefreshableListView(Context context) {
		super(context);
		this.context = context;

		footerTextColor = Color.BLACK;

		lists = new ArrayList<HashMap<String, Object>>();
		createFooter();

		this.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refrehAfterReplyTask != null
						&& (refrehAfterReplyTask.getStatus() != AsyncTask.Status.FINISHED)) {
					completeRefreshing();
				} else if (refreshTask != null
						&& refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
					completeRefreshing();
				} else {
					refreshTask = new Refresh();
					refreshTask.execute();
				}
			}
		});
	}

	public void initListView(ProgressBar initProgressBar) {
		// The footer is removed before loading so that Init decides it again from the new value of
		// more.
		hideFooterView();
		new Init(initProgressBar).execute();
	}

	public void autoRefreshListView() {

		// Refreshes without a pull gesture, without restoring the scroll position and without
		// touching the pull indicator.
		new AutoRefresh().execute();
	}

	public void refreshAfterReply() {
		// Replaces the field even if an earlier reply refresh is still running; pull refreshes are
		// held off until it finishes.
		refrehAfterReplyTask = new RefreshAfterReply();
		refrehAfterReplyTask.execute();
	}

	/**
	 * The color is stored for the next time the footer is attached, and a footer already on screen
	 * keeps its old color. Returns false only when the footer layout had no text view.
	 */
	public boolean setFooterTextColor(int ftc) {
		if (moreTextViewInFooter != null) {
			footerTextColor = ftc;
			return true;
		} else {
			return false;
		}
	}

	public void setOnListListener(OnListListener onListListener) {
		this.onListListener = onListListener;
		// Rebuilds the footer view, and the new view's tag starts again at off.
		createFooter();
	}

	private BaseAdapter initInWorkerThread() {
		if (onListListener != null) {
			return onListListener.onInitInBackground();
		} else {
			return null;
		}

	}

	private BaseAdapter refreshInWorkerThread() {
		if (onListListener != null) {
			return onListListener.onRefreshInBackground();
		} else {
			return null;
		}

	}

	private BaseAdapter moreInWorkerThread() {
		if (onListListener != null) {
			return onListListener.onMoreInBackground();
		} else {
			return null;
		}

	}

	private void initInUI() {
		if (onListListener != null) {
			onListListener.postInit();
		}
	}

	private void refreshInUI() {
		if (onListListener != null) {
			onListListener.postRefresh();
		}
	}

	private void moreInUI() {
		if (onListListener != null) {
			onListListener.postMore();
		}
	}

	private void createFooter() {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.footer_in_timeline_activity, null);
		moreTextViewInFooter = (TextView) footerView
				.findViewById(R.id.textView);
		progressBarInFooter = (ProgressBar) footerView
				.findViewById(R.id.progressBar);
		// The tag records whether the footer is attached, off meaning not added and on meaning
		// added; footerViewShowOrNot relies on it so the view is never added twice.
		footerView.setTag("off");

		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				new More().execute();

			}
		});

	}

	private void footerViewShowOrNot() {
		// Example: with more at 1 and the tag off, the footer is added, tagged on and given the
		// stored text color; a later call with more still 1 does nothing.
		if (more == 1 && ((String) footerView.getTag()).equals("off")) {
			addFooterView(footerView);
			footerView.setTag("on");

			moreTextViewInFooter.setTextColor(footerTextColor);

		} else if (more == 0 && ((String) footerView.getTag()).equals("on")) {
			removeFooterView(footerView);
			footerView.setTag("off");
		}
	}

	private void hideFooterView() {
		// Resets more to 0 as well, but only when some footer is attached.
		if (this.getFooterViewsCount() != 0) {
			removeFooterView(footerView);
			footerView.setTag("off");
			more = 0;
		}
	}

	/**
	 * Shows the spinner in place of the text while More is loading.
	 */
	private void footerWaiting() {
		moreTextViewInFooter.setVisibility(View.INVISIBLE);
		progressBarInFooter.setVisibility(View.VISIBLE);
	}

	private void footerWaitingIsOver() {
		moreTextViewInFooter.setVisibility(View.VISIBLE);
		progressBarInFooter.setVisibility(View.INVISIBLE);
	}

	// 初始化列表
	private class Init extends AsyncTask<Void, Void, BaseAdapter> {
		private ProgressBar progressBar;

		public Init(ProgressBar progressBar) {
			// A null bar is allowed, and waiting and waitingIsOver then do nothing.
			if (progressBar != null) {
				this.progressBar = progressBar;
				progressBar.setVisibility(View.INVISIBLE);
			}

		}

		private void waiting() {
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.VISIBLE);
			}

		}

		private void waitingIsOver() {
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waiting();

		}

		@Override
		protected BaseAdapter doInBackground(Void... params) {
			return initInWorkerThread();
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			super.onPostExecute(result);
			waitingIsOver();

			// Ends the pull indicator when the init was started as a refresh.
			if (refreshIsInit == true) {
				completeRefreshing();
			}

			// The adapter is set even when it is null, and this happens before the footer is
			// decided and postInit runs.
			setAdapter(result);
			footerViewShowOrNot();
			initInUI();
		}

	}

	private class AutoRefresh extends AsyncTask<Void, Void, BaseAdapter> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseAdapter doInBackground(Void... params) {
			return refreshInWorkerThread();
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			super.onPostExecute(result);
			// A null adapter keeps the current list and shows a toast saying there is no new
			// content.
			if (result != null) {
				MyRefreshableListView.this.setAdapter(result);
				MyRefreshableListView.this.footerViewShowOrNot();
				MyRefreshableListView.this.refreshInUI();
			} else {
				Toast.makeText(MyRefreshableListView.this.context, "没有新的内容",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private class More extends AsyncTask<Void, Void, BaseAdapter> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			footerWaiting();

		}

		@Override
		protected BaseAdapter doInBackground(Void... params) {
			return moreInWorkerThread();
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			super.onPostExecute(result);

			// The position and pixel offset of the top visible row are read before setAdapter,
			// which moves the list back to the top. For example, row 12 at top -30 is restored by
			// setSelectionFromTop(12, -30).
			int firstItemIndex = getFirstVisiblePosition();

			View firstVisibleItemView = null;
			int oldListY = 0;
			firstVisibleItemView = MyRefreshableListView.this.getChildAt(0);
			if (firstVisibleItemView != null) {
				oldListY = firstVisibleItemView.getTop();
			}

			// Runs before the null check, so the spinner ends even when no adapter came back.
			footerWaitingIsOver();

			if (result != null) {

				setAdapter(result);
				MyRefreshableListView.this.setSelectionFromTop(firstItemIndex,
						oldListY);
				footerViewShowOrNot();
				moreInUI();
			}

		}
	}

	private class Refresh extends AsyncTask<Void, Void, BaseAdapter> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseAdapter doInBackground(Void... params) {
			return refreshInWorkerThread();
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			super.onPostExecute(result);

			// getChildAt takes an index among the visible children, so with the list at its top
			// this is the first row after the headers, and its top offset is kept.
			int first = getHeaderViewsCount();

			View firstVisibleItemView = null;
			int oldListY = 0;
			firstVisibleItemView = MyRefreshableListView.this.getChildAt(first);
			if (firstVisibleItemView != null) {
				oldListY = firstVisibleItemView.getTop();
			}

			// The pull indicator closes before the adapter changes, whether or not any data came
			// back.
			completeRefreshing();
			if (result != null) {
				setAdapter(result);

				footerViewShowOrNot();

				// With 1 header and 5 new rows, position 6 is the row that was first before the
				// refresh, and it is placed at its old offset.
				int position = first + newItemNum;
				MyRefreshableListView.this.setSelectionFromTop(position,
						oldListY);

				refreshInUI();
			} else {
				Toast.makeText(MyRefreshableListView.this.context, "没有新的内容",
						Toast.LENGTH_LONG).show();
			}

			// Clearing the field marks the refresh as idle for the refresh listener.
			refreshTask = null;

		}

	}

	private class RefreshAfterReply extends AsyncTask<Void, Void, BaseAdapter> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseAdapter doInBackground(Void... params) {
			return refreshInWorkerThread();
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			super.onPostExecute(result);

			if (result != null) {

				setAdapter(result);
				footerViewShowOrNot();
				// Jumps to the first row after the headers instead of keeping the old position.
				setSelection(getHeaderViewsCount());

				refreshInUI();
			} else {
				Toast.makeText(MyRefreshableListView.this.context, "没有新的内容",
						Toast.LENGTH_LONG).show();
			}

			// Cleared so that pull refreshes are no longer held off.
			refrehAfterReplyTask = null;

		}

	}

}
