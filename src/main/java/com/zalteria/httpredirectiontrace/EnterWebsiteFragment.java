package com.zalteria.httpredirectiontrace;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.zalteria.httpredirectiontrace.utils.KeyboardUtils;
import com.zalteria.httpredirectiontrace.utils.UrlUtils;
import com.zalteria.httpredirectiontrace.report.ReportSummaryActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Objects;

public class EnterWebsiteFragment extends Fragment {

    /* Log tag */
    private static final String TAG = EnterWebsiteFragment.class.getSimpleName();

    /* Initialize the arguments key */
    private static String argsKey = "app.example.basewebtool.argsInstance";

    /* Declare input elements */
    private AppCompatButton goButton;
    /**
     * urlInputLayout, urlInput and goButton stay null until onViewCreated. validateUrl needs all
     * three.
     */
    private TextInputLayout urlInputLayout;
    private AppCompatAutoCompleteTextView urlInput;
    private ExpansionLayout optionsLayout;
    
    /* Declare url object */
    private String urlText;
    /**
     * Written only by a successful parse. After a failed parse it still holds the previous URL.
     */
    private URL parsedUrl;

    /* Initialize the fragment */
    static EnterWebsiteFragment newInstance(String argumentUrl) {

        /* Instantiate the bundle */
        Bundle args = new Bundle();

        /* Add the fragment arguments */
        args.putString(argsKey, argumentUrl);

        /* Instantiate the fragment */
        EnterWebsiteFragment f = new EnterWebsiteFragment();

        /* Add the arguments */
        f.setArguments(args);

        /* Return the fragment object */
        return f;
    }

    /* Load a new fragment instance */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* Return the expected view */
        return inflater.inflate(R.layout.fragment_nav_enter_website, container, false);
    }

    /* On create fragment */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        /* Call the parent implementation */
        super.onCreate(savedInstanceState);

        /* Load the arguments saved while Factory call*/
        Bundle args = getArguments();

        /* Load the object if exists */
        if (args != null) {
            // May be null when no shared text was passed to newInstance.
            urlText = args.getString(argsKey);
        }
    }

    /* On view created */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /* Call the default procedure */
        super.onViewCreated(view, savedInstanceState);

        /* Add the elements */
        urlInputLayout = view.findViewById(R.id.input_url_box);
        // These lookups must come before the first validateUrl call below, which uses these views.
        urlInput = view.findViewById(R.id.input_url);
        goButton = view.findViewById(R.id.btn_go);

        optionsLayout = view.findViewById(R.id.expansionLayout);

        AppCompatAutoCompleteTextView userAgentInput = view.findViewById(R.id.input_user_agent);
        AppCompatEditText refererInput = view.findViewById(R.id.input_referer);
        AppCompatEditText acceptLanguageInput = view.findViewById(R.id.input_accept_language);
        AppCompatEditText cookieInput = view.findViewById(R.id.input_cookie);

        // Check for restore state
        if (savedInstanceState != null) {
            // The key must match the one written when the instance state is saved.
            if (savedInstanceState.getBoolean("expandable_http_options")) optionsLayout.expand(false);
        }

        // Start button
        goButton.setOnClickListener(v -> startReport(
                userAgentInput,
                refererInput,
                acceptLanguageInput,
                cookieInput,
                v)
        );

        // Validate the first call
        validateUrl();

        // Request the URL input focus
        urlInput.requestFocus();
        KeyboardUtils.showKeyboard(urlInput);

        // On long click listener
        urlInput.setOnLongClickListener(this::onUrlLongClick);

        // Leaving the field validates and rewrites the URL. Entering it only shows the hint and
        // the keyboard.
        urlInput.setOnFocusChangeListener((v, hasFocus) -> onUrlFocusChanged(v, hasFocus));

        /* Validate entered URL */
        urlInput.addTextChangedListener(new TextWatcher() {

            /* Before text changed method */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            } // ignore

            /* After text changed */
            @Override
            public void afterTextChanged(Editable s) {

                /* Set the current text */
                urlText = s.toString().trim();
            }

            /* On text changed */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                /* Disable the button */
                goButton.setEnabled(false);
            }
        });

        /* Check for keyboard key pushed */
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {

                Log.d(TAG, "onEditorAction() called with: v = [" + v + "], actionId = [" + actionId + "], event = [" + event + "]");

                // event is null for soft keyboard actions. For hardware keys only ACTION_DOWN of
                // KEYCODE_ENTER counts, so one press validates once.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    // requireNonNull throws NullPointerException if getActivity() returns null.
                    KeyboardUtils.hideKeyboard(Objects.requireNonNull(getActivity()));
                    validateUrl();
                    // true consumes the action. false below lets other keys keep their default
                    // behavior.
                    return true;
                }

                return false;
            }
        });

        /* Set the server language */
        acceptLanguageInput.setText(Locale.getDefault().toString().replace("_", "-"));
    }
    
    private boolean onUrlLongClick(View v) {
        urlInput.requestFocus();

        // Returning false keeps the default long-press handling, such as selection and paste.
        return false;
    }

    private void onUrlFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            urlInput.setHint(R.string.enter_url_hint);
            KeyboardUtils.showKeyboard(urlInput);
        } else {
            validateUrl();
        }
    }

    private void startReport(
            AppCompatAutoCompleteTextView userAgentInput,
            AppCompatEditText refererInput,
            AppCompatEditText acceptLanguageInput,
            AppCompatEditText cookieInput,
            View v) {

        // Checked again here because edits update urlText without validating, so the button state
        // may lag behind the text.
        if (!UrlUtils.isValidWebUrl(urlText)) {
            Toast.makeText(getContext(), R.string.enter_url_error_start, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent( getContext(), ReportSummaryActivity.class );
        i.putExtra( "website_url", urlText);
        i.putExtra( "http_header_user_agent", Objects.requireNonNull(userAgentInput.getText().toString()) );
        i.putExtra( "http_header_referer", Objects.requireNonNull(refererInput.getText()).toString() );
        i.putExtra( "http_header_accept_language", Objects.requireNonNull(acceptLanguageInput.getText()).toString() );
        i.putExtra( "http_header_cookie", Objects.requireNonNull(cookieInput.getText()).toString() );
        startActivity(i);
    }

    /* Validate the entered URL and give a feedback */
    private void validateUrl (){

        /* Sanitize URL if needed */
        urlText = isSanitizeEnabled() ? UrlUtils.sanitiseUrl(urlText) : urlText;

        /* Check for parsable url */
        try {
            
            // The IDN conversion below runs only when this parse succeeds.
            parsedUrl = new URL(urlText);

            if (isIdnConversionEnabled()) {
                urlText = UrlUtils.containsNonAscii(parsedUrl.getHost())
                        ? urlText.replace(parsedUrl.getHost(), UrlUtils.toAsciiHost(parsedUrl.getHost())) : urlText;
            }
        } catch (MalformedURLException e) {
            // A malformed URL is still written back and marked with an error below.
            e.printStackTrace();
        }

        // setText fires the TextWatcher, which disables the button and resets urlText to the
        // trimmed text. The button state is therefore set after this call.
        urlInput.setText(urlText);

        /* Check for the minimum URL content */
        int len = urlInput.getText().length();

        // Lengths 1 to 4 leave the current error as it is. An empty field always shows the
        // required error.
        if (len > 0) {
            if (len > 4) {
                // The http or https check comes first, then the pattern match. A null error clears
                // the message.
                urlInputLayout.setError( URLUtil.isNetworkUrl( urlText )
                        ? Patterns.WEB_URL.matcher( urlText ).matches()
                        ? null
                        : getText( R.string.enter_url_error_malformed)
                        : getText( R.string.enter_url_error_start)
                );
            }
        } else {
            urlInputLayout.setError( getText( R.string.enter_url_error_required) );
        }

        /* Update the status of the go button */
        goButton.setEnabled( UrlUtils.isValidWebUrl(urlText) );
    }

    /* Check if URL sanitize is enabled */
    private boolean isSanitizeEnabled(){

        /* Get the default preference */
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());

        /* Get the option */
        return p.getBoolean("pref_http_sanitize_url", true);
    }

    /* Check if IDN to ASCII conversion is enabled */
    private boolean isIdnConversionEnabled(){

        /* Get the default preference */
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());

        /* Get the option */
        return p.getBoolean("pref_http_convert_idn", true);
    }

    /* Set the URL */
    void setUrl(String u){
        // When sanitising is enabled, validateUrl sanitises this value again.
        urlText = isSanitizeEnabled() ? UrlUtils.sanitiseUrl(u) : u;

        // Before onViewCreated only urlText is stored. It is validated there on the first
        // validateUrl call.
        if (urlInput != null) {
            validateUrl();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Read back in onViewCreated under the same key.
        outState.putBoolean("expandable_http_options", optionsLayout.isExpanded());

        super.onSaveInstanceState(outState);
    }
}
