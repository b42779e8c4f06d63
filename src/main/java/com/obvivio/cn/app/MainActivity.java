/*
 * Hosts the main screen: a toolbar, a navigation drawer and a content area whose fragment is
 * chosen by a numeric id. On create it sets up the drawer toggle and passes each navigation title
 * through AT.get. It then shows the site detail fragment for a Mommy user type, or the site list
 * otherwise, without a back-stack entry. Drawer items open the site list, the password or about
 * dialogs, or a logout confirmation, and the back key closes an open drawer before anything else.
 */
package com.obvivio.cn.app;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.component.BaseAppCompatActivity;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;

public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * These are the ids changeFragment accepts; any other value makes it return without a
     * transaction.
     */
    public static final int FRAGMENT_GIRL_LIST = 1;
    public static final int FRAGMENT_SITE_LIST = 2;
    public static final int FRAGMENT_GIRL_DETAIL = 3;
    public static final int FRAGMENT_SITE_DETAIL = 4;

    private MainActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        self = this;

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // The header texts are refreshed on every opening, so the user name and token values
            // come from Config at that moment.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                ((TextView) findViewById(R.id.nav_username)).setText(Config.username(self));
                ((TextView) findViewById(R.id.nav_token)).setText(Config.tokenLeft(self));
            }
        };

        // Registering the toggle lets its icon follow the drawer, and syncState sets the icon to
        // the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        {
            //-------------------------------------------------------------
            // 翻譯Menu
            //-------------------------------------------------------------
            Menu menu = navigationView.getMenu();
            for (int index = 0; index < menu.size(); index++) {
                menu.getItem(index).setTitle(AT.get(menu.getItem(index).getTitle().toString()));
            }
        }

        {
            //---------------------------------------------------------
            // Fragment
            //---------------------------------------------------------
            boolean isMommy = Config.userType(this).equalsIgnoreCase("Mommy");

            // false keeps the first fragment off the back stack. Back then leaves the activity
            // instead of popping to an empty container.
            changeFragment(isMommy ? FRAGMENT_SITE_DETAIL : FRAGMENT_SITE_LIST, false);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer consumes the back press; default handling runs only when the drawer is
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the options menu is prepared, so every item's current title is passed
        // through AT.get again.
        boolean return_value = super.onPrepareOptionsMenu(menu);

        for (int index = 0; index < menu.size(); index++) {
            menu.getItem(index).setTitle(AT.get(menu.getItem(index).getTitle().toString()));
        }

        return return_value;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every selection, matched or not, closes the drawer and returns true so the item shows as
        // selected.
        int id = item.getItemId();

        if (id == R.id.nav_site_list) {
            changeFragment(FRAGMENT_SITE_LIST);
        } else if (id == R.id.nav_change_password) {
            new ChangePasswordDialog(this).show();
        } else if (id == R.id.nav_logout) {
            confirmLogout();
        } else if (id == R.id.nav_usage) {
            new AboutUsDialog(this).show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Confirming only dismisses the dialog and finishes this activity; this method clears nothing
     * else.
     */
    public void confirmLogout() {
        new MaterialDialog.Builder(this)
                .title(AT.get("提示"))
                .content(AT.get("確定要登出") + "?")
                .positiveText(AT.get("確定"))
                .negativeText(AT.get("返回"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        finish();
                    }
                })
                .show();
    }

    /**
     * This form adds the change to the back stack, so back returns to the previous fragment.
     */
    public void changeFragment(int fragmentID) {
        changeFragment(fragmentID, true);
    }

    /**
     * Each call creates a new fragment instance and replaces whatever fl_content holds.
     */
    public void changeFragment(int fragmentID, boolean back_stack) {
        Fragment fragment = null;
        switch (fragmentID) {
            case FRAGMENT_GIRL_LIST:
                fragment = new GirlListFragment();
                break;

            case FRAGMENT_GIRL_DETAIL:
                fragment = new GirlDetailFragment();
                break;

            case FRAGMENT_SITE_LIST:
                fragment = new SiteListFragment();
                break;

            case FRAGMENT_SITE_DETAIL:
                fragment = new SiteDetailFragment();
                break;
        }
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (back_stack) {
            transaction.addToBackStack("");
        }

        transaction.replace(R.id.fl_content, fragment);
        try {
            // commitAllowingStateLoss lets the change go through even after state is saved, though
            // it may then be lost on restore. Any exception is printed and the switch is skipped.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
