/*
 * Binds one spinner and two seek bars to integer prefs. Each control reads the stored value when
 * the view is built and writes on every change, with no separate save step. bindSeekBar maps a
 * min..max range onto a SeekBar that starts at zero and mirrors the value into a label.
 */
package com.mitalor.tabs.qtabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.qtabs.tabs.qtabs.R;

/**
 * Writes the prefs the other screens read: "instrument_key" (index in R.array.instrument_dirs),
 * "tab_font_size" (sp, default 18) and "autoscroll_speed" (1 to 30, default 15).
 */
public class SettingsFragment extends Fragment {

    private String TAG = "SettingsFragment";
    private Integer actionBarTitle = R.string.settings_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        Spinner instrument = (Spinner) view.findViewById(R.id.settingsInstrument);
        // The entries come from R.array.instrument_dirs, and the stored value is the selected
        // position in that array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.instrument_dirs, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        instrument.setAdapter(adapter);
        // getIntOrZero makes an unset pref select the first entry.
        instrument.setSelection(PrefsHelper.getIntOrZero(getActivity(), "instrument_key"));
        instrument.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Stores the position, not the entry's text.
                PrefsHelper.setInt(getActivity(), "instrument_key", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Font size runs from 8 to 40, so the bar max is 32. A stored 18 gives progress 10.
        bindSeekBar(view, R.id.settingsFontSize, R.id.settingsFontSizeValue, "tab_font_size", 18, 8, 40);
        // Speed runs from 1 to 30, so the bar max is 29. The default 15 gives progress 14.
        bindSeekBar(view, R.id.settingsSpeed, R.id.settingsSpeedValue, "autoscroll_speed", 15, 1, 30);

        return view;
    }

    /**
     * The bar runs from 0 to max - min, so its progress is the value minus min.
     */
    private void bindSeekBar(View view, int barId, int valueId, final String key, int def, final int min, int max) {
        SeekBar bar = (SeekBar) view.findViewById(barId);
        final TextView value = (TextView) view.findViewById(valueId);
        // Uses def when the key is unset.
        int current = PrefsHelper.getInt(getActivity(), key, def);

        bar.setMax(max - min);
        // setProgress runs before the listener is attached, so the initial value is not written
        // back to prefs.
        bar.setProgress(current - min);
        value.setText(String.valueOf(current));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any later progress change is stored, e.g. progress 0 on
                // the speed bar stores 1.
                PrefsHelper.setInt(getActivity(), key, progress + min);
                value.setText(String.valueOf(progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }
}
