/* Stand-in for MaterialStyledDialogs' MaterialStyledDialog: only the Builder members this app calls. It builds and
   shows a plain material-dialogs (afollestad, 0.9.6.0) MaterialDialog through that library's public Builder API. There
   is no separate header: the header colour tints the icon and the title. */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public final class MaterialStyledDialog {

    private MaterialStyledDialog() {
    }

    public static final class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private int headerColorRes;
        private int iconRes;
        private Style style = Style.HEADER_WITH_ICON;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        /** A colour resource id (R.color.*). */
        public Builder setHeaderColor(int colorRes) {
            this.headerColorRes = colorRes;
            return this;
        }

        /** A drawable resource id (R.drawable.*). */
        public Builder setIcon(int drawableRes) {
            this.iconRes = drawableRes;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public MaterialDialog show() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            if (title != null) {
                builder.title(title);
            }
            if (description != null) {
                builder.content(description);
            }
            if (headerColorRes != 0) {
                builder.titleColorRes(headerColorRes);
            }
            if (style == Style.HEADER_WITH_ICON && iconRes != 0) {
                Drawable icon = tintedIcon();
                if (icon != null) {
                    builder.icon(icon);
                } else {
                    builder.iconRes(iconRes);
                }
            }
            if (positiveText != null) {
                builder.positiveText(positiveText);
            }
            if (onPositive != null) {
                builder.onPositive(onPositive);
            }
            if (negativeText != null) {
                builder.negativeText(negativeText);
            }
            if (onNegative != null) {
                builder.onNegative(onNegative);
            }
            return builder.show();
        }

        /**
         * The icon in the header colour, since the styled dialog's icons are white (meant for a coloured header) and
         * would not show on the plain dialog's background. Null when there is no header colour or it cannot be read.
         */
        @SuppressWarnings("deprecation")
        private Drawable tintedIcon() {
            if (headerColorRes == 0) {
                return null;
            }
            try {
                Resources resources = context.getResources();
                Drawable icon = resources.getDrawable(iconRes).mutate();
                icon.setColorFilter(resources.getColor(headerColorRes), PorterDuff.Mode.SRC_IN);
                return icon;
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }
}
