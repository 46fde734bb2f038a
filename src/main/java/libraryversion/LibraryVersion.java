/*
 * Immutable pair of library name and version. The constructor rejects null for either field with a
 * NullPointerException naming that field.
 */
package libraryversion;

import java.util.Objects;

import javax.annotation.Nonnull;

final class LibraryVersion extends LibraryVersionInfo {

    private final String libraryName;
    private final String version;

    LibraryVersion(String str, String str2) {
        this.libraryName = (String) Objects.requireNonNull(str, "Null libraryName");
        this.version = (String) Objects.requireNonNull(str2, "Null version");
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through the getters, so any LibraryVersionInfo with an equal name and version
        // counts as equal, not only this class.
        if (obj instanceof LibraryVersionInfo) {
            LibraryVersionInfo libraryVersion = (LibraryVersionInfo) obj;
            if (!this.libraryName.equals(libraryVersion.getLibraryName()) || !this.version.equals(libraryVersion.getVersion())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the name hash with 1000003 before XOR with the version hash, so swapping name and
        // version usually changes the result.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

}
