/*
 * Runs a navigation-drawer activity whose menu items and fragment classes are read in onCreate
 * from a menu.properties resource of the company profile. Selecting an item, whether directly,
 * through gotoMenu or through the home id at startup, instantiates the mapped fragment class and
 * swaps it into the content container through changeFragment, which records it as the current menu
 * fragment. Back first closes the drawer, then lets the visible fragment handle the key and may
 * return to the home item. Subclasses supply the home item id and can hide items in showItensMenu
 * on each resume.
 */
package sb.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Properties;

import sb.core.R;
import sb.core.foundation.SBApplication;

public abstract class NavigatorV4Activity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    private Properties menuItensDescr = new Properties();
    /**
     * Read in onCreate, so it takes effect only when set before this class's onCreate runs.
     */
    private boolean portaitMode = false;
    /**
     * Maps menu item ids to fragment classes; it is filled from the properties file, and each
     * selection creates a new instance of the mapped class.
     */
    public SparseArray<Class> fragmentByItemId = new SparseArray<Class>();
    /**
     * The fragment last placed by changeFragment; it is used to skip re-showing the same class and
     * to route the back key.
     */
    private Fragment actualMenuFragment;
    private String LOG=NavigatorV4Activity.class.getSimpleName();
    /**
     * Id of the item last resolved by onMenuClick; back handling compares it with the home id.
     */
    private int currentItemId;
    abstract public int getHomeFragmentId();
    /**
     * Only decides whether the first onMenuClick call in onNavigationItemSelected is skipped; the
     * fragment shown is still built from the menu map.
     */
    private Fragment homeFragmnet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (portaitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout._navigator);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The custom toggle hides the keyboard and calls onDrawerOpened before the drawer's own
        // open handling.
        ActionBarDrawerToggle toggle = new CustomActionBarDrawerToggle(this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }

        boolean stop = false;
        int item = 1;

        try {
            // Any failure here, such as a missing resource, an unknown class name or a non-numeric
            // id, is caught below and shown as a critical-error alert; items added before the
            // failure stay in the menu.
            menuItensDescr.load(SBApplication.getCompanyProfile().getResource("menu.properties"));
            Log.d(LOG,"--- menuItensDescr "+menuItensDescr);
            // reads "item.N.*" entries until the first missing index
            while (!stop) {
                String fragmentClassStr = "item." + item + ".fragmentclass";
                Log.d(LOG,"--- fragmentClassStr "+fragmentClassStr);
                if (menuItensDescr.containsKey (fragmentClassStr)) {
                    // The index becomes the item id unless an explicit itemid is given; for
                    // example, item.3 without itemid gets id 3.
                    int idItem = item;
                    if (menuItensDescr.containsKey ("item." + (item) + ".itemid")){
                        idItem = Integer.parseInt(menuItensDescr.getProperty("item." + (item) + ".itemid"));

                    }
                    String icon=null;
                    if (menuItensDescr.containsKey ("item." + (item) + ".icon")){
                        icon= menuItensDescr.getProperty("item." + (item) + ".icon");

                    }
                    // Class.forName needs the fully qualified class name stored in the
                    // fragmentclass property.
                    fragmentByItemId.put(idItem, Class.forName(menuItensDescr.getProperty(fragmentClassStr)));
                    // Item id 13 is added without an icon; onMenuClick also returns no fragment
                    // for ids 13 and 14.
                    if (idItem==13){
                        addMenu(idItem,
                                Integer.parseInt(menuItensDescr.getProperty("item." + (item) + ".groupid")),
                                this.getApplication().getString(SBApplication.getStringResId(String
                                        .valueOf(menuItensDescr.getProperty("item." + (item) + ".title")))));


                    }else {
                        // The icon is a drawable resource name looked up in the app package, and
                        // an absent icon gives 0; the title property goes through
                        // SBApplication.getStringResId before it is looked up as a string
                        // resource.
                        addMenu(idItem,
                                Integer.parseInt(menuItensDescr.getProperty("item." + (item) + ".groupid")),
                                icon==null
                                        ? 0
                                        : this.getResources().getIdentifier(icon, "drawable", this.getApplication().getApplicationInfo().packageName),
                                this.getApplication().getString(SBApplication.getStringResId(String
                                        .valueOf(menuItensDescr.getProperty("item." + (item) + ".title")))));
                    }
                    item++;
                } else {
                    // Indexes must run consecutively from 1, so a gap ends the scan and later
                    // entries are ignored.
                    stop = true;
                }

            }

            //somente os itens do grupo 0 sao checaveis
            navigationView.getMenu().setGroupCheckable(
                    0, //groupId
                    true, //checable
                    true); //exclusive
            navigationView.getMenu().setGroupCheckable(
                    1, //groupId
                    false, //checable
                    false); //exclusive
            navigationView.getMenu().setGroupCheckable(
                    2, //groupId
                    false, //checable
                    false); //exclusive
        } catch (Exception e) {

            alert(getResString(R.string._error_critical, e.getMessage()));
            e.printStackTrace();
        }

        // Shows the home item's fragment as the first screen.
        this.onNavigationItemSelected(navigationView.getMenu().findItem(getHomeFragmentId()));


    }


    public void setPortaitMode(boolean value) {
        this.portaitMode = value;
    }

    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

        public CustomActionBarDrawerToggle(Activity activity,
                                           DrawerLayout drawerLayout,
                                           Toolbar toolbar,
                                           int openDrawerContentDescRes,
                                           int closeDrawerContentDescRes) {

            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        /** Called when a drawer has settled in a completely open state. */
        @Override
        public void onDrawerOpened(View drawerView) {
            //esconde o teclado
            final View currentFocus = getCurrentFocus();
            // Hiding the keyboard needs a focused view's window token, so nothing is hidden when
            // no view has focus.
            if(currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) NavigatorV4Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            NavigatorV4Activity.this.onDrawerOpened(drawerView);
            super.onDrawerOpened(drawerView);
        }
    }

    /**
     * Hook for subclasses; it runs each time the drawer settles open, after the keyboard is
     * hidden.
     */
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The keyboard is hidden on every back press, whether or not it is showing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().findViewById(android.R.id.content).getWindowToken(), 0);
        }
        if (drawerLayoutIsOpen(drawer)) {
            closeDrawerLayout(drawer);
        } else {
            manageEventsToOnBackPressed();
        }
    }

    private void manageEventsToOnBackPressed() {
        // Away from the home item, a visible current menu fragment gets onBackPressed, and the
        // home item is selected again if afterOnbackPressed returns true; otherwise every visible
        // fragment gets _onBackPressed, and the casts require each to be a BaseTabHostFragment or
        // a BaseFragment.
        if (isCurrentFragment(actualMenuFragment) && (getHomeFragmentId() != currentItemId)) {
            ((BaseFragment) actualMenuFragment).onBackPressed();
            if (((BaseFragment) actualMenuFragment).afterOnbackPressed()) {
                this.comebackToHomeMenu();
            }
        } else {
            List<Fragment> frags = getSupportFragmentManager().getFragments();
            for (Fragment fragment : frags) {
                if (isCurrentFragment(fragment)) {
                    if (fragment instanceof BaseTabHostFragment) {
                        ((BaseTabHostFragment) fragment)._onBackPressed();
                    } else {
                        ((BaseFragment) fragment)._onBackPressed();
                    }
                }
            }
        }
    }

    private void comebackToHomeMenu() {
        // The home item is checked before it is selected, so the drawer highlight follows the
        // screen.
        final MenuItem itemHome = navigationView.getMenu().findItem(getHomeFragmentId());
        if (itemHome != null) {
            itemHome.setChecked(true);
        }
        onNavigationItemSelected(itemHome);
    }

    protected void closeDrawerLayout(DrawerLayout drawer) {
        drawer.closeDrawer(GravityCompat.START);
    }

    private boolean drawerLayoutIsOpen(DrawerLayout drawer) {
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private boolean isCurrentFragment(Fragment fragment) {
        // A fragment counts as current only while it is non-null and visible.
        return ((fragment != null) && fragment.isVisible());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options are inflated; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public Fragment onMenuClick(MenuItem item) {

        // Ids 13 and 14 yield no fragment and leave the title and currentItemId unchanged.
        if (item.getItemId() == 13 || item.getItemId() == 14) {
            return null;
        }
        Fragment ret;
        try {
            setTitle(item.getTitle());
            currentItemId = item.getItemId();
            // Each call creates a new instance through the class's no-argument constructor; an id
            // with no mapped class ends in the catch and returns null, after the title and
            // currentItemId have already been updated.
            ret = (Fragment) fragmentByItemId.get(item.getItemId()).newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return ret;
    }

    public void gotoMenu(final int menuid) {
        gotoMenu(menuid, null);
    }


    public void gotoMenu(final int menuid, Bundle args) {
        // The menu item is looked up by its id; an id not in the menu is ignored.
        final MenuItem item = navigationView.getMenu().findItem(menuid);
        if (item == null) {
            return;
        }
        // The item is checked first, so the drawer highlight stays in step with the screen that
        // opens.
        item.setChecked(true);
        onNavigationItemSelected(item, args);
    }

    public void goToFragment(Fragment frag) {
        // Bypasses the menu, so the title and currentItemId keep their previous values.
        changeFragment(frag);
    }

    public Fragment getHomeFragment() {

        try {

            // Builds a new home fragment on each call; a missing mapping or a failed construction
            // shows a critical alert and returns null.
            return (Fragment) fragmentByItemId.get(getHomeFragmentId()).newInstance();

        } catch (Exception ex) {
            ex.printStackTrace();
            alert(getResString(R.string._error_critical, ex.getMessage()));
            return null;
        }
    }

    public void setHomeFragment(Fragment frag){
        this.homeFragmnet = frag;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item){
        return onNavigationItemSelected(item, null);
    }

    public boolean onNavigationItemSelected(MenuItem item, Bundle args) {

        Fragment fragment = null;


        // Handle navigation view item clicks here.
        fragment =  homeFragmnet == null ? onMenuClick(item):homeFragmnet;


        Log.d(LOG,"--- ON NAVIGATION ITEM SELECTED ");
        Log.d(LOG,"--- item "+item.getItemId());

        Log.d(LOG,"--- frag novo "+ fragmentByItemId.get(item.getItemId()).getName());

        // Ids 14, 15 and 11 return false before any fragment change or drawer close, so the item
        // is not shown as selected; onMenuClick above has already run, so for 11 and 15 the title
        // and currentItemId have changed.
        if (item.getItemId() == 14 || item.getItemId() == 15|| item.getItemId() == 11) {
            return false;
        }


        if (fragment != null) {
            // onMenuClick runs a second time here, so a fresh instance is shown rather than the
            // fragment obtained above, and only this instance gets the arguments.
            Fragment menuFragment = onMenuClick(item);
            if (menuFragment != null && args != null) {
                menuFragment.setArguments(args);
            }
            if (menuFragment != null) {
                changeFragment(menuFragment);
            }
        }
        // close drawer when item is tapped
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * True inflates _app_bar_custom_view centered in the action bar and hides title and logo;
     * false hides the custom view and restores title and logo. Both paths need the support action
     * bar that onCreate sets from the toolbar.
     */
    public void setEnableAppBarCustomView(boolean enableAppBarCustomView) {
        final ActionBar actionBar = getSupportActionBar();
        if (enableAppBarCustomView) {
            final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT
            );
            layoutParams.gravity = Gravity.CENTER;
            actionBar.setCustomView(
                    getLayoutInflater().inflate(R.layout._app_bar_custom_view,
                            (ViewGroup) findViewById(R.id.drawer_layout),
                            false),
                    layoutParams
            );
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        } else {
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    public void changeFragment(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment of the same class as the current one is not swapped in, so tapping the open
        // item again keeps its state.
        if ((actualMenuFragment != null) && (frag != null)
                && actualMenuFragment.getClass().toString().equals(frag.getClass().toString())) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.flContent, frag, frag.getClass().getName());
        // The field is updated before commit, and commit runs asynchronously, so the recorded
        // fragment may not be attached yet when this field is next read.
        actualMenuFragment = frag;

        ft.commit();
    }

    public void addMenu(final int idItem, final int groupId, final int icon, final CharSequence title) {
        // Every item gets order 0, so items within a group keep the order in which they were
        // added.
        navigationView.getMenu().add(groupId, idItem, 0, title).setIcon(icon);
    }

    public void addMenu(final int idItem, final int groupId, final CharSequence title) {
        navigationView.getMenu().add(groupId, idItem, 0, title);

    }
    public void dispose(){
        this.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so subclasses can reapply visibility rules each time the activity
        // returns to the front.
        showItensMenu(navigationView.getMenu());
    }

    /**
     * deve ser sobrescrito para usar as regras de negocio para ocultar os itens
     * de menu
     */
    public void showItensMenu(Menu menu) {

    }

    public void setActualMenuFragment(Fragment actualMenuFragment) {
        // Sets the fragment used by back handling and by the same-class check in changeFragment,
        // without running a transaction.
        this.actualMenuFragment = actualMenuFragment;
    }
}
