/*
 * Lets a screen be told when a sync starts or ends.
 */
package com.evrinor.wearbatterymeter.ui;

public interface Syncable {

    public void setSyncing(boolean isSyncing);
}
