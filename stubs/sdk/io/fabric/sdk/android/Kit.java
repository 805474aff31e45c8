// Stand-in for Fabric's Kit (io.fabric.sdk.android, Fabric repository, not served; the service is retired).
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
