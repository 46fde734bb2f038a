/*
 * Provides one text description of the registered library versions as "name/version" pairs
 * separated by spaces. component() declares a dependency on the set of LibraryVersionInfo and
 * builds the provider from that set plus the VersionDependencies singleton.
 */
package libraryversion;

import java.util.Iterator;
import java.util.Set;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

public class LibraryVersionComponent implements LibraryVersionProvider {

    private final String description;
    private final VersionDependencies dependencies;

    /**
     * The container's set is described once here, while dependency versions are read again on
     * every getDescription call.
     */
    LibraryVersionComponent(Set<LibraryVersionInfo> versions, VersionDependencies dependencies) {
        description = describeVersions(versions);
        this.dependencies = dependencies;
    }

    public static Component<LibraryVersionProvider> component() {
        return Component.builder(LibraryVersionProvider.class)
                .add(Dependency.setOf(LibraryVersionInfo.class))
                .factory(container -> create(container)).build();
    }

    private static LibraryVersionProvider create(ComponentContainer componentContainer) {
        return new LibraryVersionComponent(componentContainer.setOf(LibraryVersionInfo.class), VersionDependencies.getInstance());
    }

    /**
     * For a set holding a/1 and b/2 this yields "a/1 b/2", in the set's iteration order. An empty
     * set yields an empty string.
     */
    private static String describeVersions(Set<LibraryVersionInfo> versions) {
        StringBuilder desc = new StringBuilder();
        Iterator<LibraryVersionInfo> it = versions.iterator();
        while (it.hasNext()) {
            LibraryVersionInfo element = it.next();
            desc.append(element.getLibraryName());
            desc.append('/');
            desc.append(element.getVersion());
            if (it.hasNext()) {
                desc.append(' ');
            }
        }
        return desc.toString();
    }

    @Override
    public String getDescription() {
        // With no dependencies the cached text is returned alone, so no trailing space is added.
        if (dependencies.getDependencies().isEmpty()) {
            return description;
        }
        return description + ' ' + describeVersions(dependencies.getDependencies());
    }

}
