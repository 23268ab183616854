// Stand-in for Fabric's Kit (io.fabric.sdk.android).
package io.fabric.sdk.android;

/**
 * No abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
