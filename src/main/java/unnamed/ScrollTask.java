/*
 * Timer task that moves a list's selected-label scroll offset 8 pixels left, then asks for a
 * repaint.
 */
package unnamed;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    private ListScreen listScreen;

    ScrollTask(ListScreen listScreen) {
        this.listScreen = listScreen;
    }


    public final void run() {
        ListScreen.setScrollX(listScreen, ListScreen.getScrollX(listScreen) - 8);
        listScreen.repaint();
    }
}
