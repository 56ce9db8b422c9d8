/*
 * Keeps loader scopes in a static map keyed by name, and creates the map on first use.
 * getRootScope always returns the single "(root)" scope, which is created without a database the
 * first time it is requested.
 */
package app.capture;

import java.util.HashMap;

/**
 * LoaderScope Manager
 */
public abstract class ScopeRegistry {
    private static HashMap scopes;

    public static LoaderScope getScope(String name, boolean useDatabase, boolean createIfNecessary) {
        if ( scopes == null )
            scopes = new HashMap();

        LoaderScope scope = (LoaderScope) scopes.get(name);
        // When createIfNecessary is false, an unknown name yields null. For an existing name,
        // useDatabase is ignored and the cached scope is returned.
        if ( scope == null && createIfNecessary ) {
            scope = new LoaderScope(name, useDatabase);
            scopes.put(name, scope);
        }
        return scope;
    }

    public static LoaderScope getRootScope()
    {
        return getScope("(root)", false, true);
    }
}
