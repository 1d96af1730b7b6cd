/*
 * Rx error callback: each Throwable passed to accept goes straight to the given toast service's
 * showError, on whatever thread the stream delivers it.
 */
package callback;

import com.calvenia.centralhub.services.IToast;

import io.reactivex.functions.Consumer;

/**
 * Shows a failed request's error through the toast service.
 */
public class ToastErrorConsumer implements Consumer<Throwable> {

    public final IToast toast;
    public final int mode;

    public ToastErrorConsumer(IToast toast, int mode) {
        this.toast = toast;
        this.mode = mode;
    }

    @Override
    public void accept(Throwable throwable) {
        toast.showError(throwable);
    }
}
