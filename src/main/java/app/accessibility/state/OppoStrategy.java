package app.accessibility.state;

/**
 * Strategy for ColorOS (Oppo) ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class OppoStrategy extends DefaultPermissionStrategy {
}
