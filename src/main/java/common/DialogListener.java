package common;

/** Receives the item that was picked in a dialog. */
public interface DialogListener {

    void onSelected(Object item);
}
