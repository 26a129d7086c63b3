package com.zalteria.httpredirectiontrace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.kobakei.ratethisapp.RateThisApp;
import com.zalteria.httpredirectiontrace.util.FragmentSwitcher;
import com.zalteria.httpredirectiontrace.util.IntentExtras;
import com.zalteria.httpredirectiontrace.util.ThemeManager;
import com.zalteria.httpredirectiontrace.settings.SettingsActivity;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    
    /* Declare tag*/
    private String tag = MainActivity.class.getSimpleName();

    /* Declare DrawerLayout service */
    private DrawerLayout drawerLayout;

    /* Declare Fragment Switcher */
    private FragmentSwitcher fragmentSwitcher;

    /* Shared web url */
    private String sharedUrl;

    /* On create */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* Call the super method */
        super.onCreate(savedInstanceState);

        // Called before setContentView.
        new ThemeManager(this).enableTranslucentStatus();

        /* Set the main layout */
        setContentView(R.layout.activity_main);
        
        /* Obtain the toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar);

        /* Set the support action bar */
        setSupportActionBar( toolbar );

        /* Read shared text if presents */
        loadSharedText();

        /* Enable the drawer layout */
        drawerLayout = findViewById(R.id.drawer_layout);

        /* Enable the toogle handler */
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close );
        
        /* Add drawer listener to the toggle */
        drawerLayout.addDrawerListener( toggle );
        
        /* Synchronize the status */
        toggle.syncState();

        /* Enable the navigation view */
        NavigationView navigationView = findViewById( R.id.nav_view );
        
        /* Attach the listener */
        navigationView.setNavigationItemSelectedListener( this );

        /* Setup the fragment switcher */
        setupFragmentSwitcher();
        
        /* Check for restore state */
        if ( savedInstanceState == null ) {

            /* Set the default view as selected item */
            this.onNavigationItemSelected( navigationView.getMenu().findItem( R.id.nav_home ) );

            // This sits inside the savedInstanceState == null branch, so it runs only on a fresh
            // start and not after a restore.
            RateThisApp.onCreate(this);
            RateThisApp.showRateDialogIfNeeded(this);
        }
    }

    /* Setup the fragment switcher */
    private void setupFragmentSwitcher(  ) {

        /* Instantiate the fragment switcher */
        fragmentSwitcher = new FragmentSwitcher( (ViewGroup) findViewById( R.id.container ), getSupportFragmentManager() ) {

            /* Get the respective Fragment */
            @Override
            public Fragment getFragment(int position) {
                // Position 0 reads sharedUrl when the fragment is built. For that reason
                // loadSharedText runs in onCreate before setupFragmentSwitcher.
                switch (position) {
                    case 0:
                        return EnterWebsiteFragment.newInstance(sharedUrl);
                    case 1:
                        return NavBaseFragment.newInstance(2);
                    default:
                        return NavBaseFragment.newInstance(0);
                }
            }
        };
    }

    /* Load shared text */
    private void loadSharedText(){

        /* Get the intent */
        Intent intent = getIntent();

        /* Load the extras */
        IntentExtras.logExtras( intent );

        /* Read the shared URL */
        sharedUrl = IntentExtras.getExtraString( intent, Intent.EXTRA_TEXT);
        
        /* Pass the url */
        EnterWebsiteFragment f = (EnterWebsiteFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // When f is null, the URL reaches the page only through sharedUrl in getFragment. When a
        // new intent arrives, an existing page gets it directly.
        if (f != null) f.setUrl(sharedUrl);
    }

    /* On new intent received */
    @Override
    protected void onNewIntent(Intent intent) {
        
        /* Call the super method */
        super.onNewIntent(intent);
        
        /* Obtain the new intent */
        setIntent(intent);
        
        /* Call the load shared text to */
        loadSharedText();
    }

    /* On Navigation drawer item selected */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        /* Log the selected item */
        Log.d( tag, "onNavigationItemSelected: " + item.toString() );
        
        /* Switch the clicked item */
        switch ( item.getItemId() ) {
            
            /* On Nav home selected */
            case R.id.nav_home:
                
                /* Change to the first fragment */
                fragmentSwitcher.changeFragment( 0 );
                
                /* Mark a checked state */
                item.setChecked( true );
                // Only the home entry swaps the page and is marked checked. Settings opens a
                // separate activity and leaves the check where it was.
                break;
            
            /* On settings item */
            case R.id.nav_settings:

                /* Open the settings activity.*/
                startActivity( new Intent( this, SettingsActivity.class ) );
                break;

            // Unknown items still close the drawer and are reported as handled.
            default:
                break;
        }

        /* Close the drawer */
        drawerLayout.closeDrawer( GravityCompat.START );

        /* Return true when completed */
        return true;
    }

    /* Handle screen touching to close keyboard */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Checked only at the start of a gesture, so a single tap hides the keyboard once.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                // A tap outside the focused field's visible area drops focus and hides the
                // keyboard. Taps inside keep editing.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // getSystemService may return null, so hiding is skipped in that case.
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }

    /* On back button click */
    @Override
    public void onBackPressed() {

        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if( drawerLayout.isDrawerOpen(GravityCompat.START) ) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /* On click to toolbar menu options */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_share_this is consumed here with no further action. Every other item goes to the
        // default handling.
        if (item.getItemId() != R.id.action_share_this) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
