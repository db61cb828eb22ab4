/*
 * Maps each legacy screen to a fixed integer index and a flag for menu entries; getByIndex and the
 * static getIndex overloads convert between constants, indices and constant names. All listed
 * indices are distinct, so a lookup by index matches at most one constant.
 */
package com.torroren.android.sdk.commons.views.legacy;

@Deprecated
public enum Page  {
    SCAN(1, true),
    TROUBLESHOOTING(8, true),
    INCIDENT_SERVICE(20),
    RECORDING_MODULE(21),
    RESULT(50),
    RECORDING_RESULT_PAGE(51),

    MAIN_ACTIVITY(101),
    RESULT_ACTIVITY(102),
    CAMPAIGN_ACTIVITY(103),

    // MENU
    SETTINGS(2, true),
    PUSH_NOTIFICATIONS(3, true),
    MENU_LINK_1(4, true),
    MENU_LINK_2(5, true),
    TUTORIAL(7, true),
    CONTACT_US(9, true),
    ABOUT(11, true),

    TROUBLESHOOTING_WEB(30),
    USED_LIBRARIES(31),
    PRIVACY_POLICY(32),
    TERMS_OF_USE(33),
    EULA(34),
    START_ACTIVITY(104),
    LICENSE_ACTIVITY(105),
    TUTORIAL_START_ACTIVITY(106),

    ALL_AVAILABLE_PAGES_PAGE(200);

    private int index;
    private boolean isMenuPage;

    /**
     * Pages built with this constructor keep isMenuPage at its default false.
     */
    Page(int i) {
        this.index = i;
    }

    Page(int i, boolean isMenuPage) {
        this.index = i;
        this.isMenuPage = isMenuPage;
    }

    public int getIndex() {
        return index;
    }

    public boolean isMenuPage() {
        return isMenuPage;
    }

    /**
     * Linear scan over all constants; an index that no constant has, such as 6, gives null rather
     * than an exception.
     */
    public static Page getByIndex(int i) {
        for (Page e : values()) {
            if (e.getIndex() == i) { return e; }
        }
        return null;
    }

    public static int getIndex(Page p){
        return p.getIndex();
    }

    /**
     * valueOf needs the exact constant name, e.g. "SCAN" gives 1; an unknown name throws
     * IllegalArgumentException.
     */
    public static int getIndex (String name) {
       return Page.valueOf(name).getIndex();
    }

    public static final String PAGE_OBJECT = "page";
}
