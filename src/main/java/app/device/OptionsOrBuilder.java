/*
 * Interface that extends bg and declares no members of its own.
 */
package app.device;

public interface OptionsOrBuilder extends
    com.google.b.bg {

}
