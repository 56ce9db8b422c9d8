package app.accessibility.state;

/**
 * Strategy for Funtouch OS (vivo) ROMs; it has no overlay settings screen of its own here, so the default
 * behaviour applies.
 */
public class VivoStrategy extends DefaultPermissionStrategy {
}
