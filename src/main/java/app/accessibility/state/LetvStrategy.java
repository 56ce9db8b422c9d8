package app.accessibility.state;

/**
 * Strategy for EUI (Letv) ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class LetvStrategy extends DefaultPermissionStrategy {
}
