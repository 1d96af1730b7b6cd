package me.jessyan.autosize.internal;

/**
 * Stand-in for the screen-adaptation library's marker (not served by any registry): a screen that
 * implements it keeps the system's own density. Nothing here scales screens, so it only marks.
 */
public interface CancelAdapt {
}
