/*
 * Stand-in for MaterialTabs (it.neokree:MaterialTabs), which the registry does not serve.
 */
package it.neokree.materialtabs;

/**
 * Told when the person taps a tab of a {@link MaterialTabHost}.
 */
public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
