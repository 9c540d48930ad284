package listeners;

/**
 * Declares no members; AdsContract extends it.
 */
public interface Listener {
}
