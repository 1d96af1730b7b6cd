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
    public final MutableLiveData<String> tipText = new MutableLiveData<>();
    /** the current label's filters */
    public final MutableLiveData<List<FilterBean>> filters = new MutableLiveData<>();
    /** tapped filter position */
    public final MutableLiveData<Integer> tappedFilter = new MutableLiveData<>();
    /** filter row that lost the selection */
    public final MutableLiveData<Integer> deselectedFilter = new MutableLiveData<>();
    /** label position picked in ServerListLabelDialog */
    public final MutableLiveData<Integer> pickedLabel = new MutableLiveData<>();
    /** filter row that got the selection */
    public final MutableLiveData<Integer> selectedFilter = new MutableLiveData<>();
    /** rows: a group row, then the selected filter's servers */
    public final MutableLiveData<List<ServerBean>> rows = new MutableLiveData<>();
    /** current label, null when none */
    public final MutableLiveData<LabelBean> currentLabel = new MutableLiveData<>();
    /** tapped row position */
    public final MutableLiveData<Integer> tappedRow = new MutableLiveData<>();
    /** server row that lost the selection */
    public final MutableLiveData<Integer> deselectedServer = new MutableLiveData<>();
    /** server row that got the selection */
    public final MutableLiveData<Integer> selectedServer = new MutableLiveData<>();
    /** server row whose delay changed */
    public final MutableLiveData<Integer> delayChangedRow = new MutableLiveData<>();
    /** group row whose mark changed */
    public final MutableLiveData<Integer> groupMarkChanged = new MutableLiveData<>();
    /** group test: 0 testing, 2 all failed, 3 done */
    public final MutableLiveData<Integer> groupTestState = new MutableLiveData<>();
    /** tip state: 0 none, 1 load failed, 4 outdated (a reload failed; the list shown is an old one) */
    public int tipState;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public ServerListViewModel() {
        tappedFilter.observeForever(this::selectFilter);
        pickedLabel.observeForever(position -> showLabel(ServersManager.getInstance().servers.labels.get(position)));
        tappedRow.observeForever(this::tapRow);
        VPNRepository.getInstance().getEventBus().register(this);
        ServersManager.getInstance().refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersChanged(ServersChangedEvent event) {
        tipState = event.error == null ? 0 : event.bean == null ? 1 : 4;
        tipText.setValue(tipState == 0 ? "" : I18nUtil.getString(tipState == 1 ? R.string.app_server_list_load_failed : R.string.app_server_list_outdated));
        if (event.bean == null) {
            return;
        }
        // The label shown stays when the new list still has it; else the first is shown.
        List<LabelBean> labels = event.bean.labels;
        LabelBean current = currentLabel.getValue();
        int index = 0;
        for (int i = 0; current != null && i < labels.size(); i++) {
            if (labels.get(i).name.equals(current.name)) {
                index = i;
            }
        }
        showLabel(labels.isEmpty() ? null : labels.get(index));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelayChanged(DelayChangedEvent event) {
        List<ServerBean> rows = this.rows.getValue();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.get(i).node == event.node) {
                rows.get(i).delay = event.delay;
                delayChangedRow.setValue(i);
            }
        }
    }

    /** Shows the label's filters, the first selected, and its rows. */
    private void showLabel(LabelBean label) {
        currentLabel.setValue(label);
        List<FilterBean> filters = new ArrayList<>();
        for (int i = 0; label != null && i < label.filters.size(); i++) {
            filters.add(new FilterBean(label.filters.get(i).name, i == 0));
        }
        this.filters.setValue(filters);
        showRows(0);
    }

    private void selectFilter(int position) {
        List<FilterBean> filters = this.filters.getValue();
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).selected && i != position) {
                filters.get(i).selected = false;
                deselectedFilter.setValue(i);
            }
        }
        filters.get(position).selected = true;
        selectedFilter.setValue(position);
        showRows(position);
    }

    /** Rows of the label's filter: the group row (marked when it holds the saved server), then its servers. */
    private void showRows(int filter) {
        List<ServerBean> rows = new ArrayList<>();
        LabelBean label = currentLabel.getValue();
        if (label != null && filter < label.filters.size()) {
            LabelBean.FilterBean bean = label.filters.get(filter);
            String selectedNode = AppProxy.getInstance().appSettings.getSelectedNode();
            NodeBean groupNode = new NodeBean();
            groupNode.name = bean.name;
            ServerBean group = new ServerBean(groupNode, -3, false, 0);
            rows.add(group);
            for (NodeBean node : bean.nodes) {
                Long delay = ClashNetManager.getInstance().delays.get(node);
                boolean selected = node.usable == 1 && node.name.equals(selectedNode);
                group.selected |= selected;
                rows.add(new ServerBean(node, delay == null ? -3 : delay, selected, 1));
            }
        }
        this.rows.setValue(rows);
    }

    private void tapRow(int position) {
        ServerBean row = rows.getValue().get(position);
        if (row.type == 0) {
            testGroup();
        } else if (row.node.usable == 1) {
            select(position);
        }
    }

    /** Selects a server row and saves it. */
    private void select(int position) {
        List<ServerBean> rows = this.rows.getValue();
        for (int i = 1; i < rows.size(); i++) {
            if (rows.get(i).selected && i != position) {
                rows.get(i).selected = false;
                deselectedServer.setValue(i);
            }
        }
        rows.get(position).selected = true;
        AppProxy.getInstance().appSettings.setSelectedNode(rows.get(position).node.name);
        selectedServer.setValue(position);
        if (!rows.get(0).selected) {
            rows.get(0).selected = true;
            groupMarkChanged.setValue(0);
        }
    }

    /** Tests the group's servers and selects the fastest usable one. */
    private void testGroup() {
        List<ServerBean> rows = this.rows.getValue();
        List<NodeBean> nodes = new ArrayList<>();
        for (int i = 1; i < rows.size(); i++) {
            nodes.add(rows.get(i).node);
        }
        groupTestState.setValue(0);
        disposables.add(ClashNetManager.getInstance().testDelay(nodes).subscribe(() -> {
            int fastest = -1;
            for (int i = 1; i < rows.size(); i++) {
                Long delay = ClashNetManager.getInstance().delays.get(rows.get(i).node);
                if (rows.get(i).node.usable == 1 && delay >= 0
                        && (fastest < 0 || delay < ClashNetManager.getInstance().delays.get(rows.get(fastest).node))) {
                    fastest = i;
                }
            }
            if (fastest < 0) {
                groupTestState.setValue(2);
            } else {
                select(fastest);
                groupTestState.setValue(3);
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
        public String name;
        public boolean selected;

        public FilterBean(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }
}
