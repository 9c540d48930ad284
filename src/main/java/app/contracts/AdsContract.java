/*
 * Combines the Registry and Listener contracts into one interface type, adding no members of its
 * own.
 */
package app.contracts;

import listeners.Listener;

public interface AdsContract extends Registry, Listener {
}
