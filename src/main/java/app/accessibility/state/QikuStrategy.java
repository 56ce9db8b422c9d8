package app.accessibility.state;

/**
 * Strategy for 360 / Qiku ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class QikuStrategy extends DefaultPermissionStrategy {
}
