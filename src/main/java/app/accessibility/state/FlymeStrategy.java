package app.accessibility.state;

/**
 * Strategy for Flyme (Meizu) ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class FlymeStrategy extends DefaultPermissionStrategy {
}
