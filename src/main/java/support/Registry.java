package support;

/**
 * Shared by every BaseActivity; declares no members.
 */
public class Registry {
}
