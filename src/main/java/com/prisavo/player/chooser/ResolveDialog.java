/*
 * Chooser dialog over a list of ResolveInfo supplied by the caller. onCreate closes at once when
 * the list is empty and starts the only match directly when there is one. Otherwise it shows a
 * titled list built from layouts and drawables fetched by name through ResourceUtils. Selecting a
 * row points the caller's intent at that activity, starts it through ActivityIntentUtil and
 * dismisses the dialog. The start intent is the caller's own object and is modified in place.
 */
package com.prisavo.player.chooser;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavo.tools.component.ActivityIntentUtil;
import com.prisavo.tools.res.ResourceUtils;

import java.util.List;

public class ResolveDialog extends Dialog {
	private final String TAG = "ResolveDialog";
	private final boolean DEBUG = false;
	private Context mContext = null;

	private ResolveDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	private List<ResolveInfo> mSearchResolveInfos = null;
	private Intent mStartIntent = null;

	/**
	 * Uses the platform dialog theme. requestWindowFeature must run before any content view is
	 * set, and this constructor runs before onCreate sets one.
	 */
	public ResolveDialog(Context context, List<ResolveInfo> resolveInfos, Intent startIntent) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		mSearchResolveInfos = resolveInfos;
		mStartIntent = startIntent;
	}

	/**
	 * Read only in onCreate, which a dialog runs once, so setTitle must come before the first
	 * show. A null or empty title falls back to the open_with string from ResourceUtils.
	 */
	private CharSequence mTitle = null;

	public void setTitle(CharSequence title) {
		mTitle = title;
	}

	public void setTitle(int titleId) {
		mTitle = mContext.getString(titleId);
	}

	/**
	 * -1 marks no icon chosen. Any id not greater than zero makes onCreate use the
	 * common_module_ic_menu_more drawable instead.
	 */
	private int mIconId = -1;

	public void setIcon(int iconId) {
		mIconId = iconId;
	}

	private ImageView title_left_IV = null;
	private TextView title_TV = null;
	private PackageManager mPm;
	private TextView mClearDefaultHint;
	private View rootView = null;

	private ResourceUtils resourceUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		 resourceUtils = ResourceUtils.getResourceUtils(getContext(), "common_module/");

		// With no matches, the window is hidden and dismissed before super.onCreate runs or any
		// content is set, so nothing is shown.
		if (mSearchResolveInfos.size() <= 0) {
			Log.w(TAG, "No activity can resolve the intent ");
			getWindow().getDecorView().setVisibility(View.GONE);
			dismiss();
			return;
		}

		// A single match is started directly without showing the chooser
		if (mSearchResolveInfos.size() == 1) {
			dismiss();
			getWindow().getDecorView().setVisibility(View.GONE);
			ResolveInfo ri = mSearchResolveInfos.get(0);
			// The action is replaced by the package name, and the explicit class name is set, so
			// the intent reaches exactly this activity.
			mStartIntent.setAction(ri.activityInfo.packageName);
			mStartIntent.setClassName(ri.activityInfo.packageName,
					ri.activityInfo.name);
			ActivityIntentUtil.startActivity(mContext, mStartIntent);

			return;
		}

		super.onCreate(savedInstanceState);

		try {
			rootView = resourceUtils.extractView("resolve_dialog_layout", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(rootView);

		// Must be set before the adapter is created, because bindView reads mPm for every row it
		// fills.
		mPm = mContext.getPackageManager();

		title_left_IV = (ImageView) rootView
				.findViewWithTag("left_icon");
		title_TV = (TextView) rootView.findViewWithTag("title_tv");

		if (mTitle != null && mTitle.length() > 0) {
			title_TV.setText(mTitle);
		} else {
			title_TV.setText(resourceUtils.getString("open_with"));
		}

		if (mIconId > 0) {
			title_left_IV.setImageResource(mIconId);
		} else {
			try {
				title_left_IV.setImageDrawable(resourceUtils.getDrawable("common_module_ic_menu_more"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ListView resolve_LV = (ListView) rootView.findViewWithTag("resolve_LV");
		resolve_LV.setBackgroundResource(android.R.drawable.screen_background_light);
		ResolveListAdapter resolvesAdapter = new ResolveListAdapter(mContext,
				mSearchResolveInfos);
		resolve_LV.setAdapter(resolvesAdapter);
		
		resolve_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mSearchResolveInfos directly, which works because the adapter
				// shows that same list in the same order.
				ResolveInfo ri = mSearchResolveInfos.get(position);
				mStartIntent.setAction(ri.activityInfo.packageName);
				mStartIntent.setComponent(new ComponentName(
						ri.activityInfo.packageName, ri.activityInfo.name));
				
				ActivityIntentUtil.startActivity(mContext, mStartIntent);
				dismiss();

			}
		});

	}

	private final class ResolveListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		List<ResolveInfo> mResolveList = null;

		public ResolveListAdapter(Context context, List<ResolveInfo> rList) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResolveList = rList;
		}

		public int getCount() {
			return mResolveList != null ? mResolveList.size() : 0;
		}

		@Override
		public ResolveInfo getItem(int position) {
			return mResolveList.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled row is reused as it is and only rebound. A new row is inflated through
			// the resourceUtils that onCreate set up.
			if (convertView == null) {
				try {
					view = resourceUtils.extractView("resolve_list_item", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				view = convertView;
			}
			bindView(view, mResolveList.get(position));
			return view;
		}

		/**
		 * Finds the row's label and icon views by tag and fills them from the ResolveInfo, using
		 * the PackageManager obtained in onCreate.
		 */
		private final void bindView(View view, ResolveInfo info) {
			TextView text = (TextView) view
					.findViewWithTag("common_module_player_default_text");
			ImageView icon = (ImageView) view
					.findViewWithTag("common_module_player_default_icon");
			text.setText(info.activityInfo.loadLabel(mPm).toString());
			icon.setImageDrawable(info.loadIcon(mPm));
		}
	}

	@Override
	public void show() {

		super.show();

	}

}
