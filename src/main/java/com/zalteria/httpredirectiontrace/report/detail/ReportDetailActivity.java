/*
 * Hosts the report detail screen. It applies the status bar color and sets up the toolbar with an
 * up arrow. On first creation it places a ReportDetailFragment in the frame, passing the launching
 * intent's extras through as the fragment's arguments.
 */
package com.zalteria.httpredirectiontrace.report.detail;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.zalteria.httpredirectiontrace.R;
import com.zalteria.httpredirectiontrace.util.ThemeManager;

public class ReportDetailActivity  extends AppCompatActivity {

    private static final String TAG = ReportDetailActivity.class.getSimpleName();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ThemeManager(this).applyStatusBarColor();
        setContentView(R.layout.activity_report_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Log.i(TAG, "onCreate: ");

        // After recreation the fragment manager restores the earlier fragment, so adding one again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            ReportDetailFragment fragment = new ReportDetailFragment();

            if (getIntent() != null) {
                fragment.setArguments(getIntent().getExtras());
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_report_detail, fragment);
            transaction.commit();
        }
    }
}
