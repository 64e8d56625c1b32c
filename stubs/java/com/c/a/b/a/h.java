// Stand-in for Universal Image Loader's SimpleImageLoadingListener (obfuscated name h).
package com.c.a.b.a;

public class h implements c {
}
