package com.zalteria.httpredirectiontrace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Every time its view is created, this page toasts the number passed to newInstance. It uses the
 * same argument key string as EnterWebsiteFragment.
 */
public class NavBaseFragment extends Fragment {

    /* Arguments key */
    private static String argsKey = "app.example.basewebtool.argsInstance";

    /* Declare fragment object */
    private int instanceId;

    /* Initialize the fragment */
    static NavBaseFragment newInstance(int instance) {

        /* Instantiate the bundle */
        Bundle args = new Bundle();

        /* Add the fragment arguments */
        args.putInt( argsKey, instance );

        /* Instantiate the fragment */
        NavBaseFragment f = new NavBaseFragment();

        /* Add the arguments */
        f.setArguments( args );

        /* Return the fragment object */
        return f;
    }

    /* Load a new fragment instance */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* Show the instance */
        Toast.makeText( container.getContext(), String.valueOf( instanceId ), Toast.LENGTH_SHORT).show();

        /* Return the expected view */
        return inflater.inflate(R.layout.fragment_nav_base, container, false );
    }

    /* On create fragment */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        /* Call the parent implementation */
        super.onCreate(savedInstanceState);

        /* Load the arguments saved while Factory call*/
        Bundle args = getArguments();

        /* Load the object if exists */
        if ( args!= null ) {
            // getInt returns 0 when the key is absent, so an instance created without arguments
            // reports 0.
            instanceId = args.getInt( argsKey );
        }
    }
}
