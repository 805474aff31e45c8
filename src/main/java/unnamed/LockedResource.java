/*
 * Wraps a Resource2 in a pooled holder that holds off recycling while it is locked. obtain takes a
 * holder from a shared pool, and init marks it locked and not yet recycled. recycle reaches the
 * inner resource only once unlock has cleared the lock. After release the holder is back in the
 * pool with no resource, so the caller must stop using it.
 */
package unnamed;

public final class LockedResource<Z> implements Resource2<Z>, Pools.Poolable {
    public static final Pool<LockedResource<?>> pool = Pools.create(20, new Pools.Factory<LockedResource<?>>() {
        @Override
        public LockedResource<?> create() {
            return new LockedResource<Object>();
        }
    });
    public Resource2<Z> resource;
    public boolean isLocked;
    public boolean isRecycled;
    public final StateVerifier stateVerifier = StateVerifier.newInstance();

    public static <Z> LockedResource<Z> obtain(Resource2<Z> resource2) {
        LockedResource acquired = pool.acquire();
        Preconditions.checkNotNull(acquired);
        LockedResource lockedResource = acquired;
        lockedResource.init(resource2);
        return lockedResource;
    }

    @Override
    public synchronized void recycle() {
        stateVerifier.check();
        // The request is recorded before the lock check, so that unlock can finish a recycle that
        // arrived while the holder was still locked.
        isRecycled = true;
        if (!isLocked) {
            resource.recycle();
            release();
        }
    }

    @Override
    public StateVerifier getVerifier() {
        return stateVerifier;
    }

    @Override
    public Class<Z> getResourceClass() {
        return this.resource.getResourceClass();
    }

    public final void init(Resource2<Z> resource2) {
        isRecycled = false;
        isLocked = true;
        resource = resource2;
    }

    public final void release() {
        // The reference is cleared before pooling, so an idle pooled holder keeps no inner
        // resource reachable.
        resource = null;
        pool.release(this);
    }

    public synchronized void unlock() {
        stateVerifier.check();
        if (!isLocked) {
            throw new IllegalStateException("Already unlocked");
        }
        isLocked = false;
        if (isRecycled) {
            recycle();
        }
    }

    @Override
    public Z get() {
        return this.resource.get();
    }

    @Override
    public int getSize() {
        return this.resource.getSize();
    }
}
