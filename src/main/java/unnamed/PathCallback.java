/*
 * Callback that receives a path string once that path is ready.
 */
package unnamed;

public interface PathCallback extends BaseCallback{
    //path 준비됨
    void onPathReady(String path);
}
