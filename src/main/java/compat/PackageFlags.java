package compat;

import android.content.pm.PackageManager;

import androidx.annotation.RequiresApi;

/** Flags for PackageManager.getPackageInfo from API 33, where it takes a PackageInfoFlags object. */
public final class PackageFlags {
    private PackageFlags() {
    }

    /** No extra flags (0): the plain package info, as the int overload gives before API 33. */
    @RequiresApi(33)
    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
