package unnamed;

import java.util.TimerTask;

/**
 * One marquee tick: shifts the label 8 pixels left and repaints.
 */
final class ScrollTask extends TimerTask {
    private ListScreen mcListScreen;

    ScrollTask(ListScreen listScreen) {
        mcListScreen = listScreen;
    }


    public final void run() {
        ListScreen.setScrollX(mcListScreen, ListScreen.getScrollX(mcListScreen) - 8);
        mcListScreen.repaint();
    }
}
