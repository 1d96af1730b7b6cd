package com.calvenia.vpn.manager.clash;

import com.calvenia.datacenter.event.DelayChangedEvent;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the proxy core's delay test (the core is not in this build): times a TCP connect
 * to each node's host and port.
 */
public class ClashNetManager {
    /** a connect that takes longer fails */
    public static final int TIMEOUT_MS = 5000;

    private static ClashNetManager instance;

    /** last delay per node: -2 testing, -1 failed, else ms */
    public final Map<NodeBean, Long> delays = new ConcurrentHashMap<>();

    public static synchronized ClashNetManager getInstance() {
        if (instance == null) {
            instance = new ClashNetManager();
        }
        return instance;
    }

    /** Tests every node of the server list. */
    public void testDelay() {
        testDelay(ServersManager.getInstance().nodes()).subscribe();
    }

    /**
     * Tests the nodes side by side, posting a DelayChangedEvent when each starts and ends; completes
     * on the main thread when all are done.
     */
    public Completable testDelay(List<NodeBean> nodes) {
        for (NodeBean node : nodes) {
            post(node, -2);
        }
        return Observable.fromIterable(nodes)
                .flatMapCompletable(node -> Completable.fromAction(() -> post(node, measure(node)))
                        .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static long measure(NodeBean node) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(node.host, node.port), TIMEOUT_MS);
            return (System.nanoTime() - start) / 1_000_000;
        } catch (Exception e) {
            return -1;
        }
    }

    private void post(NodeBean node, long delay) {
        delays.put(node, delay);
        VPNRepository.getInstance().getEventBus().post(new DelayChangedEvent(node, delay));
    }
}
