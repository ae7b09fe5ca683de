/*
 * Declares the numeric version as a constant on an interface.
 */
package bravovex.information;

public interface Version {
    double VERSION = 1.1;
}
