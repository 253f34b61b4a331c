/*
 * Declares a public interface with no members.
 */
package android.support.v7.widget.ua;

public interface a_2 {
}
