/*
 * Creates components that each add one LibraryVersionInfo to the container's set, which
 * LibraryVersionComponent later collects.
 */
package libraryversion;

import android.content.Context;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

public class LibraryVersionRegistrar {

    /**
     * Contributes a fixed name and version to the LibraryVersionInfo set.
     */
    public static Component<?> createComponent(String libraryName, String version) {
        return Component.intoSetBuilder(LibraryVersionInfo.class)
                .factory(c -> LibraryVersionInfo.create(libraryName, version))
                .build();
    }

    /**
     * Declares Context as a required dependency so the container can supply it. The resolver runs
     * when the container invokes the factory, not when this method is called.
     */
    public static Component<?> createContextComponent(String libraryName, VersionResolver<Context> versionResolver) {
        return Component.intoSetBuilder(LibraryVersionInfo.class)
                .add(Dependency.required(Context.class))
                .factory(c -> resolveContextVersion(libraryName, versionResolver, c))
                .build();
    }

    private static LibraryVersionInfo resolveContextVersion(String libraryName, VersionResolver<Context> versionResolver, ComponentContainer container) {
        return LibraryVersionInfo.create(libraryName, versionResolver.resolve(container.get(Context.class)));
    }

    /**
     * Maps a dependency value, here a Context, to a version string.
     */
    public interface VersionResolver<T> {

        String resolve(T t);

    }

}
