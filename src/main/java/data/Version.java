/*
 * An immutable four-part version number (major.minor.build.revision) whose parts are never
 * negative. It offers equality, ordering part by part, formatting with one to four parts, and
 * parsing from dotted text.
 */
package data;

public final class Version implements Comparable<Version> {

    public final int major;
    public final int minor;
    public final int build;
    public final int revision;

    public Version() {
        this(1, 0, 0, 0);
    }

    /**
     * Each part must be zero or greater; this also makes the subtractions in compareTo unable to
     * overflow.
     */
    public Version(int major, int minor, int build, int revision) {

        if (major < 0)
            throw new IllegalArgumentException("Major must be greater then or equal to zero");

        if (minor < 0)
            throw new IllegalArgumentException("Minor must be greater then or equal to zero");

        if (build < 0)
            throw new IllegalArgumentException("Build must be greater then or equal to zero");

        if (revision < 0)
            throw new IllegalArgumentException("Revision must be greater then or equal to zero");

        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + major;
        result = prime * result + minor;
        result = prime * result + build;
        result = prime * result + revision;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof Version) {
            // convert obj to Version
            Version that = (Version) obj;
            return this.major == that.major && this.minor == that.minor
                    && this.build == that.build && this.revision == that.revision;
        }

        return false;
    }

    @Override
    public String toString() {
        return this.toString(4);
    }

    public String toString(int fieldCount) {

        // Only 1 to 4 are accepted; 1 gives "2", 3 gives "2.5.1", and 4 adds the revision.
        if (fieldCount <= 0 || fieldCount > 4)
            throw new IllegalArgumentException("FieldCount must be between 0 and 4");

        switch (fieldCount) {

            case 1:
                return Integer.toString(major);

            case 2:
                return major + "." + minor;

            case 3:
                return major + "." + minor + "." + build;

            default:
                return major + "." + minor + "." + build + "." + revision;
        }
    }

    @Override
    public int compareTo(Version that) {

        if (that.major != this.major)
            return this.major - that.major;

        if (that.minor != this.minor)
            return this.minor - that.minor;

        if (that.build != this.build)
            return this.build - that.build;

        if (that.revision != this.revision)
            return this.revision - that.revision;

        return 0;
    }

    /**
     * Returns null when no fragments remain, e.g. "..." splits into an empty array. Empty text
     * throws NumberFormatException, and a negative part such as "1.-2" throws
     * IllegalArgumentException from the constructor.
     */
    public static Version parse(CharSequence s) throws NumberFormatException {

        if (s == null)
            throw new IllegalArgumentException("Value is null");

        // drop everything after the first space
        String value = s.toString();
        int prefixIndex = value.indexOf(' ');
        if (prefixIndex > -1) {
            value = value.substring(0, prefixIndex);
        }

        int major = 0;
        int minor = 0;
        int build = 0;
        int revision = 0;

        // Fragments beyond the fourth are ignored, so "1.2.3.4.5" parses as 1.2.3.4.
        String[] fragments = value.split("\\.");
        // The cases fall through on purpose: starting at the highest present part, each case also
        // fills every lower part. For "2.5.1 beta", the text is cut to "2.5.1" and entry at case 3
        // gives build 1, minor 5, major 2 and revision 0.
        switch (Math.min(fragments.length, 4)) {
            case 4:
                if (fragments[3] != null)
                    revision = Integer.parseInt(fragments[3]);

            case 3:
                if (fragments[2] != null)
                    build = Integer.parseInt(fragments[2]);

            case 2:
                if (fragments[1] != null)
                    minor = Integer.parseInt(fragments[1]);

            case 1:
                if (fragments[0] != null)
                    major = Integer.parseInt(fragments[0]);
                return new Version(major, minor, build, revision);

            default:
                return null;
        }
    }

}
