/*
 * Pairs a package name and section type, optionally with its AppSection. Equality and hash use
 * only name and type, so entries for the same package and type match whatever section they hold.
 */
package com.solmetro.launcher.sections;

public class SectionEntry {

    private String                       name;
    private int                          type;
    private com.solmetro.launcher.sections.AppSection section  = null;

    /**
     * This constructor leaves section null, so getSection returns null for such entries.
     */
    public SectionEntry(String name, int type) {
        this.name = name;
        this.type = type;
    }

    SectionEntry(String name, int type, com.solmetro.launcher.sections.AppSection section) {
        this.name    = name;
        this.type    = type;
        this.section = section;
    }

    public int getType() {
        return type;
    }

    public com.solmetro.launcher.sections.AppSection getSection() {
        return section;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        SectionEntry entry = (SectionEntry) other;
        if (type != entry.type) return false;
        if (name != null ? !name.equals(entry.name) : entry.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // 31 times the name hash plus the type, with 0 for a null name, consistent with equals.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + type;

        return result;
    }
}
