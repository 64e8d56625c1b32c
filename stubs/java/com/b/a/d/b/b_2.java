// Stand-in for Glide's DiskCacheStrategy (obfuscated name b_2).
package com.b.a.d.b;

public enum b_2 {
    ALL
}
