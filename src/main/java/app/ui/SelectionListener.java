/*
 * Receives the slot index a SegmentedControl tap newly selects.
 */
package app.ui;

public interface SelectionListener {
    void onSelected(int index);
}
