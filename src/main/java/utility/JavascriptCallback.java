/*
 * Empty package-private interface that JavaScriptInterface implements; it declares no methods.
 */
package utility;

interface JavascriptCallback {
}
