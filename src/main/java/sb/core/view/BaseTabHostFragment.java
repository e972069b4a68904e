/*
 * Hosts child fragments as pages of a ViewPager that is linked to a TabLayout owned by the
 * activity, and swaps a floating action button for each tab as tabs change. onCreateView builds a
 * fresh adapter over the shared tabList and runs onInit once. While tabList is empty it also calls
 * onCreateTabs, where subclasses add pages through addTab. The tab listener callbacks then use
 * tabIdByFragment and registeredFABs to show each tab's FAB, tint its icon, and tell BaseFragment
 * children when they become visible or hidden. onAttach must run before onCreateView, because the
 * tab layout is looked up in the attached activity.
 */
package sb.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.R;

public abstract class BaseTabHostFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

	private Activity activity;

	/**
	 * Rebuilt on every onCreateView, but its contents come from tabList, so the pages survive a
	 * view rebuild.
	 */
	FragmentViewPagerAdapter adapter;

	/**
	 * Maps each fragment built by addTab to its tab id; any other fragment looks up as null.
	 */
	private Map<Fragment, String> tabIdByFragment = new HashMap<>();
	private String currentTabId;

	private Map<String, FabInfo> registeredFABs = new HashMap<>();

	ViewPager viewPager;
	/**
	 * Set after the first onViewCreated, so onInit and onReady run only on the first view creation
	 * of this instance.
	 */
	private boolean initialized;

	private TabLayout tabLayout;
	private Integer tabMode;

	/**
	 * Holds the pages in order; a page's index here is both its pager position and its tab
	 * position.
	 */
	private List<TabInfo> tabList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
		// The tab layout belongs to the activity and may still hold listeners from other
		// fragments; clearing them first leaves this fragment as the only listener.
		tabLayout.clearOnTabSelectedListeners();
		tabLayout.addOnTabSelectedListener(this);
		viewPager = (ViewPager) inflater.inflate(R.layout._fragment_tabs_viewpager, container, false);
		// Keeps up to five pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(5);
		setHasOptionsMenu(true);

		adapter = new FragmentViewPagerAdapter(getChildFragmentManager());
		tabLayout.removeAllTabs();

		// Runs before the tab list check, so any state it prepares is ready for onCreateTabs, and
		// addTab already has an adapter to add to.
		if (!initialized)
			onInit(savedInstanceState);

		getChildFragmentManager().getFragments();
		// Tabs are created only while the tab list is empty; when only the view is rebuilt the
		// existing tabs are reused, and the FAB and tab-id maps keep their previous entries.
		if (tabList.isEmpty()) {
			registeredFABs.clear();
			tabIdByFragment.clear();
			// A recreated instance gets its old children back; they are removed so the pager shows
			// the fragments of the tabs created below.
			if (!getChildFragmentManager().getFragments().isEmpty()) {
				FragmentTransaction removal = getChildFragmentManager().beginTransaction();
				for (Fragment fragment : getChildFragmentManager().getFragments()) {
					removal.remove(fragment);
				}
				removal.commitNow();
			}
			onCreateTabs();
		}

		viewPager.setAdapter(adapter);

		// With autoRefresh true, the tabs are rebuilt from the adapter's page titles whenever the
		// adapter reports a change.
		tabLayout.setupWithViewPager(viewPager, true);

		// For example, four tabs give MODE_SCROLLABLE and three give MODE_FIXED, unless setTabMode
		// has chosen a mode.
		if (tabMode == null)
			tabLayout.setTabMode(adapter.getTabList().size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
		else
			tabLayout.setTabMode(tabMode);
		
		setupTabIcons();
		if (getChildFragmentManager().getFragments() != null) {
			// Detaching and attaching each child makes it rebuild its view inside the new pager;
			// commit is asynchronous, so this happens after the method returns.
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			for (Fragment fragment : getChildFragmentManager().getFragments()) {
				trans = trans.detach(fragment).attach(fragment);
			}
			trans.commit();
		}
		return viewPager;
	}

	/**
	 * Sets each tab's icon by position from its TabInfo and tints it; tabs with no icon are
	 * skipped.
	 */
	private void setupTabIcons() {
		TabInfo[] tabArray = adapter.getTabList().toArray(new TabInfo[adapter.getTabList().size()]);
		if (tabLayout != null) {
			for (int i = 0; i < tabArray.length; i++) {
				if (tabArray[i].getIconResId() != null){
					if ( tabLayout.getTabAt(i) != null )
						tabLayout.getTabAt(i).setIcon(tabArray[i].getIconResId());
					updateTabColors(i, getResources().getColor(i == 0 ? R.color.tabUnSelectedIconColor: R.color.tabSelectedIconColor));
				}
			}
		}
	}

	/**
	 * Tints the icon at a position; an out-of-range position, an empty tab layout or a tab without
	 * an icon leaves everything unchanged.
	 */
	private void updateTabColors(int currentTabPosition, int color) {
		if (tabLayout != null && tabLayout.getTabCount() > 0 && currentTabPosition < tabLayout.getTabCount()) {
			Drawable icon = tabLayout.getTabAt(currentTabPosition).getIcon();
			if (icon != null) {
				// Wrapping lets DrawableCompat apply the tint on every API level; the wrapped
				// drawable is set back so the tab shows it.
				icon = DrawableCompat.wrap(icon);
				DrawableCompat.setTint(icon, color);
				tabLayout.getTabAt(currentTabPosition).setIcon(icon);
			}
		}

	}

	public abstract void onInit(Bundle savedInstanceState);

	public abstract void onCreateTabs();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!initialized) {
			onReady();
			initialized = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tab layout outlives this view, so the listener is removed to stop events reaching a
		// fragment that has no pager.
		tabLayout.removeOnTabSelectedListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	public void onReady() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays the selection of the current tab so that its FAB and its onVisible call are
		// restored on return.
		onTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
	}

	public void addTab(String tabId, String titulo, Class<? extends Fragment> clazz, Bundle args) {
		addTab(tabId, titulo, null, clazz, args);
	}

	public void addTab(String tabId, String titulo, Integer iconResId, Class<? extends Fragment> clazz, Bundle args) {
		addTab(tabId, titulo, iconResId, clazz, args, true);
	}

	/**
	 * The class needs an accessible no-arg constructor; if instantiation fails, the error is
	 * printed and no tab is added. The adapter exists only from onCreateView on, so call this from
	 * onInit or onCreateTabs.
	 */
	public void addTab(String tabId, String titulo, Integer iconResId, Class<? extends Fragment> clazz,
					   Bundle args, boolean optionsMenuEnabled) {
		try {
			Fragment fragment = clazz.newInstance();
			fragment.setArguments(args);
			fragment.setHasOptionsMenu(optionsMenuEnabled);
			adapter.addTab(tabId, fragment, titulo, iconResId);
			tabIdByFragment.put(fragment, tabId);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void registerFAB(Fragment fragment, FabInfo fabInfo) {
		try {
			if (fragment == this) {
				super.registerFAB(fragment, fabInfo);
			} else {
				registeredFABs.put(tabIdByFragment.get(fragment), fabInfo);
				if (adapter.getItem(viewPager.getCurrentItem()) == fragment) {
					hideFAB();
					_addFloatingButton(fabInfo);
					showFAB();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void rebuildChild(Fragment child) {
		getChildFragmentManager().beginTransaction().detach(child).attach(child).commit();
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		Fragment fragment = adapter.getItem(viewPager.getCurrentItem());

		currentTabId = tabIdByFragment.get(fragment);

		if (registeredFABs.containsKey(currentTabId)) {
			_addFloatingButton(registeredFABs.get(currentTabId));
			showFAB();
		}
		updateTabColors(tab.getPosition(), getResources().getColor(R.color.tabSelectedIconColor));
		if ( fragment instanceof BaseFragment ){
			Log.d(BaseTabHostFragment.class.getSimpleName(), "instance: "+fragment);
			((BaseFragment)fragment).onVisible();
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		updateTabColors(tab.getPosition(), getResources().getColor(R.color.tabUnSelectedIconColor));
		Fragment unselectedFragment = adapter.getItem(tab.getPosition());
		String tabId = tabIdByFragment.get(unselectedFragment);
		if (registeredFABs.containsKey(tabId)) {
			hideFAB();
		}
		if ( unselectedFragment instanceof BaseFragment ){
			((BaseFragment) unselectedFragment).onHide();
		}
	}

	private void forceHideFiltro(Fragment unselectedFragment) {
		if (unselectedFragment instanceof BaseFilteredFragment) {
			((BaseFilteredFragment) unselectedFragment).hideFilterBar();
		}
	}

	@Override
	protected FloatingActionButton getFab() {
		return fab;
	}

	public void selectTab(int pageIndex) {
		TabLayout.Tab tab = tabLayout.getTabAt(pageIndex);
		tab.select();
	}

	public void setTabMode(Integer tabMode) {
		this.tabMode = tabMode;
	}

	@Override
	public boolean hasTabs() {
		return true;
	}

	@Deprecated
	public FragmentTabHost getTabHost() {
		return new FragmentTabHost(activity);
	}

	@Override
	public void _onBackPressed() {
		((BaseFragment)tabList.get(viewPager.getCurrentItem()).getFragment())._onBackPressed();
		onBackPressed();
	}

	public String getCurrentTabId() {
		return currentTabId;
	}

	/**
	 * Serves pages straight from tabList; getItem returns the fragment built in addTab instead of
	 * creating a new one.
	 */
	private class FragmentViewPagerAdapter extends FragmentPagerAdapter {

		public FragmentViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return tabList.get(position).getFragment();
		}

		@Override
		public int getCount() {
			return tabList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabList.get(position).getTitle();
		}

		public void addTab(String tabId, Fragment fragment, String title, Integer iconResId) {
			tabList.add(new TabInfo(tabId, fragment, title, iconResId));
		}

		public void addTab(String tabId, Fragment fragment, Integer iconResId) {
			tabList.add(new TabInfo(tabId, fragment, null, iconResId));
		}

		public void addTab(String tabId, Fragment fragment, String title) {
			tabList.add(new TabInfo(tabId, fragment, title, null));
		}

		public List<TabInfo> getTabList() {
			return tabList;
		}
	}

	private class TabInfo {
		private String tabId;
		private Fragment fragment;
		private String title;
		private Integer iconResId;

		public TabInfo(String tabId, Fragment fragment, String title, Integer iconResId) {
			this.tabId = tabId;
			this.fragment = fragment;
			this.title = title;
			this.iconResId = iconResId;
		}

		public Fragment getFragment() {
			return fragment;
		}

		public Integer getIconResId() {
			return iconResId;
		}

		public String getTitle() {
			return title;
		}

		public String getTabId() {
			return tabId;
		}
	}
}
