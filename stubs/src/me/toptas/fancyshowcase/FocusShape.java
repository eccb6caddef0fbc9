// Stand-in for me.toptas.fancyshowcase.FocusShape (FancyShowCaseView is not served by a registry).
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
