package app.accessibility.state;

/**
 * Strategy for Nubia / ZTE ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class NubiaStrategy extends DefaultPermissionStrategy {
}
