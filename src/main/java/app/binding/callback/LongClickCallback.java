package app.binding.callback;

/**
 * A View.OnLongClickListener that forwards the long click to its binding with the source id it
 * was made with.
 */
public final class LongClickCallback implements android.view.View.OnLongClickListener {
    final Listener mListener;
    final int mSourceId;

    public LongClickCallback(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public boolean onLongClick(android.view.View callbackArg_0) {
        return mListener.onLongClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        boolean onLongClick(int sourceId, android.view.View callbackArg_0);
    }
}
