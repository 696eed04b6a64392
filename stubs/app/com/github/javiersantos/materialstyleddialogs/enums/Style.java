/* Stand-in for MaterialStyledDialogs' Style enum: only the constant this app uses. */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    /** A coloured header carrying the icon. */
    HEADER_WITH_ICON
}
