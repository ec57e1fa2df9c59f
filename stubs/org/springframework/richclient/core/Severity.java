// Stand-in for Spring Rich Client: Severity of a message.
package org.springframework.richclient.core;

public final class Severity implements Comparable<Severity> {

    public static final Severity INFO = new Severity("info", 0);

    public static final Severity WARNING = new Severity("warning", 50);

    public static final Severity ERROR = new Severity("error", 100);

    private final String label;

    private final int magnitude;

    private Severity(String label, int magnitude) {
        this.label = label;
        this.magnitude = magnitude;
    }

    public int compareTo(Severity other) {
        return Integer.compare(magnitude, other.magnitude);
    }

    public String toString() {
        return label;
    }
}
