package app.accessibility.state;

/**
 * Strategy for Smartisan OS ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class SmartisanStrategy extends DefaultPermissionStrategy {
}
