/*
 * Callback with one argument-less onClick method, usable as a lambda.
 */
package zaldato.WebService;

public interface NegativeLoadingButtonFunction {
    void onClick();
}
