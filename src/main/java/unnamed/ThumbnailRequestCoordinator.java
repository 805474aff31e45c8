/*
 * Drives two requests for one target, a full one and a thumbnail, and tracks a state for each
 * under a shared lock. begin starts both, and the success and failure callbacks update their
 * states. The permission checks let the thumbnail set an image only until the full request
 * succeeds. Completion, running and cleared status follow the full request alone. Only the full
 * request's outcome is passed up to the parent, whose answers also gate every permission.
 */
package unnamed;

/**
 * Coordinates a full request and a thumbnail request that load the same target.
 */
public class ThumbnailRequestCoordinator implements RequestCoordinator, Request {
	/**
	 * Both requests must be set through setRequests before begin, clear, pause or
	 * isAnyResourceSet, which use them without a null check.
	 */
	public volatile Request full;
	/**
	 * True only inside begin. clear resets it, so a clear triggered while the thumbnail starts
	 * keeps the full request from starting.
	 */
	public boolean isStarting;
	public RequestCoordinator.RequestState fullState;
	public RequestCoordinator.RequestState thumbState;
	public volatile Request thumb;
	public final Object requestLock;
	public final RequestCoordinator parent;

	public ThumbnailRequestCoordinator(Object lock, RequestCoordinator parentCoordinator) {
		thumbState = fullState = RequestCoordinator.RequestState.CLEARED;
		requestLock = lock;
		parent = parentCoordinator;
	}

	public void setRequests(Request fullRequest, Request thumbRequest) {
		full = fullRequest;
		thumb = thumbRequest;
	}

	@Override
	public void begin() {
		synchronized (requestLock) {
			isStarting = true;
			try {
				// The thumbnail is not started once the full request has succeeded, nor restarted
				// while it is already running.
				if (this.fullState != RequestCoordinator.RequestState.SUCCESS && this.thumbState != RequestCoordinator.RequestState.RUNNING) {
					this.thumbState = RequestCoordinator.RequestState.RUNNING;
					this.thumb.begin();
				}
				if (this.isStarting && this.fullState != RequestCoordinator.RequestState.RUNNING) {
					this.fullState = RequestCoordinator.RequestState.RUNNING;
					this.full.begin();
				}
			} finally {
				// Reset in finally, so an exception from either begin call never leaves the flag
				// set.
				this.isStarting = false;
			}
		}
	}

	@Override
	public void clear() {
		synchronized (requestLock) {
			this.isStarting = false;
			this.fullState = RequestCoordinator.RequestState.CLEARED;
			this.thumbState = RequestCoordinator.RequestState.CLEARED;
			this.thumb.clear();
			this.full.clear();
		}
	}

	@Override
	public void pause() {
		synchronized (requestLock) {
			// Requests already complete keep their state; only unfinished ones are paused.
			if (!this.thumbState.isComplete()) {
				this.thumbState = RequestCoordinator.RequestState.PAUSED;
				this.thumb.pause();
			}
			if (!this.fullState.isComplete()) {
				this.fullState = RequestCoordinator.RequestState.PAUSED;
				this.full.pause();
			}
		}
	}

	@Override
	public boolean isComplete() {
		synchronized (requestLock) {
			return fullState == RequestCoordinator.RequestState.SUCCESS;
		}
	}

	@Override
	public boolean isAnyResourceSet() {
		synchronized (requestLock) {
			return this.thumb.isAnyResourceSet() || this.full.isAnyResourceSet();
		}
	}

	@Override
	public boolean isEquivalentTo(Request request) {
		boolean equivalent = false;
		if (request instanceof ThumbnailRequestCoordinator) {
			ThumbnailRequestCoordinator other = (ThumbnailRequestCoordinator) request;
			// A null request on one side matches only a null on the other.
			if ((this.full == null ? other.full == null : this.full.isEquivalentTo(other.full))
					&& (this.thumb == null ? other.thumb == null : this.thumb.isEquivalentTo(other.thumb))) {
				equivalent = true;
			}
		}
		return equivalent;
	}

	@Override
	public boolean canNotifyCleared(Request request) {
		synchronized (requestLock) {
			// Only the full request may report being cleared, and only when neither request has
			// set a resource.
			return parentCanNotifyCleared() && request.equals(this.full) && !isAnyResourceSet();
		}
	}

	@Override
	public boolean canNotifyStatusChanged(Request request) {
		synchronized (requestLock) {
			// Status changes from the thumbnail stop being reported once the full request has
			// succeeded.
			return parentCanNotifyStatusChanged() && (request.equals(this.full) || this.fullState != RequestCoordinator.RequestState.SUCCESS);
		}
	}

	@Override
	public boolean isCleared() {
		synchronized (requestLock) {
			return this.fullState == RequestCoordinator.RequestState.CLEARED;
		}
	}

	@Override
	public boolean isRunning() {
		synchronized (requestLock) {
			return this.fullState == RequestCoordinator.RequestState.RUNNING;
		}
	}

	@Override
	public void onRequestFailed(Request request) {
		synchronized (requestLock) {
			// Any request other than full counts as the thumbnail; only a failure of the full
			// request reaches the parent.
			if (!request.equals(this.full)) {
				this.thumbState = RequestCoordinator.RequestState.FAILED;
			} else {
				this.fullState = RequestCoordinator.RequestState.FAILED;
				if (this.parent != null) {
					this.parent.onRequestFailed(this);
				}
			}
		}
	}

	@Override
	public boolean canSetImage(Request request) {
		synchronized (requestLock) {
			// The full request may set the image unless it is paused. The thumbnail may set it
			// only until the full request succeeds.
			return parentCanSetImage() && (request.equals(this.full)
					? this.fullState != RequestCoordinator.RequestState.PAUSED
					: this.fullState != RequestCoordinator.RequestState.SUCCESS);
		}
	}

	@Override
	public RequestCoordinator getRoot() {
		synchronized (this.requestLock) {
			// Follows the parents up to the topmost coordinator.
			return this.parent != null ? this.parent.getRoot() : this;
		}
	}

	@Override
	public void onRequestSuccess(Request request) {
		synchronized (requestLock) {
			// Any request other than the thumbnail counts as the full one.
			if (request.equals(this.thumb)) {
				this.thumbState = RequestCoordinator.RequestState.SUCCESS;
			} else {
				this.fullState = RequestCoordinator.RequestState.SUCCESS;
				if (this.parent != null) {
					this.parent.onRequestSuccess(this);
				}
				// The thumbnail is no longer needed once the full request has finished.
				if (!this.thumbState.isComplete()) {
					this.thumb.clear();
				}
			}
		}
	}

	public final boolean parentCanSetImage() {
		// Without a parent, every permission is granted.
		return this.parent == null || this.parent.canSetImage(this);
	}

	public final boolean parentCanNotifyCleared() {
		return this.parent == null || this.parent.canNotifyCleared(this);
	}

	public final boolean parentCanNotifyStatusChanged() {
		return this.parent == null || this.parent.canNotifyStatusChanged(this);
	}
}
