// Stand-in for the Folia server API, which no registry here serves: only what StrawMan calls, in the real packages.
// In Java, so that Color.fromARGB is static as on the server.
package org.bukkit;

public final class Color {
    private final int alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * No range check; Bukkit rejects values outside 0 to 255.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }
}
