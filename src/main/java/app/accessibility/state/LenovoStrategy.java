package app.accessibility.state;

/**
 * Strategy for Lenovo ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class LenovoStrategy extends DefaultPermissionStrategy {
}
