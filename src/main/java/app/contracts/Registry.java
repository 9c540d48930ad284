package app.contracts;

/**
 * Declares no members; AdsContract extends it.
 */
public interface Registry {
}
