/**
 * A gift falling in a BounceCanvas level, to be caught with the trampoline.
 */
public final class JClosure {

    int itemX;
    int itemY;

    public JClosure(BounceCanvas canvas, int x, int y) {
        itemX = x;
        itemY = y;
    }
}
