package com.github.kr328.clash.service.model;

/**
 * Stand-in for the clash core's access control mode (the core is not served). The order is read by
 * SettingActivity: 0 allow all, 1 allow selected, 2 deny selected.
 */
public enum AccessControlMode {
    AcceptAll, AcceptSelected, DenySelected
}
