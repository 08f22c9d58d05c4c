import java.util.Hashtable;

/**
 * The callback side of HttpSyncThread (which nothing creates): only what it uses, no behaviour.
 */
public abstract class BaseView extends EntryNavigator {

    public Hashtable users = new Hashtable();
    public byte lastCommand;
    public int lastStatus;
    public Object fallbackTxn;

    /**
     * All four callbacks do nothing here. EventHub.dispatch has an effect only when a subclass
     * overrides onRequest.
     */
    public void onRequest(byte cmd, Object[] args) {
    }

    public void releaseMemory() {
    }

    public void applyCollectResult(Object[] users, Object[] data, String wanted, Object[] news) {
    }

    public void runLocalCommand() {
    }
}
