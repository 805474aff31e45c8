/*
 * Keeps a source, a name and a key fixed at construction, returns each from its accessor override,
 * and serves get(key) by calling a(key) on whatever j() returns.
 */
package unnamed;

public class NamedMapView extends UO {

    public final rP source;
    public final String name;
    public final String key;

    public NamedMapView(rP source, String name, String key) {
        this.source = source;
        this.name = name;
        this.key = key;
    }

    @Override
    public String e() {
        return name;
    }

    @Override
    public rP f() {
        return source;
    }

    @Override
    public Object get(Object key) {
        return j().a(key);
    }

    @Override
    public String h() {
        return key;
    }
}
