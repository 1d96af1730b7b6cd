package com.calvenia.vpn.manager.init;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Runs the start-up tasks in order: the API config, the server config, the device login (only when
 * no token is saved) and the account's info; a token that the server refuses there is dropped for
 * a device login. A task that fails shows its error and stays the current one, so the next start
 * runs it again; when the last one ends the listener opens the main screen.
 */
public final class InitManager {

    public interface Listener {
        void openMainActivity();
    }

    /** The running tasks of one start, disposed when a new start takes over. */
    public static final class InitState {
        public CompositeDisposable disposables = new CompositeDisposable();
    }

    /** One start-up request; on success the next task starts. */
    public static final class Task {
        private final Callable<Single<?>> request;

        Task(Callable<Single<?>> request) {
            this.request = request;
        }

        public void execute(Activity activity) {
            InitManager manager = getInstance();
            try {
                manager.initState.disposables.add(request.call()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> manager.startTask(manager.tasks.indexOf(this) + 1),
                                CentralHub.get(IToast.class)::showError));
            } catch (Exception e) {
                CentralHub.get(IToast.class).showError(e);
            }
        }
    }

    private static final InitManager INSTANCE = new InitManager();

    public boolean initialized;
    public Listener listener;
    public final InitState initState = new InitState();
    /** The index of the task that runs or failed last; -1 before the first. */
    public int currentTaskIndex = -1;
    public final List<Task> tasks = Arrays.asList(
            new Task(() -> CommonRepository.getInstance().loadApiConfig()),
            new Task(() -> CommonRepository.getInstance().loadServerConfig()),
            new Task(() -> AppProxy.getInstance().appSettings.getToken() != null
                    ? Single.just(0) : VerifyRepository.getInstance().loginByDevice()),
            new Task(() -> SelfRepository.getInstance().loadInfo().onErrorResumeNext(e -> {
                if (!(e instanceof HttpBuilder.ApiException)) {
                    return Single.error(e);
                }
                AppProxy.getInstance().appSettings.setToken(null);
                return VerifyRepository.getInstance().loginByDevice().flatMap(login -> SelfRepository.getInstance().loadInfo());
            })));

    public static InitManager getInstance() {
        return INSTANCE;
    }

    /** Drops the previous start's listener and stops its running task. */
    public void reset() {
        listener = null;
        initState.disposables.dispose();
    }

    public void startTask(int index) {
        currentTaskIndex = index;
        if (index < tasks.size()) {
            tasks.get(index).execute(ActivityUtils.getTopActivity());
            return;
        }
        initialized = true;
        if (listener != null) {
            listener.openMainActivity();
        }
    }
}
