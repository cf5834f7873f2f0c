/*
 * Builds IconDrawable avatars for the app's scopes. Every path starts from createPlaceholder,
 * which sets the initials, a colour chosen by id and bounds taken from the scope. The file and
 * path variants then decode a bitmap into that placeholder on the calling thread. The create, get
 * and load names are aliases that route to these few methods.
 */
package com.miverex.utter.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.miverex.utter.ui.drawable.IconDrawable;
import com.miverex.utter.util.FileUtils;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Makes avatars: from a downloaded photo file, or the initials on a colour picked by the id.
 * Files are decoded at once, scaled down to the scope's size.
 */
public final class IconLoader {
    /**
     * Seven ARGB colours; the id picks one by remainder.
     */
    private static final int[] colors = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    public static IconDrawable createPlaceholder(IconScope scope, long id, String initials) {
        IconDrawable icon = new IconDrawable(scope.getSize());
        icon.letters = initials;
        // Math.abs then modulo 7: id 10 gives index 3, and id -10 also gives 3.
        icon.color = colors[(int) (Math.abs(id) % colors.length)];
        // Square bounds starting at IconDrawable.marginLeft and the scope's top, sized by the
        // scope.
        icon.setBounds(IconDrawable.marginLeft, scope.getTop(), IconDrawable.marginLeft + scope.getSize(), scope.getTop() + scope.getSize());
        return icon;
    }

    public static IconDrawable load(IconScope scope, long id, String initials) {
        return createPlaceholder(scope, id, initials);
    }

    /**
     * The photo when the file is downloaded, else the initials.
     */
    public static IconDrawable load(IconScope scope, long id, String initials, TdApi.File file) {
        IconDrawable icon = createPlaceholder(scope, id, initials);
        // A null or not yet downloaded file leaves the initials only.
        if (file != null && FileUtils.isDownloaded(file)) {
            icon.bitmap = decode(file.path, scope.getSize());
        }
        return icon;
    }

    public static IconDrawable createIcon(IconScope scope, long id, String initials, TdApi.File file) {
        return load(scope, id, initials, file);
    }

    public static IconDrawable createUserIcon(IconType type, long id, String initials, TdApi.File file) {
        return load(IconScope.valueOf(type.name()), id, initials, file);
    }

    public static IconDrawable load(IconScope scope, String path) {
        // With no id or initials, id 0 picks the first colour and the bitmap covers it when
        // decoding works.
        IconDrawable icon = createPlaceholder(scope, 0, null);
        icon.bitmap = decode(path, scope.getSize());
        return icon;
    }

    public static IconDrawable createIconFromPath(IconScope scope, String path) {
        return load(scope, path);
    }

    public static IconDrawable createIconFromPath(IconType type, String path) {
        return load(IconScope.valueOf(type.name()), path);
    }

    /**
     * For a row that draws the icon itself; never null, so the row can take later updates into it.
     */
    public static IconDrawable load(IconScope scope, String path, View target, String tag) {
        return load(scope, path);
    }

    public static IconDrawable loadIcon(IconScope scope, String path, View target, String tag, boolean... other) {
        return load(scope, path);
    }

    /**
     * For an ImageView; null when the file does not decode.
     */
    public static IconDrawable load(IconScope scope, String path, View row, ImageView imageView, String tag) {
        IconDrawable icon = load(scope, path);
        // Returns null when decoding gave no bitmap, such as for an empty path.
        return icon.bitmap != null ? icon : null;
    }

    public static IconDrawable getIcon(IconScope scope, String path, View row, ImageView imageView, String tag) {
        return load(scope, path, row, imageView, tag);
    }

    private static Bitmap decode(String path, int size) {
        // A null or empty path yields no bitmap without touching the file system.
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while both halved dimensions still reach size. Example: 640x480
        // with size 100 stops at 4, giving 160x120, since 640/8 is 80.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
