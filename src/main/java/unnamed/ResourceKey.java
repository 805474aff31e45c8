package unnamed;

public class ResourceKey {

    public ResourceKey(String str, int i, int j) {

    }
}
