/**
 * Hands a menu event to its owner, the request callback (BaseView.onRequest) that
 * HttpSyncThread also calls.
 */
public final class EventHub {

    public static final EventHub instance = new EventHub();

    public Object owner;

    /**
     * owner must be a BaseView. The event is cut to its low byte.
     */
    public final void dispatch(int event, Object data) {
        ((BaseView) owner).onRequest((byte) event, new Object[] { data });
    }
}
