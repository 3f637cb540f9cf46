package sun.mappal.models.descriptor;

/**
 * A marker image made for one map SDK: T is that SDK's BitmapDescriptor.
 */
public class HybridBitmapDescriptor<T> {
    private final T descriptor;

    public HybridBitmapDescriptor(T descriptor) {
        this.descriptor = descriptor;
    }

    public T getDescriptor() {
        return descriptor;
    }
}
