package common;

import com.calvenia.vpn.manager.init.InitManager;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Readies the start-up state for a new run.
 */
public final class InitHelper {

    private InitHelper() {
    }

    public static void prepare(InitManager.InitState state) {
        if (state.disposables.isDisposed()) {
            state.disposables = new CompositeDisposable();
        }
    }
}
