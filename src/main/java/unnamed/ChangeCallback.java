/*
 * Abstract callback that receives two ChangeItem values whenever it is notified.
 */
package unnamed;

public abstract class ChangeCallback {
    public abstract void onChanged(ChangeItem obj, ChangeItem obj2);
}
