/*
 * Mutable holder pairing a validity flag with five package-visible double fields.
 */
package blue;

class DataEverything {

    boolean valid;

    double x, y, r, theta, error;

}
