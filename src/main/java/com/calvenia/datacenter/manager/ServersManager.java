package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.event.ServersChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Loads the server list from the API and holds it; each result is posted on VPNRepository's bus
 * as a ServersChangedEvent.
 */
public class ServersManager {
    /** a list held longer is loaded again */
    public static final long MAX_AGE_MS = 5 * 60 * 1000;

    private static ServersManager instance;

    /** the last list loaded, null before the first load */
    public AppServersBean servers;
    /** when servers was loaded (System.currentTimeMillis) */
    public long loadTime;
    private Disposable loading;

    public static synchronized ServersManager getInstance() {
        if (instance == null) {
            instance = new ServersManager();
        }
        return instance;
    }

    /**
     * Posts the list held while it is fresh, else loads it (always when force is set); a failed
     * load posts the error with the list held, which is then outdated.
     */
    public void refresh(boolean force) {
        EventBus bus = VPNRepository.getInstance().getEventBus();
        if (servers != null && !force && System.currentTimeMillis() - loadTime < MAX_AGE_MS) {
            bus.post(new ServersChangedEvent(servers, null));
            return;
        }
        if (loading != null && !loading.isDisposed()) {
            return;
        }
        loading = new HttpBuilder("/api/vpn/servers").request(AppServersBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    servers = bean;
                    loadTime = System.currentTimeMillis();
                    bus.post(new ServersChangedEvent(bean, null));
                }, e -> bus.post(new ServersChangedEvent(servers, e)));
    }

    /** Every node of every label. */
    public List<NodeBean> nodes() {
        List<NodeBean> nodes = new ArrayList<>();
        if (servers != null) {
            for (LabelBean label : servers.labels) {
                for (FilterBean filter : label.filters) {
                    nodes.addAll(filter.nodes);
                }
            }
        }
        return nodes;
    }
}
