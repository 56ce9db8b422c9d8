package app.accessibility.state;

/**
 * Strategy for Coolpad ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class CoolpadStrategy extends DefaultPermissionStrategy {
}
