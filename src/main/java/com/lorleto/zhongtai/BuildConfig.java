package com.lorleto.zhongtai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
