/*
 * Hosts the report screen. It applies the status-bar colour and sets up the toolbar with an up
 * arrow. On first creation it places a ReportSummaryFragment in the frame and gives it the
 * launching intent's extras as arguments.
 */
package com.zalteria.httpredirectiontrace.report;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.util.ThemeManager;

public class ReportSummaryActivity extends AppCompatActivity {
    private Bundle args;


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager themeManager = new ThemeManager(this);
        themeManager.applyStatusBarColor();

        setContentView(R.layout.activity_report_summary);
        // Retrieve parameters
        loadExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After a configuration change the FragmentManager restores the fragment itself, so adding
        // another one here would stack a duplicate.
        if (savedInstanceState == null) {
            ReportSummaryFragment fragment = new ReportSummaryFragment();
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_report_summary, fragment);
            fragmentTransaction.commit();

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return false;
    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // args is refreshed from the new intent, but it reaches a fragment only when onCreate
        // builds one with no saved state.
        setIntent(newIntent);

        loadExtras();
    }

    private void loadExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // getExtras can return null, and then the fragment receives null arguments.
            args = getIntent().getExtras();
        }
    }

}
