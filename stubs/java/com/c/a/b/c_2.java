// Stand-in for Universal Image Loader's DisplayImageOptions (obfuscated name c_2) and its Builder
// (c_2.a_2); wraps the real com.nostra13.universalimageloader options.
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    private c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** showImageOnLoading */
        public a_2 c(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** showImageForEmptyUri */
        public a_2 a(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** showImageOnFail */
        public a_2 b(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** cacheInMemory */
        public a_2 b() {
            builder.cacheInMemory(true);
            return this;
        }

        /** cacheOnDisk */
        public a_2 c() {
            builder.cacheOnDisk(true);
            return this;
        }

        /** build */
        public c_2 d() {
            return new c_2(builder.build());
        }
    }
}
