// Stand-in for FancyShowCaseView's FocusShape (me.toptas.fancyshowcase, served by no registry
// this build reaches): the shape of the hole a show-case step leaves around its view.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
