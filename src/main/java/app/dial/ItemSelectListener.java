/*
 * Callback for a picked list item; AssetImageAdapter passes the row position as the object.
 */
package app.dial;

public abstract class ItemSelectListener {
    public abstract void onSelected(Object object);
}
