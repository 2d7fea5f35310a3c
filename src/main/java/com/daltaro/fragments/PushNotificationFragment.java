/*
 * Builds a preference screen of push notification switches, one category for each section and one
 * switch for each item, from a Screen.PushNotificationScreen passed in the arguments. onCreate
 * loads the base preference XML and reads the screen, and onCreateView gives it to a
 * PushPreferencesPresenter. setupPreferences adds the categories and switches, takes each initial
 * state from DevicePreferences and makes the presenter the listener for switch changes.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.creator.unicornisland.R;
import com.daltaro.mvp.view.PushSettingsView;
import com.daltaro.presenters.PushPreferencesPresenter;
import com.daltaro.model.DevicePreferences;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.PushNotificationItem;
import com.daltaro.model.festival.PushNotificationSection;
import com.daltaro.view.FontPreferenceCategory;
import com.daltaro.view.FontSwitchPreference;

import java.util.Map;

public class PushNotificationFragment extends PreferenceFragment implements PushSettingsView {
    private static final String SCREEN = "screen";
    private PreferenceScreen root;
    private Screen.PushNotificationScreen screen;
    private PushPreferencesPresenter presenter;

    /**
     * The screen is stored under SCREEN and read back in onCreate.
     */
    public static PreferenceFragment getFragment(Screen.PushNotificationScreen screen) {
        PreferenceFragment fragment = new PushNotificationFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putSerializable(SCREEN, screen);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.push_notification_prefs);
        root = getPreferenceScreen();

        // Parse arguments
        final Bundle arguments = getArguments();
        if (arguments != null) {
            screen = (Screen.PushNotificationScreen) arguments.getSerializable(SCREEN);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view != null) {
            ListView lv = (ListView) view.findViewById(android.R.id.list);
            // Removes the divider lines between preference rows.
            lv.setDivider(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is assigned before onStart, so it is already set if setupPreferences runs
        // during that call; without a screen argument no presenter is created.
        if (screen != null) {
            presenter = new PushPreferencesPresenter(this, screen);

            presenter.onStart();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setupPreferences(Screen.PushNotificationScreen screen, DevicePreferences devicePreferences) {
        Activity context = getActivity();
        Map<String, Boolean> keyMap = devicePreferences.keyMap();
        // Categories are keyed by the raw section title but shown in upper case; switches are
        // keyed by item key so their state can be looked up in keyMap.
        for (PushNotificationSection section : screen.getSections()){
            FontPreferenceCategory category = new FontPreferenceCategory(context, screen.getTitleTextFont(), screen.getTitleTextColor().getColor());
            category.setTitle(section.getTitle().toUpperCase());
            category.setKey(section.getTitle());
            root.addPreference(category);
            for (PushNotificationItem item : section.getItems()) {
                FontSwitchPreference notificationPreference = new FontSwitchPreference(context, screen.getNavItemsTextFont(), screen.getNavItemsTextColor().getColor());
                notificationPreference.setTitle(item.getTitle());
                notificationPreference.setKey(item.getKey());
                notificationPreference.setOnPreferenceChangeListener(presenter);
                category.addPreference(notificationPreference);

                // A key that is missing from the device preferences shows as on.
                Boolean keyValue = keyMap.get(item.getKey());
                notificationPreference.setChecked(keyValue != null ? keyValue : true);
            }
        }
    }
}
