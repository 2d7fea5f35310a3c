/*
 * Dialog that lists the composer's creation options and reports the chosen flow to its target
 * fragment. titles and flowTypes are parallel lists: row i shows titles[i], and a click returns
 * flowTypes[i] through the target fragment's onActivityResult with RESULT_OK. setComposerItems has
 * to be called before the first attach, where buildOptions fills both lists; after recreation
 * onCreate restores them from the saved state, and onActivityCreated binds titles to the list
 * view.
 */
package com.daltaro.composer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.creator.unicornisland.R;
import com.daltaro.model.festival.ComposerItem;

import java.util.ArrayList;
import java.util.List;

public class ComposerFlowSelectorFragment extends DialogFragment {
    /**
     * Not saved in the instance state, so it is null after recreation.
     */
    List<ComposerItem> composerItems;
    /**
     * The two lists must stay the same length; NATIVECAMERA adds one entry to each list twice.
     */
    List<String> flowTypes, titles;
    ListView optionsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle bundle) {
        super.onCreateView(inflater, parent, bundle);
        View v = inflater.inflate(R.layout.dialog_composer_flow_selector, parent, false);
        optionsList = (ListView) v.findViewById(R.id.composer_flow_selector_lv);
        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // setComposerItems is called before the first attach; after recreation the options are
        // restored from the saved state instead.
        if (composerItems != null) {
            buildOptions();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // onAttach runs before onCreate, so lists already built there are not overwritten by saved
        // ones.
        if (state != null && titles == null) {
            titles = state.getStringArrayList("titles");
            flowTypes = state.getStringArrayList("flowTypes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (titles != null && flowTypes != null) {
            // The lists are copied because putStringArrayList takes an ArrayList.
            outState.putStringArrayList("titles", new ArrayList<>(titles));
            outState.putStringArrayList("flowTypes", new ArrayList<>(flowTypes));
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        FragmentActivity p = getActivity();
        // Row positions in this adapter match indices in flowTypes.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(p, android.R.layout.simple_list_item_1, titles);
        optionsList.setAdapter(adapter);
        optionsList.setOnItemClickListener(new OptionClickListener());
    }

    public void setComposerItems(List<ComposerItem> items) {
        composerItems = items;
    }

    /**
     * Rebuilds both lists and skips unknown titles. It uses getContext, so it runs from onAttach.
     * Example: items NATIVECAMERA and GIFTRAY give three rows, with flow types FLOW_TYPE_IMAGE,
     * FLOW_TYPE_VIDEO and GIFTRAY.
     */
    public void buildOptions() {
        titles = new ArrayList<>();
        flowTypes = new ArrayList<>();
        for (ComposerItem item : composerItems) {
            switch (item.getTitle()) {
                case "NATIVECAMERA":
                    titles.add(getContext().getString(R.string.composer_action_take_picture));
                    titles.add(getContext().getString(R.string.composer_action_record_video));
                    flowTypes.add("FLOW_TYPE_IMAGE");
                    flowTypes.add("FLOW_TYPE_VIDEO");
                    break;
                case "LIBRARY":
                    titles.add(getContext().getString(R.string.composer_action_create_from_library));
                    flowTypes.add("LIBRARY");
                    break;
                case "GIFTRAY":
                    titles.add(getContext().getString(R.string.composer_action_add_gif_from_tray));
                    flowTypes.add("GIFTRAY");
                    break;
                case "STICKERTRAY":
                    titles.add(getContext().getString(R.string.composer_action_add_stickers_from_tray));
                    flowTypes.add("STICKERTRAY");
                    break;
            }
        }
    }

    private class OptionClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectFlow(flowTypes.get(position));
            dismiss();
        }
    }

    private void selectFlow(String flow) {
        // Puts the flow into the activity's own intent and calls the target fragment directly, so
        // setTargetFragment must have been called before the dialog is shown.
        Intent intent = getActivity().getIntent();
        intent.putExtra("FLOW_BUNDLE_PARAM", flow);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

}
