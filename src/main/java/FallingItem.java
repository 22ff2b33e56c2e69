/**
 * A gift falling in a BounceCanvas level, to be caught with the trampoline.
 */
public final class FallingItem {

    int itemX;
    int itemY;

    /**
     * The canvas is not kept, only the position.
     */
    public FallingItem(BounceCanvas canvas, int x, int y) {
        itemX = x;
        itemY = y;
    }
}
