package com.github.kr328.clash.service.model;

/**
 * Stand-in for the clash core's access control mode (the core is not served).
 */
public enum AccessControlMode {
    AcceptAll, AcceptSelected, DenySelected
}
