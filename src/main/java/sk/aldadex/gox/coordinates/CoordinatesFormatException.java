/*
 * Checked exception that Coordinates throws whenever it rejects an input.
 */
package sk.aldadex.gox.coordinates;

public class CoordinatesFormatException extends Exception {

    private static final long serialVersionUID = -7380346723661810519L;

}
