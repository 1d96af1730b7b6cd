package com.calvenia.vpn.ui.serverlist;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.airrift.alpha.tool.R;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.DelayChangedEvent;
import com.calvenia.datacenter.event.ServersChangedEvent;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The server list's state: the current label and its filters, the rows of the selected filter,
 * the selection and the delay tests.
 */
public class ServerListViewModel extends ViewModel {
    /** tip text, empty when there is no tip */
    public final MutableLiveData<String> v = new MutableLiveData<>();
    /** the current label's filters */
    public final MutableLiveData<List<FilterBean>> w = new MutableLiveData<>();
    /** tapped filter position */
    public final MutableLiveData<Integer> x = new MutableLiveData<>();
    /** filter row that lost the selection */
    public final MutableLiveData<Integer> y = new MutableLiveData<>();
    /** label position picked in ServerListLabelDialog */
    public final MutableLiveData<Integer> z = new MutableLiveData<>();
    /** filter row that got the selection */
    public final MutableLiveData<Integer> A = new MutableLiveData<>();
    /** rows: a group row, then the selected filter's servers */
    public final MutableLiveData<List<ServerBean>> B = new MutableLiveData<>();
    /** current label, null when none */
    public final MutableLiveData<LabelBean> C = new MutableLiveData<>();
    /** tapped row position */
    public final MutableLiveData<Integer> D = new MutableLiveData<>();
    /** server row that lost the selection */
    public final MutableLiveData<Integer> E = new MutableLiveData<>();
    /** server row that got the selection */
    public final MutableLiveData<Integer> F = new MutableLiveData<>();
    /** server row whose delay changed */
    public final MutableLiveData<Integer> G = new MutableLiveData<>();
    /** group row whose mark changed */
    public final MutableLiveData<Integer> H = new MutableLiveData<>();
    /** group test: 0 testing, 2 all failed, 3 done */
    public final MutableLiveData<Integer> I = new MutableLiveData<>();
    /** tip state: 0 none, 1 load failed, 4 outdated (a reload failed; the list shown is an old one) */
    public int K;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public ServerListViewModel() {
        x.observeForever(this::selectFilter);
        z.observeForever(position -> showLabel(ServersManager.getInstance().servers.labels.get(position)));
        D.observeForever(this::tapRow);
        VPNRepository.getInstance().getEventBus().register(this);
        ServersManager.getInstance().refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersChanged(ServersChangedEvent event) {
        K = event.error == null ? 0 : event.bean == null ? 1 : 4;
        v.setValue(K == 0 ? "" : I18nUtil.getString(K == 1 ? R.string.app_server_list_load_failed : R.string.app_server_list_outdated));
        if (event.bean == null) {
            return;
        }
        // The label shown stays when the new list still has it; else the first is shown.
        List<LabelBean> labels = event.bean.labels;
        LabelBean current = C.getValue();
        int index = 0;
        for (int i = 0; current != null && i < labels.size(); i++) {
            if (labels.get(i).a.equals(current.a)) {
                index = i;
            }
        }
        showLabel(labels.isEmpty() ? null : labels.get(index));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelayChanged(DelayChangedEvent event) {
        List<ServerBean> rows = B.getValue();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i).a == event.node) {
                rows.get(i).b = event.delay;
                G.setValue(i);
            }
        }
    }

    /** Shows the label's filters, the first selected, and its rows. */
    private void showLabel(LabelBean label) {
        C.setValue(label);
        List<FilterBean> filters = new ArrayList<>();
        for (int i = 0; label != null && i < label.filters.size(); i++) {
            filters.add(new FilterBean(label.filters.get(i).name, i == 0));
        }
        w.setValue(filters);
        showRows(0);
    }

    private void selectFilter(int position) {
        List<FilterBean> filters = w.getValue();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).c && i != position) {
                filters.get(i).c = false;
                y.setValue(i);
            }
        }
        filters.get(position).c = true;
        A.setValue(position);
        showRows(position);
    }

    /** Rows of the label's filter: the group row (marked when it holds the saved server), then its servers. */
    private void showRows(int filter) {
        List<ServerBean> rows = new ArrayList<>();
        LabelBean label = C.getValue();
        if (label != null && filter < label.filters.size()) {
            LabelBean.FilterBean bean = label.filters.get(filter);
            String selected = AppProxy.getInstance().appSettings.getSelectedNode();
            NodeBean groupNode = new NodeBean();
            groupNode.c = bean.name;
            ServerBean group = new ServerBean(groupNode, -3, false, 0);
            rows.add(group);
            for (NodeBean node : bean.nodes) {
                Long delay = ClashNetManager.getInstance().delays.get(node);
                boolean c = node.e == 1 && node.c.equals(selected);
                group.c |= c;
                rows.add(new ServerBean(node, delay == null ? -3 : delay, c, 1));
            }
        }
        B.setValue(rows);
    }

    private void tapRow(int position) {
        ServerBean row = B.getValue().get(position);
        if (row.d == 0) {
            testGroup();
        } else if (row.a.e == 1) {
            select(position);
        }
    }

    /** Selects a server row and saves it. */
    private void select(int position) {
        List<ServerBean> rows = B.getValue();
        for (int i = 1; i < rows.size(); i++) {
            if (rows.get(i).c && i != position) {
                rows.get(i).c = false;
                E.setValue(i);
            }
        }
        rows.get(position).c = true;
        AppProxy.getInstance().appSettings.setSelectedNode(rows.get(position).a.c);
        F.setValue(position);
        if (!rows.get(0).c) {
            rows.get(0).c = true;
            H.setValue(0);
        }
    }

    /** Tests the group's servers and selects the fastest usable one. */
    private void testGroup() {
        List<ServerBean> rows = B.getValue();
        List<NodeBean> nodes = new ArrayList<>();
        for (int i = 1; i < rows.size(); i++) {
            nodes.add(rows.get(i).a);
        }
        I.setValue(0);
        disposables.add(ClashNetManager.getInstance().testDelay(nodes).subscribe(() -> {
            int fastest = -1;
            for (int i = 1; i < rows.size(); i++) {
                Long delay = ClashNetManager.getInstance().delays.get(rows.get(i).a);
                if (rows.get(i).a.e == 1 && delay >= 0
                        && (fastest < 0 || delay < ClashNetManager.getInstance().delays.get(rows.get(fastest).a))) {
                    fastest = i;
                }
            }
            if (fastest < 0) {
                I.setValue(2);
            } else {
                select(fastest);
                I.setValue(3);
            }
        }));
    }

    @Override
    protected void onCleared() {
        VPNRepository.getInstance().getEventBus().unregister(this);
        disposables.dispose();
    }

    /** A filter of the current label as the grid shows it. */
    public static class FilterBean {
        /** name */
        public String b;
        /** selected */
        public boolean c;

        public FilterBean(String b, boolean c) {
            this.b = b;
            this.c = c;
        }
    }
}
