package com.daltaro.model.room;

import com.daltaro.AppUtils;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;

import java.util.ArrayList;
import java.util.List;

/** Picks the window sections to show based on the pop-up main event timestamps */
public class WindowGroupStateMachine {

    /**
     * Returns the current window sections to be used on relay publish
     */
    public static List<WindowSection> getCurrentWindowSection() {
        // This full menu is returned unchanged when the timestamps are invalid.
        List<WindowSection> windowSections = ComponentFacade.getWindowMenu();

        PopUpMainEventTimestamps popUpTimestamps = ComponentFacade.getPopUpTimestamps();
        boolean timeStampsAreValid = popUpTimestamps.areTimestampsValid();
        if (timeStampsAreValid) {
            long currentTime = AppUtils.getSessionValue();
            long mainEventStartTime = Long.parseLong(popUpTimestamps.getMainEventStart());
            long mainEventEndTime = Long.parseLong(popUpTimestamps.getMainEventEnd());
            // added 10 seconds for buffer
            currentTime = currentTime + 10000;
            boolean shouldDisplayPreSale = mainEventStartTime >= currentTime;
            if (shouldDisplayPreSale) {
                windowSections = getPreSaleOrMainEventSections(false);
            } else {
                // At or after the end time, the result is an empty list, which hides every
                // section.
                boolean shouldDisplayFestival = (currentTime >= mainEventStartTime) && (currentTime < mainEventEndTime);
                if (shouldDisplayFestival) {
                    windowSections = getPreSaleOrMainEventSections(true);
                } else {
                    windowSections = new ArrayList<>();
                }
            }
        }
        return windowSections;
    }

    /**
     * Gets the window sections holding only the pre-sale or only the main event window groups
     *
     * @param isMainEvent true to keep the main event groups, false to keep the pre-sale groups
     * @return list of window sections
     */
    public static List<WindowSection> getPreSaleOrMainEventSections(boolean isMainEvent) {
        // Each section is rebuilt as a new WindowSection that carries only the filtered groups.
        // Sections left with no groups are still kept.
        List<WindowSection> previousSections = ComponentFacade.getWindowMenu();
        List<WindowSection> newSection = new ArrayList<>();
        for (WindowSection windowSection : previousSections) {
            WindowSection section = new WindowSection();
            List<WindowGroup> newGroups = new ArrayList<>();
            for (WindowGroup group : windowSection.getWindowGroups()) {
                if (group.isPresale() && !isMainEvent) {
                    // before the main event, keep only pre-sale groups
                    newGroups.add(group);
                } else if (!group.isPresale() && isMainEvent) {
                    // during the main event, keep only groups that are not pre-sale
                    newGroups.add(group);
                }
            }
            section.setWindowGroups(newGroups);
            newSection.add(section);
        }
        return newSection;
    }
}
